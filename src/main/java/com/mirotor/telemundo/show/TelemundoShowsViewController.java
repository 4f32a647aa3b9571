/*
 * Lists the live show ids from config as banner cells and opens the tapped show full screen. The
 * ids are read once, when the view is created. A tap routes a "show" with exactly one feature to
 * the single-feature view and anything else to the tabbed view, then attaches ad and analytics
 * params to that fragment before pushing it.
 */
package com.mirotor.telemundo.show;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mirotor.android.lifecyclefragment.LifecycleDispatchFragment;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.utils.TelemundoAdapterViewUtils;

import java.util.Map;

public class TelemundoShowsViewController extends LifecycleDispatchFragment {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
    ViewGroup frame_layout = (ViewGroup)inflater.inflate(
        R.layout.telemundo_shows_view, parent, false);
    // The id list is taken from config at view creation and is not refreshed while this view
    // exists.
    ListView list = TelemundoAdapterViewUtils.createListView(getActivity(),
        ConfigGetters.getLiveShowIds(), new TelemundoAdapterViewUtils.CellCreator<String>() {
          @Override
          public int cellTypeForItem(String data) {
            // A single cell type means any recycled view already has the banner layout, which lets
            // create reuse it.
            return 0;
          }

          @Override
          public View create(ViewGroup parent, View reuse, String data) {
            Map<String, ?> show = ConfigGetters.getShowtonForKey(data);
            // A row is inflated only when none is recycled; otherwise its title and image are
            // overwritten.
            if (reuse == null) {
              reuse = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.telemundo_airing_show_cell_view, parent, false);
            }
            ViewUtils.setText(reuse, R.id.telemundo_airing_show_cell_title,
                ShowtonGetters.getBannerText(show));
            ViewUtils.setImageUrl(reuse, R.id.telemundo_airing_show_cell_image,
                ShowtonGetters.getBannerUrl(show));
            return reuse;
          }
        }, new TelemundoAdapterViewUtils.OnItemClick<String>() {
          @Override
          public void onItemClick(Context context, String show_key) {
            Map<String, ?> show = ConfigGetters.getShowtonForKey(show_key);
            Fragment fragment;
            // Same routing rule as the other show launchers: one feature plus type "show" opens
            // the single-feature view.
            if (ShowtonGetters.getFeatures(show).size() == 1
                && ShowtonGetters.getShowtonType(show).equals("show")) {
              fragment = TelemundoSingleFeatureShowtonController.create(context, show_key);
            } else {
              fragment = TelemundoTabbedShowtonViewController.create(context, show_key, null);
            }
            // The ad id is used as stored, with no league placeholder substitution, and the params
            // ride on the fragment itself.
            TelemundoUtils.addAdParams(fragment,
                ShowtonGetters.getShowtonType(show), ShowtonGetters.getAdId(show));
            TelemundoUtils.addAnalyticsParams(fragment, ShowtonGetters.getAnalysisId(show),
                ShowtonGetters.getShowtonType(show), null);
            // All tracking values already sit on the fragment, so the push gets null for each of
            // its own.
            TelemundoUtils.pushFullContentFragment(getActivity(), fragment, null, null, null, null, null, null);
          }
        });
    list.setDivider(null);
    frame_layout.addView(list);
    return frame_layout;
  }
}
