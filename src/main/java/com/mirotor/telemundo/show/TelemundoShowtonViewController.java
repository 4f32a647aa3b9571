/*
 * Builds a showton's screen from its config entry, found by the showton key held in the fragment's
 * arguments. It shows a header image on handsets and a banner otherwise, and lists the showton's
 * supported features in a ListView. When the showton has tabs, a Gallery shows the tab titles and
 * each selected tab rebuilds the feature list from that tab's features. Without tabs, the
 * showton's top-level features fill the list and the tab strip is hidden. Tapping a feature pushes
 * the controller built for it. For the action bar it supplies a title, a favorites star that
 * toggles state and, for team showtons, an alerts button.
 */
package com.mirotor.telemundo.show;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.mirotor.android.lifecyclefragment.LifecycleDispatchFragment;
import com.mirotor.android.utils.DrawableUtils;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.android.views.AspectLayout;
import com.mirotor.android.views.GTextView;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.favorites.FavoritesManager;
import com.mirotor.telemundo.favorites.TelemundoEditAlertsViewController;
import com.mirotor.telemundo.features.TelemundoFeatureUtils;
import com.mirotor.telemundo.sports.TelemundoSportsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This {@link Fragment} displays a showton. It can support showtons with one feature or multiple features (tabs)
 * 
 */
public class TelemundoShowtonViewController extends LifecycleDispatchFragment implements TelemundoUtils.ActionBarCustomizer {
	/**
	 * the showton ID key
	 */
	private static final String SHOWTON_KEY = "showtonKey";

	/**
	 * Create a new showton controller
	 * 
	 * @param ctxt - the context
	 * @param showtonId - the showton id
	 * @param tabKey - if support multiple features, the selected tab key
	 * @return the controller
	 */
	public static TelemundoShowtonViewController create(Context ctxt, String showtonId, String tabKey) {
		// Both keys go in the arguments Bundle given to Fragment.instantiate, so they stay with
		// the fragment if the system recreates it.
		Bundle bundle = new Bundle();

		bundle.putString(SHOWTON_KEY, showtonId);
		// The tab key may be null; then no tab's key can equal it and onViewCreated selects the
		// first tab.
		bundle.putString("tabKey", tabKey);

		TelemundoShowtonViewController frag = (TelemundoShowtonViewController) (Fragment.instantiate(ctxt, TelemundoShowtonViewController.class.getName(),
				bundle));

		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.telemundo_show_view, container, false);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The showton is looked up again by key rather than kept in a field; getMainView and
		// getRightBarViews do the same.
		Map<String, ?> showton = ConfigGetters.getShowtonForKey(getArguments().getString(SHOWTON_KEY));
		boolean handset = TelemundoUtils.handsetMode();

		AspectLayout al = (AspectLayout) view.findViewById(R.id.telemundo_show_view_aspect_container);

		String placardUrl = "";

		if (handset) 
			placardUrl = ShowtonGetters.getHeaderUrl(showton);
		else
			placardUrl = ShowtonGetters.getBannerUrl(showton);

		ViewUtils.setImageUrl(al, R.id.telemundo_show_view_placard, placardUrl);

		Gallery gal = (Gallery) view.findViewById(R.id.features_tab_selector);
		List<Map> tabs = ShowtonGetters.getTabs(showton);

		// A non-null tab list puts the screen in tab mode; otherwise the flat feature list is
		// used.
		if (tabs != null) {
			int idx = -1;

			// Every tab is checked and the last match wins. For example, tabs keyed "a" and "b"
			// with tabKey "b" give idx 1.
			for (Map tab : tabs) {
				if (JPath.getStringAt(tab, "key", "").equals(getArguments().getString("tabKey"))) {
					idx = tabs.indexOf(tab);
				}
			}

			gal.setAdapter(createFeaturesTabSelectorAdapter(tabs));
			
			// When no tab matches, the first tab is selected.
			if (idx == -1)
				idx = 0;
			
			// There is no direct updateFeatures call in this branch; the feature list is filled
			// when the Gallery reports this selection to the listener set next.
			gal.setSelection(idx);
			gal.setOnItemSelectedListener(createLandedOnFeaturesTabListener(showton));
			// With fling callbacks off, the list is rebuilt once the gallery settles, not for each
			// tab it passes.
			gal.setCallbackDuringFling(false);
		} else {
			updateFeatures(ShowtonGetters.getFeatures(showton), showton);
			view.findViewById(R.id.features_tab_view).setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("rawtypes")
	AdapterView.OnItemSelectedListener createLandedOnFeaturesTabListener(final Map showton) {
		return new AdapterView.OnItemSelectedListener() {
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
				updateFeatures(JPath.getArrayAt(showton, "tabs/" + pos + "/features", new ArrayList<Map<String, ?>>()), showton);
			}
		};
	}

	@SuppressWarnings("rawtypes")
	BaseAdapter createFeaturesTabSelectorAdapter(final List<Map> tabs) {
		return new BaseAdapter() {
			@Override
			public int getCount() {
				return tabs.size();
			}

			@Override
			public Map getItem(int position) {
				return tabs.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View cell, ViewGroup grp) {
				if (cell == null)
					cell = LayoutInflater.from(grp.getContext()).inflate(R.layout.telemundo_showton_features_selector_cell, grp, false);

				ViewUtils.setText(cell, R.id.title, TelemundoUtils.getLocalizedStringAt(getItem(position), "title", ""));

				return cell;
			}
		};
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void updateFeatures(List<Map<String, ?>> featuresRequested, Map showton) {
		List<Map<String, ?>> features = TelemundoFeatureUtils.selectSupportedFeatures(featuresRequested);

		ListView list = (ListView) getView().findViewById(R.id.telemundo_show_list_view);
		list.setAdapter(createFeaturesAdapter(features, ShowtonGetters.getFavoriteId(showton)));
		list.setOnItemClickListener(createFeaturesClickListener());
	}

	private AdapterView.OnItemClickListener createFeaturesClickListener() {
		return new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> list, View view, int position, long id) {
				// The feature is read from the adapter, which holds only the filtered features, so
				// click positions match what is shown.
				Map<String, ?> feature = (Map<String, ?>) list.getAdapter().getItem(position);

				// No banner, analysis id or ad id is passed here; the controller built for the
				// feature is pushed as full content.
				TelemundoFeatureUtils.handleFeature(getActivity(), feature, null, null, null, new TelemundoFeatureUtils.OnController() {
					@Override
					public void onController(Map<String, ?> item, Fragment controller) {
						TelemundoUtils.pushFullContentFragment(getActivity(), controller, null, null, null, null, null, null);
					}
				}, null, null);
			}
		};
	}

	@SuppressWarnings("rawtypes")
	private BaseAdapter createFeaturesAdapter(final List features, final String favoriteId) {
		return new BaseAdapter() {
			@Override
			public int getCount() {
				return features.size();
			}

			@SuppressWarnings("unchecked")
			@Override
			public Map<String, ?> getItem(int idx) {
				return (Map<String, ?>) features.get(idx);
			}

			@Override
			public long getItemId(int idx) {
				return idx;
			}

			@Override
			public View getView(int idx, View cell, ViewGroup grp) {
				Map<String, ?> feature = getItem(idx);
				String featureType = JPath.getStringAt(feature, "type", "");

				// Cells are reused, so every branch below sets both the name and the icon; this
				// keeps a reused cell from showing an earlier feature's title or image.
				if (cell == null)
					cell = LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_show_view_cell, grp, false);

				// A "favorites" feature takes its title from the current favorite state, in
				// getFavoritesView.
				if (featureType.equals("favorites")) {
					cell = getFavoritesView(feature, cell, grp);
				} else {
					String featureTitle = TelemundoUtils.getLocalizedStringAt(feature, "title", "");
					String featureIcon = TelemundoUtils.getPlatformedStringAt(feature, "icon", "");

					// For an opta_widget feature, the icon of the widget named by widgetKey
					// replaces the feature's own icon; if no such widget exists, the feature's
					// icon is kept.
					if (featureType.equals("opta_widget")) {
						String widgetKey = JPath.getStringAt(feature, "widgetKey", "");
						Map<String, ?> widget = JPath.getObjectAt(ConfigGetters.getWidgets(), widgetKey);

						if (widget != null)
							featureIcon = TelemundoUtils.getPlatformedStringAt(widget, "icon", "");
					}

					ViewUtils.setText(cell, R.id.telemundo_show_view_cell_name, featureTitle);

					// Only http, https and bundle icon strings set an image. Any other value
					// clears the cell's icon.
					if (featureIcon.startsWith("http://") || featureIcon.startsWith("https://")) {
						ViewUtils.setImageUrl(cell, R.id.telemundo_show_view_cell_icon, featureIcon);
					} else if (featureIcon.startsWith("bundle://")) {
						ImageView iv = (ImageView) (cell.findViewById(R.id.telemundo_show_view_cell_icon));

						iv.setImageDrawable(DrawableUtils.createDrawableFromBundle(grp.getContext(), featureIcon));
					} else {
						((ImageView) (cell.findViewById(R.id.telemundo_show_view_cell_icon))).setImageDrawable(null);
					}
				}

				return cell;
			}

			// The title key is "title" plus a suffix: a favorited showton reads "titleIsFavorite",
			// any other reads "titleNotFavorite". The icon follows the same http, https and bundle
			// rules as other features.
			private View getFavoritesView(Map<String, ?> feature, View cell, ViewGroup grp) {
				String suffix = "";

				if (FavoritesManager.get(getActivity()).isFavorite(favoriteId)) {
					suffix = "IsFavorite";
				} else {
					suffix = "NotFavorite";
				}

				String featureTitle = TelemundoUtils.getLocalizedStringAt(feature, "title" + suffix, "");

				ViewUtils.setText(cell, R.id.telemundo_show_view_cell_name, featureTitle);

				String featureIcon = TelemundoUtils.getPlatformedStringAt(feature, "icon", "");

				if (featureIcon.startsWith("http://") || featureIcon.startsWith("https://")) {
					ViewUtils.setImageUrl(cell, R.id.telemundo_show_view_cell_icon, featureIcon);
				} else if (featureIcon.startsWith("bundle://")) {
					ImageView iv = (ImageView) (cell.findViewById(R.id.telemundo_show_view_cell_icon));

					iv.setImageDrawable(DrawableUtils.createDrawableFromBundle(grp.getContext(), featureIcon));
				} else {
					((ImageView) (cell.findViewById(R.id.telemundo_show_view_cell_icon))).setImageDrawable(null);
				}

				return cell;
			}
		};
	}

	@SuppressWarnings("rawtypes")
    @Override
	public View getMainView() {

		// The action bar title view shows the showton's configured title.
		GTextView mainView = (GTextView) getLayoutInflater(null).inflate(R.layout.telemundo_actionbar_title, null);

		Map<String, ?> showton = ConfigGetters.getShowtonForKey(getArguments().getString(SHOWTON_KEY));

		mainView.setText(ShowtonGetters.getTitle(showton));

		return mainView;
	}

	@SuppressWarnings("rawtypes")
    @Override
	public List<View> getRightBarViews() {
		List<View> buttons = new ArrayList<View>();

		final Map<String, ?> showton = ConfigGetters.getShowtonForKey(getArguments().getString(SHOWTON_KEY));

		// The initial star is a filled star with no filter when the showton is a favorite, and an
		// empty star tinted white when it is not.
		boolean isFavorite = FavoritesManager.get(getActivity()).isFavorite(ShowtonGetters.getFavoriteId(showton));

		final ImageButton favoritesButton = (ImageButton) (getLayoutInflater(null).inflate(R.layout.telemundo_actionbar_button, null));
		favoritesButton.setImageDrawable(getResources().getDrawable(isFavorite ? R.drawable.btn_star_filled : R.drawable.btn_star_empty));

		if (isFavorite) {
			favoritesButton.setColorFilter(null);
		} else {
			favoritesButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		}

		favoritesButton.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("rawtypes")
            @Override
			public void onClick(View v) {
				final ImageButton button = (ImageButton) v;
				final String favoriteId = ShowtonGetters.getFavoriteId(showton);
				// The state is read again at click time rather than reusing the value from when
				// the bar was built, so repeated taps alternate.
				final boolean isCurrentFavorite = FavoritesManager.get(getActivity()).isFavorite(favoriteId);
				final boolean isTeam = ShowtonGetters.isTeam(showton);

				// Team showtons hand favoriting to the sports utilities; other showtons add or
				// remove the favorite id here.
				if (isTeam) {
					TelemundoSportsUtils.handleTeamFavorited(showton, getActivity());
				} else {
					if (isCurrentFavorite) {
						FavoritesManager.get(getActivity()).removeFavorite(favoriteId);
					} else {
						FavoritesManager.get(getActivity()).addFavorite(favoriteId);
					}
				}

				// The star is flipped from the state read before the change: a former favorite
				// gets the white-tinted empty star, anything else gets the filled star with no
				// filter.
				if (isCurrentFavorite) {
					button.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
				} else {
					button.setColorFilter(null);
				}

				button.setImageDrawable(getResources().getDrawable((!isCurrentFavorite ? R.drawable.btn_star_filled : R.drawable.btn_star_empty)));
			}
		});

		// Only team showtons get an alerts button, and it is added before the star, so it comes
		// first in the returned list.
		if (ShowtonGetters.getShowtonType(showton).equals("team")) {
			ImageButton alertsButton = (ImageButton) (getLayoutInflater(null).inflate(R.layout.telemundo_actionbar_button, null));

			alertsButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_alerts));
			alertsButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

			alertsButton.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("rawtypes")
                @Override
				public void onClick(View v) {
					// The edit-alerts screen is pushed only when the fragment is attached to a
					// FragmentActivity.
					if (getActivity() == null || !(getActivity() instanceof FragmentActivity))
						return;

					Fragment editAlertsController = TelemundoEditAlertsViewController.create(getActivity(),
                            ShowtonGetters.getShowtonKey(showton));

					TelemundoUtils.pushFullContentFragment(getActivity(), editAlertsController, null, null, null, null, null, null);
				}
			});

			buttons.add(alertsButton);
		}

		buttons.add(favoritesButton);

		return buttons;
	}

	@Override
	public int getBarTintColor() {
		return -1;
	}

	@Override
	public int getBarColor() {
		// The bar is transparent and has no background image URL.
		return Color.TRANSPARENT;
	}

	@Override
	public String getBarBackgroundImageURL() {
		return null;
	}

	@Override
	public void setOnActionBarUpdate(TelemundoUtils.OnActionBarUpdate updater) {
	}
}
