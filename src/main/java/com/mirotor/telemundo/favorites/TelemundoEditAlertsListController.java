/*
 * Fragment listing the user's favorite teams under one header so that a team can be picked for
 * alert editing, or showing an empty-favorites message when there are none. Team keys come from
 * FavoritesUtils.getFavoriteTeamKeys each time the view is created and are wrapped as one-entry
 * map rows; tapping a team row pushes TelemundoEditAlertsViewController for that key. The action
 * bar part gives a title, one blank right-side view and a white tint.
 */
package com.mirotor.telemundo.favorites;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mirotor.android.lifecyclefragment.LifecycleDispatchFragment;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.android.views.GTextView;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.utils.TelemundoAdapterViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelemundoEditAlertsListController extends LifecycleDispatchFragment implements TelemundoUtils.ActionBarCustomizer {
	public static TelemundoEditAlertsListController create(Context ctxt) {
		return (TelemundoEditAlertsListController) Fragment.instantiate(ctxt, TelemundoEditAlertsListController.class.getName());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// Read once per onCreateView, so a favorite added or removed elsewhere shows only after
		// the view is recreated.
		List<String> favoriteTeamKeys = FavoritesUtils.getFavoriteTeamKeys();
		// With no favorite teams the error layout is reused as an empty state: its title shows the
		// empty-favorites text and its message is blanked.
		if (favoriteTeamKeys.size() == 0) {
			view = inflater.inflate(R.layout.telemundo_error_loading_light, container, false);
			ViewUtils.setText(view, R.id.error_view_title, getString(R.string.favorites_empty));
			ViewUtils.setText(view, R.id.error_view_message, "");
			
			view.setBackgroundColor(getResources().getColor(R.color.offwhite_background));
		} else {
			List<Map<String, ?>> listItems = new ArrayList<Map<String, ?>>();

			// Build out the listview
			listItems.add(getHeader(getString(R.string.favorites_team_alerts)));
			// Teams appear in the showtons map's iteration order, after the single header row.
			for (String teamKey : favoriteTeamKeys) {
				listItems.add(getTeamEntry(teamKey));
			}
	
			ListView listView = TelemundoAdapterViewUtils.createListView(getActivity(), listItems, new TelemundoAdapterViewUtils.CellCreator<Map<String, ?>>() {
				@Override
	            public View create(ViewGroup parent, View convertView, Map<String, ?> item) {
					ViewGroup cell;
					if (item.containsKey(HEADER_CELL_KEY)) {
						cell = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.telemundo_settings_header_cell, parent, false);
						ViewUtils.setText(cell, R.id.settings_header_title, (String) item.get(HEADER_CELL_KEY));
					} else {
						// Each team row stores only its showton key; the title is looked up from
						// config each time a cell is built.
						Map<String, ?> showton = ConfigGetters.getShowtonForKey((String) item.get(TEAM_CELL_KEY));
						cell = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.telemundo_settings_cell, parent, false);
						// The settings cell's delete image is hidden, so a row here only opens the
						// team's alerts.
						cell.findViewById(R.id.settings_delete_image).setVisibility(View.GONE);
						ViewUtils.setText(cell, R.id.settings_cell_title, ShowtonGetters.getTitle(showton));
					}
					
	            	return cell;
	            }

				@Override
	            public int cellTypeForItem(Map<String, ?> item) {
		            // Type 0 is the header and 1 a team row, matching the branch in create.
		            return item.containsKey(HEADER_CELL_KEY) ? 0 : 1;
	            }
			}, new TelemundoAdapterViewUtils.OnItemClick<Map<String, ?>>() {

				@Override
				public void onItemClick(Context ctxt, Map<String, ?> item) {
					if (item.containsKey(TEAM_CELL_KEY)) {
						// The team's showton key is passed on; its favorite id becomes the first
						// part of every alert tag.
						Fragment fragment = TelemundoEditAlertsViewController.create(TelemundoEditAlertsListController.this.getActivity(), (String) item.get(TEAM_CELL_KEY));
						TelemundoUtils.pushFullContentFragment(TelemundoEditAlertsListController.this.getActivity(), fragment, null, null, null, null, null, null);
					}
				}
			});
			
			listView.setDivider(null);
			// Uses the same background color as the empty state, so both branches look alike.
			listView.setBackgroundColor(getResources().getColor(R.color.offwhite_background));
	    	view = listView;
		}

			
    	return view;
	}
	
	private Map<String, ?> getHeader(String title) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(HEADER_CELL_KEY, title);
		return map;
	}
	
	private Map<String, ?> getTeamEntry(String teamKey) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(TEAM_CELL_KEY, teamKey);
		return map;
	}

	@Override
    public View getMainView() {
		GTextView mainView = (GTextView) getLayoutInflater(null).inflate(R.layout.telemundo_actionbar_title, null);
		mainView.setText(getString(R.string.settings_alerts));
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
		//We do not need to update viewcontroller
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
	 * The two row keys must differ, since a row's kind is told only by which key it contains.
	 */
	private static final String HEADER_CELL_KEY = "header";
	private static final String TEAM_CELL_KEY = "show";
}
