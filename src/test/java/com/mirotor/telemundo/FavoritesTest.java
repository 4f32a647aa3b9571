/*
 * Covers favourite teams and leagues end to end: marking them from the settings' league screens,
 * per-team alert switches, the "Mis partidos" cell, a team's own page, and a simulated restart.
 * Push tags are read from the shared push manager and act as the visible trace of what the
 * favourites store subscribed. The store's static singleton is cleared by reflection around each
 * test and mid-test to mimic a new process. Screen helpers read the visible texts of the content
 * view and move back with the activity's back press.
 */
package com.mirotor.telemundo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;

import com.mirotor.telemundo.favorites.FavoritesManager;
import com.urbanairship.UAirship;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Favourite teams and leagues: settings, league favourites, alerts, my games, restarts and push tags. */
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FavoritesTest extends NavigatingAppTest {

    /**
     * The favourites store is a process-wide singleton made with the first application: each test
     * starts it afresh, before its application is created, as a new process would, and leaves no
     * favourites behind for the tests that follow.
     */
    @Before
    @After
    public void newProcess() throws Exception {
        // The same helper runs mid-test in the restart test, between destroying the activity and
        // re-running the application's onCreate.
        forgetFavouritesStore();
    }

    @Test
    public void settingsListsWhatTheLeagueFavouritesMarkAndUnmark() {
        startApp();
        openMenuRow("Deportes", "Mis favoritos");
        waitForText(s(R.string.settings_edit_alerts));
        // The settings list its section rows in this order while no team or league is marked yet.
        assertEquals(Arrays.asList(s(R.string.settings_my_teams), s(R.string.settings_add_teams), s(R.string.settings_my_leagues),
                s(R.string.settings_add_leagues), s(R.string.settings_alerts), s(R.string.settings_edit_alerts)), rows());

        tap(s(R.string.settings_add_leagues));
        // The league picker starts with its sport header, "Fútbol", followed by its only league.
        assertEquals(Arrays.asList("Fútbol", "Liga MX"), rows());
        tap("Liga MX");
        // A league's screen shows its own title, the rows for marking the league and a team, then
        // its teams.
        assertEquals(Arrays.asList("Liga MX", s(R.string.settings_favorite_league), s(R.string.settings_favorite_team), "Águilas", "Tigres"),
                rows());
        // Tapping this row marks the league itself; the next tap marks Tigres as a team.
        tap(s(R.string.settings_favorite_league));
        tap("Tigres");
        back();
        back();
        // Marked items now appear under their headings; only the first six rows are compared
        // because the alert rows follow.
        assertEquals(Arrays.asList(s(R.string.settings_my_teams), "Tigres", s(R.string.settings_add_teams), s(R.string.settings_my_leagues),
                "Liga MX", s(R.string.settings_add_leagues)), rows().subList(0, 6));

        tap(s(R.string.settings_add_teams));
        tap("Liga MX");
        // A second tap on an already marked team unmarks it, while the league stays marked.
        tap("Tigres");
        back();
        back();
        assertFalse(texts(content()).contains("Tigres"));
        assertTrue(texts(content()).contains("Liga MX"));
    }

    @Test
    public void alertSwitchesOfAFavouriteTeamSubscribeItsTags() {
        startApp();
        markInLeagueFavourites("Águilas");
        tap(s(R.string.settings_edit_alerts));
        // Only teams appear under the alerts header; nothing was marked as a league here.
        assertEquals(Arrays.asList(s(R.string.favorites_team_alerts), "Águilas"), rows());
        tap("Águilas");
        assertEquals(Arrays.asList("Goles", "Inicio y final del partido"), rows());
        assertFalse(alertSwitch("Goles").isChecked());
        alertSwitch("Goles").performClick();
        alertSwitch("Inicio y final del partido").performClick();
        // After both clicks only the team tag and the goals tag are present, so no match start/end
        // tag is subscribed.
        assertEquals(set("aguilas", "aguilas-futbol-goles"), tags());
        alertSwitch("Goles").performClick();
        // Turning goals off drops only its own tag; the team's tag stays while the team is a
        // favourite.
        assertEquals(set("aguilas"), tags());
    }

    @Test
    public void myGamesShowTheFavouriteTeamsGamesByLeague() {
        startApp();
        markInLeagueFavourites("Tigres");
        openMenuRow("Deportes", "Mis partidos");
        waitForText(s(R.string.team_all_tournaments));
        View cell = content();
        // The cell's "all tournaments" mode is selected first, as the wait above shows.
        assertTrue(texts(cell).contains("Tigres"));
        // All tournaments: the latest game of any league (a cup game), the next one of the league.
        assertTrue(texts(cell.findViewById(R.id.my_favorites_latest_container)).contains("Halcones"));
        assertTrue(texts(cell.findViewById(R.id.my_favorites_next_container)).contains("Águilas"));

        cell.findViewById(R.id.my_favorites_league_selector).performClick();
        ViewGroup leagues = (ViewGroup) cell.findViewById(R.id.my_favorites_league_select_area);
        // The selector lists only Liga MX, the one league this team plays in.
        assertEquals(Arrays.asList("Liga MX"), texts(leagues));
        find(leagues, "Liga MX").performClick();
        assertEquals("Liga MX", texts(cell.findViewById(R.id.my_favorites_selected_league_title)).get(0));
        // Filtering to Liga MX drops the cup game, so the latest game becomes one against Águilas.
        assertFalse(texts(cell.findViewById(R.id.my_favorites_latest_container)).contains("Halcones"));
        assertTrue(texts(cell.findViewById(R.id.my_favorites_latest_container)).contains("Águilas"));

        ((ViewGroup) cell.findViewById(R.id.my_favorites_next_container)).getChildAt(0).performClick();
        Intent calendar = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Águilas @ Tigres", calendar.getStringExtra("title"));

        // The badge opens the team's page, with the ad id of its league.
        cell.findViewById(R.id.my_favorites_team_image).performClick();
        idle();
        assertEquals("Tigres", texts(activity.findViewById(R.id.action_bar_header)).get(0));
        assertEquals("ligamx_tigres", TelemundoUtils.getFragmentAdId(contentFragment()));
    }

    @Test
    public void favouritesOutliveARestartAndPushTagsFollowThem() throws Exception {
        startApp();
        // Marks both the league and the team in one visit, so both of their tags are subscribed.
        markInLeagueFavourites(s(R.string.settings_favorite_league), "Águilas");
        tap(s(R.string.settings_edit_alerts));
        tap("Águilas");
        alertSwitch("Goles").performClick();
        Set<String> tags = tags();
        // containsAll is used because further tags may be present; the full set is kept for
        // comparison after the restart.
        assertTrue(tags.containsAll(set("liga_mx", "aguilas", "aguilas-futbol-goles")));

        // A new process: the store is read again and the application starts again; the push tags stay.
        controller.pause().stop().destroy();
        forgetFavouritesStore();
        // Re-running onCreate makes the application read the stored favourites again, as a new
        // process would.
        RuntimeEnvironment.getApplication().onCreate();
        // The push tags after the restart must equal the set from before it.
        assertEquals(tags, tags());
        startApp();
        openMenuRow("Ligas");
        ListView menu = (ListView) activity.findViewById(R.id.main_menu_list);
        // Row 0 is skipped; row 1 must be the favourites header and row 2 the favourite league.
        assertEquals(Arrays.asList(s(R.string.leagues_favorites_header)), texts(menu.getAdapter().getView(1, null, menu)));
        assertEquals(Arrays.asList("Liga MX"), texts(menu.getAdapter().getView(2, null, menu)));
        openMenuRow("Liga MX");
        assertEquals("Liga MX", texts(activity.findViewById(R.id.action_bar_header)).get(0));
        openMenuRow("Deportes", "Mis favoritos");
        tap(s(R.string.settings_edit_alerts));
        tap("Águilas");
        // The goals switch comes back checked, so alert choices are restored along with the
        // favourites.
        assertTrue(alertSwitch("Goles").isChecked());

        // Tapping the league row again unmarks the league, removing its tag and leaving only the
        // team.
        markInLeagueFavourites(s(R.string.settings_favorite_league));
        assertFalse(tags().contains("liga_mx"));
        assertEquals(set("aguilas"), FavoritesManager.get(activity).getFavorites());
    }

    @Test
    public void aTeamStarredOnItsPageIsSeenElsewhereAndItsAlertsGoWhenRemoved() {
        startApp();
        openMenuRow("Deportes", "Equipos");
        tap("TIGRES");
        waitForText("Calendario del equipo");
        ((ViewGroup) activity.findViewById(R.id.action_bar_right)).getChildAt(1).performClick();
        // Starring from the team page subscribes the team tag plus the match tag, which uses the
        // team's id "tigres_uanl".
        assertEquals(set("tigres_uanl", "tigres_uanl-futbol-partido"), tags());

        openMenuRow("Deportes", "Mis favoritos");
        waitForText("Tigres");
        tap(s(R.string.settings_edit_alerts));
        tap("Tigres");
        assertFalse(alertSwitch("Goles").isChecked());
        // Match start/end is on from the start here, matching the "-partido" tag above.
        assertTrue(alertSwitch("Inicio y final del partido").isChecked());
        alertSwitch("Goles").performClick();
        assertTrue(tags().contains("tigres_uanl-futbol-goles"));

        back();
        back();
        // The label's parent is the whole team row, which holds the delete button.
        View teamRow = (View) find(content(), "Tigres").getParent();
        teamRow.findViewById(R.id.settings_delete_image).performClick();
        idle();
        assertFalse(texts(content()).contains("Tigres"));
        // Deleting the favourite removes every tag it had, goals included.
        assertEquals(set(), tags());
        tap(s(R.string.settings_edit_alerts));
        // With no favourite team left, the alerts screen shows only its empty message.
        assertEquals(Arrays.asList(s(R.string.favorites_empty)), rows());
    }

    private Switch alertSwitch(String title) {
        // The switch is a sibling of the title in the same cell, reached through the title's
        // parent.
        return (Switch) ((View) find(content(), title).getParent()).findViewById(R.id.edit_alerts_cell_switch);
    }

    /** Taps these rows of Liga MX's favourites, reached from the settings, and comes back to the settings. */
    private void markInLeagueFavourites(String... rows) {
        openMenuRow("Deportes", "Mis favoritos");
        tap(s(R.string.settings_add_teams));
        tap("Liga MX");
        // Taps run in the order given, so one row tapped twice marks it and then unmarks it.
        for (String row : rows) {
            tap(row);
        }
        // Two backs: from the league's screen to the league picker, then to the settings.
        back();
        back();
    }

    /** The shown texts, without the rows' arrows. */
    private List<String> rows() {
        List<String> rows = texts(content());
        // Both marker texts are dropped so that only real row titles are compared.
        rows.removeAll(Arrays.asList(">", "Borrar"));
        return rows;
    }

    private static void forgetFavouritesStore() throws Exception {
        Field singleton = FavoritesManager.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // Sets the static field to null, so the next FavoritesManager.get builds a new store.
        singleton.set(null, null);
    }

    private void back() {
        activity.onBackPressed();
        // idle lets the fragment transaction finish before the next lookup.
        idle();
    }

    private String s(int id) {
        return activity.getString(id);
    }

    private static Set<String> tags() {
        // Reads the tags live from the shared push manager, so each call reflects the latest
        // subscriptions.
        return UAirship.shared().getPushManager().getTags();
    }

    private static Set<String> set(String... values) {
        return new HashSet<String>(Arrays.asList(values));
    }
}
