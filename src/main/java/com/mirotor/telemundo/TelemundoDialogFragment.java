package com.mirotor.telemundo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mirotor.android.utils.FragmentUtils;

/**
 * A dialog that hosts one controller as a child fragment. The controller's class and arguments are
 * kept in the arguments, so a re-created dialog builds the same controller again.
 */
public class TelemundoDialogFragment extends DialogFragment {
    private static final String CONTROLLER_CLASS_KEY = "controllerClass";
    private static final String CONTROLLER_ARGS_KEY = "controllerArgs";

    private Fragment controller = null;

    public static DialogFragment create(Context ctxt, Fragment controller) {
        Bundle bund = new Bundle();
        bund.putString(CONTROLLER_CLASS_KEY, controller.getClass().getName());
        bund.putBundle(CONTROLLER_ARGS_KEY, controller.getArguments());
        TelemundoDialogFragment dialog = (TelemundoDialogFragment) Fragment.instantiate(ctxt, TelemundoDialogFragment.class.getName(), bund);
        dialog.controller = controller;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(getActivity());
        content.setId(R.id.content);
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A restored child fragment is kept; otherwise the controller goes in, rebuilt from the
        // arguments when this dialog was re-created.
        if (getChildFragmentManager().findFragmentById(R.id.content) == null) {
            if (controller == null) {
                controller = Fragment.instantiate(getActivity(), getArguments().getString(CONTROLLER_CLASS_KEY), getArguments().getBundle(CONTROLLER_ARGS_KEY));
            }
            FragmentUtils.switchFragment(getChildFragmentManager(), R.id.content, controller);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Controllers are full screens, so the dialog takes the whole window.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
