/*
 * Fragment listing league showtons grouped under category headers; the categories travel as JSON
 * in the fragment arguments. onCreateView parses them back and flattens them into one-entry map
 * rows: a header row per category, then a row per listed key whose showton type is "league". A
 * list helper picks each row's cell layout by which key the row holds, and tapping a league row
 * pushes TelemundoLeagueFavoritesController for that league key. The action bar part supplies a
 * title view, one blank right-side view and a white tint.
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
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.JsonUtils;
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

public class TelemundoCategorizedLeagueSelectorList extends LifecycleDispatchFragment implements TelemundoUtils.ActionBarCustomizer {
	/**
	 * Passing categories through the arguments Bundle, rather than a field, lets Fragment rebuild
	 * the list when it recreates the fragment; this needs them as a JSON string.
	 */
	public static TelemundoCategorizedLeagueSelectorList create(Context ctxt, List<Map<String, ?>> categories) {
		Bundle bundle = new Bundle();
		bundle.putString(CATEGORIES_KEY, JsonUtils.toString(categories));
		return (TelemundoCategorizedLeagueSelectorList) Fragment.instantiate(ctxt, TelemundoCategorizedLeagueSelectorList.class.getName(), bundle);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		List<Map<String, ?>> listItems = new ArrayList<Map<String, ?>>();

		// Build out the listview
		List<Map<String, ?>> categories = getCategories();
		for (Map<String, ?> category : categories) {
			listItems.add(getHeader(TelemundoUtils.getLocalizedStringAt(category, "title", "")));
			// Keys whose showton is not a league are skipped, but the category header is added
			// first, so a category with no leagues still shows an empty header.
			for (String leagueKey : JPath.getArrayAt(category, "show_keys", new ArrayList<String>())) {
				Map<String, ?> showton = ConfigGetters.getShowtonForKey(leagueKey);
				if (ShowtonGetters.getShowtonType(showton).equals("league")) {
					listItems.add(getLeagueEntry(leagueKey));
				}
			}
		}
		
		// Rows are maps: header rows hold HEADER_KEY with the title and league rows hold
		// LEAGUE_KEY with the showton key; the cell factory and click handler both branch on these
		// keys.
		ListView listView = TelemundoAdapterViewUtils.createListView(getActivity(), listItems, new TelemundoAdapterViewUtils.CellCreator<Map<String, ?>>() {
			@Override
            public View create(ViewGroup parent, View convertView, Map<String, ?> item) {
				ViewGroup cell;
				if (item.containsKey(HEADER_KEY)) {
					cell = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.telemundo_categorized_leagues_header, parent, false);
					ViewUtils.setText(cell, R.id.categorized_header_title, (String) item.get(HEADER_KEY));
				} else {
					cell = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.telemundo_categorized_leagues_entry, parent, false);
					Map<String, ?> leagueShowton = ConfigGetters.getShowtonForKey((String) item.get(LEAGUE_KEY));
					ViewUtils.setText(cell, R.id.categorized_league_title, ShowtonGetters.getTitle(leagueShowton));
					// The entry layout's image is hidden for every league row.
					cell.findViewById(R.id.categorized_league_image).setVisibility(View.GONE);
				}
            	
            	return cell;
            }

			@Override
            public int cellTypeForItem(Map<String, ?> item) {
	            // Type 0 is a header and 1 a league; this must agree with the branch in create so
	            // each view type always gets the same layout.
	            return item.containsKey(HEADER_KEY) ? 0 : 1;
            }
		}, new TelemundoAdapterViewUtils.OnItemClick<Map<String, ?>>() {

			@Override
			public void onItemClick(Context ctxt, Map<String, ?> item) {
				// Header rows have no LEAGUE_KEY, so taps on them do nothing.
				if (item.containsKey(LEAGUE_KEY)) {
					Fragment fragment = TelemundoLeagueFavoritesController.create(TelemundoCategorizedLeagueSelectorList.this.getActivity(), (String) item.get(LEAGUE_KEY));
					TelemundoUtils.pushFullContentFragment(TelemundoCategorizedLeagueSelectorList.this.getActivity(), fragment, null, null, null, null, null, null);
				}
			}
		});
		
		listView.setDivider(null);
		listView.setBackgroundColor(Color.WHITE);
    	return listView;
	}
	
	private Map<String, ?> getHeader(String title) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(HEADER_KEY, title);
		return map;
	}
	
	private Map<String, ?> getLeagueEntry(String leagueKey) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(LEAGUE_KEY, leagueKey);
		return map;
	}

	/**
	 * Unchecked cast: relies on the JSON written by create parsing back into a list of maps.
	 */
	private List<Map<String, ?>> getCategories() {
		return (List<Map<String, ?>>) JsonUtils.fromJson(getArguments().getString(CATEGORIES_KEY));
	}

	@Override
    public View getMainView() {
		GTextView mainView = (GTextView) getLayoutInflater(null).inflate(R.layout.telemundo_actionbar_title, null);
		mainView.setText(getString(R.string.settings_select_league));
		return mainView;
	}

	@Override
    public List<View> getRightBarViews() {
		List<View> views = new ArrayList<View>();
		
		// A blank view fills the right bar slot.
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
	private static final String LEAGUE_KEY = "league";
	private static final String HEADER_KEY = "header";

	private static final String CATEGORIES_KEY = "categories";
}
