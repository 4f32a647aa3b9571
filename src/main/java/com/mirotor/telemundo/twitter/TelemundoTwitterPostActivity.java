/*
 * Lets the user compose and send a tweet, starting from an optional prefilled message, and reports
 * RESULT_OK or RESULT_ERROR to its caller. The post button calls doPost, which rejects blank text
 * and logs in first if needed. The login result comes back through onActivityResult, and the post
 * is then retried. A successful attempt posts the tweet and finishes with a toast describing the
 * outcome.
 */
package com.mirotor.telemundo.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.mirotor.android.twitter.GLOTweet;
import com.mirotor.android.twitter.ITwitterClient;
import com.mirotor.android.twitter.TwitterClientException;
import com.mirotor.android.twitter.TwitterUtils;
import com.mirotor.android.utils.ToastUtils;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.R;

public class TelemundoTwitterPostActivity extends Activity
{
	/**
	 * Key for getting a String value from the Intent that is used to start this activity,
	 * which is set as the initial content of the posting text box.
	 */
	public static final String TWITTER_MESSAGE_KEY = "MESSAGE";
    /**
     * Result code set when posting fails; success sets RESULT_OK.
     */
    public static final int RESULT_ERROR = 1;

	public TelemundoTwitterPostActivity()
	{
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_post_view);
		EditText postEditor = (EditText) findViewById(R.id.post_text);
		String msg = getIntent().getStringExtra(TWITTER_MESSAGE_KEY);
		if(msg != null)
		{
		    // Retweet text gets a leading space and no explicit selection, e.g. "RT @ann hi"
		    // becomes " RT @ann hi".
		    if(msg.startsWith("RT"))
		    {
		        msg = " " + msg;
		        postEditor.setText(msg);
		    }
		    else
		    {
		        // A reply gets a trailing space with the cursor placed after it, e.g. "@ann"
		        // becomes "@ann " ready for typing.
		        msg += " "; //reply
                postEditor.setText(msg);
                postEditor.setSelection(msg.length());
		    }
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The login started by doPost reports here; the client finishes it and runs the retried post.
		TwitterUtils.getTwitterClient().onLoginActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * v is not read, which lets the login callback call this again with null.
	 */
	public void doPost(View v)
	{
		final String post = ViewUtils.getText(this, R.id.post_text);  
		if(ViewUtils.isTextEmpty(this, R.id.post_text))
		{
			ToastUtils.createToast(this, R.string.tweet_err_blank_post, 3).show();
			ViewUtils.focusOn(this, R.id.post_text);
		}
		else if(!TwitterUtils.getTwitterClient().isLoggedIn())
		{
			// Once login succeeds, the runnable reruns doPost, which reads the text again and
			// posts it.
			TwitterUtils.getTwitterClient().login(this, new Runnable() { public void run() { doPost(null); }});
		}
		else
		{
			TwitterUtils.getTwitterClient().postTweet(post, new ITwitterClient.OnResultCallback<GLOTweet>(){
	        	@Override
	        	public void trigger(GLOTweet result, TwitterClientException possibleException)
	        	{
	        		int resId;
	        		if(result == null)
	        		{
	        			resId = R.string.tweet_err_cant_post;
	        			// A duplicate-post error gets its own message; any other failure,
	        			// including a null exception, shows the generic one.
	        			if(possibleException != null && possibleException.type == TwitterClientException.Type.DUPLICATE_POST)
	        			{
	        			    resId = R.string.tweet_err_duplicate_post;
	        			}
                        setResult(RESULT_ERROR);
	        		}
	        		else
	        		{
	        			resId = R.string.tweet_posted_label;
	        			setResult(RESULT_OK);
	        		}
        			ToastUtils.createToast(TelemundoTwitterPostActivity.this, resId, 3).show();
	    			// The activity finishes after either outcome, so the caller receives the
	    			// result set just above.
	    			finish();
	        	}
	        });
		}
	}  
}
