package com.mirotor.telemundo.playbuzz;

public class TelemundoPlaybuzzUtils {

    /**
     * Builds a full page around a Playbuzz embed snippet, which carries its own script. A null
     * embed gives an empty page. The page script turns the quiz's "pbItemResult" item events into
     * "deportes_telemundo_mirotor_callback?event=item_result&item=n" navigations, which
     * TelemundoPlaybuzzViewController tracks.
     */
    public static String wrapEmbed(String embedHtml) {
        return "<html><head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />" +
                "<style> body { margin: 0; background-color: transparent; } </style>" +
                "<script>document.addEventListener(\"pbItemResult\", function (e) { location.href = " +
                "\"deportes_telemundo_mirotor_callback?event=item_result&item=\" + e.detail.item; });</script>" +
                "</head><body>" +
                (embedHtml == null ? "" : embedHtml) +
                "</body></html>";
    }
}
