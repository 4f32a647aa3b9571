/*
 * Shows a keyboard onboarding screen whose buttons drive the hosting TelemundoRootActivity. "No
 * thanks" and the exit control both hide the overlay and set the keyboard-intro-shown flag.
 * "Enable" opens the keyboard manager activity and only then wires up the switch button, which
 * asks the activity to switch keyboards. If the host is not a TelemundoRootActivity, every button
 * does nothing.
 */
package com.mirotor.telemundo.keyboard;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoRootActivity;

public class TelemundoKeyboardOnboardFragment extends Fragment {

    public static TelemundoKeyboardOnboardFragment create(Context ctxt) {
        // Created with no arguments bundle, because the screen needs no input.
        return (TelemundoKeyboardOnboardFragment)Fragment.instantiate(ctxt, TelemundoKeyboardOnboardFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so its root layout params are not resolved
        // against the container. The framework attaches the returned view.
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.telemundo_keyboard_onboard, null, false);

        // When the user hits the no thanks button, we set a flag that prevents us from
        // bothering them again.
        view.findViewById(R.id.keyboard_onboard_nothanks_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof TelemundoRootActivity) {
                    ((TelemundoRootActivity) getActivity()).hideOverlayWindow();
                    ((TelemundoRootActivity) getActivity()).setHasShowedKeyboardIntro(true);
                }
            }
        });

        // The exit control acts exactly like "no thanks" and sets the same flag.
        view.findViewById(R.id.keyboard_onboard_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof TelemundoRootActivity) {
                    ((TelemundoRootActivity) getActivity()).hideOverlayWindow();
                    ((TelemundoRootActivity) getActivity()).setHasShowedKeyboardIntro(true);
                }
            }
        });

        // The switch button stays inert until this button has been tapped.
        view.findViewById(R.id.keyboard_onboard_enable_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof TelemundoRootActivity) {
                    ((TelemundoRootActivity)getActivity()).launchKeyboardManagerActivity();

                    // After this point, we can start allowing them to switch to the keyboard.
                    enableSwitchButton();
                }
            }
        });

        return view;
    }

    /**
     * Until this runs, the switch button has no listener, so taps on it do nothing. Calling it
     * again just replaces the listener. getView() is non-null here because it is only reached from
     * a click on this fragment's view.
     */
    private void enableSwitchButton() {
        getView().findViewById(R.id.keyboard_onboard_switch_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view is passed through to the activity's switchKeyboard.
                if (getActivity() instanceof TelemundoRootActivity) {
                    ((TelemundoRootActivity)getActivity()).switchKeyboard(v);
                }
            }
        });
    }
}
