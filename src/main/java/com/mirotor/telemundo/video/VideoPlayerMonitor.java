package com.mirotor.telemundo.video;

import android.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Reports a player's position every period while started. The handler runs on a timer thread, so
 * it must post any view work to the UI thread.
 */
public class VideoPlayerMonitor {

    public interface OnRefreshHandler {
        void onRefresh(int currentVideoPositionMs);
    }

    private final VideoView player;
    private final int periodMs;
    private final OnRefreshHandler handler;
    private Timer timer = null;

    public VideoPlayerMonitor(VideoView player, int periodMs, OnRefreshHandler handler) {
        this.player = player;
        this.periodMs = periodMs;
        this.handler = handler;
    }

    /**
     * Starting again restarts the period.
     */
    public synchronized void start() {
        stop();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.onRefresh(player.getCurrentPosition());
            }
        }, 0, periodMs);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
