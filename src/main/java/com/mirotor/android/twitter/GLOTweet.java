/*
 * Immutable tweet value built through the nested Builder, whose defaults fill any field left
 * unset. The private constructor scans the text once with urlPattern. It collects each match into
 * urls and wraps it in an HTML anchor. It then parses the rewritten text with Html.fromHtml into
 * linkifiedText, so the tweet can be shown with clickable links while tweetText keeps the raw
 * text.
 */
package com.mirotor.android.twitter;

import android.text.Html;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GLOTweet {

    private static final Pattern urlPattern = Pattern.compile("https?://[A-Za-z0-9./]+");

    public final String id;
    public final String tweetText;
    public final GLOTwitterUser author;
    public final Date datePosted;
    public final List<String> urls;
    public final Spanned linkifiedText;

    private GLOTweet(String id, String tweetText, GLOTwitterUser author, Date datePosted) {
        Matcher matcher = urlPattern.matcher(tweetText);
        List<String> urlList = new ArrayList<String>();
        StringBuffer newTweet = new StringBuffer();
        while(matcher.find()) {
            String url = matcher.group();
            urlList.add(url);
            matcher.appendReplacement(newTweet, "<a href=\"" + url + "\">" + url + "</a>");
        }
        matcher.appendTail(newTweet);
        this.id = id;
        this.tweetText = tweetText;
        this.author = author;
        this.datePosted = datePosted;
        // Read-only view, so holders of a tweet cannot add or remove URLs.
        this.urls = Collections.unmodifiableList(urlList);
        this.linkifiedText = Html.fromHtml(newTweet.toString());
    }

    public static class Builder {

        private String _id = null;
        private String _tweetText = "";
        private GLOTwitterUser _author = new GLOTwitterUser("", "", "");
        /**
         * Defaults to the moment this Builder was created, which is what a built tweet keeps when
         * no date is set.
         */
        private Date _datePosted = new Date();

        public GLOTweet build() {
            return new GLOTweet(_id, _tweetText, _author, _datePosted);
        }

        public Builder id(String id) {
            _id = id;
            return this;
        }

        public Builder tweetText(String text) {
            _tweetText = text;
            return this;
        }

        public Builder author(GLOTwitterUser author) {
            _author = author;
            return this;
        }

        public Builder datePosted(Date datePosted) {
            _datePosted = datePosted;
            return this;
        }
    }
}
