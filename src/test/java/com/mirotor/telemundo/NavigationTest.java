package com.mirotor.telemundo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.koushikdutta.ion.Ion;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.favorites.FavoritesManager;
import com.mirotor.telemundo.search.TelemundoInteractiveSearchViewController;
import com.mirotor.telemundo.show.TelemundoTabbedShowtonViewController;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class NavigationTest extends ScreenTest {

    @Test
    public void actionBarMenuBackHeaderAndRightButton() {
        startApp();
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment root = fm.findFragmentById(R.id.content);
        View menuArea = activity.findViewById(R.id.main_menu_area);

        // At the root the left button opens and closes the side menu.
        actionBar(R.id.action_bar_left).performClick();
        assertEquals(View.VISIBLE, menuArea.getVisibility());
        actionBar(R.id.action_bar_left).performClick();
        idle();
        assertEquals(View.GONE, menuArea.getVisibility());

        // The right button pushes the rightBarButton feature; then the left button goes back.
        rightButton().performClick();
        idle();
        assertTrue(fm.findFragmentById(R.id.content) instanceof TelemundoInteractiveSearchViewController);
        actionBar(R.id.action_bar_left).performClick();
        idle();
        assertEquals(root, fm.findFragmentById(R.id.content));

        // The header pops to the root.
        tapMenu("Ayuda");
        assertEquals(1, fm.getBackStackEntryCount());
        ((ViewGroup) actionBar(R.id.action_bar_header)).getChildAt(0).performClick();
        idle();
        assertEquals(root, fm.findFragmentById(R.id.content));

        // With "dialog": true the right button's feature opens in a TelemundoDialogFragment.
        ((Map<String, Object>) ConfigGetters.getRightBarButtonFeature()).put("dialog", true);
        rightButton().performClick();
        idle();
        assertEquals(0, fm.getBackStackEntryCount());
        Fragment dialog = fm.getFragments().get(fm.getFragments().size() - 1);
        assertTrue(dialog instanceof TelemundoDialogFragment);
        assertTrue(dialog.getChildFragmentManager().findFragmentById(R.id.content) instanceof TelemundoInteractiveSearchViewController);
    }

    @Test
    public void sideMenuSubmenusAndRows() {
        startApp();
        assertEquals(Arrays.asList("Inicio", "Secciones", "Noticias"), menuTexts().subList(0, 3));

        // A submenu lists its items after a back row; the back row returns to the top level.
        tapMenu("Videos");
        assertEquals(Arrays.asList("Menú", "Videos", "Video del día", "Transmisión especial"), menuTexts());
        tapMenu("Menú");
        assertEquals("Inicio", menuTexts().get(0));

        // A submenu inside it: the back row names its parent level, and returns to it.
        List<Map<String, Object>> videos = (List<Map<String, Object>>) ConfigGetters.getMenuItems().get(3).get("items");
        Map<String, Object> more = new HashMap<>();
        more.put("type", "submenu");
        more.put("title", "Más videos");
        more.put("items", new ArrayList<>(videos));
        videos.add(more);
        openMenuRow("Videos", "Más videos");
        assertEquals(Arrays.asList("Videos", "Videos", "Video del día", "Transmisión especial"), menuTexts());
        openMenuRow("Videos");
        assertEquals(Arrays.asList("Menú", "Videos", "Video del día", "Transmisión especial", "Más videos"), menuTexts());
        openMenuRow("Menú");
        assertEquals("Inicio", menuTexts().get(0));

        // league_submenu: the favourite leagues under their header, then each league category.
        FavoritesManager.get(activity).addFavorite("liga_mx");
        try {
            tapMenu("Ligas");
        } finally {
            FavoritesManager.get(activity).removeFavorite("liga_mx");
        }
        assertEquals(Arrays.asList("Menú", "Mis ligas favoritas", "Liga MX", "Fútbol", "Liga MX"), menuTexts());

        // shows_submenu: one showton row per show key; a row opens its feature.
        tapMenu("Menú");
        tapMenu("Novelas y series");
        assertEquals(Arrays.asList("Menú", "Amor Eterno"), menuTexts());
        // A bar image whose server cannot be reached leaves the bar colour.
        ((Map<String, Object>) ConfigGetters.getShowtonForKey("amor_eterno")).put("navBarBackground", "http://localhost:1/barra.png");
        tapMenu("Amor Eterno");
        assertEquals(View.GONE, activity.findViewById(R.id.main_menu_area).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof TelemundoTabbedShowtonViewController);
        waitForText(content(), "Capítulos");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Ion.getDefault(activity).getPendingRequestCount(activity) == 0;
            }
        });
        idle();
        // The show's headerColor colours the action bar.
        View bar = (View) activity.getSupportActionBar().getCustomView().getParent().getParent();
        assertEquals(Color.parseColor("#6A1B4D"), ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor());
    }

    @Test
    public void applicationFeatureAndLinkAskThenLaunchOrInstall() throws Exception {
        startApp();
        // An application:// link (the gamecast's live button), the app is not installed: Go opens its install link.
        push("{\"type\":\"gamecast\",\"globalCode\":\"9902\"}");
        waitForText(content(), "Leones");
        String install = ((Map<String, String>) ConfigGetters.getApplications().get("envivo")).get("installUrl.android");
        installHandler(new Intent(Intent.ACTION_VIEW, Uri.parse(install)), "com.example.browser");
        activity.findViewById(R.id.gamecast_livestream_view).performClick();
        goInDialog("¿Deseas abrir En Vivo?");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(install, opened.getDataString());

        // The "application" row: the app is installed, so Go launches it.
        installHandler(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.mirotor.envivo"), "com.mirotor.envivo");
        tapMenu("App En Vivo");
        goInDialog("¿Deseas abrir En Vivo?");
        assertEquals("com.mirotor.envivo", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void pushDeepLinkOpensItsFeatureAlsoWhenItArrivesBeforeTheUi() throws Exception {
        // Before the activity exists (a push that starts the app), the feature waits for the UI.
        push("{\"type\":\"gamecast\",\"globalCode\":\"9902\"}");
        startApp();
        waitForText(content(), "Leones");
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        // While the app runs, the feature opens at once over the current screen.
        push("{\"type\":\"teamStats\",\"teamKey\":\"leones\",\"leagueKey\":\"leones\"}");
        idle();
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(Arrays.asList("General", "Local", "Visitante"), texts(content()).subList(0, 3));
    }

    private void goInDialog(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private View rightButton() {
        return ((ViewGroup) actionBar(R.id.action_bar_right)).getChildAt(0);
    }

    private List<String> menuTexts() {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < menu().getAdapter().getCount(); i++) {
            rows.add(texts(menu().getAdapter().getView(i, null, menu())).get(0));
        }
        return rows;
    }
}
