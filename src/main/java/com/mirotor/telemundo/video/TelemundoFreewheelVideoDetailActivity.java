/*
 * Plays one video full screen after first running FreeWheel preroll ads, and reports playback and
 * ad events to analytics. onCreate reads the video details from the launching Intent and, on
 * devices below Lollipop, may load XML captions. Unless the device is locked, it then prepares the
 * video and either submits an ad request or, if ads already played before the activity was
 * recreated, goes straight to the main video. Ad request, slot and impression events arrive
 * through run(IEvent), which plays preroll slots one at a time, shows a click overlay, skip button
 * and countdown during each ad, and starts the main video once no preroll slots remain. lastTime
 * and hasPlayedAds survive recreation through the saved instance state, and a periodic timer turns
 * the playhead position into quartile analytics events.
 */
package com.mirotor.telemundo.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.CaptioningManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.comscore.analytics.comScore;
import com.mirotor.android.utils.AsyncUtils;
import com.mirotor.android.utils.JPath;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.utils.SegmentTree;
import com.mirotor.telemundo.video.TelemundoVideoAnalyticsManager.VideoEvent;
import com.mirotor.telemundo.video.TelemundoVideoUtils.VideoCaptionText;
import com.ixdenor.analytics.mobile.tel.FWTrackerManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdInstance;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;
import tv.freewheel.ad.request.config.CapabilityConfiguration;
import tv.freewheel.ad.request.config.KeyValueConfiguration;
import tv.freewheel.ad.request.config.SiteSectionConfiguration;
import tv.freewheel.ad.request.config.VideoAssetConfiguration;
import tv.freewheel.extension.ExtensionManager;

/**
 * Serves as the MediaPlayer error listener for the video view and as the FreeWheel listener that
 * the ad context calls for request, slot and impression events.
 */
public class TelemundoFreewheelVideoDetailActivity extends Activity implements MediaPlayer.OnErrorListener, IEventListener {
	private static final String TAG = "VideoPlayer - FW";
	/**
	 * At 100 ms each one-percent quartile window is sampled several times; for a 60-second video
	 * the window lasts 600 ms, about six ticks.
	 */
	private static final int QUARTILE_TIMER_PERIODIC = 100; // milliseconds
	/**
	 * Captions are looked up by whole seconds, so polling every 500 ms checks each second about
	 * twice.
	 */
	private static final int CAPTIONS_TIMER_PERIODIC = 500; // milliseconds
	/**
	 * On API 19 and 20 this is multiplied by the user's caption font scale; for example, a scale
	 * of 1.5 gives 27 sp.
	 */
	private static final float CAPTIONS_TEXT_SIZE_BASELINE = 18; // scale-pixels
	private Uri videoURI = null;
	/**
	 * Playback position in milliseconds, saved on pause and across recreation. -1 means no
	 * position is known, and any value of 0 or less makes the main video start from the beginning.
	 */
	private int lastTime = -1;
	/**
	 * Set as soon as the first preroll is attempted, so a recreated activity skips the ad request
	 * and resumes the main video.
	 */
	private boolean hasPlayedAds = false;
	private FWVideoView videoPlayer = null;
	private FrameLayout holderView = null;
	private TelemundoMediaController mediaController = null;
	private TextView captionsView = null;
    private Button captionsButton = null;
	/**
	 * The previous analytics event; fireVideoEvent uses it to reset the interval to zero after a
	 * seek.
	 */
	private VideoEvent lastEvent = null;
	/**
	 * Playhead position in milliseconds when the previous analytics event fired, not wall-clock
	 * time.
	 */
	private long lastEventMillis = 0;
	/**
	 * Duration in seconds, as taken from the Intent. It is sent with the ad request and is the
	 * denominator of the quartile percentage.
	 */
	private double videoDuration = 0.0;
    private String guid = null;
	private String title = null;
	private String category = null;
	private String captionsUrl = null;
    private String showtonKey = null;
    /**
     * Caption lookup keyed by whole seconds of playback. It stays null until the background parse
     * succeeds.
     */
    private SegmentTree.DynamicSegmentTree<VideoCaptionText> captions = null;
    /**
     * Driven by the system caption setting on API 19 and 20, and by the toggle button on older
     * devices.
     */
    private boolean captionsEnabled = false;
    /**
     * Created only when a captions URL is present on devices below Lollipop. Every caller checks
     * it for null.
     */
    private VideoPlayerMonitor captionsMonitor = null;
	// Field			Type		Description											Example Value
	// captionsUrl		String		Link to captions XML								http://example.com/captions.xml

	private IAdManager fwAdm = null;
	/**
	 * Created in submitAdRequest, so it is null until the ad request starts or when ads are
	 * skipped after recreation. Each lifecycle method checks it before forwarding the activity
	 * state.
	 */
	private IAdContext fwContext = null;
	private IConstants fwConstants = null;
	/**
	 * Queue of preroll slots that playNextPreroll consumes from the front.
	 */
	private List<ISlot> fwPrerollSlots;

	// Quartiles reporting.
	Date lastSeek = null;
	/**
	 * Static, so one timer is shared by every instance of the activity. Null means the quartile
	 * monitor is not running.
	 */
	static Timer quartileTimer = null;

    // Click event handling.
    private ImageView clickOverlay = null;
    /**
     * The confirmation dialog opened by tapping the ad overlay. It is dismissed whenever the
     * overlay is rebuilt or removed.
     */
    private AlertDialog clickDialog = null;

    // Quartiles reporting.
    private int lastQuartileReported = 0;
    /**
     * Recorded in onStop so that onStart restarts the quartile monitor only when it was active
     * before.
     */
    private boolean quartileMonitorWasRunning = false;

    // Countdown timer for ads
    private Handler adTimeUpdateHandler = null;
    private Runnable adTimeUpdateRunnable = null;
    /**
     * Refresh period of the ad countdown, one second per step.
     */
    private final int UPDATE_AD_TIME_REMAINING_PERIODIC = 1000;

    /* Lifecycle Events */

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freewheel_video_detail_activity);

		// Retrieve video information.
		videoURI = getIntent().getData();
		// Missing extras give 0.0. The value is treated as seconds, because reportQuartiles
		// divides the playhead in milliseconds by 1000 before comparing against it.
		videoDuration = getIntent().getDoubleExtra("duration", 0.0);
        guid = getIntent().getStringExtra("guid");
        title = getIntent().getStringExtra("title");
		category = getIntent().getStringExtra("category");
		captionsUrl = getIntent().getStringExtra("captionsUrl");
        showtonKey = getIntent().getStringExtra("showton");

		// A fresh launch starts with no position and no ads played. A recreated activity restores
		// both, which decides below whether ads are requested again.
		if (savedInstanceState == null) {
			lastTime = -1;
			hasPlayedAds = false;
		} else {
			lastTime = savedInstanceState.getInt("lastTime", -1);
			hasPlayedAds = savedInstanceState.getBoolean("hasPlayedAds");
		}

		// Make window full screen.
		getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

		videoPlayer = (FWVideoView) findViewById(R.id.video_detail_activity_image);
		holderView = (FrameLayout) findViewById(R.id.video_detail_activity_player_group);
		// The captions button follows the controller's visibility. It is assigned only below API
		// 19, hence the null checks.
		mediaController = new TelemundoMediaController(this, new TelemundoMediaController.OnControllerDisplayListener() {
			@Override
			public void onShow() {
				if (captionsButton != null) {
					captionsButton.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onHide() {
				if (captionsButton != null) {
					captionsButton.setVisibility(View.GONE);
				}
			}}
		);
		// Controls start hidden; the start listener later shows them for ten seconds.
		mediaController.hide();
		videoPlayer.setMediaController(mediaController);

		// Lollipop and later skip the whole captions block, so captionsView and captionsMonitor
		// stay null and playback runs without captions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On Lollipop and above, captions are not loaded here.
			captionsUrl = null;
		} else {
			if (captionsUrl != null) {
			// DocumentBuilder.parse with a URI string fetches the document itself, so the work
			// runs in the background. Any exception is swallowed and yields a null result.
			AsyncUtils.performAsyncTask(new AsyncUtils.OnBackground() {
				@Override
				public Object trigger(AsyncTask task) {
					Document doc = null;
					try {
						DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						doc = db.parse(captionsUrl);
					}catch(Exception e){}
					return doc;
				}
			}, new AsyncUtils.OnCompletion() {
				@Override
				public void trigger(AsyncTask task, Object result) {
					// A null result only logs the failure. captions stays null, and the monitor
					// keeps the captions view hidden.
					if (result == null) {
						System.err.println("Failed to parse captions file at " + captionsUrl);
					} else {
						captions = TelemundoVideoUtils.getCaptionsFromDocument((Document)result);
					}
				}
			});

			captionsView = (TextView) findViewById(R.id.video_detail_activity_captions);
			// Only API 19 and 20 reach this branch, since Lollipop and later skipped the whole
			// block. The view adopts the user's system caption style.
			if (Build.VERSION.SDK_INT >= 19) {
				CaptioningManager captionManager = (CaptioningManager)getSystemService(Context.CAPTIONING_SERVICE);
				CaptioningManager.CaptionStyle style = captionManager.getUserStyle();

				captionsView.setBackgroundColor(style.backgroundColor);
				captionsView.setTextColor(style.foregroundColor);
				captionsView.setTypeface(style.getTypeface() == null ? Typeface.DEFAULT : style.getTypeface());
				captionsView.setTextSize(captionManager.getFontScale() * CAPTIONS_TEXT_SIZE_BASELINE);

				// On these versions captions follow the system setting, and no toggle button is
				// set up.
				captionsEnabled = captionManager.isEnabled();
			} else {
				captionsView.setBackgroundColor(Color.BLACK);
				captionsView.setTextColor(Color.WHITE);
				captionsView.setTypeface(Typeface.DEFAULT);
				captionsView.setTextSize(CAPTIONS_TEXT_SIZE_BASELINE);

				// Below API 19 captions start off, and the user turns them on with the button set
				// up next.
				captionsEnabled = false;

                captionsButton = (Button) findViewById(R.id.video_detail_activity_captions_button);
                captionsButton.setBackgroundColor(Color.DKGRAY);
                captionsButton.setTextColor(Color.LTGRAY);
                captionsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap flips captionsEnabled and the button's selected state, then
                        // swaps the light and dark colours to match.
                        captionsEnabled = !captionsEnabled;
                        captionsButton.setSelected(captionsEnabled);
                        captionsButton.setBackgroundColor(captionsButton.isSelected() ? Color.LTGRAY : Color.DKGRAY);
                        captionsButton.setTextColor(!captionsButton.isSelected() ? Color.LTGRAY : Color.DKGRAY);
                    }
                });
                // Hidden until the media controller appears, through the onShow callback above.
                captionsButton.setVisibility(View.GONE);
			}

			// UI changes are posted with runOnUiThread, so they happen on the main thread
			// whichever thread calls onRefresh.
			captionsMonitor = new VideoPlayerMonitor(videoPlayer, CAPTIONS_TIMER_PERIODIC, new VideoPlayerMonitor.OnRefreshHandler() {
				@Override
				public void onRefresh(int currentVideoPositionMs) {
					if (captionsEnabled && captions != null) {
						// Integer division maps milliseconds to the tree's second keys; for
						// example, 12750 ms queries second 12.
						final VideoCaptionText caption = (VideoCaptionText) captions.query(currentVideoPositionMs/1000);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (caption != null) {
									// The text is replaced only when it differs, so the same
									// caption does not trigger a re-layout every 500 ms.
									if (!caption.text.equals(captionsView.getText())) {
										captionsView.setText(caption.text);
										if (captionsView.getVisibility() != View.VISIBLE) {
											captionsView.setVisibility(View.VISIBLE);
										}
										((View)captionsView.getParent()).requestLayout();
									}
								} else {
									if (captionsView.getVisibility() != View.GONE) {
										captionsView.setVisibility(View.GONE);
										((View)captionsView.getParent()).requestLayout();
									}
								}
							};
						});
					} else {
						// When captions are off or not yet loaded, the view is hidden once and
						// then left alone.
						if (captionsView.getVisibility() != View.GONE) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									captionsView.setVisibility(View.GONE);
									((View)captionsView.getParent()).requestLayout();
								};
							});
						}
					}
				}
			});
			}
		}

		// Hook up the video event handlers.
		videoPlayer.setOnVideoStartListener(new FWVideoView.OnVideoEvent() {
			@Override
			public void trigger(FWVideoView sender) {
                // Hide the progress indicator shortly after playback starts.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (findViewById(R.id.video_detail_activity_progress_indicator) != null) {
                            findViewById(R.id.video_detail_activity_progress_indicator).setVisibility(View.GONE);
                        }
                    }
                }, 3000);
                mediaController.show(10000);
			}
		});
		// Seeks are debounced against the previous seek, not against the last fired one. For
		// example, with seeks at 0 s, 0.6 s and 1.2 s, only the first fires, because each later
		// one is less than 1 s after its predecessor.
		videoPlayer.setOnVideoSeekListener(new FWVideoView.OnVideoEvent() {
			@Override
			public void trigger(FWVideoView sender) {
				// Seek events that occur too close to the previous one don't fire anything.
				Date now = Calendar.getInstance().getTime();
				boolean tooSoon = lastSeek != null && now.getTime() - lastSeek.getTime() < 1000;
				if (!tooSoon) fireVideoEvent(VideoEvent.VideoSeekEvent);
				lastSeek = now;
			}
		});

		// Start the preroll pipeline.
		if (!deviceIsCurrentlyLocked()) {
			// While the keyguard is up, nothing is prepared or requested here.
			buildVideoData(videoURI);
			// A fresh session requests ads first. After recreation following a preroll, the main
			// video resumes at the saved position.
			if (!hasPlayedAds) {
				initAdManager(getApplicationContext());
			} else {
				playMainVideo(lastTime);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both values are read back in onCreate when the activity is recreated.
		outState.putInt("lastTime", lastTime);
		outState.putBoolean("hasPlayedAds", hasPlayedAds);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A position of 0 or less keeps the earlier value. For example, pausing before playback
		// began returns 0, so a saved 45000 ms is kept.
		int tmpLastTime = lastTime;
		lastTime = getTime();
		if (lastTime <= 0) lastTime = tmpLastTime;

		// The pause listener is removed before the programmatic pause, so the pause caused by
		// leaving the activity is not reported as a user pause.
		videoPlayer.setOnVideoPauseListener(null);
		videoPlayer.pause();
		if(fwContext != null) fwContext.setActivityState(fwConstants.ACTIVITY_STATE_PAUSE());
		comScore.onExitForeground();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(fwContext != null) fwContext.setActivityState(fwConstants.ACTIVITY_STATE_RESUME());
		if (!deviceIsCurrentlyLocked()) {
			comScore.onEnterForeground();
			// Returns to the position captured in onPause, then reinstalls the pause listener that
			// onPause removed.
			if (lastTime > 0) videoPlayer.seekTo(lastTime);
			videoPlayer.setOnVideoPauseListener(new FWVideoView.OnVideoEvent() {
				@Override
				public void trigger(FWVideoView source) {
					fireVideoEvent(VideoEvent.VideoPausedEvent);
				}
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(fwContext != null) fwContext.setActivityState(fwConstants.ACTIVITY_STATE_START());
		// Restarts quartile reporting only if onStop found it running.
		if (quartileMonitorWasRunning) startQuartileMonitor();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The flag must be read before stopQuartileMonitor clears the timer.
		quartileMonitorWasRunning = quartileTimer != null;
		stopQuartileMonitor();
		if(fwContext != null) fwContext.setActivityState(fwConstants.ACTIVITY_STATE_STOP());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if(fwContext != null) fwContext.setActivityState(fwConstants.ACTIVITY_STATE_RESTART());
	}

	/* MediaPlayer Callbacks */

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// The listener is removed so only the first error is logged. Returning false leaves the
		// error unhandled, so VideoView falls through to its default error handling.
		Log.e(TAG, "MediaPlayer encountered an unexpected error. what=" + what + ", extra=" + extra);

		// Disable the error listener.
		videoPlayer.setOnErrorListener(null);
		return false;
	}

	/* Main Video Playback Pipeline */

	private void buildVideoData(Uri uri) {
		Log.d(TAG, "Attempting to obtain video duration from content");

		// setVideoURI begins preparing the content while ads are requested; playMainVideo later
		// starts it.
		videoPlayer.setOnErrorListener(this);
		videoPlayer.setVideoURI(uri); // This call attempts to prepare the player asynchronously.
	}

	/* Ad Manager Pipeline */

	private void initAdManager(Context context) {
		Log.d(TAG, "Loading AdManager");
		// The network id must be set on the manager before submitAdRequest creates a context from
		// it.
		fwAdm = AdManager.getInstance(context);
		fwAdm.setNetwork(FreewheelSettings.getNetworkId());
		submitAdRequest();
	}

	private void submitAdRequest() {
		// Every request gets a new context, and the constants used throughout the class come from
		// it.
		fwContext = fwAdm.newContext();
		fwConstants = fwContext.getConstants();

		// Load the trackers extension.
		ExtensionManager.registerExtension("FWTrackerManager", FWTrackerManager.class);
		fwContext.loadExtension("FWTrackerManager");

		AdRequestConfiguration fwReqConfig = new AdRequestConfiguration(FreewheelSettings.getAdsUrl(), FreewheelSettings.getProfile());
		CapabilityConfiguration capabilityConfiguration = new CapabilityConfiguration("requiresAdvancedCallbackUrls", fwConstants.CAPABILITY_STATUS_ON());
		fwReqConfig.addCapabilityConfiguration(capabilityConfiguration);
		CapabilityConfiguration _fw_vcid2Configuration = new CapabilityConfiguration("_fw_vcid2", fwConstants.CAPABILITY_STATUS_ON());
		fwReqConfig.addCapabilityConfiguration(_fw_vcid2Configuration);

		String siteSectionId = FreewheelSettings.getSiteSectionId();
		// Default fallback ids, used unless the show's configuration overrides them below.
		String sfid = "6582685";
		String afid = "134259740";

		if (showtonKey != null) {
			// Looks up the show's Android FreeWheel settings. Each key falls back to its default
			// when missing, and a missing block keeps all defaults.
			Map<String, String> fw = JPath.getObjectAt(ConfigGetters.getShowtonForKey(showtonKey), "customFreewheel.android");
			if (fw != null) {
				siteSectionId = JPath.getStringAt(fw, "siteSectionId", FreewheelSettings.getSiteSectionId());
				sfid = JPath.getStringAt(fw, "sfid", "6582685");
				afid = JPath.getStringAt(fw, "afid", "134259740");
			}
		}

		SiteSectionConfiguration fwSSConfig = new SiteSectionConfiguration(siteSectionId, fwConstants.ID_TYPE_CUSTOM());
        fwSSConfig.setFallbackId(sfid);

		// The asset id is "deportes_" followed by the guid. The duration is passed as exact, in
		// the same seconds as videoDuration.
		VideoAssetConfiguration fwVAConfig = new VideoAssetConfiguration("deportes_" + guid, fwConstants.ID_TYPE_CUSTOM(), videoDuration, fwConstants.VIDEO_ASSET_DURATION_TYPE_EXACT(), fwConstants.VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED());
        fwVAConfig.setFallbackId(afid);

		// Setup the key-value settings in bulk
		fwContext.setActivity(this);
		fwContext.registerVideoDisplayBase(holderView);
		fwContext.setParameter("renderer.video.clickDetection", "false", fwConstants.PARAMETER_LEVEL_GLOBAL());
		fwContext.setParameter("renderer.video.checkRedirectURL", "true", fwConstants.PARAMETER_LEVEL_GLOBAL());
		fwContext.setParameter("desiredBitrate", "128", fwConstants.PARAMETER_LEVEL_OVERRIDE());

		// Capture ad events.
		fwContext.addEventListener(fwConstants.EVENT_AD_IMPRESSION(), this);// Started
		fwContext.addEventListener(fwConstants.EVENT_AD_IMPRESSION_END(), this);// Ended
		fwContext.addEventListener(fwConstants.EVENT_REQUEST_COMPLETE(), this);// Request Complete listener
		fwContext.addEventListener(fwConstants.EVENT_SLOT_STARTED(), this);// Slot started
		fwContext.addEventListener(fwConstants.EVENT_SLOT_ENDED(), this);// Slot ended

        String gAdId = TelemundoUtils.getDeviceAdId();
        Log.i(TelemundoFreewheelVideoDetailActivity.class.getSimpleName(), "Advertising Id: " + gAdId);

        String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        Log.i(TelemundoFreewheelVideoDetailActivity.class.getSimpleName(), "Device name: " + deviceName);

        // Without an advertising id, all four comScore keys are sent as "none".
        fwReqConfig.addKeyValueConfiguration(new KeyValueConfiguration("comscore_did_x", gAdId == null ? "none" : gAdId));
        fwReqConfig.addKeyValueConfiguration(new KeyValueConfiguration("comscore_impl_type", gAdId == null ? "none" : "a"));
        fwReqConfig.addKeyValueConfiguration(new KeyValueConfiguration("comscore_platform", gAdId == null ? "none" : "android"));
        fwReqConfig.addKeyValueConfiguration(new KeyValueConfiguration("comscore_device", gAdId == null ? "none" : deviceName));

        // Freewheel
        fwReqConfig.addKeyValueConfiguration(new KeyValueConfiguration("_fw_did_google_advertising_id", gAdId == null ? "optout" : gAdId));
        fwReqConfig.addKeyValueConfiguration(new KeyValueConfiguration("nielsen_device_group", getString(R.string.nielsen_device_group)));
        fwReqConfig.addKeyValueConfiguration(new KeyValueConfiguration("c9","devid" + "," + (gAdId == null ? "optout" : gAdId)));
        fwReqConfig.addKeyValueConfiguration(new KeyValueConfiguration("nielsen_platform","MBL"));
        fwReqConfig.addKeyValueConfiguration(new KeyValueConfiguration("_fw_nielsen_app_id","YOUR_NIELSEN_APP_ID"));

        // Without an advertising id, a fixed constant string is sent for _fw_vcid2.
        String constantId = gAdId == null ? "00000000-0000-0000-0000-000000000000" : gAdId;
        fwReqConfig.addKeyValueConfiguration(new KeyValueConfiguration("_fw_vcid2", constantId));

        fwReqConfig.addKeyValueConfiguration(new KeyValueConfiguration("resp", "xml"));
        fwReqConfig.addKeyValueConfiguration(new KeyValueConfiguration("metr", "7"));
        fwReqConfig.setSiteSectionConfiguration(fwSSConfig);
		fwReqConfig.setVideoAssetConfiguration(fwVAConfig);
		// The result arrives later as EVENT_REQUEST_COMPLETE in run(IEvent).
		fwContext.submitRequestWithConfiguration(fwReqConfig, 3.0);
	}

	private void handleAdManagerRequestComplete() {
		Log.d(TAG, "Playing preroll slots");
		// Slots are preloaded before the chain starts, and the first slot is played on the main
		// looper.
		videoPlayer.setFWContext(fwContext);
		fwPrerollSlots = fwContext.getSlotsByTimePositionClass(fwConstants.TIME_POSITION_CLASS_PREROLL());
		for (ISlot slot : fwPrerollSlots) {
			slot.preload();
		}

		new Handler(getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The content view is made invisible so the ad renderer in the holder frame is
				// what shows.
				videoPlayer.setVisibility(View.INVISIBLE);
				playNextPreroll();
			}
		});
	}

	private void playNextPreroll() {
		// Set before the empty check, so even a response with no prerolls counts as ads played
		// after recreation.
		hasPlayedAds = true;
		if (fwPrerollSlots == null || fwPrerollSlots.isEmpty()) {
			Log.d(TAG, "Finished all prerolls. Starting main content.");
			playMainVideo(lastTime);
		} else {
			// Removing from the front consumes the queue. The slot's EVENT_SLOT_ENDED calls back
			// here, so two slots A and B play as A, then B, then the main video.
			ISlot nextPreroll = fwPrerollSlots.remove(0);
			Log.d(TAG, "Playing preroll slot: " + nextPreroll.getCustomId());
			nextPreroll.play();
		}
	}

	private void playMainVideo(final int seekToMs) {
		Log.d(TAG, "Starting main video");

		videoPlayer.setOnErrorListener(this);

		// Hook up completion handler.
		videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.d(TAG, "onCompletion");
				// Disable the play/pause handler.
				videoPlayer.setOnVideoPauseListener(null);

				// Stop captions monitor.
				if (captionsMonitor != null)
					captionsMonitor.stop();

				// Finish the activity.
				finishVideoActivity(true);
			}
		});

		// Posted to the main looper because this may be called from an ad event callback.
		new Handler(getMainLooper()).post(new Runnable() {
			@Override
			public void run() {

				videoPlayer.setVisibility(View.VISIBLE);
				// A position of 0 or less, including the -1 default, starts from the beginning
				// without a seek.
				if (seekToMs > 0) {
					videoPlayer.seekTo(seekToMs);
					mediaController.show(3000); // Briefly show controls.
				}

				videoPlayer.bringToFront();
				videoPlayer.requestFocus();
				// Playback starts before the started event fires, so fireVideoEvent reads a live
				// playhead position.
				videoPlayer.start();

			    // Start captions monitor.
			    if (captionsMonitor != null) {
			        captionsMonitor.start();
			    }

				// Fire started event.
				fireVideoEvent(VideoEvent.VideoStartedEvent);

				// Enable quartile monitoring.
				startQuartileMonitor();
			}
		});
	}

	/************************************/
	/********** Ad Event Handler ********/
	/************************************/
    @Override
    public void run(IEvent e) {
		// Dispatches on the event type to the ad pipeline steps that each type drives.
		String eType = e.getType();
		Log.d(TAG, "EVENT: " + eType);

		if (fwConstants.EVENT_REQUEST_COMPLETE().equals(eType)) {
	    	/************************************/
	    	/*** Freewheel - Request Complete  **/
	    	/************************************/
			String eSuccess = e.getData().get(fwConstants.INFO_KEY_SUCCESS()).toString();
			// Only a string equal to "true", ignoring case, counts as success. Anything else falls
			// back to the main video at lastTime.
			if (Boolean.valueOf(eSuccess)) {
				Log.d(TAG, "Request completed successfully");
				handleAdManagerRequestComplete();
			} else {
				Log.d(TAG, "Request failed. Playing main content.");
				playMainVideo(lastTime);
			}
		} else if  (fwConstants.EVENT_SLOT_STARTED().equals(eType)) {
	    	/************************************/
	    	/*** Freewheel - Slot Started  **/
	    	/************************************/
            // Hiding the progress indicator
            if (findViewById(R.id.video_detail_activity_progress_indicator) != null) {
                // An ad slot has started, so the loading indicator is hidden.
                findViewById(R.id.video_detail_activity_progress_indicator).setVisibility(View.GONE);
            }
		} else if (fwConstants.EVENT_SLOT_ENDED().equals(eType)) {
	    	/************************************/
	    	/*** Freewheel - Slot Ended  **/
	    	/************************************/
            // Showing the progress indicator
            if (findViewById(R.id.video_detail_activity_progress_indicator) != null) {
                // The indicator reappears while the next slot or the main video loads.
                findViewById(R.id.video_detail_activity_progress_indicator).setVisibility(View.VISIBLE);
            }
            String completedSlotID = (String) e.getData().get(fwConstants.INFO_KEY_CUSTOM_ID());
			ISlot completedSlot = fwContext.getSlotByCustomId(completedSlotID);
			Log.d(TAG, "Completed playing slot: " + completedSlotID);
			// Only preroll endings advance the preroll chain; endings of other slot types are
			// ignored.
			if (completedSlot.getTimePositionClass() == fwConstants.TIME_POSITION_CLASS_PREROLL()) playNextPreroll();
		} else if (fwConstants.EVENT_AD_IMPRESSION().equals(eType)) {
	    	/*****************************************/
	    	/***  Freewheel - Ad Impression (started) **/
	    	/*****************************************/
            String customId = (String) e.getData().get(fwConstants.INFO_KEY_CUSTOM_ID());
            ISlot slot = fwContext.getSlotByCustomId(customId);
            // The event carries the slot's custom id and the ad's id. The matching ad instance
            // gets the click overlay and countdown.
            int adId = (Integer) e.getData().get(fwConstants.INFO_KEY_AD_ID());

            // Enable click listeners for the ad that started.
            for (IAdInstance ad : slot.getAdInstances()) {
                if (ad.getAdId()==adId) {
                    enableClickListeners(ad);
                }
            }

			// Submit start ad event.
			fireAdEvent(VideoEvent.VideoAdStartedEvent, 0.0);
		} else if (fwConstants.EVENT_AD_IMPRESSION_END().equals(eType)) {
	    	/***************************************/
	    	/**  Freewheel - Ad Impression (end)   **/
	    	/***************************************/
            // Disable click listeners when the ad ends.
            disableClickListeners();

            // The completion event reports the whole slot's total duration, not the single ad's
            // duration.
            String customId = (String) e.getData().get(fwConstants.INFO_KEY_CUSTOM_ID());
            ISlot slot = fwContext.getSlotByCustomId(customId);

			// Submit end ad event.
			fireAdEvent(VideoEvent.VideoAdCompletedEvent, slot.getTotalDuration());
		}
	}

    /* UI controls on fw advertising */

   private void enableClickListeners(final IAdInstance theAd) {
       // Any earlier dialog and overlay are removed first, so consecutive impressions never stack
       // overlays.
       if (clickDialog != null) {
           clickDialog.dismiss();
           clickDialog = null;
       }
       if (clickOverlay != null) {
           ((FrameLayout)findViewById(R.id.video_detail_activity_player_group)).removeView(clickOverlay);
           clickOverlay = null;
       }

       // A full-size transparent overlay catches taps on the ad and asks for confirmation before
       // forwarding the click.
       clickOverlay = new ImageView(this);

       // Handle Click
       clickOverlay.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Resources rsrc = getResources();
               clickDialog = new AlertDialog.Builder(TelemundoFreewheelVideoDetailActivity.this)
                       .setTitle(rsrc.getString(R.string.freewheel_alert_title))
                       .setMessage(rsrc.getString(R.string.freewheel_alert_message))
                       .setPositiveButton(rsrc.getString(R.string.freewheel_alert_button_positive), new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               // Confirming passes the click event to this ad's renderer
                               // controller.
                               theAd.getRendererController().processEvent(fwConstants.EVENT_AD_CLICK());
                           }
                       })
                       .setNegativeButton(rsrc.getString(R.string.freewheel_alert_button_negative), new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               dialog.dismiss();
                           }
                       })
                       .create();
               clickDialog.show();
           }
       });

       ((FrameLayout)findViewById(R.id.video_detail_activity_player_group)).addView(clickOverlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

       // Enable skip ad button
       Button skipAdBtn = (Button)findViewById(R.id.video_detail_activity_button);
       // Skipping finishes the whole activity with didFinishVideo false, so the main video does
       // not play.
       skipAdBtn.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               disableAdTimeUpdater();
               finishVideoActivity(false);
           }
       });
       skipAdBtn.setVisibility(View.VISIBLE);

       // Set the ad time remaining. Periodically every second from now on update the countdown view.
       enableAndUpdateAdTime(theAd.getSlot());
   }

   /**
    * Reverses enableClickListeners: it hides the skip button and countdown, dismisses the dialog
    * and removes the overlay.
    */
   private void disableClickListeners() {
       // Hide skip ad button
       findViewById(R.id.video_detail_activity_button).setVisibility(View.GONE);

       // Disable ad time remaining and countdown timer
       disableAdTimeUpdater();

       // Dismiss alert dialog
       if (clickDialog != null) {
           clickDialog.dismiss();
           clickDialog = null;
       }

       // Hide click listener
       if (clickOverlay != null) {
           ((FrameLayout)findViewById(R.id.video_detail_activity_player_group)).removeView(clickOverlay);
           clickOverlay = null;
       }
   }

    /**************************************/
    /********** Analytics Events  *********/
    /**************************************/
    private void startQuartileMonitor() {
        // A daemon timer that first fires at once, then every 100 ms. TimerTask runs on the timer
        // thread, so reportQuartiles is posted to the UI thread.
        if (quartileTimer == null) {
            quartileTimer = new Timer(true);
            quartileTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reportQuartiles();
                        }
                    });
                }
            }, 0, QUARTILE_TIMER_PERIODIC);
        }
    }

    private void stopQuartileMonitor(){
        if(quartileTimer != null){
            // A cancelled Timer cannot be reused, so the field is cleared and startQuartileMonitor
            // creates a new one.
            quartileTimer.cancel();
            quartileTimer = null;
        }
    }

    private void reportQuartiles() {
        // Playhead in seconds, matching the units of videoDuration.
        double playheadTime = (double)(videoPlayer.getCurrentPosition())/1000.0d;

        // Fire quartile events.
        double percentComplete = playheadTime / videoDuration * 100d;
        // Within one second after a seek the progress counter resets to 0. Quartile windows
        // reached after seeking back can then fire again.
        if (lastSeek != null && Calendar.getInstance().getTimeInMillis() - lastSeek.getTime() < 1000) {
            lastQuartileReported = 0;
        } else {
            // Each window is one percent wide and is checked from the highest down. For a
            // 200-second video, the 25% event fires for a tick between 50 and 52 s, and only if no
            // higher quartile was already recorded.
            if ((percentComplete >= 99d) && (lastQuartileReported < 4)) {
                // At 99% or more the counter is set to 4 and the timer stops; no event is fired in
                // this branch.
                lastQuartileReported = 4;
                stopQuartileMonitor();
            }
            else if ((percentComplete >= 75d) && (percentComplete <= 76d) && (lastQuartileReported < 3)) {
                lastQuartileReported = 3;
                fireVideoEvent(VideoEvent.VideoThreeQuartersDoneEvent);
            }
            else if ((percentComplete >= 50.0) && (percentComplete <= 51d) && (lastQuartileReported < 2)) {
                lastQuartileReported = 2;
                fireVideoEvent(VideoEvent.VideoHalfDoneEvent);
            }
            else if ((percentComplete >= 25.0) && (percentComplete <= 26d) && (lastQuartileReported < 1)) {
                lastQuartileReported = 1;
                fireVideoEvent(VideoEvent.VideoQuarterDoneEvent);
            }
        }
    }

   /**
    * Remaining seconds are total duration minus playhead, truncated and clamped at 0. For example,
    * 30.0 − 12.4 gives 17. While time remains, it reposts itself every second through the same
    * runnable, which lets disableAdTimeUpdater cancel it.
    */
   private void enableAndUpdateAdTime(final ISlot adSlot) {
       final TextView timeRemainingView = (TextView)findViewById(R.id.video_detail_activity_ad_time_remaining_view);

       int timeRemaining = Math.max(0, (int)(adSlot.getTotalDuration() - adSlot.getPlayheadTime()));
       // Slots with a total duration under one second, or with no time left, hide the countdown
       // instead.
       if ((int)adSlot.getTotalDuration() > 0 && timeRemaining > 0) {
           timeRemainingView.setText(getResources().getString(R.string.video_ad_time_remaining, timeRemaining));
           timeRemainingView.setVisibility(View.VISIBLE);

           if (adTimeUpdateHandler == null) {
               adTimeUpdateHandler = new Handler();
           }
           if (adTimeUpdateRunnable == null) {
               adTimeUpdateRunnable = new Runnable() {
                   @Override
                   public void run() {
                       enableAndUpdateAdTime(adSlot);
                   }
               };
           }
           // The runnable calls this method again, which recomputes the text and schedules the
           // next step.
           adTimeUpdateHandler.postDelayed(adTimeUpdateRunnable, UPDATE_AD_TIME_REMAINING_PERIODIC);
       } else {
           timeRemainingView.setVisibility(View.GONE);
       }
   }

    private void disableAdTimeUpdater() {
        if (adTimeUpdateHandler != null) {
            // Removing the callbacks stops the self-rescheduling chain. Clearing both fields lets
            // the next ad build a fresh handler and runnable bound to its own slot.
            adTimeUpdateHandler.removeCallbacks(adTimeUpdateRunnable);
            adTimeUpdateHandler = null;
            adTimeUpdateRunnable = null;
        }
        findViewById(R.id.video_detail_activity_ad_time_remaining_view).setVisibility(View.GONE);
    }

	/**
	 * Returns RESULT_OK with a didFinishVideo extra telling the caller whether the main video
	 * played to the end.
	 */
	private void finishVideoActivity(boolean didFinishVideo) {
		if (didFinishVideo) fireVideoEvent(VideoEvent.VideoCompletedEvent);
		Intent finishedIntent = new Intent();
		finishedIntent.putExtra("didFinishVideo", didFinishVideo);
		setResult(Activity.RESULT_OK, finishedIntent);
		this.finish();
	}

	private int getTime() {
		VideoView view = (VideoView) findViewById(R.id.video_detail_activity_image);
		// Returns -1 when the view is not found, which onPause treats the same as a position of 0.
		return view != null ? view.getCurrentPosition() : -1;
	}

	private boolean deviceIsCurrentlyLocked() {
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// Restricted input mode is true while the keyguard is showing.
		boolean isLocked = km.inKeyguardRestrictedInputMode();

		return isLocked;
	}

	private int random() {
		return (int) Math.floor(Math.random() * 2147483647);
	}

	/**
	 * Passes the given time straight through. The start event sends 0.0 and the completion event
	 * sends the slot's total duration.
	 */
	private void fireAdEvent(VideoEvent event, double time) {
		TelemundoVideoAnalyticsManager.get().trackVideoEvent(event, time, title, guid, category);
	}

	private void fireVideoEvent(VideoEvent event) {
		try {
			// getCurrentPosition can throw IllegalStateException when the player is not in a valid
			// state; the catch below then skips the event.
			long currentTime = videoPlayer.getCurrentPosition();

			// The interval is playhead time since the previous event, and 0 right after a seek.
			// For example, from 12000 ms to 47500 ms it is 35500 ms, which integer division
			// reports as 35 s.
			long duration = lastEvent == VideoEvent.VideoSeekEvent ? 0 : currentTime - lastEventMillis;
			lastEvent = event;
			lastEventMillis = currentTime;
			Log.d(TAG, "VIDEO EVENT: " + event.name() + ", duration: " + duration / 1000);
			// Fire given event with calculated time interval.
			TelemundoVideoAnalyticsManager.get().trackVideoEvent(event, duration / 1000, title, guid, category);
		} catch (IllegalStateException e) {
			System.err.println("Unable to fire video event, invalid state.");
		}
	}

}
