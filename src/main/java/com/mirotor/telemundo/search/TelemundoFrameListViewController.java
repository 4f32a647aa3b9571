/*
 * Shows a ready-made list of result frames in a pull-to-refresh list with inline ads, and opens a
 * result screen when a row is tapped. `create` packs the search URL, the frames (as JSON) and the
 * duplicate mode into the fragment arguments, so a copy that the framework re-creates gets the
 * same input. `onCreateView` reads them back, filters the frames, builds the list inside the swipe
 * container and wires the refresh gesture to a listener set from outside.
 */
package com.mirotor.telemundo.search;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mirotor.android.lifecyclefragment.LifecycleDispatchFragment;
import com.mirotor.android.utils.JsonUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.norm.NormUtils;
import com.mirotor.telemundo.norm.TelemundoNormUtils;
import com.mirotor.telemundo.utils.TelemundoAdUtils;
import com.mirotor.telemundo.utils.TelemundoAdapterViewUtils;

import java.util.List;
import java.util.Map;

public class TelemundoFrameListViewController extends LifecycleDispatchFragment
{

    /**
     * Instantiating through `Fragment.instantiate` with an arguments bundle lets the framework
     * rebuild the fragment with its no-argument constructor and still find its input.
     */
    public static TelemundoFrameListViewController create(
        final Context ctxt,
        final String searchUrl,
        final List<Map<String, ?>> frames,
        final TelemundoNormFrameListViewController.DuplicateMode duplicateMode)
    {
        final Bundle bundle = new Bundle();
        // The mode is stored as a string; `getDuplicateMode` turns it back with `modeFromString`,
        // so the two conversions must stay in step.
        bundle.putString(DUPLICATE_MODE_KEY, TelemundoNormFrameListViewController.DuplicateMode.modeToString(duplicateMode));
        bundle.putString(FRAMES_KEY, JsonUtils.toString(frames));
        bundle.putString(SEARCH_URL_KEY, searchUrl);
        return (TelemundoFrameListViewController)Fragment.instantiate(
            ctxt, 
            TelemundoFrameListViewController.class.getName(), 
            bundle);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Inflated with no parent and not attached; the fragment framework attaches the returned
        // view to the container.
        final ViewGroup view = 
            (ViewGroup)inflater.inflate(
                R.layout.telemundo_norm_list_view,
                null,
                false);
        List<Map<String, ?>> frames;

        // Duplicate filtering runs first and known-type selection second, in every branch. REJECT
        // and REJECT_ALL pick different `NormUtils` filters. Any other mode, including null from
        // an absent argument, keeps duplicates. Each `getDuplicateMode` and `getFrames` call
        // parses the arguments again.
        if (getDuplicateMode() == TelemundoNormFrameListViewController.DuplicateMode.REJECT)  
        {
            frames = TelemundoNormUtils.selectKnownTypeFrames(NormUtils.getFramesWithDuplicatesRejected(getFrames()));
        }
        else if (getDuplicateMode() == TelemundoNormFrameListViewController.DuplicateMode.REJECT_ALL)
        {
            frames = TelemundoNormUtils.selectKnownTypeFrames(NormUtils.getFramesWithDuplicatesFullyRejected(getFrames()));
        }
        else
        {
            frames = TelemundoNormUtils.selectKnownTypeFrames(getFrames());
        }

        // The title area is hidden and the background made transparent so the list blends into
        // whatever screen hosts it.
        view.findViewById(R.id.norm_list_title_area).setVisibility(View.GONE);
        view.setBackgroundColor(Color.TRANSPARENT);
        // The same ad key and id go both to the inline ads and to the click listener, so a result
        // opened from a row carries this fragment's ad settings.
        final String adKey = TelemundoUtils.getFragmentAdKey(this);
        final String adId = TelemundoUtils.getFragmentAdId(this);
        final Map<String, String> customAdParams = TelemundoUtils.getCustomAdParameters(this);
        final ListView listView = TelemundoAdUtils.createListViewWithInlineAds(
            this.getActivity(), 
            adKey,
            adId,
            customAdParams,
            frames, 
            createCellCreator(),
            createOnItemClickListener(this.getSearchUrl(), adKey, adId));
        
        listView.setDivider(null);

        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.norm_list_swipe_container);
        // The list is added in code rather than from the layout. `setRefreshing(false)` keeps the
        // spinner hidden at start. This class never clears the spinner after a refresh, so whoever
        // receives the refresh must do it.
        refreshLayout.addView(listView);
        refreshLayout.setRefreshing(false);
        refreshLayout.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    // With no listener set, pulling to refresh has no effect beyond the gesture
                    // itself.
                    if (TelemundoFrameListViewController.this.onRefreshListener != null)
                    {
                        TelemundoFrameListViewController.this.onRefreshListener.onRefresh();
                    }
                }
            });
        refreshLayout.setColorSchemeResources(
            android.R.color.holo_blue_bright, 
            android.R.color.holo_green_light, 
            android.R.color.holo_orange_light, 
            android.R.color.holo_red_light);
        return view;
    }
    
    /**
     * The listener is held only in a field, not in the arguments, so a fragment re-created by the
     * framework starts with none until this is called again.
     */
    public void setOnRefreshListener(final SwipeRefreshLayout.OnRefreshListener onRefreshListener)
    {
        this.onRefreshListener = onRefreshListener;
    }
    
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;

    /**
     * Every item reports cell type 0, so all rows share one view type and any recycled
     * `convertView` can be repopulated for any frame.
     */
    private static TelemundoAdapterViewUtils.CellCreator<Map<String, ?>> createCellCreator()
    {
        return 
            new TelemundoAdapterViewUtils.CellCreator<Map<String, ?>>()
            {
                @Override
                public View create(final ViewGroup parent, final View convertView, final Map<String, ?> item)
                {
                    return TelemundoUtils.createOrPopulateFrameCell(convertView, parent, item, true);
                }

                @Override
                public int cellTypeForItem(Map<String, ?> item)
                {
                    return 0;
                }
            };
    }


    
    /**
     * `createControllerForSearchResult` returning null means the tapped item has no screen to
     * open, and the tap is ignored. The context is cast to `FragmentActivity`, so the list must
     * live in one.
     */
    private static TelemundoAdapterViewUtils.OnItemClick<Map<String, ?>> createOnItemClickListener(
        final String searchUrl,
        final String adKey,
        final String adId)
    {
        return
            new TelemundoAdapterViewUtils.OnItemClick<Map<String, ?>>()
            {
                @Override
                public void onItemClick(Context ctxt, Map<String, ?> item)
                {
                    final Fragment fragment = TelemundoNormUtils.createControllerForSearchResult(
                        ctxt, 
                        searchUrl, 
                        item,
                        adKey,
                        adId);


                    if (fragment != null)
                    {
                        TelemundoUtils.pushFullContentFragment(
                            (FragmentActivity)ctxt, 
                            fragment, 
                            null,
                            null,
                            null,
                            null,
                            null,
                            null);
                    }
                }
            };
    }


    private String getSearchUrl()
    {
        return getArguments().getString(SEARCH_URL_KEY);
    }
    
    private List<Map<String, ?>> getFrames()
    {
        // Unchecked cast of the parsed JSON; the stored string always comes from a list of maps in
        // `create`.
        return (List<Map<String, ?>>)JsonUtils.fromJson(getArguments().getString(FRAMES_KEY));
    }
    
    private TelemundoNormFrameListViewController.DuplicateMode getDuplicateMode()
    {
        return TelemundoNormFrameListViewController.DuplicateMode.modeFromString(getArguments().getString(DUPLICATE_MODE_KEY));
    }
    
    
    /**
     * Argument keys shared by `create` and the getters; changing one breaks reading back fragments
     * already saved with the old key.
     */
    private final static String SEARCH_URL_KEY = "searchUrl";
    private final static String DUPLICATE_MODE_KEY = "duplicateMode";
    private final static String FRAMES_KEY = "framesList";

}
