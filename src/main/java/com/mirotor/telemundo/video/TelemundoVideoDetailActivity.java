/*
 * Plays the video named by the launching intent's data URI full-screen in a VideoView, with a
 * translucent media controller, and finishes the activity when playback completes. The playback
 * position lives in lastTime: it is captured on pause, written to the instance-state bundle, read
 * back in doOnCreate, and applied by a seek once the player is prepared or on resume if the
 * keyguard is not blocking input. Analytics are told about leaving and entering the foreground in
 * onPause and onResume.
 */
package com.mirotor.telemundo.video;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.comscore.analytics.comScore;
import com.mirotor.telemundo.R;

public class TelemundoVideoDetailActivity extends Activity {

	/**
	 * Position in milliseconds as returned by getCurrentPosition; -1 means nothing captured, and
	 * only values above 0 cause a seek, so a position of 0 simply plays from the start.
	 */
	protected int lastTime = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setup lives in a separate protected method so that subclasses can replace it.
		doOnCreate(savedInstanceState);
	}
	

	protected void onPause() {
		VideoView view = (VideoView)findViewById(R.id.video_detail_activity_image);
		if (view != null) {
			view.pause();
			// Read after pausing so the stored value is where playback stopped; if the view is
			// missing, lastTime keeps its previous value.
			lastTime = getTime();
		}
		comScore.onExitForeground(); 

		super.onPause();
	}	

	
	@Override
	protected void onResume() {
		super.onResume();
		// Resume comScore
	    comScore.onEnterForeground();
	    
		KeyguardManager km = (KeyguardManager)getSystemService ( Context.KEYGUARD_SERVICE );
		// While the lock screen restricts input, the resume seek is skipped and the position stays
		// stored for a later resume.
		boolean locked = km.inKeyguardRestrictedInputMode();
		
		if (!locked) {
			VideoView view = (VideoView)findViewById(R.id.video_detail_activity_image);
			//if already playing, just seek to new position
			if (view != null && lastTime > 0) {
				Log.d("RILEY", "resuming with seek to " + lastTime);
	    		view.seekTo(lastTime);
	    	}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle b) {
		// Stored under the same "lastTime" key that doOnCreate reads, so a recreated activity
		// continues from the same spot.
		b.putInt("lastTime", lastTime);
		super.onSaveInstanceState(b);
	}
	
	protected void doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.video_detail_activity);

        //Sensor landscape is not supported before Gingerbread, fall back to plain landscape
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
       	 // Only a sensor-landscape request is downgraded; any other requested orientation is left
       	 // untouched.
       	 if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
       		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
       	 }
        }
        
        // Falls back to -1 when there is no saved bundle or the key is absent.
        lastTime = savedInstanceState != null ? savedInstanceState.getInt("lastTime", -1) : -1;
        
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Intent intent = getIntent();
	     
	    Uri uri = intent.getData();
        
        VideoView view = (VideoView)findViewById(R.id.video_detail_activity_image);

        // The false argument leaves out the fast-forward and rewind buttons.
        MediaController mc = new MediaController(this, false) {
        	protected void onAttachedToWindow() {
        		super.onAttachedToWindow();
        		
        		// The controller's children exist only once it is attached, so each child is given
        		// the same translucent black as the controller itself here.
        		for (int i = 0, len = getChildCount(); i < len; i++) {
        			getChildAt(i).setBackgroundColor(0x99000000);
        		}
        	}
        };
        
        mc.setBackgroundColor(0x99000000);
        view.setMediaController(mc);
        view.setVideoURI(uri);
	    
        //Done playing, close
	    view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				TelemundoVideoDetailActivity.this.finish();
			}});
	    
	    //Once prepared, seek to the saved position
	    view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// Seeking is done here because the player only accepts a seek once it is prepared.
				if (lastTime > 0) {
		    		mp.seekTo(lastTime);
		    	}		
			}});
	    
        view.start();
	}
	
	private int getTime() {
		VideoView view = (VideoView)findViewById(R.id.video_detail_activity_image);
		return view != null ? view.getCurrentPosition() : -1;
	}
}
