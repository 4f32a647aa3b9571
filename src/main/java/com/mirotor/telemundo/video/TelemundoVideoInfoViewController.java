/*
 * Fragment that shows a video frame's formatted title and description. The frame Map travels
 * through the fragment arguments as a JSON string under "frame": buildBundle or create writes it,
 * and getFrame parses it back on every call.
 */
package com.mirotor.telemundo.video;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirotor.android.lifecyclefragment.LifecycleDispatchFragment;
import com.mirotor.android.utils.JsonUtils;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.norm.NormGetters;

import java.util.Map;

public class TelemundoVideoInfoViewController extends LifecycleDispatchFragment {

	public static Bundle buildBundle(Map fr, int rating) {
		Bundle bund = new Bundle();
		bund.putString("frame", JsonUtils.toString(fr));
		bund.putInt("rating", rating);
		return bund;
	}
	
	public static Fragment create(Context ctxt, Map fr, int rating) {
		Bundle bund = buildBundle(fr, rating);
		// instantiate sets the bundle as the fragment's arguments, so the system can rebuild the
		// fragment from its class name and arguments.
		return Fragment.instantiate(ctxt, TelemundoVideoInfoViewController.class.getName(), bund);
	}
	
	@SuppressWarnings("unchecked")
	public Map getFrame() {
		// Each call parses the stored JSON string again and returns a new map, so changes to the
		// returned map are not saved.
		return (Map) JsonUtils.fromJson(getArguments().getString("frame"));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		View view = inflater.inflate(R.layout.telemundo_video_info_view, container, false);
		
		Map frame = getFrame();
		
		fillInTextFields(view, frame);
		
		return view;
	}
	
	private void fillInTextFields(View view, Map frame) {
		ViewUtils.setText(view, R.id.telemundo_episode_title, NormGetters.getFormattedTitle(frame));
		ViewUtils.setText(view, R.id.telemundo_video_description, NormGetters.getFormattedDescription(frame));
	}
}
