/*
 * Drives the app's registered Facebook client through login, user info, a wall post, a URL share
 * and logout, and checks what each callback hands back. Every callback writes into one shared
 * results list, so each test reads its outcomes by position in the order they were requested.
 * Screens the client opens for an answer get it from answerFromStartedScreen, or by handing
 * RESULT_CANCELED straight back to the activity. A session listener counts the state changes the
 * client reports.
 */
package com.mirotor.telemundo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.mirotor.android.facebook.FacebookClientException;
import com.mirotor.android.facebook.FacebookUtils;
import com.mirotor.android.facebook.GLOFacebookUser;
import com.mirotor.android.facebook.IFacebookClient;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The Facebook client the app registers, as the library offers it to the app's screens. */
public class FacebookTest extends AppTest {

    /**
     * Filled by record and callback in call order, so index 0 is the first result a test asked
     * for; a callback that never fires leaves no entry at all.
     */
    private final List<Object> results = new ArrayList<Object>();

    /** The stand-in keeps its token in memory, which a new process would not have. */
    @Before
    public void signedOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void loginUserInfoWallPostShareAndLogout() {
        startApp();
        IFacebookClient facebook = FacebookUtils.getFacebookClient();
        final List<String> heard = new ArrayList<String>();
        // Every session state change adds one entry, so the size of heard counts the changes.
        facebook.addStateChangeListener(new IFacebookClient.FacebookSessionStateChangedListener() {
            public void facebookSessionStateChanged() {
                heard.add("changed");
            }
        });
        assertFalse(facebook.isLoggedIn());

        // The login screen's result comes back to the root activity, which hands it to the client.
        facebook.login(activity, record("logged in"));
        answerFromStartedScreen(activity);
        assertTrue(facebook.isLoggedIn());
        // Exactly one change, from the login itself.
        assertEquals(Collections.singletonList("changed"), heard);

        // Index 1 is used below because "logged in" from the login runnable already sits at index
        // 0.
        facebook.getLoggedInUserInformation(activity, this.<GLOFacebookUser>callback());
        idle();
        GLOFacebookUser user = (GLOFacebookUser) results.get(1);
        assertEquals("Stand-in User", user.name);
        // The picture URL is built from the user's own id, so the check holds whatever id the
        // login returned.
        assertEquals("http://graph.facebook.com/" + user.id + "/picture", user.profileImageURL);

        // Posting asks for the publish permission first.
        facebook.postToUsersWall(activity, "¡Vamos Águilas!", this.<String>callback());
        // This answers the publish permission screen; idle then lets the post request finish and
        // deliver the posted text as index 2.
        answerFromStartedScreen(activity);
        idle();
        assertEquals("¡Vamos Águilas!", results.get(2));
        // Granting the publish permission counts as a second session change.
        assertEquals(2, heard.size());

        facebook.shareFacebookUrl(activity, System.getProperty("telemundo.server") + "/web/videos/v1.html", this.<String>callback());
        answerFromStartedScreen(activity);
        // The share only has to return something that is not null; its content is not checked.
        assertNotNull(results.get(3));

        facebook.logout(activity, record("logged out"));
        assertFalse(facebook.isLoggedIn());
        // Logout reports through its runnable, which lands at index 4 after the four earlier
        // results.
        assertEquals("logged out", results.get(4));
    }

    @Test
    public void cancelledLoginAndExpiredTokenCountAsLoggedOut() {
        startApp();
        IFacebookClient facebook = FacebookUtils.getFacebookClient();
        facebook.login(activity, record("logged in"));
        // The user leaves the login screen without answering: the system hands back RESULT_CANCELED.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(facebook.isLoggedIn());
        // A cancelled login never runs the "logged in" runnable, so results is still empty.
        assertTrue(results.isEmpty());

        // The token's expiry is one second in the past, so although a token is set, isLoggedIn
        // must still report false.
        AccessToken.setCurrentAccessToken(new AccessToken(GraphRequest.STAND_IN_USER_ID, Collections.singleton("public_profile"),
                new Date(System.currentTimeMillis() - 1000)));
        assertFalse(facebook.isLoggedIn());
        facebook.getLoggedInUserInformation(activity, this.<GLOFacebookUser>callback());
        // With no valid session the user-info callback gets an exception and no result, so
        // callback stores the exception, here at index 0.
        assertEquals(FacebookClientException.Type.NOT_LOGGED_IN, ((FacebookClientException) results.get(0)).type);
    }

    @Test
    public void cancelledPublishPermissionFailsTheWallPost() {
        startApp();
        IFacebookClient facebook = FacebookUtils.getFacebookClient();
        facebook.login(activity, record("logged in"));
        answerFromStartedScreen(activity);
        facebook.postToUsersWall(activity, "¡Vamos Águilas!", this.<String>callback());
        // Refusing the publish permission screen must fail the post without sending it.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Index 1 comes after "logged in"; a refused permission is reported as UNKNOWN_ERROR.
        assertEquals(FacebookClientException.Type.UNKNOWN_ERROR, ((FacebookClientException) results.get(1)).type);
    }

    /**
     * Wraps a fixed label as a Runnable for the client methods that report success without a
     * value.
     */
    private Runnable record(final String what) {
        return new Runnable() {
            public void run() {
                results.add(what);
            }
        };
    }

    private <T> IFacebookClient.OnResultCallback<T> callback() {
        return new IFacebookClient.OnResultCallback<T>() {
            public void trigger(T result, FacebookClientException exception) {
                // Stores the result when there is one, otherwise the exception; a call with both
                // null would add null.
                results.add(result != null ? result : exception);
            }
        };
    }
}
