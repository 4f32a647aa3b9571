// Stand-in for the Twitter REST API behind Twitter Kit, kept in memory: one stand-in user whom
// every sign-in completes as, the tweets of twitter/tweets.json on the content server the app reads
// (fetched at start, see start), those loaded with loadTweets (Twitter API tweet objects) and the
// tweets posted. Searches filter the stored tweets by the query; a status its user already
// posted fails with error 187 (duplicate).
package com.twitter.sdk.android.core;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.twitter.sdk.android.core.models.Search;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInTwitterApi {

    public static final User STAND_IN_USER = new User(1000001L, "1000001", "Stand-in User", "", "standin_user");

    private static final int MAX_STATUS_LENGTH = 140;
    private static final int DEFAULT_SEARCH_COUNT = 15;
    private static final Pattern RETWEET_PATH = Pattern.compile("/1\\.1/statuses/retweet/(\\d+)\\.json");

    private static final Map<Long, User> users = new HashMap<>();
    private static final Map<Long, Tweet> tweets = new HashMap<>();
    private static final Set<String> tokens = new HashSet<>();
    private static final Set<String> favorites = new HashSet<>();
    private static final Set<String> retweets = new HashSet<>();
    private static long lastId;
    private static FutureTask<String> pendingTweets;

    static {
        reset();
    }

    private StandInTwitterApi() {
    }

    /**
     * Forgets every tweet, session and favourite; only the stand-in user is left.
     */
    public static synchronized void reset() {
        users.clear();
        tweets.clear();
        tokens.clear();
        favorites.clear();
        retweets.clear();
        lastId = 0;
        pendingTweets = null;
        users.put(STAND_IN_USER.id, STAND_IN_USER);
    }

    /**
     * Starts afresh (see reset) and fetches, off the main thread, the tweets of twitter/tweets.json from the content
     * server the app reads: the system property telemundo.server, else the string server_base_url. Calls to the API
     * wait for them.
     */
    public static synchronized void start(Context context) {
        reset();
        String base = System.getProperty("telemundo.server");
        if (base == null || base.isEmpty()) {
            base = context.getString(context.getResources().getIdentifier("server_base_url", "string", context.getPackageName()));
        }
        final String url = base.replaceAll("/+$", "") + "/twitter/tweets.json";
        pendingTweets = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                try (InputStream in = new URL(url).openStream()) {
                    return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                }
            }
        });
        new Thread(pendingTweets, "StandInTwitterApi").start();
    }

    /**
     * Adds tweets given as a JSON array of Twitter API tweet objects (id, id_str, text, created_at,
     * user with id, id_str, name, screen_name, profile_image_url).
     */
    public static synchronized void loadTweets(String json) {
        for (Tweet tweet : new Gson().fromJson(json, Tweet[].class)) {
            add(tweet);
        }
    }

    /**
     * A new session of the stand-in user, whose token the API accepts from now on.
     */
    public static synchronized TwitterSession signIn() {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return new TwitterSession(token, STAND_IN_USER.id, STAND_IN_USER.screenName);
    }

    /**
     * Unlike the real API, this runs on the caller's thread while holding the class lock. The
     * first call after start can wait up to 15 seconds for the fetched tweets; if the fetch fails
     * or is too slow, those tweets are never loaded.
     */
    static synchronized Object answer(TwitterSession session, String method, String path, Map<String, String> params) throws TwitterApiException {
        if (pendingTweets != null) {
            try {
                loadTweets(pendingTweets.get(15, TimeUnit.SECONDS));
            } catch (Exception e) {
                Log.w("StandInTwitterApi", "no tweets from the content server", e);
            }
            pendingTweets = null;
        }
        User me = users.get(session.getUserId());
        if (!tokens.contains(session.getAuthToken()) || me == null) {
            throw new TwitterApiException(89, "Invalid or expired token.");
        }
        Matcher retweet = RETWEET_PATH.matcher(path);
        if (method.equals("GET") && path.equals("/1.1/account/verify_credentials.json")) {
            return me;
        } else if (method.equals("POST") && path.equals("/1.1/statuses/update.json")) {
            return update(me, params.get("status"), params.get("in_reply_to_status_id"));
        } else if (method.equals("POST") && retweet.matches()) {
            return retweet(me, findTweet(retweet.group(1)));
        } else if (method.equals("POST") && path.equals("/1.1/favorites/create.json")) {
            Tweet tweet = findTweet(params.get("id"));
            if (!favorites.add(me.id + ":" + tweet.id)) {
                throw new TwitterApiException(139, "You have already favorited this status.");
            }
            return tweet;
        } else if (method.equals("GET") && path.equals("/1.1/search/tweets.json")) {
            return search(params.get("q"), params.get("count"));
        } else if (method.equals("GET") && path.equals("/1.1/users/show.json")) {
            return findUser(params.get("user_id"), params.get("screen_name"), 50, "User not found.");
        } else if (method.equals("POST") && path.equals("/1.1/friendships/create.json")) {
            return findUser(params.get("user_id"), params.get("screen_name"), 108, "Cannot find specified user.");
        }
        throw new TwitterApiException(34, "Sorry, that page does not exist.");
    }

    private static Tweet update(User me, String status, String inReplyTo) throws TwitterApiException {
        if (status == null || status.trim().isEmpty()) {
            throw new TwitterApiException(170, "Missing required parameter: status.");
        }
        if (status.length() > MAX_STATUS_LENGTH) {
            throw new TwitterApiException(186, "Status is over 140 characters.");
        }
        for (Tweet tweet : tweets.values()) {
            if (tweet.user != null && tweet.user.id == me.id && status.equals(tweet.text)) {
                throw new TwitterApiException(187, "Status is a duplicate.");
            }
        }
        return add(newTweet(me, status, inReplyTo == null ? null : Long.valueOf(inReplyTo)));
    }

    private static Tweet retweet(User me, Tweet original) throws TwitterApiException {
        if (!retweets.add(me.id + ":" + original.id)) {
            throw new TwitterApiException(327, "You have already retweeted this Tweet.");
        }
        String screenName = original.user == null ? "" : original.user.screenName;
        return add(newTweet(me, "RT @" + screenName + ": " + original.text, null));
    }

    /**
     * The query is alternatives joined by " OR "; an alternative matches a tweet when each of its
     * words (a #hashtag, an @mention or a plain word) stands in the tweet's text as a whole word,
     * ignoring case. Newest first.
     */
    private static Search search(String query, String count) throws TwitterApiException {
        if (query == null || query.trim().isEmpty()) {
            throw new TwitterApiException(25, "Query parameters are missing.");
        }
        // The search covers only the tweets stored here, not the whole service.
        List<List<Pattern>> alternatives = new ArrayList<>();
        for (String alternative : query.split(" OR ")) {
            List<Pattern> words = new ArrayList<>();
            for (String word : alternative.trim().split("\\s+")) {
                if (!word.isEmpty()) {
                    words.add(Pattern.compile("(?<![\\w#@])" + Pattern.quote(word) + "(?!\\w)", Pattern.CASE_INSENSITIVE));
                }
            }
            alternatives.add(words);
        }
        List<Tweet> found = new ArrayList<>();
        for (Tweet tweet : tweets.values()) {
            for (List<Pattern> words : alternatives) {
                if (!words.isEmpty() && matchesAll(tweet.text, words)) {
                    found.add(tweet);
                    break;
                }
            }
        }
        Collections.sort(found, new Comparator<Tweet>() {
            @Override
            public int compare(Tweet a, Tweet b) {
                return Long.compare(b.id, a.id);
            }
        });
        int limit = count == null ? DEFAULT_SEARCH_COUNT : Integer.parseInt(count);
        return new Search(new ArrayList<>(found.subList(0, Math.min(limit, found.size()))));
    }

    private static boolean matchesAll(String text, List<Pattern> words) {
        for (Pattern word : words) {
            if (text == null || !word.matcher(text).find()) {
                return false;
            }
        }
        return true;
    }

    private static Tweet findTweet(String id) throws TwitterApiException {
        Tweet tweet = id == null ? null : tweets.get(Long.valueOf(id));
        if (tweet == null) {
            throw new TwitterApiException(144, "No status found with that ID.");
        }
        return tweet;
    }

    private static User findUser(String userId, String screenName, int errorCode, String errorMessage) throws TwitterApiException {
        for (User user : users.values()) {
            if ((userId != null && userId.equals(String.valueOf(user.id)))
                    || (screenName != null && screenName.equalsIgnoreCase(user.screenName))) {
                return user;
            }
        }
        throw new TwitterApiException(errorCode, errorMessage);
    }

    private static Tweet newTweet(User user, String text, Long inReplyTo) {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long id = lastId + 1;
        return new Tweet(format.format(new Date()), id, String.valueOf(id), inReplyTo, text, user);
    }

    private static Tweet add(Tweet tweet) {
        tweets.put(tweet.id, tweet);
        lastId = Math.max(lastId, tweet.id);
        if (tweet.user != null && !users.containsKey(tweet.user.id)) {
            users.put(tweet.user.id, tweet.user);
        }
        return tweet;
    }
}
