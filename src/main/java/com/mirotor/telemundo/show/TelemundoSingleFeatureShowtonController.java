/*
 * Shows a showton that has a single feature: it loads the showton by the key in its arguments,
 * shows the banner, and embeds the controller built for the first feature in a child container.
 */
package com.mirotor.telemundo.show;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirotor.android.lifecyclefragment.LifecycleDispatchFragment;
import com.mirotor.android.utils.FragmentUtils;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.features.TelemundoFeatureUtils;

import java.util.Map;

/**
 * This {@link LifecycleDispatchFragment} displays the supported feature within the showton.
 * 
 */
public class TelemundoSingleFeatureShowtonController extends LifecycleDispatchFragment {
	/**
	 * the showton ID
	 */
	private static final String SHOWTON_KEY = "showtonKey";

	/**
	 * This will create single feature showton controller
	 * 
	 * @param ctxt - the context
	 * @param showtonKey - the showton id
	 * @return the controller
	 */
	public static TelemundoSingleFeatureShowtonController create(Context ctxt, String showtonKey) {
		// The key goes into the arguments Bundle, where onCreateView reads it.
		Bundle bundle = new Bundle();

		bundle.putString(SHOWTON_KEY, showtonKey);

		return (TelemundoSingleFeatureShowtonController) (Fragment.instantiate(ctxt, TelemundoSingleFeatureShowtonController.class.getName(),
				bundle));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Map<String, ?> showton = ConfigGetters.getShowtonForKey(getArguments().getString(SHOWTON_KEY));
		// Only the first feature is used, so the showton's feature list must be non-empty or
		// get(0) throws.
		Map<String, ?> feature = (Map) ShowtonGetters.getFeatures(showton).get(0);
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.telemundo_single_feature_show_view, container, false);

		ViewUtils.setImageUrl(view, R.id.single_feature_show_banner, ShowtonGetters.getBannerUrl(showton));

		// Unlike the tabbed screen, this call passes the banner URL, analysis id and ad id to the
		// feature controller.
		TelemundoFeatureUtils.handleFeature(getActivity(), feature, ShowtonGetters.getBannerUrl(showton), ShowtonGetters.getAnalysisId(showton),
				ShowtonGetters.getAdId(showton), new TelemundoFeatureUtils.OnController() {
					@Override
					public void onController(Map<String, ?> item, final Fragment controller) {
						// The child fragment manager places the controller inside this fragment's
						// own layout; the creator returns the controller already built by
						// handleFeature.
						FragmentUtils.switchFragment(getChildFragmentManager(), R.id.single_feature_show_feature_view, null, new FragmentUtils.FragmentCreator() {
							@Override
							public Fragment create() {
								return controller;
							}
						});
					}
				}, null, null);

		return view;
	}

}
