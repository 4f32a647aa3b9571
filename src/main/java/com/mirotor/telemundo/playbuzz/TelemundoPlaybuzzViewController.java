/*
 * Shows a Playbuzz frame in a WebView and styles the action bar from a showton config entry.
 * createModel builds a JSON model from the frame id argument. Once that model loads,
 * createModelView wraps the frame's raw description into HTML, loads it, and watches navigation
 * for callback URLs that trigger analytics. The action bar getters each look up the showton named
 * by the style key argument to get a header badge, colors and a background image, and tapping the
 * badge opens that showton's tabbed view.
 */
package com.mirotor.telemundo.playbuzz;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirotor.android.modelviewcontroller.JsonModel;
import com.mirotor.android.modelviewcontroller.Model;
import com.mirotor.android.modelviewcontroller.ModelViewController;
import com.mirotor.android.utils.DrawableUtils;
import com.mirotor.android.utils.JPath;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.analytics.TelemundoAnalytics;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.norm.NormGetters;
import com.mirotor.telemundo.norm.NormUtils;
import com.mirotor.telemundo.show.TelemundoTabbedShowtonViewController;
import com.koushikdutta.ion.Ion;

import java.util.List;
import java.util.Map;

public class TelemundoPlaybuzzViewController extends ModelViewController
    implements TelemundoUtils.ActionBarCustomizer {

    public static TelemundoPlaybuzzViewController create(Context ctxt, String frameId, String styleShowtonKey)
    {
        Bundle bund = new Bundle();
        bund.putString(FRAME_ID_KEY, frameId);
        // A null key is stored as the empty string, which the bar color and background getters
        // treat as no styling because they require a non-empty key.
        bund.putString(STYLE_SHOWTON_KEY, styleShowtonKey == null ? "" : styleShowtonKey);
        return (TelemundoPlaybuzzViewController) Fragment.instantiate(ctxt, TelemundoPlaybuzzViewController.class.getName(), bund);
    }
    
    private static final String FRAME_ID_KEY = "frameId";
    private static final String STYLE_SHOWTON_KEY = "showtonKey";
    private TelemundoUtils.OnActionBarUpdate updater;
    
    @Override
    public View createModelView(Model model)
    {
        // The model is expected to be the JsonModel from createModel, and its object is the frame
        // map; the client below captures it for tracking.
        final Map<String, ?> frame = (Map<String, ?>) ((JsonModel)model).getObject();
        // Because attachToRoot is false, getView() only supplies layout parameters and the
        // inflated view is returned unattached.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_playbuzz_view, (ViewGroup)getView(), false);
        WebView webView = (WebView)view.findViewById(R.id.playbuzz_webview);
        WebSettings settings = webView.getSettings();
        // Scripts in the loaded page may run, open windows without a user gesture and use DOM
        // storage.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
        	@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// Returning false lets the WebView load the URL itself, while returning true stops
            	// that load, as happens for every callback URL.
            	boolean result = false;
            	//loading the callback url
            	if (url.contains("deportes_telemundo_mirotor_callback")) {
            		//callback urls are always handled here, only the first query parameter is inspected
            		result = true;
                	// Both "?" and "&" are required, so a callback with a single parameter, such
                	// as "...callback?step=item_result", is still swallowed but never tracked.
                	if (url.indexOf("?") != -1 && url.indexOf("&") != -1) {

                		//parsing the url
                		String query = url.substring(url.indexOf("?") + 1);
                		String[] parameters = query.split("&");
                		String param = parameters.length > 0 ? parameters[0] : "";
                		String[] valuePair = param.split("=");
                		// A first parameter without "=" gives an empty value and so no event.
                		String value = valuePair.length > 1 ? valuePair[1] : "";
                		
                		//tracking item result event
                    	if (value.equals("item_result")) {
                    		// Only the value of the first parameter is checked, not its name. For
                    		// example,
                    		// "...deportes_telemundo_mirotor_callback?step=item_result&id=7" gives
                    		// the query "step=item_result&id=7" and the value "item_result".
                    		TelemundoAnalytics.get().trackEvent("playbuzz_item_result", JPath.getStringAt(frame, "attributes/link_url", ""));
                    	}
                	}
            	}
                return result;
            }
        });
        // The frame's raw description goes through TelemundoPlaybuzzUtils.wrapEmbed, and the
        // result becomes the page content.
        String html = TelemundoPlaybuzzUtils.wrapEmbed(NormGetters.getRawDescription(frame));
        // The base URL makes relative links in the page resolve against the Playbuzz CDN host.
        webView.loadDataWithBaseURL("http://cdn.playbuzz.com", html, "text/html", "utf-8", null);
        return view;
    }
    
    @Override
    public Model createModel() {
        JsonModel frameModel = new JsonModel();
        // The frame id saved by create picks the JSON URL that this model loads.
        frameModel.setJsonUrl(NormUtils.getUrlForFrame(getArguments().getString(FRAME_ID_KEY)), true);
        return frameModel;
    }
    
    @Override
    public View createLoadingView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_loading_view, (ViewGroup)getView(), false);
    }
    
    @Override
    public View createErrorView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_error_loading, (ViewGroup)getView(), false);
    }
    
    @Override
    public View getMainView() {
        // Returns null when the showton has no headerBadgeImage, so no badge view is supplied.
        ImageView view = null;
        final Map<String, ?> showton = ConfigGetters.getShowtonForKey(getStyleShowtonKey());
        String url = JPath.getStringAt(showton, "headerBadgeImage", null);
        if (url != null) {
            view = new ImageView(getActivity());
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            view.setAdjustViewBounds(false);
            if (url.startsWith("http://") || url.startsWith("https://")) {
                Ion.with(view).load(url);
            } else if (url.startsWith("bundle://")) {
                view.setImageDrawable(DrawableUtils.createDrawableFromBundle(getActivity(), url));
            }
            view.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                // The showton map read above is reused here, so the opened tabbed view gets the
                // ad, analytics and custom tracking values of the same entry whose badge was
                // tapped.
                Fragment controller = TelemundoTabbedShowtonViewController.create(getActivity(), getStyleShowtonKey(), null);
                TelemundoUtils.addAdParams(controller, ShowtonGetters.getShowtonType(showton), ShowtonGetters.getAdId(showton));
                TelemundoUtils.addAnalyticsParams(controller, ShowtonGetters.getAnalysisId(showton), ShowtonGetters.getShowtonType(showton), null);
                TelemundoUtils.addCustomAnalyticsParameters(controller, ShowtonGetters.getCustomTrackingParameters(showton));
                TelemundoUtils.pushFullContentFragment(getActivity(), controller, null, null, null, null, null, null);
            }});
        }
        return view;
    }
    @Override
    public List<View> getRightBarViews() {
        return null;
    }
    @Override
    public int getBarColor() {
        // Stays 0 when there is no style key or no headerColor. A malformed color string makes
        // Color.parseColor throw IllegalArgumentException.
        int backgroundColor = 0;
        if (getStyleShowtonKey() != null && getStyleShowtonKey().length() > 0) {
            Map<String, ?> showton = getStyleShowtonKey() == null ? null : ConfigGetters.getShowtonForKey(getStyleShowtonKey());
            String backgroundColorString = JPath.getStringAt(showton, "headerColor", null);
            if (backgroundColorString != null) {
                backgroundColor = Color.parseColor(backgroundColorString);
            }
        }
        return backgroundColor;
    }
    @Override
    public String getBarBackgroundImageURL() {
        // Null when there is no style key or the showton lacks navBarBackground.
        String background = null;
        if (getStyleShowtonKey() != null && getStyleShowtonKey().length() > 0) {
            Map<String, ?> showton = getStyleShowtonKey() == null ? null : ConfigGetters.getShowtonForKey(getStyleShowtonKey());
            background = JPath.getStringAt(showton, "navBarBackground", null);
        }
        return background;
    }
    @Override
    public void setOnActionBarUpdate(TelemundoUtils.OnActionBarUpdate updater) {
        this.updater = updater;
    }
    /**
     * Empty when create was given a null key.
     */
    public String getStyleShowtonKey() {
        return getArguments().getString(STYLE_SHOWTON_KEY);
    }
    @Override
    public int getBarTintColor() {
        // Both paths end on white. A missing headerTintColor falls back to "#FFFFFF", which parses
        // to 0xFFFFFFFF, the same int as the -1 returned when there is no style key.
        if (getStyleShowtonKey() != null && getStyleShowtonKey().length() > 0) {
            Map<String, ?> showton = getStyleShowtonKey() == null ? null : ConfigGetters.getShowtonForKey(getStyleShowtonKey());
            String tintString = JPath.getStringAt(showton, "headerTintColor", "#FFFFFF");
            return Color.parseColor(tintString);
        }
        return -1;
    }

}
