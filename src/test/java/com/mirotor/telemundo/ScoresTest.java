/*
 * Tests the scores screens: the daily scoreboard paged by day, its month calendar, one league's
 * list, a team's list with a tournament filter, and taps on game rows. Each test opens its screen
 * through the side menu with open. It then waits with waitForRow or waitForDayRow, which poll
 * until some row starts with the given text and return every row as its texts joined by " | ". The
 * calendar test first posts games to the server, so the months it inspects have marked days.
 * Intents started by taps are read back from the Robolectric activity shadow.
 */
package com.mirotor.telemundo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** Scores: every league's games by day with the calendar, one league's games, a team's games, and a tap on a game. */
public class ScoresTest extends SportsAppTest {

    /**
     * The live game's row as rows() builds it: its texts joined by " | ", with one text spanning a
     * line break.
     */
    private static final String LIVE = "Águilas | 2 | Tigres | 1 | En vivo\n67 | En vivo";

    @Test
    public void dailyScoresShowEachLeagueWithTheDaysGamesOnItsPage() {
        open("Deportes", "Marcadores del día");
        // waitForDayRow reads whichever page the pager currently shows, which on opening is
        // today's.
        List<String> rows = waitForDayRow(LIVE);

        assertTrue(((TextView) activity.findViewById(R.id.telemundo_scores_date)).getText().toString().startsWith("Hoy - "));
        // Each league gets a header row ending in "Calendario", followed by its games for the day.
        // The empty string is a row with no text, sitting between the two leagues.
        assertEquals(Arrays.asList("Liga MX | Calendario", "Tigres | Águilas | Pospuesto", LIVE, "Tigres | 0 | Águilas | 3 | Final", "",
                "Liga de Campeones | Calendario", "Tigres | (4) | 1 | Águilas | (3) | 1 | Final"), rows);

        // The right arrow moves the pager one day ahead. The date label then drops the "Hoy - "
        // prefix and shows the full weekday and date.
        activity.findViewById(R.id.telemundo_scores_right_arrow).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // "MMM dd" pads the day to two digits, matching how the future game's row prints its date.
        String day = new SimpleDateFormat("MMM dd").format(tomorrow.getTime());
        rows = waitForDayRow("Águilas | Tigres | " + day);
        assertEquals(5, rows.size());
        assertTrue(rows.get(4), rows.get(4).startsWith("Águilas | Tigres | " + day));
        assertEquals(new SimpleDateFormat("EEEE, MMM d").format(tomorrow.getTime()),
                ((TextView) activity.findViewById(R.id.telemundo_scores_date)).getText().toString());
    }

    /** Waits until the shown day's page lists a row starting with the text, and returns its rows. */
    private List<String> waitForDayRow(final String text) {
        // The root is asked anew on each poll, so a page change is seen.
        // FragmentStatePagerAdapter.instantiateItem returns the fragment already held for the
        // current index rather than making a new one.
        final ViewPager days = (ViewPager) activity.findViewById(R.id.scores_content_pager);
        return waitForRowUnder(new Callable<View>() {
            public View call() {
                return ((Fragment) ((FragmentStatePagerAdapter) days.getAdapter()).instantiateItem(days, days.getCurrentItem())).getView();
            }
        }, text);
    }

    @Test
    public void calendarMarksTheDaysWithGamesAndOpensTheTappedDay() throws Exception {
        // Setting noon on the 1st of the current month keeps the formatted instant on the 1st for
        // any zone offset within twelve hours.
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.set(Calendar.HOUR_OF_DAY, 12);
        // Each post records a game for league 385 at that instant. The helper fails the test
        // unless the server answers 200.
        post("/stats/calendar_games", "{\"date\":\"" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(first.getTime())
                + "\",\"league\":\"385\"}");
        // The first month the calendar shows, six months back, is fetched too.
        Calendar firstShown = (Calendar) first.clone();
        firstShown.add(Calendar.MONTH, -6);
        post("/stats/calendar_games", "{\"date\":\"" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(firstShown.getTime())
                + "\",\"league\":\"385\"}");
        // And the last month's final day, at noon.
        Calendar lastShown = (Calendar) first.clone();
        lastShown.add(Calendar.MONTH, 6);
        // getActualMaximum gives the month's length, for example 30 for a 30-day month, so this
        // game falls on that month's last day.
        lastShown.set(Calendar.DAY_OF_MONTH, lastShown.getActualMaximum(Calendar.DAY_OF_MONTH));
        post("/stats/calendar_games", "{\"date\":\"" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(lastShown.getTime())
                + "\",\"league\":\"385\"}");
        open("Deportes", "Marcadores del día");
        waitForDayRow(LIVE);

        activity.findViewById(R.id.telemundo_scores_calendar_button).performClick();
        final ViewPager months = (ViewPager) activity.findViewById(R.id.telemundo_scores_calendar_months);
        // The month pager must be visible and have its adapter before its pages can be read; idle
        // then lets the posted page work finish.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return months.getVisibility() == View.VISIBLE && months.getAdapter() != null;
            }
        });
        idle();
        // The calendar opens on the current month, shown by its full name through "MMMM".
        assertEquals(new SimpleDateFormat("MMMM").format(first.getTime()),
                ((TextView) activity.findViewById(R.id.telemundo_scores_calendar_month)).getText().toString());
        GridView month = (GridView) ((Fragment) ((FragmentStatePagerAdapter) months.getAdapter()).instantiateItem(months, months.getCurrentItem())).getView();
        // indexOf finds the first cell reading "01", the month's 1st. The next position is the
        // 2nd, which has no game and so no dot.
        int day1 = rows(month).indexOf("01");
        assertEquals(View.VISIBLE, dot(month, day1));
        assertEquals(View.INVISIBLE, dot(month, day1 + 1));

        int shown = months.getCurrentItem();
        // smoothScroll false jumps straight to page 0, the month six months back, and idle lets
        // its grid build before it is read.
        months.setCurrentItem(0, false);
        idle();
        GridView earliest = (GridView) ((Fragment) ((FragmentStatePagerAdapter) months.getAdapter()).instantiateItem(months, 0)).getView();
        assertEquals(View.VISIBLE, dot(earliest, rows(earliest).indexOf("01")));
        int lastPage = months.getAdapter().getCount() - 1;
        months.setCurrentItem(lastPage, false);
        idle();
        GridView latest = (GridView) ((Fragment) ((FragmentStatePagerAdapter) months.getAdapter()).instantiateItem(months, lastPage)).getView();
        // Adding the day of the month minus one to the position of the 1st reaches the last day.
        // For a 31-day month with "01" at index 3, that is 3 + 31 - 1 = 33.
        assertEquals(View.VISIBLE, dot(latest, rows(latest).indexOf("01") + lastShown.get(Calendar.DAY_OF_MONTH) - 1));
        // Going back to the saved page before tapping makes the tap land on the current month's
        // grid, whose 1st is the day checked below.
        months.setCurrentItem(shown, false);
        idle();
        month = (GridView) ((Fragment) ((FragmentStatePagerAdapter) months.getAdapter()).instantiateItem(months, shown)).getView();

        // Tapping the 1st hides the calendar and moves the scoreboard to that day, so the date
        // label ends with its weekday and date.
        tapRow(month, day1);
        assertEquals(View.GONE, activity.findViewById(R.id.telemundo_scores_calendar).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.telemundo_scores_date)).getText().toString()
                .endsWith(new SimpleDateFormat("EEEE, MMM d").format(first.getTime())));
    }

    @Test
    public void leagueScoresListOnlyThatLeaguesGamesByDate() {
        open("Deportes", "Marcadores");
        List<String> rows = waitForRow(LIVE);

        // The league list orders the final, live, postponed and future games, followed by a row
        // with no text.
        assertEquals(5, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Tigres | 0 | Águilas | 3 | Final\n"));
        assertEquals(LIVE, rows.get(1));
        assertEquals("Tigres | Águilas | Pospuesto", rows.get(2));
        assertTrue(rows.get(3), rows.get(3).startsWith("Águilas | Tigres | "));
        assertEquals("", rows.get(4));
        // A row that showed the live game shows the postponed one in black.
        ListView games = list(content());
        // Passing the live row's view as convertView for position 2 reuses it, so this checks that
        // the adapter sets the postponed row's status colour to black instead of keeping the
        // reused row's colour.
        View postponed = games.getAdapter().getView(2, games.getAdapter().getView(1, null, games), games);
        assertEquals(activity.getResources().getColor(R.color.black), ((TextView) postponed.findViewById(R.id.game_status)).getCurrentTextColor());
    }

    @Test
    public void teamGamesCoverAllTournamentsOrTheChosenLeague() {
        open("Deportes", "Partidos de Águilas");
        // Across all tournaments the team has seven rows.
        assertEquals(7, waitForRow(LIVE).size());

        // The first tap opens the tournament choices, and the second reloads the list with only
        // that league's games.
        tapText("Todos los torneos");
        tapText("Liga de Campeones");
        List<String> rows = waitForRow("Tigres | (4) | 1 | Águilas | (3) | 1 | Final\n");
        assertEquals(2, rows.size());
        assertTrue(rows.get(1), rows.get(1).startsWith("Águilas | Tigres | Feb 2"));
        // A row recycled from the penalty game shows none for the next game.
        ListView games = list(content());
        // Building row 1 from row 0's view must give the same joined texts as the fresh row 1, so
        // nothing from the penalty game carries over.
        assertEquals(rows.get(1), String.join(" | ", texts(games.getAdapter().getView(1, games.getAdapter().getView(0, null, games), games))));
    }

    @Test
    public void aStartedGameOpensItsGamecastAndAFutureGameOffersTheCalendar() throws Exception {
        open("Deportes", "Marcadores");
        waitForRow(LIVE);

        // Row 3 is tomorrow's game, which has not started, so the tap starts a calendar edit
        // intent. Its begin time is checked in the default time zone.
        tapRow(list(content()), 3);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals("vnd.android.cursor.item/event", intent.getType());
        assertEquals("Club Tigres @ Club Águilas", intent.getStringExtra("title"));
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, 1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(start.getTime()) + " 19:00",
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(intent.getLongExtra("beginTime", 0))));
        // The default of true makes this fail both when allDay is true and when the extra is
        // missing.
        assertFalse(intent.getBooleanExtra("allDay", true));

        // Row 1 is the live game. Tapping it opens its gamecast, which shows the score "2 : 1"
        // once loaded.
        tapRow(list(content()), 1);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return texts(content()).contains("2 : 1");
            }
        });
        assertTrue(texts(content()).containsAll(Arrays.asList("Águilas", "Tigres", "67", "Eventos")));
    }

    private static int dot(GridView month, int position) {
        // A fresh view is built for each position with no convertView, so each dot reflects only
        // that day's games.
        return month.getAdapter().getView(position, null, month).findViewById(R.id.telemundo_day_match_indicator).getVisibility();
    }

    private static void post(String path, String json) throws Exception {
        // With doOutput set, getOutputStream turns the request into a POST. getResponseCode then
        // sends it and waits for the reply.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("telemundo.server") + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        OutputStream out = connection.getOutputStream();
        out.write(json.getBytes("UTF-8"));
        out.close();
        assertEquals(200, connection.getResponseCode());
    }
}
