/*
 * Tests three search screens reached from the Noticias menu. The first opens a tagged search that
 * starts on all tags, shows only the live stream on the air and skips a repeated frame, then
 * narrows to one tag from its header drop-down and opens a trivia frame. The second narrows a list
 * with a left and a right drop-down and ends on an empty result. The third types a query and
 * clears it. Each result list is fetched again with waitForView after every choice, and is read
 * through titles.
 */
package com.mirotor.telemundo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotor.telemundo.playbuzz.TelemundoPlaybuzzViewController;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The search screens: a tagged search with its drop-down, the two-filter list and the typed search. */
public class SearchTest extends ContentTest {

    /**
     * As the assertions below require, V1 and V3 pass the Tigres filter and V2 passes the Novelas
     * filter.
     */
    private static final String V1 = "Resumen: Águilas 2-1 Tigres";
    private static final String V2 = "Amor Eterno: capítulo 120";
    private static final String V3 = "Entrevista con el técnico de Tigres";

    @Test
    public void searchShowsLiveStreamsAndOnePagePerTagWithoutDuplicates() {
        startApp();
        ListView all = openList("Noticias", "Por sección");
        View screen = content();
        assertEquals("Todos", text(screen, R.id.telemundo_controller_list_selected_title));
        // Of the two streams only the one on the air now shows.
        assertTrue(texts(screen).contains("En vivo: Canal 24 horas"));
        assertFalse(texts(screen).contains("En vivo: Conferencia de Tigres"));
        // All tags at once; the second frame with the same title is left out.
        assertEquals(Arrays.asList("Águilas vence a Tigres en el clásico", "Amor Eterno llega a su gran final",
                "Amor Eterno: capítulo 120", "Las mejores fotos del clásico", "Transmisión especial: la previa del clásico",
                "Trivia: ¿cuánto sabes de Amor Eterno?"), titles(all));

        // The header button fills the options container with one view per tag, in config order, so
        // child 1 is "Amor Eterno".
        screen.findViewById(R.id.telemundo_controller_list_view_header_button).performClick();
        ViewGroup options = (ViewGroup) screen.findViewById(R.id.telemundo_controller_list_options_container);
        assertEquals(Arrays.asList("Liga MX", "Amor Eterno", "Fútbol"), texts(options));
        options.getChildAt(1).performClick();
        idle();
        assertEquals("Amor Eterno", text(screen, R.id.telemundo_controller_list_selected_title));
        // The list is fetched again after the choice because the shown results change with the
        // tag.
        ListView amorEterno = waitForView(screen, ListView.class);
        assertEquals(Arrays.asList("Amor Eterno llega a su gran final", "Amor Eterno: capítulo 120",
                "Trivia: ¿cuánto sabes de Amor Eterno?"), titles(amorEterno));
        clickRow(amorEterno, "Trivia: ¿cuánto sabes de Amor Eterno?");
        // Tapping a trivia row opens the Playbuzz controller, which receives the frame's id "pb1"
        // in its arguments.
        assertEquals("pb1", waitForScreen(TelemundoPlaybuzzViewController.class).getArguments().getString("frameId"));
    }

    @Test
    public void filteredSearchNarrowsByBothDropDownsAndShowsAnEmptyList() {
        startApp();
        List<String> all = titles(openList("Noticias", "Videos por equipo"));
        View screen = content();
        assertTrue(all.containsAll(Arrays.asList(V1, V2, V3)));

        pick(screen, R.id.telemundo_autofilter_right_header_button, R.id.telemundo_autofilter_right_options, "Tigres");
        List<String> tigres = titles(waitForView(screen, ListView.class));
        assertTrue(tigres.containsAll(Arrays.asList(V1, V3)));
        assertFalse(tigres.contains(V2));

        // A left choice offers only the right choices that leave some frame: here "All" alone.
        pick(screen, R.id.telemundo_autofilter_left_header_button, R.id.telemundo_autofilter_left_options, "Novelas");
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.telemundo_autofilter_right_options)).getChildCount());
        // The list is looked up anew because the left choice reloads the results.
        List<String> novelas = titles(waitForView(screen, ListView.class));
        assertTrue(novelas.contains(V2));
        assertFalse(novelas.contains(V1) || novelas.contains(V3));

        pick(screen, R.id.telemundo_autofilter_left_header_button, R.id.telemundo_autofilter_left_options, "Reality");
        // A choice that matches no frame still updates the header label, and leaves a list with no
        // rows rather than no list.
        assertEquals("Reality", text(screen, R.id.telemundo_autofilter_left_header_text));
        assertTrue(titles(waitForView(screen, ListView.class)).isEmpty());
    }

    @Test
    public void typedSearchListsMatchingFramesAndAnEmptyQueryClearsThem() {
        startApp();
        openMenuRow("Noticias", "Buscar");
        EditText query = waitForView(content(), EditText.class);
        query.setText("técnico de Tigres");
        List<String> found = titles(waitForView(content(), ListView.class));
        assertEquals(Arrays.asList("Entrevista con el técnico de Tigres"), found);

        // Clearing the query removes the list altogether: no ListView remains under content().
        query.setText("");
        idle();
        assertTrue(views(content(), ListView.class).isEmpty());
    }

    /** Opens a drop-down with its header and taps the option with the text. */
    private static void pick(View screen, int header, int options, String option) {
        screen.findViewById(header).performClick();
        ViewGroup list = (ViewGroup) screen.findViewById(options);
        // A missing option gives indexOf -1, and ViewGroup.getChildAt returns null for it, so the
        // click then fails with a NullPointerException.
        list.getChildAt(texts(list).indexOf(option)).performClick();
        // idle runs the work the click posted before the caller reads the screen.
        idle();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
