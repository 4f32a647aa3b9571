/*
 * Fragment that fetches recommendations for one page and lays them out as a padded vertical list:
 * create stores the page URL and source type in the arguments, createModel builds the feed URL
 * from them, and createModelView turns the loaded object into a header and one tappable row per
 * item, with inflated loading and error views shown until then.
 */
package com.mirotor.telemundo.taboola;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotor.android.modelviewcontroller.JsonModel;
import com.mirotor.android.modelviewcontroller.Model;
import com.mirotor.android.modelviewcontroller.ModelViewController;
import com.mirotor.android.utils.JPath;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The recommendations for a page: a title, then one row per recommended item. The feed is a JSON
 * object {"list":[{"name": title, "url": link}, ...]}; a tap opens the item's link.
 */
public class TelemundoTaboolaViewController extends ModelViewController {
    private static final String PAGE_URL_KEY = "pageUrl";
    private static final String SOURCE_TYPE_KEY = "sourceType";

    public static TelemundoTaboolaViewController create(Context ctxt, String pageUrl, TelemundoTaboolaUtils.TaboolaSourceType sourceType) {
        Bundle bund = new Bundle();
        bund.putString(PAGE_URL_KEY, pageUrl);
        // The enum travels by its name and comes back through valueOf in createModel, so a
        // re-created fragment rebuilds the same request.
        bund.putString(SOURCE_TYPE_KEY, sourceType.name());
        return (TelemundoTaboolaViewController) Fragment.instantiate(ctxt, TelemundoTaboolaViewController.class.getName(), bund);
    }

    @Override
    public Model createModel() {
        JsonModel model = new JsonModel();
        model.setJsonUrl(TelemundoTaboolaUtils.getRecommendationsUrl(getArguments().getString(PAGE_URL_KEY),
                TelemundoTaboolaUtils.TaboolaSourceType.valueOf(getArguments().getString(SOURCE_TYPE_KEY))), true);
        return model;
    }

    @Override
    public View createModelView(Model model) {
        // A feed without a "list" array gives an empty list, so only the header is shown.
        List<Map<String, ?>> items = JPath.getArrayAt(((JsonModel) model).getObject(), "list", new ArrayList<Map<String, ?>>());
        LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.VERTICAL);
        // Ten density-independent pixels: at density 2.0 this is 20 pixels, used around the list
        // and above each row.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);

        TextView header = new TextView(getActivity());
        header.setText(R.string.taboola_title_text);
        header.setTextSize(18);
        view.addView(header);

        for (final Map<String, ?> item : items) {
            TextView row = new TextView(getActivity());
            row.setText(JPath.getStringAt(item, "name", ""));
            row.setPadding(0, padding, 0, 0);
            // The final item is captured, so each row opens its own url; an absent url is passed
            // on as an empty string.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TelemundoUtils.launchControllerForURL(JPath.getStringAt(item, "url", ""), getActivity());
                }
            });
            view.addView(row);
        }
        return view;
    }

    @Override
    public View createLoadingView() {
        // Inflated against the fragment's view for layout parameters but not attached, so the
        // caller places it.
        return LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_loading_view, (ViewGroup) getView(), false);
    }

    @Override
    public View createErrorView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_error_loading, (ViewGroup) getView(), false);
    }
}
