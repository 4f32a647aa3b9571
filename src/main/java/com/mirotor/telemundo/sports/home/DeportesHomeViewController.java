/*
 * Builds the sports home screen as a fragment with two tabs. The create method stores the
 * supplement feed ids in the arguments bundle. After the view is inflated, onViewCreated puts a
 * tab controller into the content area through the child fragment manager. The tab controller
 * holds a Latest tab, built by DeportesHomeUtils from the configured search URL and those feed
 * ids, and a Scores tab with the daily scores controller. Each tab carries an analytics handler
 * that fires on selection.
 */
package com.mirotor.telemundo.sports.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.tabcontroller.TelemundoTabViewController;
import com.mirotor.android.lifecyclefragment.LifecycleDispatchFragment;
import com.mirotor.android.utils.FragmentUtils;
import com.mirotor.android.utils.JPath;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.analytics.EventFiringTabSelectedHandler;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.sports.scores.TelemundoDailyScoresViewController;

import java.util.ArrayList;
import java.util.List;

public class DeportesHomeViewController extends LifecycleDispatchFragment {
    /**
     * Instances should be made through this method, because the content creator later reads
     * "supplementUrls" from getArguments().
     */
    public static Fragment create(Context ctxt, List<String> supplementUrls) {
        Bundle bund = new Bundle();
        // The cast requires the caller to pass an actual ArrayList. Any other List implementation
        // throws ClassCastException here.
        bund.putStringArrayList("supplementUrls", (ArrayList<String>) supplementUrls);
        return Fragment.instantiate(ctxt, DeportesHomeViewController.class.getName(),
                bund);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.deportes_home_view, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tab fragments go through the child manager, so they are nested inside this fragment
        // rather than added to the activity directly.
        final FragmentManager fman = getChildFragmentManager();

        // The creator below runs with the "content_area" tag and reads getArguments(). A fragment
        // not built through create has no arguments, and this call would throw a
        // NullPointerException.
        FragmentUtils.switchFragment(fman, R.id.telemundo_home_view_content_area, "content_area",
            new FragmentUtils.FragmentCreator() {
                @Override
                public Fragment create() {
                    List<TelemundoTabViewController.TabItem> items = new ArrayList<>();

                    // Latest
                    Fragment latestController = DeportesHomeUtils.createSearchList(getActivity(), JPath.getStringAt(ConfigGetters.getAppSettings(), "homeNewsSearchUrl.v2", ""), getArguments().getStringArrayList("supplementUrls"));
                    items.add(new TelemundoTabViewController.TabItem(getActivity().getString(R.string.deportes_home_latest_tab),
                            latestController, new EventFiringTabSelectedHandler("tlmd_home", "tlmd_latest")));

                    // Scores
                    Fragment scoresController = TelemundoDailyScoresViewController.create(getActivity());
                    // The scores tab is labelled with the "home" ad section and has ad updates
                    // inhibited, the same treatment DeportesHomeUtils gives the Latest list.
                    TelemundoUtils.addAdParams(scoresController, "home", null);
                    TelemundoUtils.inhibitAdUpdate(scoresController, true);
                    items.add(new TelemundoTabViewController.TabItem(getActivity().getString(R.string.deportes_home_scores_tab),
                            scoresController, new EventFiringTabSelectedHandler("tlmd_home", "tlmd_scores")));

                    return TelemundoTabViewController.create(getActivity(), items, R.layout.telemundo_tab_view,
                            R.layout.telemundo_tab_button, 0);
                }
            });
    }
}
