package com.mirotor.telemundo.comments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mirotor.android.modelviewcontroller.ModelViewController;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.JsonUtils;
import com.mirotor.android.utils.ToastUtils;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.analytics.TelemundoAnalytics;
import com.mirotor.telemundo.norm.NormUtils;
import com.mirotor.telemundo.norm.TelemundoNormUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class TelemundoCommentsUtils
{
	/// Creates a comments submit box and hooks up all comment submit-related funtionality
	/**
	 * @param parent the target parent view, needed for inflation
	 * @param frameVC the ModelViewController whose model will be refreshed when a comment is successfully posted
	 * @param frameId the id for the frame, used to associate any user-created comments with the particular frame/ad
	 * @return a valid, correctly setup (it posts to server) comment box that can be added to the specified parent
	 */
	public static View createCommentsSubmitBox(ViewGroup parent, ModelViewController frameVC, String frameId)
	{
		// Inflated unattached; the caller adds it to the parent.
		ViewGroup cell = (ViewGroup)LayoutInflater.from(parent.getContext()).inflate(R.layout.telemundo_comment_editor_view, parent, false);
		
		EditText edit = (EditText)cell.findViewById(R.id.telemundo_comment_editor);
		edit.setOnEditorActionListener(createCommentSubmitter(frameId, new OnCommentPosted() {
			@Override
			public void commentPosted()
			{
	            // With a null frameVC the comment is still posted, but nothing reloads.
	            if (frameVC != null)
					frameVC.reloadModel(true);
			}
		}));
		
		return cell;
	}
	
	public static View createOrPopulateCommentCell(ViewGroup parent, View convertView, Map<String, ?> comment)
	{
		// Reuses convertView when given. A missing username or comment shows as empty text.
		View cell = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.telemundo_comment_cell, parent, false);
		
		ViewUtils.setText(cell, R.id.telemundo_comment_user, JPath.getStringAt(comment, "username", ""));
		ViewUtils.setText(cell, R.id.telemundo_comment_text, JPath.getStringAt(comment, "comment", ""));
		return cell;
	}
	
    public interface OnCommentPosted
	{
		void commentPosted();
	}
	
    public static TextView.OnEditorActionListener createCommentSubmitter(final String frameId, final OnCommentPosted onCommentPosted)
    {
    	return new TextView.OnEditorActionListener()
    	{
	        @Override
	        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
	        {
	        	final Context ctxt = textView.getContext();
	            boolean handled = false;
	            // Fires on the search or done IME actions, or on a hardware Enter key-down. IME
	            // actions may arrive with a null event.
	            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
	                // Shift+Enter is left unhandled (false), so the editor's default handling
	                // applies.
	                if (event == null || !event.isShiftPressed()) {
	                    // the user is done typing.
	                	
	                	// hide the keyboard first
	                	InputMethodManager in = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	                    in.hideSoftInputFromWindow(textView.getWindowToken(), 0);
	                	
	                	// now check if we're ready to post the comment or we need the user to log in first
	                	if (!TelemundoNormUtils.tokenStored(ctxt))
	                	{
	                		// show the login dialog and post the comment if they log in successfully
	                		Dialog dialog = TelemundoNormUtils.createLoginDialog(ctxt);
	                		// The text is captured now because the field is cleared below, before
	                		// the dialog can be dismissed.
	                		dialog.setOnDismissListener(createPostCommentOnDialogDismissListener(ctxt, frameId, textView.getText().toString(), onCommentPosted));
	                		dialog.show();
	                	}
	                	else
	                	{
	                		// post the comment directly if we have a stored token
	                		postComment(ctxt, frameId, textView.getText().toString(), onCommentPosted);
	                	}
	                	// The field is cleared in both branches, before the post result is known,
	                	// so text from a failed post is not restored.
	                	textView.setText(null);
	                	
	                    handled = true;
	                }
	            }
	            return handled;
	        }
    	};
    }
    
    public static DialogInterface.OnDismissListener createPostCommentOnDialogDismissListener(final Context ctxt, final String frameId, final String comment, final OnCommentPosted onCommentPosted)
    {
    	return new DialogInterface.OnDismissListener()
    	{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// Dismissing the dialog without logging in stores no token, so the comment is
				// dropped.
				if (TelemundoNormUtils.tokenStored(ctxt))
					postComment(ctxt, frameId, comment, onCommentPosted);
			}
    	};
    }
    
    public static void postComment(final Context ctxt, final String frameId, String comment, final OnCommentPosted onCommentPosted)
    {
		final JsonUtils.OnError onError = new JsonUtils.OnError() {
			public void trigger(HttpURLConnection request, Exception error)
			{
				// Any failure also clears the stored username and token, so the next
				// submit asks for a login again.
				ToastUtils.createToast(ctxt, R.string.comment_post_error, 3).show();
				TelemundoNormUtils.setUserAndPass(ctxt, "", "");
				TelemundoNormUtils.setToken(ctxt, "");
			}
		};
	
		final JsonUtils.OnSuccess onSuccess = new JsonUtils.OnSuccess() {
			public void trigger(HttpURLConnection request, Object jsonResponse) {
				int responseCode = 0;
				try {
					responseCode = request.getResponseCode();
				}
				catch (IOException e) {
					onError.trigger(request, new Exception("Account Creation Failed: unable to read response code"));
					return;
				}
				
				// Only a status of 200–299 counts as posted; any other code goes through onError.
				if (responseCode >= 200 && responseCode < 300)
				{
					ToastUtils.createToast(ctxt, R.string.comment_posted, 3).show();
					TelemundoAnalytics.get().trackEvent("tlmd_postComment", frameId);
	                // onCommentPosted is called without a null check, so callers must pass one.
	                onCommentPosted.commentPosted();
				}
				else
				{				
					onError.trigger(request, new Exception("Comment Post Failed: Response Code " + responseCode));
				}
			}
		};

		Map<String, String> commentMap = new HashMap<String, String>();
		commentMap.put("frame_id", frameId);
		commentMap.put("comment", comment);
		// The token is read at post time, so a post made after the login dialog uses the newly
		// stored token.
		commentMap.put("token", TelemundoNormUtils.getToken(ctxt));
		JsonUtils.performPostRequestToUrl(NormUtils.getPostCommentUrl(), JsonUtils.toString(commentMap), onSuccess, onError);
    }
}
