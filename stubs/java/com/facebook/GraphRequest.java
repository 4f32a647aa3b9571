// Stand-in for the Facebook SDK: Graph requests answered from a graph kept in memory, with one
// user (the stand-in user every sign-in completes as) and the posts made to its feed. Paths:
// /me and /{user-id} (GET), /me/feed and /{user-id}/feed (GET lists, POST with "message" adds a
// post, which needs the user to have granted publish_actions). The answer comes on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public static final String STAND_IN_USER_ID = "100000000000001";
    public static final String STAND_IN_USER_NAME = "Stand-in User";

    private static final String PUBLISH_PERMISSION = "publish_actions";
    private static final Map<String, List<JSONObject>> feeds = new HashMap<>();
    private static int postCount;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private HttpMethod httpMethod = HttpMethod.GET;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    /**
     * Adds a post to a user's feed and returns its id. The share dialog posts through this too.
     */
    public static synchronized String addPost(String userId, JSONObject post) {
        postCount++;
        String id = userId + "_" + postCount;
        try {
            post.put("id", id);
            post.put("from", new JSONObject().put("id", userId).put("name", STAND_IN_USER_NAME));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        List<JSONObject> feed = feeds.get(userId);
        if (feed == null) {
            feed = new ArrayList<>();
            feeds.put(userId, feed);
        }
        feed.add(0, post);
        return id;
    }

    private GraphResponse answer() {
        if (accessToken == null || accessToken.isExpired()) {
            return error(190, "Error validating access token: the session is not valid.");
        }
        String[] parts = graphPath.replaceAll("^/+", "").split("/");
        String node = parts[0].equals("me") ? accessToken.getUserId() : parts[0];
        if (!STAND_IN_USER_ID.equals(node)) {
            return error(803, "(#803) Some of the aliases you requested do not exist: " + parts[0]);
        }
        try {
            if (parts.length == 1 && httpMethod == HttpMethod.GET) {
                return new GraphResponse(new JSONObject().put("id", node).put("name", STAND_IN_USER_NAME), null);
            }
            if (parts.length == 2 && parts[1].equals("feed")) {
                if (httpMethod == HttpMethod.GET) {
                    synchronized (GraphRequest.class) {
                        List<JSONObject> feed = feeds.get(node);
                        return new GraphResponse(new JSONObject().put("data", new JSONArray(feed == null ? new ArrayList<JSONObject>() : feed)), null);
                    }
                }
                if (!grantedPermissions().contains(PUBLISH_PERMISSION)) {
                    return error(200, "(#200) The user hasn't authorized the application to perform this action");
                }
                String message = parameters == null ? null : parameters.getString("message");
                if (message == null || message.isEmpty()) {
                    return error(100, "(#100) Missing message or attachment");
                }
                return new GraphResponse(new JSONObject().put("id", addPost(node, new JSONObject().put("message", message))), null);
            }
        } catch (JSONException e) {
            return error(1, e.getMessage());
        }
        return error(2500, "Unknown path components: /" + graphPath.replaceAll("^/+", ""));
    }

    /**
     * Permissions are the user's grant to the app, not a property of one token: a grant made after this request's
     * token was issued (the current token of the same user) counts too.
     */
    private Set<String> grantedPermissions() {
        AccessToken current = AccessToken.getCurrentAccessToken();
        return current != null && !current.isExpired() && current.getUserId().equals(accessToken.getUserId())
                ? current.getPermissions() : accessToken.getPermissions();
    }

    private static GraphResponse error(int code, String message) {
        return new GraphResponse(null, new FacebookRequestError(code, message));
    }
}
