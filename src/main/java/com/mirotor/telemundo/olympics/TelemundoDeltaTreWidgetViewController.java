/*
 * Shows a widget page in a WebView. Each of the two factories builds the HTML at creation time
 * through TelemundoDeltaTreUtils and stores it in the arguments under HTML_KEY. onCreateView
 * enables JavaScript, window opening and DOM storage, then loads that stored HTML.
 */
package com.mirotor.telemundo.olympics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mirotor.android.lifecyclefragment.LifecycleDispatchFragment;
import com.mirotor.telemundo.R;

import java.util.List;

public class TelemundoDeltaTreWidgetViewController extends LifecycleDispatchFragment {
    private static final String HTML_KEY = "htmlKey";

    /**
     * Builds the page for the medal table widget.
     */
    public static TelemundoDeltaTreWidgetViewController create(Context ctxt, String country, int rows) {
        Bundle bund = new Bundle();
        bund.putString(HTML_KEY, TelemundoDeltaTreUtils.getHTMLForMedalTableWidget(country, rows));
        return (TelemundoDeltaTreWidgetViewController) instantiate(ctxt, TelemundoDeltaTreWidgetViewController.class.getName(), bund);
    }

    /**
     * Builds the page with one medal winner widget per event; the sport is passed on as the
     * widget's discipline.
     */
    public static TelemundoDeltaTreWidgetViewController create(Context ctxt, String sport, List<String> events) {
        Bundle bund = new Bundle();
        bund.putString(HTML_KEY, TelemundoDeltaTreUtils.getHTMLForMedalWinnerWidgets(sport, events));
        return (TelemundoDeltaTreWidgetViewController) instantiate(ctxt, TelemundoDeltaTreWidgetViewController.class.getName(), bund);
    }

    /**
     * The HTML, including its widget ids, is fixed in the arguments, so a recreated view reloads
     * exactly the same page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.telemundo_delta_tre_view, container, false);

        WebView webView = (WebView) rootView.findViewById(R.id.delta_tre_webview);

        // Enable JS
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The widget scripts are allowed to open windows themselves, and the WebView is told to
        // support multiple windows.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);

        // Enable storage
        webSettings.setDomStorageEnabled(true);

        // Load HTML content
        String htmlContent = getArguments().getString(HTML_KEY);
        // With the widget base URL as the base, relative references in the page resolve against it
        // and the page runs with that origin.
        webView.loadDataWithBaseURL(TelemundoDeltaTreUtils.getBaseUrl(), htmlContent, "text/html", "utf-8", null);

        return rootView;
    }
}
