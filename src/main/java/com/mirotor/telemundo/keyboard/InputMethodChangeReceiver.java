package com.mirotor.telemundo.keyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirotor.telemundo.TelemundoRootActivity;

/**
 * Registered by the root activity just before it shows the input method picker. The first change
 * of input method ends the keyboard intro, and the receiver then unregisters itself.
 */
public class InputMethodChangeReceiver extends BroadcastReceiver {
    private final TelemundoRootActivity activity;

    public InputMethodChangeReceiver(TelemundoRootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.hideOverlayWindow();
        activity.setHasShowedKeyboardIntro(true);
        activity.unregisterReceiver(this);
    }
}
