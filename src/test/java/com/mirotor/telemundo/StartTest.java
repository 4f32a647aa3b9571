/*
 * Tests app start-up against a served remote config. It covers the loading view shown before the
 * config arrives and the fallback to a cached or bundled config when the server cannot be reached.
 * It also covers the update prompt, which compares the served latest version with the installed
 * versionName. relaunch tears the activity down, clears the loaded config with forgetConfig,
 * repoints ConfigFile.CONFIG_URL and starts again. installedVersion rewrites the versionName in
 * the package info the test's package manager holds.
 */
package com.mirotor.telemundo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.mirotor.telemundo.config.ConfigFile;
import com.mirotor.telemundo.config.ConfigGetters;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.Callable;

public class StartTest extends ScreenTest {

    @Test
    public void loadingViewThenRemoteConfigShowsRootFeature() {
        // Only create runs here, so the activity shows its loading view and has no content until
        // start and resume let the config load.
        controller = Robolectric.buildActivity(TelemundoRootActivity.class).create();
        activity = controller.get();
        ViewGroup loading = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(loading.getChildAt(0) instanceof ProgressBar);
        assertNull(content());

        // The remaining lifecycle steps let the config load; waitForRoot then polls until the
        // root's content is there.
        controller.start().postCreate(null).resume().visible();
        waitForRoot();
        // rootItem.androidhandset of the served config: a "home" with the tabs Noticias and Videos.
        assertEquals(Arrays.asList("Noticias", "Videos"), texts(content()).subList(0, 2));
    }

    @Test
    public void serverDownUsesCachedConfigElseAssetsConfig() throws Exception {
        String served = ConfigFile.CONFIG_URL;
        // Binding port 0 on loopback takes a free port; closing the socket at once leaves a URL
        // where nothing listens, so every fetch from it fails.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        String down = "http://localhost:" + closed.getLocalPort() + "/config.json";
        closed.close();

        // First start, offline: nothing cached, so assets/config.json.
        ConfigFile.CONFIG_URL = down;
        // With nothing cached, the bundled assets config shows only the offline notice Sin
        // conexión.
        startApp();
        assertEquals(Arrays.asList("Sin conexión"), texts(content()));

        // Online: the served config is shown and cached.
        relaunch(served);
        assertTrue(texts(content()).contains("Videos"));

        // Offline again: the cached copy of the served config.
        relaunch(down);
        // The first two texts match the served root, so the config cached on the online start is
        // the one used.
        assertEquals(Arrays.asList("Noticias", "Videos"), texts(content()).subList(0, 2));
    }

    @Test
    public void updatePromptOnlyForNewerServedVersion() throws Exception {
        // The served config names 1.0.0 as the latest Android version; the installed one is older.
        installedVersion("0.9.1");
        startApp();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¡Hay una nueva versión disponible!", shadowOf(dialog).getMessage().toString());

        // Registers a browser for the update link, so the positive button's view intent has an
        // activity to start.
        installHandler(new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigGetters.getUpdateLink())), "com.example.browser");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The started intent carries the config's update link as its data.
        assertEquals(ConfigGetters.getUpdateLink(), shadowOf(activity).getNextStartedActivity().getDataString());

        // The same version as the served latest: no prompt.
        ShadowAlertDialog.reset();
        installedVersion("1.0.0");
        relaunch(ConfigFile.CONFIG_URL);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A version name with a suffix starts the app; a two-digit part is still older than 1.0.0.
        installedVersion("1.0.1-beta");
        relaunch(ConfigFile.CONFIG_URL);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Version parts compare as numbers: 0.10.0 has a leading 0, less than 1, so it is older
        // than 1.0.0 and prompts, although 10 is more than 9. Likewise 1.0.1-beta reads as 1.0.1,
        // newer, so no prompt.
        installedVersion("0.10.0");
        relaunch(ConfigFile.CONFIG_URL);
        assertEquals("¡Hay una nueva versión disponible!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static void installedVersion(String versionName) {
        Application app = RuntimeEnvironment.getApplication();
        // Writes the versionName into the package info the test package manager returns for the
        // app's own package.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
    }

    private void relaunch(String configUrl) throws Exception {
        // The old activity is taken down and its config forgotten before the URL changes, so no
        // loaded config carries over into the next start.
        controller.pause().stop().destroy();
        forgetConfig();
        ConfigFile.CONFIG_URL = configUrl;
        startApp();
    }

    private void waitForRoot() {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Needs more than one text, as the root's two tabs Noticias and Videos give.
                return content() != null && texts(content()).size() > 1;
            }
        });
    }
}
