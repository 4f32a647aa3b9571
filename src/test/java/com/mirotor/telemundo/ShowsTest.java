package com.mirotor.telemundo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.show.TelemundoSingleFeatureShowtonController;
import com.mirotor.telemundo.show.TelemundoTabbedShowtonViewController;
import com.urbanairship.UAirship;
import com.urbanairship.actions.ActionArguments;
import com.urbanairship.actions.ActionValue;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Show pages, show lists, team and league lists. */
public class ShowsTest extends NavigatingAppTest {

    @Test
    public void showtonOpensTabsOrItsSingleFeatureAndDeepLinksPickTheTab() throws Exception {
        startApp();
        openMenuRow("Amor Eterno");
        waitForText("Capítulos");
        // A showton with several features opens the tabbed controller, with one tab per feature.
        assertTrue(contentFragment() instanceof TelemundoTabbedShowtonViewController);
        assertEquals(Arrays.asList("Capítulos", "Fotos", "Conversación"), tabTitles());
        // The header badge replaces the title; the background image shows behind the tabs.
        ViewGroup header = (ViewGroup) activity.findViewById(R.id.action_bar_header);
        assertTrue(header.getChildAt(0) instanceof ImageView);
        assertFalse(texts(header).contains("Amor Eterno"));
        assertEquals(View.VISIBLE, content().findViewById(R.id.telemundo_tab_view_background_image).getVisibility());
        assertEquals(Color.parseColor("#FFD54F"), selectedTab().getCurrentTextColor());

        // A push's deep link names the league's "equipos" tab.
        deepLink("{\"type\":\"showton\",\"showtonKey\":\"liga_mx\",\"deeplink\":\"equipos\"}");
        waitForText("TIGRES");
        // The deeplink value "equipos" selects the tab titled Equipos, and the header's first text
        // becomes the league name.
        assertEquals("Equipos", selectedTab().getText().toString());
        assertEquals("Liga MX", texts(activity.findViewById(R.id.action_bar_header)).get(0));
        // A feature with no screen (an application link) gets no tab; the link still picks its own tab.
        Map<String, Object> application = new HashMap<>();
        application.put("type", "application");
        ((List<Object>) ConfigGetters.getShowtonForKey("liga_mx").get("features")).add(0, application);
        // With a screenless entry now first in the features list, "posiciones" still selects the
        // Posiciones tab.
        deepLink("{\"type\":\"showton\",\"showtonKey\":\"liga_mx\",\"deeplink\":\"posiciones\"}");
        assertEquals("Posiciones", selectedTab().getText().toString());

        // A show with one feature is that feature under its banner.
        deepLink("{\"type\":\"show\",\"showtonKey\":\"el_noticiero\"}");
        waitForText("Águilas vence a Tigres en el clásico");
        // A "show" with one feature opens the single-feature controller, which shows its banner.
        assertTrue(contentFragment() instanceof TelemundoSingleFeatureShowtonController);
        assertTrue(content().findViewById(R.id.single_feature_show_banner).isShown());
    }

    @Test
    public void showListsOpenTheShowton() {
        startApp();
        openMenuRow("Novelas");
        // Tapping the row's schedule line opens that novela's showton.
        tap("De lunes a viernes a las 9 pm");
        waitForText("Capítulos");
        assertEquals(Arrays.asList("Capítulos", "Fotos", "Conversación"), tabTitles());

        openMenuRow("Programas");
        waitForText("AMOR ETERNO");
        tap("EL NOTICIERO");
        waitForText("Águilas vence a Tigres en el clásico");
        assertTrue(contentFragment() instanceof TelemundoSingleFeatureShowtonController);
    }

    @Test
    public void teamListOpensTheTeamAndLeaguesListShowsCategories() {
        startApp();
        openMenuRow("Deportes", "Equipos");
        waitForText("ÁGUILAS");
        tap("TIGRES");
        waitForText("Calendario del equipo");
        assertEquals(Arrays.asList("Calendario del equipo", "Estadísticas del equipo"), tabTitles());
        assertEquals("Tigres", texts(activity.findViewById(R.id.action_bar_header)).get(0));
        // A team page offers its alerts and the favourite star; its ad id takes the league's.
        ViewGroup right = (ViewGroup) activity.findViewById(R.id.action_bar_right);
        // The right side of the action bar holds two views, the second being the favourite star's
        // ImageButton.
        assertEquals(2, right.getChildCount());
        assertTrue(right.getChildAt(1) instanceof ImageButton);
        // A team page's ad id joins the league's id with the team's.
        assertEquals("ligamx_tigres", TelemundoUtils.getFragmentAdId(contentFragment()));

        // Going back and idling finishes the transition before the next menu row is opened.
        activity.onBackPressed();
        idle();
        openMenuRow("Deportes", "Ligas");
        waitForText("Fútbol");
        // The favourite leagues (if any) under their header, the add row, then each category's leagues.
        List<String> rows = texts(content());
        // The favourites header comes first, and the add row plus the categories' last entries end
        // the list.
        assertEquals(activity.getString(R.string.leagues_favorites_header), rows.get(0));
        assertEquals(Arrays.asList(activity.getString(R.string.league_favorites_add), "Fútbol", "Liga MX"),
                rows.subList(rows.size() - 3, rows.size()));

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) content().findViewById(R.id.refresh_swipe_container);
        refresh.setRefreshing(true);
        // The listener lives in a private field, so reflection calls it as a swipe would. After
        // idle the spinner must be off, its circle view still attached, and the rows unchanged.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        idle();
        assertFalse(refresh.isRefreshing());
        assertEquals(refresh, ((View) ReflectionHelpers.getField(refresh, "mCircleView")).getParent());
        assertEquals(rows, texts(content()));
    }

    private void deepLink(String feature) throws Exception {
        ActionArguments arguments = new ActionArguments(ActionValue.wrap("deportes://feature/" + URLEncoder.encode(feature, "UTF-8")));
        UAirship.shared().getActionRegistry().getEntry("deep_link_action").getDefaultAction().perform(arguments);
        // idle lets the fragment the action shows attach before the caller reads the screen.
        idle();
    }

    private List<String> tabTitles() {
        // Every text in the tab bar, in order, which are the tab titles.
        return texts(content().findViewById(R.id.telemundo_tab_view_bar));
    }

    private Button selectedTab() {
        ViewGroup bar = (ViewGroup) content().findViewById(R.id.telemundo_tab_view_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Only Button children count, and the first selected one is returned; with none
            // selected the test fails.
            if (bar.getChildAt(i) instanceof Button && bar.getChildAt(i).isSelected()) {
                return (Button) bar.getChildAt(i);
            }
        }
        throw new AssertionError("no tab selected");
    }
}
