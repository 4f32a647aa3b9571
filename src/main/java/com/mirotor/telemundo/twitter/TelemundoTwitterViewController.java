/*
 * A list fragment that shows tweets matching the static TwitterQuery and lets the user reply,
 * retweet, favorite, post and open links. onResume registers this fragment as the adapter's action
 * listener and loads tweets, and onPause clears the listener. load shows a login prompt when the
 * user is logged out; otherwise it fetches tweets behind a progress dialog and switches between
 * the list and the error view. Posting goes through TelemundoTwitterPostActivity with request code
 * POST. The static query and post text are shared by all instances and reset in onDestroy, so they
 * are set before this fragment is shown.
 */
package com.mirotor.telemundo.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.mirotor.android.lifecyclefragment.LifecycleDispatchListFragment;
import com.mirotor.android.twitter.GLOTweet;
import com.mirotor.android.twitter.ITwitterClient;
import com.mirotor.android.twitter.TwitterClientException;
import com.mirotor.android.twitter.TwitterUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.analytics.TelemundoAnalytics;

import java.util.ArrayList;
import java.util.List;

public class TelemundoTwitterViewController extends LifecycleDispatchListFragment implements TelemundoTwitterAdapter.TwitterActionListener
{
	/**
	 * Request code for the post activity, matched in onActivityResult.
	 */
	public static final int POST = 1;
    /**
     * Read by every load call and cleared to empty in onDestroy.
     */
    public static String TwitterQuery="";
    /**
     * initial text for new posts. null means no button for posting is shown
     */
    public static String TwitterPostSuffix=null;
    
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Created once per fragment and reached later by casting getListAdapter.
		TelemundoTwitterAdapter adapter = new TelemundoTwitterAdapter(getActivity());
		setListAdapter(adapter);
	}
    
    @Override
    public void onDestroy()
    {
        // Clearing the shared statics keeps a later instance from inheriting this one's query or
        // post button.
        TelemundoTwitterViewController.TwitterQuery="";
        TelemundoTwitterViewController.TwitterPostSuffix = null;
        super.onDestroy();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.twitter_list, container, false);
    	Button reloadButt = (Button) view.findViewById(R.id.twitter_reload_button);
        reloadButt.setOnClickListener(new View.OnClickListener() {  @Override public void onClick(View v) { load(); }});
        
        final Button loginButt = (Button) view.findViewById(R.id.twitter_list_call_to_authenticate_button);
        loginButt.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v)
        	{
        		// After a successful login the runnable reloads, replacing the login prompt with
        		// tweets.
        		TwitterUtils.getTwitterClient().login(getActivity(), 
        				new Runnable()
        				{
        					public void run()
        					{
        						load();
        					}
        				});
        	}});

        Button postButt = (Button) view.findViewById(R.id.twitter_post_button);
        // Decided once when the view is built; changing TwitterPostSuffix later does not update
        // the button.
        postButt.setVisibility(TelemundoTwitterViewController.TwitterPostSuffix == null?View.GONE:View.VISIBLE);
        postButt.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View arg0)
                    {
                        invokePostActivity(TelemundoTwitterViewController.TwitterPostSuffix);
                    }});
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // A zero cache color hint lets the list draw over a transparent background while
        // scrolling.
        getListView().setCacheColorHint(0);
    }
    
    @Override
    public void onResume()
    {
    	// The listener is attached only while resumed, so row buttons tapped while paused do
    	// nothing.
    	super.onResume();
    	((TelemundoTwitterAdapter)getListAdapter()).setTwitterActionListener(this);
    	load();
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	((TelemundoTwitterAdapter)getListAdapter()).setTwitterActionListener(null);
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id)
    {
        super.onListItemClick(list, view, position, id);

        final GLOTweet tweet = (GLOTweet) getListAdapter().getItem(position);
        // Copies the tweet's links so the author's handle can be appended without changing the
        // tweet.
        List<String> urls = new ArrayList<String>(tweet.urls);

        //hack: add the author's handle so that an option to open his/her profile is added
        urls.add("@"+tweet.author.twitterHandle);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.twitter_open_url_view, null);
        Button cancelButt = (Button) dialogLayout.findViewById(R.id.cancel);
        cancelButt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}});
        
        for(final String url : urls)
        {
            // Any entry starting with '@' is treated as a profile link, including the appended
            // author handle.
            final boolean userLink = url.length() > 0 && url.charAt(0) == '@';
        	Button urlButton = (Button) LayoutInflater.from(getActivity()).inflate(R.layout.twitter_dialog_button, dialogLayout, false);
        	// The localized text's "%1" token is replaced by the handle without its '@'.
        	if(url.length() > 0 && userLink)
        	    {
//hack: find the localized message with a replaceable token	
        		urlButton.setText(getActivity().getString(R.string.open_twitter_user_url).replace("%1", url.substring(1)));
        	    }
        	else
        	    {
        		urlButton.setText(getActivity().getString(R.string.open_url)+" "+url);
        	    }
        	urlButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
                    dialog.dismiss();
                    if(userLink)
                    {
                        // A handle becomes a profile address by appending it without the '@' to
                        // the site's base address, e.g. "@ann" opens ann's page.
                        openUrl("https://twitter.com/"+url.substring(1));
                    }
                    else
                    {
                        openUrl(url);
                    }
				}});
        	// Each button is inserted at index 0, so entries appear in reverse order with the
        	// author's profile entry first.
        	dialogLayout.addView(urlButton,0);
        }

        dialog.setContentView(dialogLayout);
        dialog.setOwnerActivity(getActivity());
        
		dialog.show();
    }

    /**
     * called with the result of a tweet.
     * Results given a parameter = TelemundoTwitterViewController.POST
     * 
     * NOTE: only in case of success the event is tracked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        //if result was successful
        if(requestCode == POST && resultCode == Activity.RESULT_OK)
        {
            TelemundoAnalytics.get().trackEvent("tweet_event", null);
        }
    }
    
    
	@Override
	public void onReply(final GLOTweet tweet)
	{
		// A reply starts as "@handle"; the post activity adds a space and puts the cursor at the
		// end.
		String initialText = "@"+tweet.author.twitterHandle;
		invokePostActivity(initialText);
	}
	
	@Override
	public void onRetweet(final GLOTweet tweet)
	{
		// The leading "RT" is what makes the post activity treat this as a retweet, e.g. "RT @ann
		// hello".
		String initialText = "RT @"+tweet.author.twitterHandle+" "+tweet.tweetText;
		invokePostActivity(initialText);
	}

	@Override
	public void onFavorite(GLOTweet tweet)
    {
        TwitterUtils.getTwitterClient().favoriteTweet(tweet.id, new ITwitterClient.OnResultCallback<GLOTweet>(){
            @Override
            public void trigger(GLOTweet result, TwitterClientException possibleException)
            {
                // The callback can arrive after the fragment is detached; with no activity there
                // is nothing to show a toast on.
                if(getActivity() == null)
                {
                    return;
                }
                if( result != null)
                {
                    Toast.makeText(getActivity(), "Tweet favorited!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    possibleException.printStackTrace();
                    Toast.makeText(getActivity(), "Favorite failed", Toast.LENGTH_SHORT).show();
                }
            }});
    }

	private void openUrl(String url)
	{
	    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    startActivity(browserIntent);
	}
	
    private void invokePostActivity(String message)
	{
		Intent intent = new Intent(getActivity(), TelemundoTwitterPostActivity.class);
		intent.putExtra(TelemundoTwitterPostActivity.TWITTER_MESSAGE_KEY, message);
		startActivityForResult(intent, POST);
	}
	
	private void load()
	{
        // While logged out, only the login call to action is shown and no request is made.
        if( !TwitterUtils.getTwitterClient().isLoggedIn() )
        {
            getActivity().findViewById(R.id.twitter_list_call_to_authenticate).setVisibility(View.VISIBLE);
            getActivity().findViewById(android.R.id.list).setVisibility(View.INVISIBLE);
            getActivity().findViewById(R.id.twitter_list_error).setVisibility(View.INVISIBLE);
        }
        else
        {
            getActivity().findViewById(R.id.twitter_list_call_to_authenticate).setVisibility(View.INVISIBLE);
    		// The progress dialog stays up until the result callback dismisses it.
    		final Dialog pd = ProgressDialog.show(getActivity(), "", "Loading...");
			TwitterUtils.getTwitterClient().getTweets(TelemundoTwitterViewController.TwitterQuery, 
					new ITwitterClient.OnResultCallback<List<GLOTweet>>()
					{

						@Override
						public void trigger(List<GLOTweet> result, TwitterClientException possibleException)
				        {
				        	// If the fragment has lost its activity, the result is dropped and the
				        	// adapter keeps its old tweets.
				        	if(getActivity() == null)
				        	{
				        		return;
				        	}
				        	// An empty or missing result shows the error view instead of the list.
				        	// It is still passed to the adapter, where null becomes an empty list.
				        	if(result == null || result.isEmpty())
				        	{
				                getActivity().findViewById(R.id.twitter_list_error).setVisibility(View.VISIBLE);
				                getActivity().findViewById(android.R.id.list).setVisibility(View.INVISIBLE);
				        	}
				        	else
				        	{
				                getActivity().findViewById(R.id.twitter_list_error).setVisibility(View.INVISIBLE);
				                getActivity().findViewById(android.R.id.list).setVisibility(View.VISIBLE);
				        	}
				        	pd.dismiss();
							((TelemundoTwitterAdapter) getListAdapter()).setItems(result);
							((TelemundoTwitterAdapter) getListAdapter()).notifyDataSetChanged();
				        }
				    });
        }
    }
}
