/*
 * Fragment showing one switch per alert channel for a single team and keeping each switch in step
 * with that alert's push tag subscription. The team's showton key is stored in the arguments;
 * onViewCreated resolves it to the showton's favorite id, builds alerts with
 * FavoritesUtils.createTeamAlerts, flattens the categories in order and appends a cell per alert
 * to the inflated root. Each switch starts from TagManagementUtils.isSubscribedToTag for its alert
 * key, and toggling it subscribes or unsubscribes that tag. The alerts' favorite flags are neither
 * read nor written.
 */
package com.mirotor.telemundo.favorites;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.mirotor.android.lifecyclefragment.LifecycleDispatchFragment;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.android.views.GTextView;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.urbanairship.TagManagementUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TelemundoEditAlertsViewController extends LifecycleDispatchFragment implements TelemundoUtils.ActionBarCustomizer {
    public static TelemundoEditAlertsViewController create(Context ctxt, String teamKey) {
        Bundle bundle = new Bundle();
        bundle.putString(TEAM_KEY_KEY, teamKey);
        return (TelemundoEditAlertsViewController) Fragment.instantiate(ctxt, TelemundoEditAlertsViewController.class.getName(), bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root must be a ViewGroup, since onViewCreated adds the alert cells to it.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.telemundo_edit_alerts_view, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The team's favorite id, which its favorite and default alerts are saved under, becomes
        // the first part of each alert tag.
        LinkedHashMap<String, ArrayList<FavoritableTeamAlert>> alertCategories = FavoritesUtils.createTeamAlerts(ShowtonGetters.getFavoriteId(ConfigGetters.getShowtonForKey(getTeamKey())));

        List<FavoritableTeamAlert> alerts = new ArrayList<FavoritableTeamAlert>();
        // Category titles are dropped; alerts keep category order, then channel order within each
        // category.
        for (String categoryKey: alertCategories.keySet()) {
            alerts.addAll(alertCategories.get(categoryKey));
        }

        for (final FavoritableTeamAlert alert : alerts) {
            // Inflated with the root as parent for layout params but not attached; addView
            // attaches it below.
            ViewGroup cell = (ViewGroup) LayoutInflater.from(view.getContext()).inflate(R.layout.telemundo_edit_alerts_cell, (ViewGroup) view, false);
            ViewUtils.setText(cell, R.id.edit_alerts_cell_title, alert.getTitle());
            final Switch switchView = (Switch) cell.findViewById(R.id.edit_alerts_cell_switch);

            // The initial state is set before the listener is attached, so it triggers no
            // subscribe or unsubscribe call.
            switchView.setChecked(TagManagementUtils.isSubscribedToTag(alert.getKey()));

            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each branch checks the current subscription first, so a switch that already
                    // matches its tag makes no call.
                    if (isChecked && !TagManagementUtils.isSubscribedToTag(alert.getKey())) {
                        TagManagementUtils.subscribeToTag(alert.getKey());
                    }
                    else if (!isChecked && TagManagementUtils.isSubscribedToTag(alert.getKey())) {
                        TagManagementUtils.unsubscribeFromTag(alert.getKey());
                    }
                }
            });

            ((ViewGroup) view).addView(cell);
        }
    }

    /**
     * Returns null if the fragment was built without create, since only create sets this argument.
     */
    private String getTeamKey() {
        return getArguments().getString(TEAM_KEY_KEY);
    }

  @Override
  public View getMainView() {
    GTextView mainView = (GTextView) getLayoutInflater(null).inflate(R.layout.telemundo_actionbar_title, null);
    mainView.setText(getResources().getString(R.string.favorites_team_alerts));
    return mainView;
  }

  @Override
  public List<View> getRightBarViews() {
    List<View> views = new ArrayList<View>();

    View dummyView = new View(getActivity());
    views.add(dummyView);
    return views;
  }

  @Override
  public void setOnActionBarUpdate(TelemundoUtils.OnActionBarUpdate updater) {
    //We do not need to update actionbar
  }

  @Override
  public int getBarColor() {
    return 0;
  }

  @Override
  public String getBarBackgroundImageURL() {
    return null;
  }

    @Override
    public int getBarTintColor() {
        return Color.WHITE;
    }

    /**
     * Argument key under which create stores the team's showton key and getTeamKey reads it back.
     */
    private static final String TEAM_KEY_KEY = "teamKey";
}
