/*
 * Hosts a WebView for a URL passed in the fragment arguments. onCreateView reads url and
 * loadExternal from the arguments and sets up the WebView with a client built by
 * createWebViewClient. It then loads one of three things: a packaged asset when the URL starts
 * with "bundle:", the URL itself, or an inline message when the URL is null. The client turns
 * mailto links into send intents, can hand other links to outside apps, hides the progress
 * indicator and reports analytics when a page finishes, and swaps in a notice on load errors.
 * Inside TelemundoPhotoPagerActivity a back bar pops this fragment.
 */
package com.mirotor.telemundo.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mirotor.android.lifecyclefragment.LifecycleDispatchFragment;
import com.mirotor.android.utils.FragmentUtils;
import com.mirotor.android.utils.StreamUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.analytics.TelemundoAnalytics;
import com.mirotor.telemundo.photo.pager.TelemundoPhotoPagerActivity;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class TelemundoWebViewController extends LifecycleDispatchFragment {

    /**
     * Both values are stored as arguments so that onCreateView can read them back after the
     * fragment is re-created.
     */
    public static TelemundoWebViewController create(Context ctxt, String url, boolean loadExternal) {

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("loadExternal", loadExternal);

        TelemundoWebViewController frag = (TelemundoWebViewController)Fragment.instantiate(ctxt, TelemundoWebViewController.class.getName(), bundle);

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.telemundo_web_view, container, false);

        // The progress indicator is passed to the client so it can be hidden once loading finishes
        // or fails.
        final WebViewClient gclient = createWebViewClient(this, this.getArguments().getBoolean("loadExternal"), v.findViewById(R.id.telemundo_web_view_progress_indicator));

        WebView webView = (WebView)v.findViewById(R.id.telemundo_web_view_content);
        webView.setWebViewClient(gclient);
        // A color value of 0 is fully transparent ARGB, so whatever is behind the view shows until
        // the content draws.
        webView.setBackgroundColor(0);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);

        String url = this.getArguments().getString("url");
        if (url != null && url.startsWith("bundle:")) {

            String name;
            if (url.startsWith("bundle://")) {
                name = url.substring("bundle://".length());
            } else {
                name = url.substring("bundle:".length());
            }

            InputStream in = null;
            try {
                in = getActivity().getResources().getAssets().open(name);
                String data = StreamUtils.asString(in);
                webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
            } catch (Exception ex) {
                Log.e(LOG_TAG, "Error loading asset " + name, ex);
                // When the asset can't be opened or read, this inline page is shown in its place.
                webView.loadData("<html><body><center><font size='+2'>No Internet Connection</font><br>Unable to load page.</center></body></html>" , "text/html", "utf-8");
            } finally {
                // Close is wrapped so that an exception from it does not escape onCreateView.
                try {
                    in.close();
                } catch (Exception ex) {
                    // ignore
                }
            }

        } else {
            if (url != null) {
                webView.loadUrl(url);
            } else {
                webView.loadData("<html><body><center><font size='+2'>No URL Available</font><br>Unable to load page.</center></body></html>", "text/html", "utf-8");
            }
        }

        // The back bar is shown only inside the photo pager; everywhere else GONE keeps it from
        // taking any layout space.
        if (this.getActivity() instanceof TelemundoPhotoPagerActivity) {

            View wb = v.findViewById(R.id.telemundo_web_back_bar);
            wb.setVisibility(View.VISIBLE);

            v.findViewById(R.id.telemundo_web_back_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentUtils.popFragment(getActivity().getSupportFragmentManager());
                }
            });
        } else {
            v.findViewById(R.id.telemundo_web_back_bar).setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Because this is a static method, the anonymous client holds no hidden reference to a
     * fragment; it reaches the controller only through the final parameter it captures.
     */
    private static WebViewClient createWebViewClient(final TelemundoWebViewController controller, final boolean loadExternal, final View progressIndicator) {
        return new WebViewClient() {

            // Holds the description of the last load error; showErrorMessage does nothing until
            // this has been set.
            protected String errorMessage;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.startsWith("mailto:")) {
                        String nonProtocol = url.substring("mailto:".length()).trim();
                        int qryIndex = nonProtocol.indexOf('?');
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("plain/text");

                        if (qryIndex >= 0) {
                            String qry = nonProtocol.substring(qryIndex+1);
                            if (qry.startsWith("Subject=")) {
                                qry = URLDecoder.decode(qry.substring("Subject=".length()));
                            }

                            nonProtocol = nonProtocol.substring(0, qryIndex);
                            i.putExtra(Intent.EXTRA_SUBJECT, qry);
                        }

                        i.putExtra(Intent.EXTRA_EMAIL, new String[]{nonProtocol});
                        view.getContext().startActivity(i);

                        return true;
                    } else if (loadExternal) {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            view.getContext().startActivity(i);
                            return true;
                        } catch (Exception ex) {
                            // ignore
                            return true;
                        }
                  }
                } catch (Exception ex) {
                    // Failures on the mailto path, such as no activity able to handle the send
                    // intent, are printed and then fall through to return false, so the WebView
                    // tries to load the URL itself.
                    ex.printStackTrace();
                }

                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressIndicator.setVisibility(View.GONE);
            Map<String, String> data = new HashMap<>();
            data.put("tlmd_section", TelemundoUtils.getFragmentAnalyticsLabel(controller));
            data.put("tlmd_subsection", url);
            TelemundoAnalytics.get().trackCustomEvent("tlmd_hostedload", data);
                Log.d(LOG_TAG, "Finished loading: " + url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                progressIndicator.setVisibility(View.GONE);
                Log.e(LOG_TAG, "Error: " + description);
                // This is stored before showErrorMessage is called because that method only acts
                // once the message is set.
                errorMessage = description;
                showErrorMessage(view);
            }

            protected void showErrorMessage(WebView view)
            {
                if (null != errorMessage) {
                    // The string resource replaces the failed page and is shown as plain text.
                    view.loadData(view.getContext().getString(R.string.please_check_internet), "text/plain", "utf-8");
                }
            }
        };
    }

    private static final String LOG_TAG = TelemundoWebViewController.class.getSimpleName();
}
