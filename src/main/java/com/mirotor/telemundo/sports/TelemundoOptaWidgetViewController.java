package com.mirotor.telemundo.sports;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mirotor.android.lifecyclefragment.LifecycleDispatchFragment;
import com.mirotor.telemundo.config.ConfigGetters;

/**
 * Shows one Opta widget in a WebView. The page is built once in create and kept in the arguments:
 * the widget script and stylesheet from the app settings, the widget language, and an opta-widget
 * element for the named widget with the competition, season, match and team given.
 */
public class TelemundoOptaWidgetViewController extends LifecycleDispatchFragment {
    private static final String HTML_KEY = "htmlKey";

    /**
     * url names the widget (the config widget's "link"). Empty ids are left out of the element.
     */
    public static Fragment create(Context ctxt, String url, String compId, String seasonId, String gameId, String teamId) {
        Bundle bund = new Bundle();
        bund.putString(HTML_KEY, getHTMLForWidget(url, compId, seasonId, gameId, teamId));
        return instantiate(ctxt, TelemundoOptaWidgetViewController.class.getName(), bund);
    }

    private static String getHTMLForWidget(String widget, String compId, String seasonId, String gameId, String teamId) {
        return "<html><head>" +
                "<meta name=\"viewport\" content=\"user-scalable=no, width=device-width\" />" +
                "<link rel=\"stylesheet\" href=\"" + ConfigGetters.getOptaWidgetBaseCssUrl() + "\" />" +
                "<script type=\"text/javascript\">var opta_settings = {language: \"" + ConfigGetters.getOptaWidgetShortCode() + "\"};</script>" +
                "<script src=\"" + ConfigGetters.getOptaWidgetScriptUrl() + "\" type=\"text/javascript\"></script>" +
                "</head><body>" +
                "<opta-widget widget=\"" + widget + "\"" +
                attribute("competition", compId) +
                attribute("season", seasonId) +
                attribute("match", gameId) +
                attribute("team", teamId) +
                "></opta-widget>" +
                "</body></html>";
    }

    private static String attribute(String name, String value) {
        return value == null || value.length() == 0 ? "" : " " + name + "=\"" + value + "\"";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());

        // The widget is drawn by the script, so JavaScript and DOM storage are needed.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Relative URLs inside the widget resolve against the script's location.
        webView.loadDataWithBaseURL(ConfigGetters.getOptaWidgetScriptUrl(), getArguments().getString(HTML_KEY), "text/html", "utf-8", null);
        return webView;
    }
}
