/*
 * Loads a feed as JSON, finds the frame whose id matches the frame-id argument, and shows its
 * thumbnail, a play button and a tab fragment built from the feed's other frames. The video
 * autoplays once when the view first attaches. When a playback activity reports that the video
 * finished, a five-second countdown starts on resume and then plays the first remaining frame. All
 * mutable state (current frame, remaining frames, the autoplay and countdown flags, the style key)
 * lives in the arguments Bundle as booleans or JSON strings, not in fields. The action-bar look
 * comes from a config entry chosen by the style key, which createModelView overwrites once the
 * feed loads.
 */
package com.mirotor.telemundo.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirotor.android.modelviewcontroller.JsonModel;
import com.mirotor.android.modelviewcontroller.Model;
import com.mirotor.android.modelviewcontroller.ModelViewController;
import com.mirotor.android.utils.DrawableUtils;
import com.mirotor.android.utils.FragmentUtils;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.JsonUtils;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.norm.NormGetters;
import com.mirotor.telemundo.norm.NormUtils;
import com.mirotor.telemundo.show.TelemundoTabbedShowtonViewController;
import com.mirotor.telemundo.utils.TelemundoShareUtils;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TelemundoVideoViewController extends ModelViewController implements TelemundoUtils.ActionBarCustomizer {

    /**
     * Keys into the arguments Bundle. The style key is read and written under the literal
     * "showtonKey" rather than through a constant.
     */
    private static final String FEED_ID_KEY = "feedId";
    private static final String FRAME_ID_KEY = "frameId";
    private static final String HAS_AUTOPLAYED_KEY = "hasAutoplayed";
    private static final String CURRENT_FRAME_KEY = "currentFrame";
    private static final String FEED_ITEMS_KEY = "feedItems";
    private static final String SHOULD_START_COUNTDOWN_KEY = "shouldStartCountdown";

    /**
     * Null until startCountdown first runs. It is cancelled by onPause and by the countdown's
     * cancel button.
     */
    private CountDownTimer countdownTimer;

    /**
     * Fragment.instantiate attaches the Bundle as the fragment's arguments, and both flags start
     * false. A null showtonKey becomes "", and every style getter treats an empty key as "no
     * style". Tracking is switched off for the new fragment before it is returned.
     */
    public static TelemundoVideoViewController create(Context ctxt, String feedId, String frameId, String showtonKey) {
        Bundle args = new Bundle();
        args.putString(FEED_ID_KEY, feedId);
        args.putString(FRAME_ID_KEY, frameId);
        args.putBoolean(HAS_AUTOPLAYED_KEY, false);
        args.putBoolean(SHOULD_START_COUNTDOWN_KEY, false);
        if (showtonKey == null) {
            showtonKey = "";
        }
        args.putString("showtonKey", showtonKey);
        TelemundoVideoViewController controller = (TelemundoVideoViewController) Fragment.instantiate(ctxt, TelemundoVideoViewController.class.getName(), args);
        TelemundoUtils.setShouldTrackFragment(controller, false);
        return controller;
    }

    /**
     * Starts with no style key; createModelView later replaces it with the key from the loaded
     * frame.
     */
    public static TelemundoVideoViewController create(Context ctxt, String feedId, String frameId) {
        return create(ctxt, feedId, frameId, "");
    }

    @Override
    public View createModelView(Model dataModel) {
        JsonModel model = (JsonModel) dataModel;
        List<Map<String, ?>> allFrames = NormGetters.getFrames((Map<String, ?>) model.getObject());
        Map<String, ?> theFrame = null;
        // The loop never breaks, so if several frames share the requested id, the last one wins.
        for (Map<String, ?> frame : allFrames) {
            if (NormGetters.getFrameId(frame).equals(getFrameId())) {
                theFrame = frame;
            }
        }
        // Stores every frame, including the matched one; populateViewForFrame removes the matched
        // frame before anything reads the list as "other videos".
        setFeedItems(allFrames);
        // If no frame has the requested id, the error layout is shown, and the current frame and
        // style key stay as they were.
        if (theFrame == null) {
            // there was an error
            return createErrorView();
        } else {
            setCurrentFrame(theFrame);
            // Takes the style key from the frame's own showton, then notifies the updater so the
            // bar is redrawn with that style.
            getArguments().putString("showtonKey", ShowtonGetters.getShowtonKey(NormGetters.getShowton(theFrame)));
            if (updater != null) {
                updater.onActionBarUpdate(this);
            }
            ViewGroup videoView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_video_view, (ViewGroup) getView(), false);
            populateViewForFrame(videoView, theFrame);
            // callOnClick returns true only when the play button has a click listener, so
            // hasAutoplayed is set only if the autoplay click actually ran. Later attaches take
            // the else branch, which shows the play button and hides the spinner.
            videoView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    if (!hasAutoplayed()) {
                        // lets autoplay this video
                        View playButton = view.findViewById(R.id.telemundo_video_play_button);
                        setHasAutoplayed(playButton.callOnClick());
                    } else {
                        // we've already autoplayed, so show the play button and no spinner
                        setVideoFinishedLoadingViews();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View view) {

                }
            });
            return videoView;
        }
    }

    /**
     * Rewrites the remaining-frames list without theFrame. For example, with feed [A, B, C] and B
     * shown, the stored list becomes [A, C]. A countdown then picks A, and showing A leaves [C].
     * The remove relies on Map.equals comparing contents, because the list is decoded fresh from
     * JSON and holds no reference to theFrame.
     */
    private void populateViewForFrame(final ViewGroup videoView, final Map<String, ?> theFrame) {
        List<Map<String, ?>> otherVideos = getFeedItems();
        otherVideos.remove(theFrame);
        setFeedItems(otherVideos);
        setCurrentFrame(theFrame);

        videoView.findViewById(R.id.telemundo_countdown_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops a running countdown so onFinish will not advance, and restores the play
                // button in its place.
                countdownTimer.cancel();
                ViewUtils.setVisible(getView(), R.id.telemundo_video_countdown_container, View.GONE);
                ViewUtils.setVisible(getView(), R.id.telemundo_video_play_button, View.VISIBLE);
            }
        });

        ViewUtils.setImageUrl(videoView, R.id.telemundo_video_view_thumbnail, NormGetters.getLargeImageUrl(theFrame));
        ImageView playButton = (ImageView) videoView.findViewById(R.id.telemundo_video_play_button);
        // The Runnable runs when the video has finished loading after a click; it swaps the
        // spinner for the play button.
        playButton.setOnClickListener(TelemundoVideoUtils.videoClickListenerForFrame(this, theFrame, new Runnable() {
            @Override
            public void run() {
                // we get here when the video finish loading after the play button is clicked
                setVideoFinishedLoadingViews();
            }
        }));

        // The tag includes the frame id, so moving to another frame switches in a new tab fragment
        // for that frame.
        FragmentUtils.switchFragment(getChildFragmentManager(), R.id.telemundo_videos_content_area, "tabber" + NormGetters.getFrameId(theFrame),
                TelemundoVideoUtils.creatorForVideoInfoTabsFragment(getActivity(), theFrame, NormGetters.getRating(theFrame), otherVideos));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the video-play request are handled. An OK result with didFinishVideo
        // true arms the countdown, and any other result for that request disarms it. onResume
        // consumes the flag.
        if (requestCode == TelemundoVideoUtils.VIDEO_PLAY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("didFinishVideo", false)) {
                setShouldStartCountdown(true);
            } else {
                setShouldStartCountdown(false);
            }
        }
    }

    /**
     * The lookups are null-checked because either view can be absent from the current view tree.
     */
    private void setVideoFinishedLoadingViews() {
        View playButton = getView().findViewById(R.id.telemundo_video_play_button);
        View spinner = getView().findViewById(R.id.telemundo_video_loading_spinner);
        if (playButton != null) {
            playButton.setVisibility(View.VISIBLE);
        }
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first remaining frame, or null when the list is empty, in which case no
     * countdown is started.
     */
    private Map<String, ?> selectNextFrame() {
        List<Map<String, ?>> items = getFeedItems();
        return (items.size() > 0) ? items.get(0) : null;
    }

    /**
     * Repopulates the existing view for the new frame, then clicks play at once so the next video
     * starts without user input.
     */
    private void moveToNextFrame(Map<String, ?> nextFrame, ViewGroup videoView) {
        populateViewForFrame(videoView, nextFrame);
        View playButton = videoView.findViewById(R.id.telemundo_video_play_button);
        playButton.callOnClick();
    }

    /**
     * Cancelling here keeps a paused fragment from advancing. The countdown flag was already
     * cleared in onResume, so the countdown does not restart on the next resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * This code begins a countdown for the next video in the playlist, if
     * we just finished playing a video
     */
    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before starting, so later resumes without a new finished playback do
        // not repeat the countdown.
        if (shouldStartCountdown()) {
            setShouldStartCountdown(false);
            startCountdown();
        }
    }

    /**
     * Shows the countdown over the play button, then counts down for five seconds with one tick
     * per second. Nothing happens if no frame remains or the view is gone.
     */
    private void startCountdown() {
        final Map<String, ?> nextFrame = selectNextFrame();
        if (nextFrame != null) {
            int secondsLeft = 5;
            if (nextFrame != null && getView() != null) {
                ViewUtils.setVisible(getView(), R.id.telemundo_video_countdown_container, View.VISIBLE);
                ViewUtils.setVisible(getView(), R.id.telemundo_video_play_button, View.GONE);
                // Total time is secondsLeft * 1000 = 5000 ms, with a 1000 ms tick interval.
                countdownTimer = new CountDownTimer(secondsLeft * 1000, 1000) {
                    @Override
                    public void onTick(long l) {
                        if (getView() != null) {
                            // Integer division truncates the milliseconds left; for example, 3999
                            // ms shows as 3.
                            int secondsLeft = (int) (l / 1000);
                            String secondsText = getCountdownText(secondsLeft);
                            ViewUtils.setText(getView(), R.id.telemundo_countdown_text, secondsText);
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (getView() != null) {
                            ViewUtils.setVisible(getView(), R.id.telemundo_video_countdown_container, View.GONE);
                            ViewUtils.setVisible(getView(), R.id.telemundo_video_play_button, View.VISIBLE);
                            // Hides the countdown and moves to the chosen frame. That frame was
                            // selected when the countdown started, not when it finishes.
                            moveToNextFrame(nextFrame, (ViewGroup) getView());
                        }
                    }
                };
                // Sets the starting text (5 seconds) before the first tick, together with the
                // title of the upcoming frame.
                String secondsText = getCountdownText(secondsLeft);
                ViewUtils.setText(getView(), R.id.telemundo_countdown_text, secondsText);
                String nextLabel = NormGetters.getFormattedTitle(nextFrame);
                ViewUtils.setText(getView(), R.id.telemundo_countdown_next_title, nextLabel);
                countdownTimer.start();
            }
        }
    }

    /**
     * The suffix is "s" only for counts above 1, so 5 gives (5, "s") while 1 and 0 get "". Both
     * values are passed into the format string resource.
     */
    private String getCountdownText(int secondsLeft) {
        String secondsSuffix = ((secondsLeft > 1) ? "s" : "");
        String secondsText = getResources().getString(R.string.video_countdown_text, secondsLeft, secondsSuffix);
        return secondsText;
    }

    @Override
    public View createLoadingView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_loading_view, (ViewGroup) getView(), false);
    }

    @Override
    public View createErrorView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_error_loading, (ViewGroup) getView(), false);
    }

    @Override
    public Model createModel() {
        JsonModel model = new JsonModel();
        // The model's JSON URL is derived from the feed-id argument.
        String url = NormUtils.getUrlForFeed(getFeedId());
        model.setJsonUrl(url, true);
        return model;
    }

    @Override
    public View getMainView() {
        final Map<String, ?> showton = ConfigGetters.getShowtonForKey(getStyleShowtonKey());
        String headerBadgeImagePath = JPath.getStringAt(showton, "headerBadgeImage", null);
        ImageView mainView = null;
        if (headerBadgeImagePath != null) {
            mainView = new ImageView(getActivity());
            mainView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mainView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            mainView.setAdjustViewBounds(false);
            if (headerBadgeImagePath.startsWith("http://") || headerBadgeImagePath.startsWith("https://")) {
                Ion.with(mainView).load(headerBadgeImagePath);
            } else if (headerBadgeImagePath.startsWith("bundle://")) {
                mainView.setImageDrawable(DrawableUtils.createDrawableFromBundle(getActivity(), headerBadgeImagePath));
            }
            // Tapping the badge opens the tabbed view for the current style key. Ad, analytics and
            // custom tracking parameters are taken from the same config entry before the fragment
            // is pushed.
            mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment fragment = TelemundoTabbedShowtonViewController.create(
                            getActivity(),
                            getStyleShowtonKey(),
                            null
                    );

                    TelemundoUtils.addAdParams(fragment, ShowtonGetters.getShowtonType(showton), ShowtonGetters.getAdId(showton));
                    TelemundoUtils.addAnalyticsParams(fragment, ShowtonGetters.getAnalysisId(showton), ShowtonGetters.getShowtonType(showton), null);
                    TelemundoUtils.addCustomAnalyticsParameters(fragment, ShowtonGetters.getCustomTrackingParameters(showton));

                    TelemundoUtils.pushFullContentFragment(getActivity(), fragment, null, null, null, null, null, null);
                }
            });
        }
        return mainView;
    }

    @Override
    public List<View> getRightBarViews() {
        final List<View> views = new ArrayList<View>();
        // The current frame is only stored by createModelView(), so the share button is offered
        // only after loading. The frame is read when share is tapped.
        if (getModel().isLoaded()) {
            ImageButton view = (ImageButton) getLayoutInflater(null).inflate(R.layout.telemundo_actionbar_button, null);
            view.setImageDrawable(getResources().getDrawable(R.drawable.btn_share));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The share title comes from the current frame stored in the arguments, which
                    // may have changed since the bar was built.
                    getActivity().startActivity(TelemundoShareUtils.createShareIntent(NormGetters.getTitle(getCurrentFrame()), ConfigGetters.getUpdateLink()));
                }
            });
            // The button is tinted with headerTintColor, which defaults to white. Color.parseColor
            // throws IllegalArgumentException for a malformed value.
            if (getStyleShowtonKey() != null && getStyleShowtonKey().length() > 0) {
                int color = Color.parseColor(JPath.getStringAt(ConfigGetters.getShowtonForKey(getStyleShowtonKey()), "headerTintColor", "#FFFFFF"));
                view.setColorFilter(color);
            }
            views.add(view);
        }
        return views;
    }

    @Override
    public int getBarColor() {
        // Returns 0, a fully transparent ARGB value, when there is no style key or no headerColor.
        int color = 0;
        if (getStyleShowtonKey() != null && getStyleShowtonKey().length() > 0) {
            String colorStr = JPath.getStringAt(ConfigGetters.getShowtonForKey(getStyleShowtonKey()), "headerColor", null);
            if (colorStr != null) {
                color = Color.parseColor(colorStr);
            }
        }
        return color;
    }

    @Override
    public String getBarBackgroundImageURL() {
        // Returns null when there is no style key or the entry has no navBarBackground.
        String url = (getStyleShowtonKey() != null && getStyleShowtonKey().length() > 0) ? JPath.getStringAt(ConfigGetters.getShowtonForKey(getStyleShowtonKey()), "navBarBackground", null) : null;
        return url;
    }

    @Override
    public int getBarTintColor() {
        // Uses white when there is no style key, and also when the entry lacks headerTintColor.
        return getStyleShowtonKey() != null && getStyleShowtonKey().length() > 0
                ? Color.parseColor(JPath.getStringAt(ConfigGetters.getShowtonForKey(getStyleShowtonKey()), "headerTintColor", "#FFFFFF"))
                : Color.WHITE;
    }

    private String getFeedId() {
        return getArguments().getString(FEED_ID_KEY);
    }

    private String getFrameId() {
        return getArguments().getString(FRAME_ID_KEY);
    }

    private String getStyleShowtonKey() {
        return getArguments().getString("showtonKey");
    }

    private Map<String, ?> getCurrentFrame() {
        // Decodes the frame saved by setCurrentFrame. Each call yields a separately decoded map.
        return (Map<String, ?>) JsonUtils.fromJson(getArguments().getString(CURRENT_FRAME_KEY));
    }

    private void setCurrentFrame(Map<String, ?> theFrame) {
        getArguments().putString(CURRENT_FRAME_KEY, JsonUtils.toString(theFrame));
    }

    private boolean hasAutoplayed() {
        return getArguments().getBoolean(HAS_AUTOPLAYED_KEY);
    }

    private void setHasAutoplayed(boolean hasAutoplayed) {
        getArguments().putBoolean(HAS_AUTOPLAYED_KEY, hasAutoplayed);
    }

    /**
     * Each call decodes the stored string again, so edits to the returned list persist only after
     * they are written back with setFeedItems, as populateViewForFrame does.
     */
    private List<Map<String, ?>> getFeedItems() {
        return (List<Map<String, ?>>) JsonUtils.fromJson(getArguments().getString(FEED_ITEMS_KEY));
    }

    private void setFeedItems(List<Map<String, ?>> items) {
        getArguments().putString(FEED_ITEMS_KEY, JsonUtils.toString(items));
    }

    private boolean shouldStartCountdown() {
        return getArguments().getBoolean(SHOULD_START_COUNTDOWN_KEY);
    }

    private void setShouldStartCountdown(boolean shouldStartCountdown) {
        getArguments().putBoolean(SHOULD_START_COUNTDOWN_KEY, shouldStartCountdown);
    }

    /**
     * Set by the host through setOnActionBarUpdate. It can still be null when createModelView
     * runs, which is why that method checks it.
     */
    private TelemundoUtils.OnActionBarUpdate updater;

    @Override
    public void setOnActionBarUpdate(TelemundoUtils.OnActionBarUpdate update) {
        updater = update;
    }
}
