/*
 * Shows the comments for one frame. create stores the frame id in the fragment's argument bundle,
 * and the base controller builds a JSON model from that frame's comments URL. It then calls
 * createModelView with the model, or shows the loading and error views inflated here. The view
 * stacks a comment submit box above a list of comments. Passing this controller to the submit box
 * lets a successful post reload the model and so refresh the list. getFrameId reads the arguments
 * without a null check, so an instance made without that bundle fails there.
 */
package com.mirotor.telemundo.comments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mirotor.android.modelviewcontroller.JsonModel;
import com.mirotor.android.modelviewcontroller.Model;
import com.mirotor.android.modelviewcontroller.ModelViewController;
import com.mirotor.android.utils.JPath;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.norm.NormUtils;
import com.mirotor.telemundo.utils.TelemundoAdapterViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TelemundoCommentsController extends ModelViewController
{
	private static final String FRAME_KEY = "frameId";

	public static TelemundoCommentsController create(Context ctxt, String frameId)
	{
		Bundle bundle = new Bundle();
		bundle.putString(FRAME_KEY, frameId);
		// Fragment.instantiate attaches the bundle as the fragment's arguments, which the system
		// keeps when it recreates the fragment, so the frame id survives.
		TelemundoCommentsController vc = (TelemundoCommentsController)Fragment.instantiate(ctxt, TelemundoCommentsController.class.getName(), bundle);
		return vc;
	}
	
	@Override
	public View createModelView(Model m)
	{
		LinearLayout view = new LinearLayout(getActivity());
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundColor(getResources().getColor(R.color.offwhite_background));
		
		// build up the comment post view
		View commentPost = TelemundoCommentsUtils.createCommentsSubmitBox(view, this, getFrameId());
		view.addView(commentPost);
		
		// build up the list of comments
		JsonModel jmodel = (JsonModel)m;
		// A response without a "comments" array yields an empty list, so the list simply shows no
		// rows.
		List<Map<String, ?>> comments = JPath.getArrayAt(jmodel.getObject(), "comments", new ArrayList());
		ListView listView = TelemundoAdapterViewUtils.createListView(getActivity(), comments, new TelemundoAdapterViewUtils.CellCreator<Map<String, ?>>() {
			@Override
			public int cellTypeForItem(Map<String, ?> item) {
				// Every row uses one cell type, so any recycled row can be repopulated for any
				// comment.
				return 0;
			}
	
			@Override
			public View create(ViewGroup parent, View convertView, Map<String, ?> item)
			{
				return TelemundoCommentsUtils.createOrPopulateCommentCell(parent, convertView, item);
			}
		}, null);
		listView.setDivider(null);
		listView.setBackgroundColor(getResources().getColor(R.color.offwhite_background));
		// Zero height with weight 1 lets the list take all the height left below the submit box.
		listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		view.addView(listView);
		
		return view;
	}

	@Override
	public Model createModel()
	{
		JsonModel m = new JsonModel();
		m.setJsonUrl(NormUtils.getCommentsUrlForFrame(getFrameId()), true);
		return m;
	}
	
	private String getFrameId()
	{
		Bundle b = getArguments();
		return b.getString(FRAME_KEY);
	}

	
	@Override
	public View createLoadingView()
	{
		return LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_loading_view, (ViewGroup)getView(), false);
	}

	@Override
	public View createErrorView() {
		return LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_error_loading, (ViewGroup)getView(), false);
	}

}
