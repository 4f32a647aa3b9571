/*
 * Backs a list view with tweets. Each row is either inflated from a layout or reused. It is then
 * filled with the tweet's text, author names, relative time and profile image, and wired to reply,
 * retweet and favorite buttons. Button clicks go to whichever TwitterActionListener is registered
 * when the click happens, so the listener can be swapped or cleared without rebinding rows.
 * setItems replaces the tweet list as a whole, and callers call notifyDataSetChanged afterwards to
 * redraw.
 */
package com.mirotor.telemundo.twitter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.mirotor.android.twitter.GLOTweet;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.R;

import java.util.ArrayList;
import java.util.List;

public class TelemundoTwitterAdapter extends BaseAdapter {
	/**
	 * Callbacks for the three per-row buttons; each receives the tweet that was bound to that row
	 * the last time its view was filled.
	 */
	public interface TwitterActionListener {
		void onReply(GLOTweet tweet);
		void onRetweet(GLOTweet tweet);
		void onFavorite(GLOTweet tweet);
	}
	
	/**
	 * May be null; each click handler reads it at click time, so rows do nothing while it is
	 * cleared.
	 */
	private TwitterActionListener twitterActionListener;
	private List<GLOTweet> tweets;
	private Activity context;
	
	public TelemundoTwitterAdapter(Activity context) {
		this.context = context;
		this.tweets = new ArrayList<GLOTweet>();
	}
	
	public void setTwitterActionListener(TwitterActionListener listener) {
		this.twitterActionListener = listener;
	}

	/**
	 * Returns the live list, not a copy; changes made through it appear after
	 * notifyDataSetChanged.
	 */
	public List<GLOTweet> getItems() {
		return tweets;
	}

	public void setItems(List<GLOTweet> list) {
		// A null list is replaced by an empty one, so getCount and getView never see null.
		this.tweets = list != null ? list : new ArrayList<GLOTweet>();
	}

	
	@Override
	public int getCount() {
		return tweets.size();
	}

	@Override
	public Object getItem(int position) {
		return tweets.get(position);
	}

	@Override
	public long getItemId(int pos) {
		// The row position doubles as the id, so ids do not follow a tweet when the list changes.
		return pos;
	}

	@Override
	public View getView(int row, View cell, ViewGroup parent) {
         View convert = cell;
         // A recycled row is reused as is; only a fresh row needs inflating.
         if (convert == null) {
         	LayoutInflater inflater =  LayoutInflater.from(context);
             convert = inflater.inflate(R.layout.twitter_item, null);
         }
         
         final GLOTweet tweet = tweets.get(row);
         ViewUtils.setText(convert, R.id.twitter_item_description, tweet.linkifiedText);
         ViewUtils.setText(convert, R.id.twitter_item_author, tweet.author.realName);
         ViewUtils.setText(convert, R.id.twitter_item_author_nickname, tweet.author.twitterHandle);
         ViewUtils.setText(convert, R.id.twitter_item_time, TelemundoTwitterUtils.getTimeAgo(tweet.datePosted));
         ViewUtils.setImageUrl(convert, R.id.twitter_item_image, tweet.author.profileImageURL);
         
         Button twitterReplyButtom = (Button) convert.findViewById(R.id.twitter_reply);
         // Listeners are set again on every bind, so a recycled row never acts on the tweet it
         // showed before.
         twitterReplyButtom.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (twitterActionListener != null) { twitterActionListener.onReply(tweet); }
			}});
         
         
         Button twitterRetweetButton = (Button) convert.findViewById(R.id.twitter_retweet);
         twitterRetweetButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (twitterActionListener != null) { twitterActionListener.onRetweet(tweet); }
			}});
         
         Button twitterFavoriteButton = (Button) convert.findViewById(R.id.twitter_favorite);
         twitterFavoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (twitterActionListener != null) { twitterActionListener.onFavorite(tweet); }
			}});
         
         return convert;
        }
}
