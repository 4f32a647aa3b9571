/*
 * Shows one photo in a fragment. The factory packs the photo map into the fragment arguments as
 * JSON, and onCreateView parses it back, loads the large image into the image view and fills in
 * the caption, hiding it when there is no text.
 */
package com.mirotor.telemundo.photo.pager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mirotor.android.utils.JsonUtils;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.norm.NormGetters;
import com.koushikdutta.ion.Ion;

import java.util.Map;

public class TelemundoPhotoViewController extends Fragment {

	public static TelemundoPhotoViewController create(Context ctxt, Map<String, ?> photo)
	{
		Bundle bundle = new Bundle();
		bundle.putString("photo", JsonUtils.toString(photo));
		// Fragment.instantiate attaches the bundle as the fragment's arguments, and getPhoto later
		// reads them under the same "photo" key.
		return (TelemundoPhotoViewController)Fragment.instantiate(ctxt, TelemundoPhotoViewController.class.getName(), bundle);
	}
    
    private Map<String, ?> getPhoto() {
    	return (Map<String, ?>) JsonUtils.fromJson(getArguments().getString("photo", ""));
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.telemundo_photo_view, container, false);
		Map<String, ?> photo = getPhoto();
		ImageView photoView = (ImageView)view.findViewById(R.id.photo_view_image);
		Ion.with(photoView).load(NormGetters.getLargeImageUrl(photo));
		String caption = NormGetters.getFormattedDescription(photo);
		ViewUtils.setText(view, R.id.photo_view_caption, caption);
		// INVISIBLE rather than GONE keeps the caption's space in the layout.
		view.findViewById(R.id.photo_view_caption).setVisibility((caption != null && !caption.isEmpty()) ? View.VISIBLE : View.INVISIBLE);
		return view;
	}
	
}
