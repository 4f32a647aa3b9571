package com.mirotor.telemundo.playbuzz;

public class TelemundoPlaybuzzUtils {

    /**
     * Builds a full page around a Playbuzz embed snippet, which carries its own script. A null
     * embed gives an empty page.
     */
    public static String wrapEmbed(String embedHtml) {
        return "<html><head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />" +
                "<style> body { margin: 0; background-color: transparent; } </style>" +
                "</head><body>" +
                (embedHtml == null ? "" : embedHtml) +
                "</body></html>";
    }
}
