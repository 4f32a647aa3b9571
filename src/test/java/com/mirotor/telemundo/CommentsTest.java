/*
 * Checks the comments shown for a frame and the path a new comment takes: typing it, logging in
 * through a dialog, posting it with the token the login returned, and listing it. The first test
 * opens a video's "Comentarios" tab, posts after logging in, verifies what is stored in shared
 * preferences and what reached the server, then posts on a frame that has no comments file. The
 * second stores a login up front, points the secure base URL at a port where nothing listens, and
 * checks that a failed post shows one error toast, clears the stored token and login, and asks for
 * the login again.
 */
package com.mirotor.telemundo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.mirotor.telemundo.article.TelemundoArticleViewController;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.norm.TelemundoNormUtils;
import com.mirotor.telemundo.video.TelemundoVideoViewController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** A frame's comments and posting one. */
public class CommentsTest extends ContentTest {

    @Test
    public void commentsTabListsCommentsAndPostsOneAfterTheLoginDialog() throws Exception {
        startApp();
        clickRow(openList("Videos", "Videos"), "Entrevista con el técnico de Tigres");
        waitForScreen(TelemundoVideoViewController.class);
        waitForText(content(), "Comentarios");
        viewWithText(content(), "Comentarios").performClick();
        waitForText(content(), "felino_regio");
        // Each row is the texts its adapter makes: the author first, then the comment.
        assertEquals(Arrays.asList("felino_regio", "¡Por fin un técnico con experiencia!"), rows(views(content(), ListView.class).get(0)).get(0));

        // No login is stored at this point, so submitting the comment opens the login dialog
        // instead of posting straight away.
        submit(waitForView(content(), EditText.class), "¡Gran fichaje para Tigres!");
        final Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        View form = login.getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.login_username)).setText("lupita");
        ((EditText) form.findViewById(R.id.login_password)).setText("secreta");
        form.findViewById(R.id.login).performClick();
        // Only once the dialog has closed and the posted comment appears as a row has the
        // login-then-post sequence completed.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                List<ListView> lists = views(content(), ListView.class);
                return !login.isShowing() && !lists.isEmpty() && rows(lists.get(0)).contains(Arrays.asList("lupita", "¡Gran fichaje para Tigres!"));
            }
        });
        assertEquals("Comentario publicado.", ShadowToast.getTextOfLatestToast());
        // The login keeps the user and the token, not the password.
        assertFalse(activity.getSharedPreferences("TelemundoNormUtilsPrefs", 0).getAll().containsValue("secreta"));
        assertTrue(TelemundoNormUtils.loginStored(activity));
        // The comment went to the server with the token the login answered.
        JSONArray posted = new JSONObject(get("/norm/comments/v3")).getJSONArray("comments");
        JSONObject last = posted.getJSONObject(posted.length() - 1);
        assertEquals("¡Gran fichaje para Tigres!", last.getString("comment"));
        assertEquals("token-de-prueba-123", last.getString("token"));

        // A frame without a comments file lists the ones posted to it.
        clickRow(openList("Videos", "Videos"), "Resumen: Águilas 2-1 Tigres");
        waitForText(content(), "Comentarios");
        viewWithText(content(), "Comentarios").performClick();
        submit(waitForView(content(), EditText.class), "¿Y el segundo gol?");
        waitUntil(() -> !views(content(), ListView.class).isEmpty()
                && rows(views(content(), ListView.class).get(0)).contains(Arrays.asList("lupita", "¿Y el segundo gol?")));
    }

    @Test
    public void aFailedPostShowsItsErrorOnceAndAsksForTheLoginAgain() throws Exception {
        startApp();
        TelemundoNormUtils.setUserAndPass(activity, "lupita", "secreta");
        TelemundoNormUtils.setToken(activity, "token-de-prueba-123");
        // Binding port 0 gets a free port; closing it right away leaves a port where nothing
        // listens, so the post's connection fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        ((Map<String, Object>) ConfigGetters.getAppSettings()).put("normSecureBaseUrl", "http://localhost:" + closed.getLocalPort() + "/norm");
        openMenuRow("Noticias", "Artículo destacado");
        waitForScreen(TelemundoArticleViewController.class);
        EditText editor = waitForView(content(), EditText.class);

        // The toast count is taken before submitting so the check below proves exactly one toast
        // came from the failure.
        int toasts = ShadowToast.shownToastCount();
        submit(editor, "Comentario que no llega");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !TelemundoNormUtils.tokenStored(activity);
            }
        });
        // Extra idling lets any further posted work run, so a second error toast would show up in
        // the count.
        idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("No se pudo publicar el comentario.", ShadowToast.getTextOfLatestToast());
        assertFalse(TelemundoNormUtils.loginStored(activity));

        // With the login cleared by the failure, the next submit opens the login dialog again.
        submit(editor, "Otra vez");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The text is set and IME_ACTION_DONE fired as the keyboard would, then the looper is idled so
     * the editor's handler has run.
     */
    private static void submit(EditText editor, String comment) {
        editor.setText(comment);
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    private static String get(String path) throws Exception {
        // The "\A" delimiter matches only at the start of input, so Scanner returns the whole
        // response as one token.
        return new Scanner(new URL(System.getProperty("telemundo.server") + path).openStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
