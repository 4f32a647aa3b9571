package com.mirotor.telemundo.keyboard;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import com.mirotor.telemundo.TelemundoRootActivity;
import com.selvavio.keyboard.services.ServiceEmojiKeyboard;

/**
 * Started when the user leaves for the input method settings. It checks the enabled input methods
 * every half second and, once the app's keyboard is among them, brings the user back to the app
 * and stops. It gives up after a minute.
 */
public class EnableKeyboardService extends Service {
    private static final int POLL_PERIOD_MS = 500;
    private static final int MAX_POLLS = 120;

    private final Handler handler = new Handler();
    private int polls = 0;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (isKeyboardEnabled()) {
                Intent intent = new Intent(EnableKeyboardService.this, TelemundoRootActivity.class);
                // The root activity is brought to the front rather than started again.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                stopSelf();
            } else if (++polls >= MAX_POLLS) {
                stopSelf();
            } else {
                handler.postDelayed(this, POLL_PERIOD_MS);
            }
        }
    };

    /**
     * The setting lists the enabled input method ids, "package/class", separated by ":".
     */
    private boolean isKeyboardEnabled() {
        String enabled = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS);
        String keyboardId = new ComponentName(this, ServiceEmojiKeyboard.class).flattenToShortString();
        return enabled != null && enabled.contains(keyboardId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start restarts the watch instead of running two.
        handler.removeCallbacks(poll);
        polls = 0;
        handler.postDelayed(poll, POLL_PERIOD_MS);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
