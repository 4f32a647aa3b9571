/*
 * Shows a frame's link inside a WebView. create puts the frame id in the fragment arguments,
 * createModel turns that id into the URL of a JSON model, and createModelView reads
 * attributes/link_url from the model's loaded object and loads it into a WebView. That WebView
 * sends a tlmd_hostedload analytics event each time a page finishes. createLoadingView and
 * createErrorView supply the layouts for the other model states.
 */
package com.mirotor.telemundo.web;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mirotor.android.modelviewcontroller.JsonModel;
import com.mirotor.android.modelviewcontroller.Model;
import com.mirotor.android.modelviewcontroller.ModelViewController;
import com.mirotor.android.utils.JPath;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.analytics.TelemundoAnalytics;
import com.mirotor.telemundo.norm.NormUtils;

import java.util.HashMap;
import java.util.Map;

public class TelemundoLinkFrameViewController extends ModelViewController {

    /**
     * The id goes into the arguments Bundle rather than a field, so a re-created fragment still
     * has it when createModel reads it back through getArguments.
     */
    public static TelemundoLinkFrameViewController create(Context ctxt, String frameId) {
        Bundle bund = new Bundle();
        bund.putString(FRAME_ID_KEY, frameId);
        return (TelemundoLinkFrameViewController)Fragment.instantiate(ctxt, TelemundoLinkFrameViewController.class.getName(), bund);
    }

    @Override
    public Model createModel() {
        JsonModel frameModel = new JsonModel();
        // This depends on create having set the arguments: a fragment built without them has no
        // frame id to look up.
        frameModel.setJsonUrl(NormUtils.getUrlForFrame(this.getArguments().getString(FRAME_ID_KEY)), true);
        return frameModel;
    }

    @Override
    public View createModelView(Model model) {
        JsonModel jsonModel = (JsonModel)model;
        // When the JSON has no string at attributes/link_url, the empty default is what reaches
        // loadUrl further down.
        String url = JPath.getStringAt((Map)jsonModel.getObject(), "attributes/link_url", "");

        // With attachToRoot false, the inflated layout comes back unattached, so the caller
        // decides where it goes.
        View modelView = LayoutInflater.from(this.getActivity()).inflate(R.layout.telemundo_link_frame_view, (ViewGroup)this.getView(), false);
        WebView webView = (WebView)modelView.findViewById(R.id.link_frame_webview);
        WebSettings settings = webView.getSettings();
        // JavaScript, automatic popup windows, multiple windows and DOM storage are enabled so
        // that hosted pages relying on them can run.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            // The url reported here is the page that finished, which can differ from link_url, for
            // example after a redirect.
            Map<String, String> data = new HashMap<>();
            data.put("tlmd_section", TelemundoUtils.getFragmentAnalyticsLabel(TelemundoLinkFrameViewController.this));
            data.put("tlmd_subsection", url);
            TelemundoAnalytics.get().trackCustomEvent("tlmd_hostedload", data);
                super.onPageFinished(view, url);
            }
        });
        webView.loadUrl(url);

        return modelView;
    }

    @Override
    public View createLoadingView() {
        return LayoutInflater.from(this.getActivity()).inflate(R.layout.telemundo_loading_view, (ViewGroup)this.getView(), false);
    }

    @Override
    public View createErrorView() {
        return LayoutInflater.from(this.getActivity()).inflate(R.layout.telemundo_error_loading, (ViewGroup)this.getView(), false);
    }

    /**
     * Key shared by create, which writes the id, and createModel, which reads it.
     */
    private static final String FRAME_ID_KEY = "frameId";
}
