/*
 * Shows a set of features as tabs, one tab per feature. create stores the feature maps as JSON in
 * the arguments. onCreateView only inflates a layout that holds a content area, and onViewCreated
 * then builds a TelemundoTabViewController and puts it into that area through the child fragment
 * manager. Each tab gets a controller from TelemundoFeatureUtils.createControllerForFeature, the
 * feature's localized title, and an EventFiringTabSelectedHandler built from the analytics labels
 * of this fragment and of the tab's controller.
 */
package com.mirotor.telemundo.features;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.tabcontroller.TelemundoTabViewController;
import com.mirotor.android.lifecyclefragment.LifecycleDispatchFragment;
import com.mirotor.android.utils.FragmentUtils;
import com.mirotor.android.utils.JsonUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.analytics.EventFiringTabSelectedHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TelemundoTabbedFeaturesViewController extends LifecycleDispatchFragment {

    private static final String FEATURES_KEY = "features";

    public static Fragment create(Context ctxt, List<Map<String,?>> features) {
        Bundle bund = new Bundle();
        bund.putString(FEATURES_KEY, JsonUtils.toString(features));
        // Unlike the list controller, this returns a plain Fragment and sets no ad flag.
        return Fragment.instantiate(ctxt, TelemundoTabbedFeaturesViewController.class.getName(),
                bund);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.telemundo_tabbed_features_view, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This has to run after inflation because the content area must exist. Using the child
        // manager ties the tab fragment to this fragment's lifecycle. A new tab fragment is built
        // each time the view is created.
        FragmentUtils.switchFragment(getChildFragmentManager(), R.id.tabbed_features_content_area,
                createTabFragment(getFeatures()));
    }

    private Fragment createTabFragment(List<Map<String,?>> features) {
        List<TelemundoTabViewController.TabItem> items = new ArrayList<>();
        // Tabs follow the order of the list. An empty list gives a tab controller with no items.
        for (Map<String,?> feature : features) {
            Fragment controller = TelemundoFeatureUtils.createControllerForFeature(getActivity(), feature,
                    null, TelemundoUtils.getFragmentAnalyticsSubSection(this),
                    TelemundoUtils.getFragmentAdId(this), null);
            // The title defaults to "" when the feature has none.
            items.add(new TelemundoTabViewController.TabItem(TelemundoUtils.getLocalizedStringAt(feature, "title", ""),
                    controller,
                    new EventFiringTabSelectedHandler(TelemundoUtils.getFragmentAnalyticsLabel(this),
                            TelemundoUtils.getFragmentAnalyticsLabel(controller))));
        }
        Fragment tabFrag = TelemundoTabViewController.create(getActivity(), items,
                R.layout.telemundo_tab_view, R.layout.telemundo_tab_button, 0);
        // Tracking is turned off for the tab wrapper itself, while each tab's selection event
        // comes from its own handler.
        TelemundoUtils.setShouldTrackFragment(tabFrag, false);
        return tabFrag;
    }

    /**
     * Parses the JSON that create stored, with the same unchecked cast as the list controller.
     */
    private List<Map<String,?>> getFeatures() {
        return (List<Map<String, ?>>) JsonUtils.fromJson(getArguments().getString(FEATURES_KEY));
    }
}
