/*
 * Builds complete HTML pages that embed widgets. Each page first loads the widget framework script
 * from the configured base URL. Each widget becomes an empty div followed by an inline script that
 * calls window.deltatre.olympics.widgets.init with that div as its target.
 */
package com.mirotor.telemundo.olympics;

import com.mirotor.telemundo.config.ConfigGetters;

import java.util.List;

public class TelemundoDeltaTreUtils {

    /**
     * This counter is shared by all builders and is never reset. Each widget takes the next value,
     * so div and script ids stay distinct within a page and across every page built in the
     * process.
     */
    private static int divCount = 0;

    public static String getBaseUrl() {
        return ConfigGetters.getDeltaTreWidgetBaseUrl();
    }

    public static String getHTMLForMedalTableWidget(String country, int rows) {
        return getHTMLHeader() + getMedalTableWidget(country, rows) + "</body></html>";
    }

    /**
     * With an empty event list the page contains only the script header and no widgets.
     */
    public static String getHTMLForMedalWinnerWidgets(String discipline, List<String> events) {
        String widgets = "";
        for (String event : events) {
            widgets += getMedalWinnerWidget(discipline, event);
        }
        return getHTMLHeader() + widgets + "</body></html>";
    }

    private static String getMedalTableWidget(String country, int rows) {
        divCount++;
        // The rows count is written as a quoted string. For example, country "A" with 10 rows
        // emits data:{"country":"A","rows":"10"} for the div with id wid-wrp-n.
        return "<div id=\"wid-wrp-" + divCount + "\"></div>" +
                "<script id =\"wid-init-" + divCount + "\" type=\"text/javascript\">" +
                "window.deltatre.olympics.widgets.init({" +
                "widget:\"medalstable\"," +
                "targetContainer:document.getElementById(\"wid-wrp-" + divCount + "\")," +
                "data:{\"country\":\"" + country + "\",\"rows\":\"" + rows + "\"}" +
                "});" +
                "</script>";
    }

    private static String getMedalWinnerWidget(String discipline, String event) {
        divCount++;
        return "<div id=\"wid-wrp-" + divCount + "\"></div>" +
                "<script id =\"wid-init-" + divCount + "\" type=\"text/javascript\">" +
                "window.deltatre.olympics.widgets.init({" +
                "widget:\"medalwinner\"," +
                "targetContainer:document.getElementById(\"wid-wrp-" + divCount + "\")," +
                "data:{\"discipline\":\"" + discipline + "\",\"event\":\"" + event + "\"}" +
                "});" +
                "</script>";
    }

    private static String getHTMLHeader() {
        // The body background is transparent so the hosting view shows behind the widgets.
        return "<html><head>" +
                "<meta name=\"viewport\" content=\"user-scalable=no, width=device-width\" />" +
                "<style> body { background-color: transparent; } </style>" +
                "<script src=\"" + getScriptUrl() + "\" type=\"text/javascript\"></script>" +
                "</head><body>";
    }

    private static String getScriptUrl() {
        return getBaseUrl() + "//widgets/widgetsFramework.js";
    }
}
