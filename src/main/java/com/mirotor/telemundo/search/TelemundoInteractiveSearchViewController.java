/*
 * Runs an interactive search screen: a query box plus three toggle buttons for news, videos and
 * photos. Every text change or toggle re-runs `updateSearch`, which swaps a fresh results fragment
 * into a child container, or removes it when the query is empty. Toggle states start from the
 * arguments given to `create`, and `onDestroyView` writes the current states back into those same
 * arguments, so a rebuilt view restores them. The soft keyboard is shown on resume and hidden on
 * pause or on the search key.
 */
package com.mirotor.telemundo.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mirotor.android.lifecyclefragment.LifecycleDispatchFragment;
import com.mirotor.android.utils.FragmentUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.norm.NormUtils;

import java.util.ArrayList;
import java.util.Collection;

public class TelemundoInteractiveSearchViewController
    extends LifecycleDispatchFragment
{
    /**
     * `shows` and every element in it must be non-null, since the loop iterates it and calls
     * `toString` on each. Note the key names: the `video` flag is stored as "videos" and `photo`
     * as "photos"; `onCreateView` and `onDestroyView` use the same keys.
     */
    public static TelemundoInteractiveSearchViewController create(
        final Context ctxt,
        final Collection<String> shows,
        final boolean news,
        final boolean video,
        final boolean photo)
    {
        final Bundle bundle = new Bundle();

        final ArrayList<String> showNames = new ArrayList<String>();
        for (final Object show : shows)
        {
            showNames.add(show.toString());
        }

        bundle.putStringArrayList("shows", showNames);
        bundle.putBoolean("news", news);
        bundle.putBoolean("videos", video);
        bundle.putBoolean("photos", photo);

        return 
            (TelemundoInteractiveSearchViewController)Fragment.instantiate(
                ctxt,
                TelemundoInteractiveSearchViewController.class.getName(), 
                bundle);
    }

    public Collection<String> getShows()
    {
        return getArguments().getStringArrayList("shows");
    }
    
    /**
     * The three button getters search the current view, so they work only between `onCreateView`
     * and `onDestroyView`; outside that window `getView()` returns null.
     */
    public Button getNewsButton()
    {
        return (Button)getView().findViewById(R.id.telemundo_search_news_button);
    }

    public Button getVideoButton()
    {
        return (Button)getView().findViewById(R.id.telemundo_search_videos_button);
    }

    public Button getPhotoButton()
    {
        return (Button)getView().findViewById(R.id.telemundo_search_photos_button);
    }
    
    @Override
    public View onCreateView(
        final LayoutInflater inflater, 
        final ViewGroup container, 
        final Bundle savedInstanceState)
    {
        final View view = 
            inflater.inflate(
                R.layout.telemundo_interactive_search_view,
                container,
                false);

        final EditText queryBox = (EditText)view.findViewById(R.id.telemundo_search_query_editor);
        queryBox.addTextChangedListener(
            new TextWatcher()
            {
                @Override
                public void afterTextChanged(Editable s)
                {
                    // Runs on every edit, including deleting the last character, which clears the
                    // results.
                    updateSearch();
                }


                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {}
            });

        queryBox.setOnEditorActionListener(
            new TextView.OnEditorActionListener() 
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
                {
                    boolean handled = false;
                    // The search key only hides the keyboard and consumes the event. The search
                    // itself already ran from the text watcher. Other actions return false and get
                    // default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) 
                    {
                        final InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        handled = true;
                    }
                    return handled;
                }
            });

        // One listener serves all three buttons: it flips the tapped button's selected state, then
        // searches again with the new filters.
        final View.OnClickListener clickListener =
            new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    final Button button = (Button)v;
                    button.setSelected(!button.isSelected());
                    updateSearch();
                }
            };
        

        final Button news = (Button)view.findViewById(R.id.telemundo_search_news_button);
        // Initial states come from the arguments, which hold either the values passed to `create`
        // or those saved by `onDestroyView`.
        news.setSelected(getArguments().getBoolean("news"));
        news.setOnClickListener(clickListener);

        final Button photos = (Button)view.findViewById(R.id.telemundo_search_photos_button);
        photos.setSelected(getArguments().getBoolean("photos"));
        photos.setOnClickListener(clickListener);

        final Button videos = (Button)view.findViewById(R.id.telemundo_search_videos_button);
        videos.setSelected(getArguments().getBoolean("videos"));
        videos.setOnClickListener(clickListener);


        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        final EditText editText = (EditText)getView().findViewById(R.id.telemundo_search_query_editor);
        InputMethodManager mgr = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // `SHOW_IMPLICIT` asks for the keyboard without forcing it; the query box is focused right
        // after.
        mgr.showSoftInput(
            editText,
            InputMethodManager.SHOW_IMPLICIT);
        editText.requestFocus();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        final EditText editText = (EditText)getView().findViewById(R.id.telemundo_search_query_editor);
        final InputMethodManager mgr = 
            (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard when leaving, so it does not stay over the next screen.
        mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    protected void updateSearch() 
    {
        final EditText queryBox = 
            (EditText)getView().findViewById(R.id.telemundo_search_query_editor);

        if (queryBox.getText().length() == 0)
        {
            // The results fragment is found by its "search_fragment" tag, the same tag used by the
            // replace below.
            FragmentUtils.removeFragment(getChildFragmentManager(), "search_fragment");
        }
        else
        {
            boolean news = getNewsButton().isSelected();
            boolean video = getVideoButton().isSelected();
            boolean photo = getPhotoButton().isSelected();
            
            // No filter selected means search everything
            if (!news && !video && !photo)
            {
                // For example, with only photos selected the flags pass through as false, false,
                // true. With none selected, all three become true.
                news = video = photo = true;
            }
            
 
            final String searchUrl = 
                NormUtils.getSearchUrl(
                    null,
                    queryBox.getText().toString(), 
                    news, 
                    video, 
                    photo, 
                    40);

            // The result list always drops duplicates (REJECT) and is given the `video_related`
            // string as its extra argument.
            final Fragment frag =
                TelemundoNormFrameListViewController.create(
                    getActivity(), 
                    searchUrl,
                    TelemundoNormFrameListViewController.DuplicateMode.REJECT,
                    getActivity().getString(R.string.video_related));
            // The query text is attached to the results fragment for analytics under the
            // "interactive_search" label.
            TelemundoUtils.addAnalyticsParams(
                frag,
                "interactive_search",
                null,
                queryBox.getText().toString());

            final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // Replacing under one tag means each keystroke swaps out the previous results fragment
            // instead of stacking another. `commit` runs the change later, not at once.
            ft.replace(R.id.telemundo_search_content_area, frag, "search_fragment");
            ft.commit();
        }
    }

    @Override
    public void onDestroyView()
    {
        // States are saved before `super.onDestroyView` while the buttons still exist. This
        // overwrites the flags given to `create` in the arguments bundle.
        getArguments().putBoolean("news", getNewsButton().isSelected());
        getArguments().putBoolean("videos", getVideoButton().isSelected());
        getArguments().putBoolean("photos", getPhotoButton().isSelected());
        super.onDestroyView();
    }
}
