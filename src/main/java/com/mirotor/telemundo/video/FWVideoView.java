package com.mirotor.telemundo.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import tv.freewheel.ad.interfaces.IAdContext;

/**
 * A VideoView that tells listeners when the content starts, seeks or pauses, and, once an ad
 * context is set, reports the content's playing, paused and completed states to FreeWheel.
 */
public class FWVideoView extends VideoView {

    public interface OnVideoEvent {
        void trigger(FWVideoView sender);
    }

    private OnVideoEvent onVideoStart = null;
    private OnVideoEvent onVideoSeek = null;
    private OnVideoEvent onVideoPause = null;
    private IAdContext fwContext = null;

    public FWVideoView(Context context) {
        super(context);
    }

    public FWVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FWVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnVideoStartListener(OnVideoEvent listener) {
        onVideoStart = listener;
    }

    public void setOnVideoSeekListener(OnVideoEvent listener) {
        onVideoSeek = listener;
    }

    /**
     * Null stops pause reports, as while the activity itself pauses the player.
     */
    public void setOnVideoPauseListener(OnVideoEvent listener) {
        onVideoPause = listener;
    }

    public void setFWContext(IAdContext context) {
        fwContext = context;
    }

    @Override
    public void start() {
        super.start();
        if (fwContext != null) fwContext.setVideoState(fwContext.getConstants().VIDEO_STATE_PLAYING());
        if (onVideoStart != null) onVideoStart.trigger(this);
    }

    @Override
    public void seekTo(int msec) {
        super.seekTo(msec);
        if (onVideoSeek != null) onVideoSeek.trigger(this);
    }

    @Override
    public void pause() {
        super.pause();
        if (fwContext != null) fwContext.setVideoState(fwContext.getConstants().VIDEO_STATE_PAUSED());
        if (onVideoPause != null) onVideoPause.trigger(this);
    }

    /**
     * The content's end is reported to FreeWheel before the given listener runs.
     */
    @Override
    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (fwContext != null) fwContext.setVideoState(fwContext.getConstants().VIDEO_STATE_COMPLETED());
                if (listener != null) listener.onCompletion(mp);
            }
        });
    }
}
