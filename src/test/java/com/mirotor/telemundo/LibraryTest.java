package com.mirotor.telemundo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.mirotor.android.modelviewcontroller.ModelViewController;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.JsonUtils;
import com.mirotor.telemundo.config.ConfigFile;
import com.mirotor.telemundo.norm.NormGetters;
import com.mirotor.telemundo.norm.NormUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The shared library code (com.mirotor.android, com.android) as the app's screens use it.
 */
public class LibraryTest extends ScreenTest {

    /** teamStats: a tab per stats block, each a LoadedAdapterViewController over a RemoteJsonAdapter. */
    private static final String STATS = "{\"type\":\"teamStats\",\"teamKey\":\"leones\",\"leagueKey\":\"%s\"}";

    @Test
    public void listScreenOverRemoteJsonShowsLoadingRowsAndError() throws Exception {
        startApp();
        push(String.format(STATS, "leones"));
        View tab = shownTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.loading_view).getVisibility());
        waitForText(tab, "31");
        assertEquals(View.GONE, tab.findViewById(R.id.loading_view).getVisibility());
        assertEquals(Arrays.asList("Puntos", "31", "Ganados", "9"), texts(tab).subList(0, 4));

        // The server has no stats of this team for the league 385: the error view.
        push(String.format(STATS, "liga_mx"));
        tab = shownTab();
        waitForText(tab, "Por favor, revisa tu conexión a internet.");
        assertEquals(View.GONE, tab.findViewById(R.id.adapter_view).getVisibility());
    }

    @Test
    public void errorReplyIsNotKeptAsLoadedWhenTheTabComesBack() throws Exception {
        startApp();
        // The server answers these stats with {"status":"error"}.
        push(String.format(STATS, "copa_campeones"));
        waitForText(shownTab(), "Por favor, revisa tu conexión a internet.");
        tab("Local").performClick();
        shownTab();
        tab("General").performClick();
        View tab = shownTab();
        waitForText(tab, "Por favor, revisa tu conexión a internet.");
        assertEquals(View.GONE, tab.findViewById(R.id.adapter_view).getVisibility());
    }

    @Test
    public void parallelJsonResourcesRenderOneView() throws Exception {
        startApp();
        // gamecast: a LoadedResourceViewController over the game with its events, the livestreams and
        // the lineup, drawn by its Renderer.
        push("{\"type\":\"gamecast\",\"globalCode\":\"9902\"}");
        activity.getSupportFragmentManager().executePendingTransactions();
        View loading = content().findViewById(R.id.loading_view);
        assertEquals(View.VISIBLE, loading.getVisibility());
        waitForText(content(), "Leones");
        assertEquals(View.GONE, loading.getVisibility());
        // The game (teams, score), its live stream (the live button) and its empty lineup (no lineup tab).
        assertEquals(Arrays.asList("Leones", "3 : 1", "Final", "Tigres", "En vivo", "Eventos", "Estadísticas"),
                texts(content().findViewById(R.id.loaded_view)));
    }

    @Test
    public void remoteXmlDocumentIntoAList() {
        startApp();
        // The TV schedule: a LoadedAdapterViewController over a RemoteXmlAdapter of the day's schedule XML.
        tapMenu("Programación");
        waitForText(content(), "Amor Eterno");
        List<String> shown = texts(content().findViewById(R.id.schedule_content_area));
        assertTrue(shown.containsAll(Arrays.asList("Noticiero de la noche", "Las noticias más importantes del día", "Amor Eterno",
                "Capítulo 121: la verdad sale a la luz")));
    }

    @Test
    public void modelScreenShowsLoadingLoadedAndErrorViews() throws Exception {
        startApp();
        // A search list: a ModelViewController over a CompositeModel of JsonModels (the results, the livestreams).
        String search = "{\"type\":\"search\",\"resultsTitle\":\"Portada\",\"livestreams\":true,%s\"url\":\""
                + System.getProperty("telemundo.server") + "/norm/frames?max=40\"}";
        push(String.format(search, ""));
        final ModelViewController screen = shownModelScreen();
        assertNotNull(screen.getLoadingView());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.getModelView() != null;
            }
        });
        List<String> shown = texts(screen.getView());
        assertTrue(shown.containsAll(Arrays.asList("Portada", "Águilas vence a Tigres en el clásico")));
        // The livestreams model: the streams on now, in a pager above the results.
        assertTrue(shown.get(0).startsWith("En vivo: "));

        // One of its feeds is missing on the server: the error view.
        push(String.format(search, "\"normFeedIds\":[\"sin_feed\"],"));
        final ModelViewController failing = shownModelScreen();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return failing.getErrorView() != null;
            }
        });
        assertEquals(Arrays.asList("Por favor, revisa tu conexión a internet."), texts(failing.getView()));
    }

    @Test
    public void tabControllerSelectsTabAndShowsItsFragment() throws Exception {
        startApp();
        push(String.format(STATS, "leones"));
        waitForText(content(), "31");
        assertEquals(Arrays.asList("General", "Local", "Visitante"), texts(content()).subList(0, 3));
        assertTrue(tab("General").isSelected());

        tab("Visitante").performClick();
        waitForText(content(), "12");
        assertTrue(tab("Visitante").isSelected());
        assertFalse(tab("General").isSelected());
        assertFalse(texts(content()).contains("31"));
    }

    @Test
    public void resourceInFragmentArgumentsComesBackAfterSaveAndRestore() throws Exception {
        startApp();
        push(String.format(STATS, "leones"));
        waitForText(content(), "31");
        tab("Local").performClick();
        waitForText(content(), "19");

        // The process goes away: its saved state is all that is left, written to a Parcel.
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved).pause().stop().destroy();
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();

        controller = Robolectric.buildActivity(TelemundoRootActivity.class).setup(restored);
        activity = controller.get();
        // The tab's RemoteJsonAdapter is rebuilt from its parceler and loads its URL again.
        waitForText(content(), "19");
        assertTrue(tab("Local").isSelected());
        assertEquals(Arrays.asList("General", "Local", "Visitante", "Puntos", "19"), texts(content()).subList(0, 5));
    }

    @Test
    public void jpathOnParsedConfigWithDefaultsForMissingPaths() {
        startApp();
        // The served config as JsonUtils parsed it; keys with dots are single keys.
        Map<String, Object> config = ConfigFile.getInstance().getConfig();
        assertEquals("tigres", JPath.getStringAt(config, "shows/liga_mx/leagueInfo/teamIds/1", null));
        assertEquals(Integer.valueOf(50), JPath.getIntAt(config, "adPlatformProps/android/sizes/0/height", 0));
        assertEquals(Boolean.TRUE, JPath.getBooleanAt(config, "shows/liga_mx/leagueInfo/gamecastEnabled", false));
        assertEquals("Inicio", JPath.getStringAt(config, "rootItem.androidhandset/title", null));
        // Missing keys, indexes past the end, steps through a string and wrong types give the default.
        assertEquals("x", JPath.getStringAt(config, "shows/liga_mx/nada/0", "x"));
        assertEquals("x", JPath.getStringAt(config, "shows/liga_mx/leagueInfo/teamIds/9", "x"));
        assertEquals("x", JPath.getStringAt(config, "shows/liga_mx/title/0", "x"));
        assertEquals(Integer.valueOf(7), JPath.getIntAt(config, "shows/liga_mx/title", 7));
        // Written back and parsed again, the nested data is the same.
        assertEquals(config, JsonUtils.fromJson(JsonUtils.toString(config)));
    }

    @Test
    public void framesWithoutTitleGiveAnEmptyTitleAndCountAsOneTitle() {
        List<Map<String, ?>> frames = JsonUtils.fromJson("[{\"title\":\"Portada\"},{\"id\":\"f2\"},{\"id\":\"f3\"}]");
        assertEquals("", NormGetters.getFormattedTitle(frames.get(1)));
        assertEquals(frames.subList(0, 2), NormUtils.getFramesWithDuplicatesRejected(frames));
    }

    /** Runs the pending fragment transactions (not the network answers) and gives the shown tab's view. */
    private View shownTab() {
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.executePendingTransactions();
        Fragment tabs = fm.findFragmentById(R.id.content);
        tabs.getChildFragmentManager().executePendingTransactions();
        return tabs.getView().findViewById(R.id.telemundo_tab_view_content_area);
    }

    private ModelViewController shownModelScreen() {
        activity.getSupportFragmentManager().executePendingTransactions();
        return (ModelViewController) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
