/*
 * Tests the schedule screen end to end under Robolectric, and the feed parser on its own. The
 * first test opens the schedule from the side menu and checks the day gallery. It checks that the
 * program list's adapter loads the feed for the chosen date, then clicks the row buttons and reads
 * back the intents the activity started. The second test hands a hand-built XML document straight
 * to the parser. The helpers find the program list, read its feed URL and pick a row by title,
 * searching only the rows the list has currently attached.
 */
package com.mirotor.telemundo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;

import com.android.loadedxmlresource.RemoteXmlAdapter;
import com.mirotor.telemundo.schedule.Program;
import com.mirotor.telemundo.schedule.TelemundoScheduleUtils;

import org.junit.Test;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilderFactory;

/** The TV schedule: days, the day's programs from the XML feed, calendar and app launch buttons. */
public class ScheduleTest extends NavigatingAppTest {

    @Test
    public void scheduleListsTheChosenDaysProgramsWithCalendarAndLaunchButtons() {
        startApp();
        openMenuRow("Programación");
        waitForText("Noticiero de la noche");
        assertTrue(texts(content()).contains("Amor Eterno"));
        // Another day's programme: the feed is the chosen date's.
        assertFalse(texts(content()).contains("Programa pagado"));
        Gallery days = (Gallery) content().findViewById(R.id.adapter_view);
        // The gallery holds 14 days, and before any choice the feed is the one for the date day(0)
        // formats.
        assertEquals(14, days.getAdapter().getCount());
        assertTrue(feedUrl().endsWith("?date=" + day(0)));

        // Choosing another gallery item loads that date's feed. Waiting for both the URL and the
        // new rows keeps the checks below from reading the previous day's list.
        days.setSelection(3);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return feedUrl().endsWith("?date=" + day(3)) && texts(content()).containsAll(Arrays.asList("Noticiero de la noche", "Programa pagado"));
            }
        });

        row("Noticiero de la noche").findViewById(R.id.add_to_calendar_button).performClick();
        // getNextStartedActivity hands back and removes the intent the click recorded, so each
        // click here is followed by exactly one such read.
        Intent calendar = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        assertEquals("Noticiero de la noche", calendar.getStringExtra("title"));
        // beginTime and endTime are epoch milliseconds, so a difference of 1800000 means a
        // 30-minute event.
        assertEquals(1800000, calendar.getLongExtra("endTime", 0) - calendar.getLongExtra("beginTime", 0));

        // Only the novela's network has an app: it is offered for install, then launched once installed.
        assertEquals(View.GONE, row("Noticiero de la noche").findViewById(R.id.launch_button).getVisibility());
        // The row is as tall as its two buttons.
        for (int button : new int[] {R.id.launch_button, R.id.add_to_calendar_button}) {
            View shown = row("Amor Eterno").findViewById(button);
            // getHeight is only nonzero once the row has been laid out, so this also proves the
            // list measured each button at least at its minimum height.
            assertTrue(shown.isShown() && shown.getMinimumHeight() > 0 && shown.getHeight() >= shown.getMinimumHeight());
        }
        // With no app registered yet, the button opens the install page on the server that the
        // telemundo.server system property names.
        row("Amor Eterno").findViewById(R.id.launch_button).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(System.getProperty("telemundo.server") + "/apps/envivo.html", install.getDataString());

        ComponentName app = new ComponentName("com.mirotor.envivo", "com.mirotor.envivo.Inicio");
        // Registering the component with a MAIN/LAUNCHER intent filter lets the package manager
        // resolve the app's launch intent. The same button then starts that component instead of
        // the install page.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, launcher);
        row("Amor Eterno").findViewById(R.id.launch_button).performClick();
        assertEquals(app, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void aProgramWithoutAirTimeOrWithABadLengthKeepsTheOthers() throws Exception {
        // The first program has no air_time, and the second has a length that is not a number. The
        // same schedule is wrapped under both the EST and PST elements.
        String schedule = "<Schedule><MetaInfo><minDate>2026-03-01</minDate><maxDate>2026-03-02</maxDate></MetaInfo><ScheduleResults>"
                + "<program><title>Sin hora</title><air_date>2026.03.01</air_date><length>1800000</length></program>"
                + "<program><title>Amor Eterno</title><air_date>2026.03.01</air_date><air_time>21:00:00</air_time><length>1 hora</length></program>"
                + "</ScheduleResults></Schedule>";
        List<Program> programs = TelemundoScheduleUtils.parseScheduleDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader("<ScheduleFeed><EST>" + schedule + "</EST><PST>" + schedule + "</PST></ScheduleFeed>"))));
        // Sin hora is dropped for lack of an air time, and Amor Eterno survives its unreadable
        // length. Although the schedule appears twice, it yields a single program.
        assertEquals(1, programs.size());
        assertEquals("Amor Eterno", programs.get(0).getTitle());
    }

    private ListView programs() {
        // content() also holds the day gallery under the same adapter_view id (found first in the
        // test), so the lookup starts from the schedule content area to reach the program list.
        return (ListView) content().findViewById(R.id.schedule_content_area).findViewById(R.id.adapter_view);
    }

    private String feedUrl() {
        // Before any adapter is set this returns an empty string, so endsWith checks just fail and
        // waitUntil keeps polling instead of throwing.
        return programs().getAdapter() == null ? "" : ((RemoteXmlAdapter) programs().getAdapter()).getXmlUrl();
    }

    /**
     * Only attached children are searched, so the title must be in a row currently built by the
     * list; otherwise an AssertionError names it.
     */
    private View row(String title) {
        ViewGroup list = programs();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no program " + title);
    }

    private static String day(int daysAhead) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, daysAhead);
        // Calendar.MONTH is zero-based, hence the +1, and neither month nor day is zero-padded:
        // month 3, day 5 end the string with "-3-5".
        return cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE);
    }
}
