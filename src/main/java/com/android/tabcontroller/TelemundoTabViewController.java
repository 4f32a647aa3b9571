/*
 * A fragment that shows a bar of tab buttons and swaps each tab's fragment into a content area.
 * The create factories store the layout ids, an optional background URL, the text colors and the
 * selected index in the fragment arguments, and write the tab list there too so it can be rebuilt
 * after recreation. onCreateView inflates one button per tab and onViewCreated selects the
 * remembered tab. A click runs the tab's optional callback before the child fragment is switched.
 * The selected index is kept up to date in the arguments Bundle.
 */
package com.android.tabcontroller;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.mirotor.android.bundleable.BundleableClassParceler;
import com.mirotor.android.lifecyclefragment.LifecycleDispatchFragment;
import com.mirotor.android.utils.FragmentUtils;
import com.mirotor.telemundo.R;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class TelemundoTabViewController extends LifecycleDispatchFragment {

    protected List<Button> tabButtons;
    protected List<TabItem> tabItems = null;
    protected OnTabSelected onTabSelected;

    /**
     * Settings go into the arguments because the system rebuilds fragments from them. tabItems is
     * set directly only on this instance.
     */
    public static TelemundoTabViewController create(Context context, List<TabItem> tabItems,
        int tabViewStyle, int tabButtonStyle, int tabSeparatorStyle, String tabBGURL, int textColor, int textSelectedColor) {
        Bundle args = new Bundle();
        args.putInt("selected", 0);
        args.putInt("tabView", tabViewStyle);
        args.putInt("tabButton", tabButtonStyle);
        args.putInt("tabSeparator", tabSeparatorStyle);
        if (tabBGURL != null) {
            args.putString("tabBGURL", tabBGURL);
        }
        args.putInt("textColor",textColor);
        args.putInt("textSelectedColor",textSelectedColor);
        TelemundoTabViewController result = (TelemundoTabViewController)Fragment.instantiate(context, TelemundoTabViewController.class.getName(), args);
        result.tabItems = tabItems;
        // Without this, a recreated instance would find no tabCount and restore zero tabs.
        result.bundleMeUpInto(result.getArguments());
        return result;
    }
    /**
     * Both text colors are passed as 0.
     */
    public static TelemundoTabViewController create(Context context, List<TabItem> tabItems,
        int tabViewStyle, int tabButtonStyle, int tabSeparatorStyle, String tabBGURL) {
        return create(context, tabItems, tabViewStyle, tabButtonStyle, tabSeparatorStyle, tabBGURL, 0, 0);
    }
    public static TelemundoTabViewController create(Context context, List<TabItem> tabItems,
        int tabViewStyle, int tabButtonStyle, int tabSeparatorStyle) {
        return create(context, tabItems, tabViewStyle, tabButtonStyle, tabSeparatorStyle, null);
    }
    public static TelemundoTabViewController create(Context context, List<TabItem> tabItems) {
        // Uses the bundled default tab view, button and separator layouts.
        return create(context, tabItems, R.layout.telemundo_tab_view, R.layout.telemundo_tab_button, R.layout.telemundo_tab_separator);
    }

    /**
     * One tab. The title is both the button text and the key for its fragment and saved entries,
     * alongside the fragment and an optional callback.
     */
    public static class TabItem {
        protected String fragmentTitle;
        protected Fragment fragment;
        protected OnTabSelected onTabSelected;
        public TabItem(String fragmentTitle, Fragment fragment) {
            this(fragmentTitle, fragment, null);
        }
        public TabItem(String fragmentTitle, Fragment fragment, OnTabSelected onTabSelected) {
            this.fragmentTitle = fragmentTitle;
            this.fragment = fragment;
            this.onTabSelected = onTabSelected;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the system rebuilt this fragment rather than create, tabItems is null and the tabs
        // come back from the arguments.
        if (tabItems == null) restoreTabItems();
    }

    private void restoreTabItems() {
        Bundle savedState = getArguments();
        tabItems = new ArrayList<TabItem>();
        // Find the existing fragments for our tabs, or create them from the saved class and arguments
        for (int idx = 0; idx < savedState.getInt("tabCount"); idx++) {
            // Keys carry the tab index. For tab 1 they are fragmentTitle_1, fragmentClass_1,
            // fragmentArgs_1 and fragmentOnTabSelected_1, as bundleMeUpInto writes them.
            String fragTag = savedState.getString("fragmentTitle_"+idx);
            // Looked up by the tab title, the same string setSelectedTab passes to switchFragment.
            Fragment frag = getChildFragmentManager().findFragmentByTag(fragTag);
            BundleableClassParceler parc = (BundleableClassParceler) savedState.getParcelable("fragmentOnTabSelected_"+idx);
            // The callback entry exists only when the tab had one, so a missing entry means no
            // callback.
            OnTabSelected onTabSelected = (parc == null) ? null : (OnTabSelected) parc.getObject();
            if (frag == null) {
                String fragClassName = savedState.getString("fragmentClass_"+idx);
                Bundle fragArgs = savedState.getBundle("fragmentArgs_"+idx);
                frag = Fragment.instantiate(getActivity(), fragClassName, fragArgs);
            }
            tabItems.add(new TabItem(fragTag, frag, onTabSelected));
        }
    }

    /**
     * Writes the tab count and, per index, the title, fragment class name and fragment arguments,
     * plus the callback wrapped for parcelling when there is one. Each fragment class must be one
     * that Fragment.instantiate can rebuild from its name and arguments.
     */
    public void bundleMeUpInto(Bundle savedState) {
        savedState.putInt("tabCount", tabItems.size());
        for (int idx = 0; idx < tabItems.size(); idx++) {
            TabItem item = tabItems.get(idx);
            savedState.putString("fragmentTitle_"+idx, item.fragmentTitle);
            savedState.putString("fragmentClass_"+idx, item.fragment.getClass().getName());
            savedState.putBundle("fragmentArgs_"+idx, item.fragment.getArguments());
            if (item.onTabSelected != null) {
                savedState.putParcelable("fragmentOnTabSelected_"+idx, new BundleableClassParceler(item.onTabSelected));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        bundleMeUpInto(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout ids come from the arguments so that a recreated fragment inflates the same views.
        View view = inflater.inflate(getArguments().getInt("tabView"), container, false);
        ViewGroup tabBar = (ViewGroup) view.findViewById(R.id.telemundo_tab_view_bar);
        tabButtons = new ArrayList<Button>();
        String bgUrl = getArguments().getString("tabBGURL");
        if (bgUrl != null) {
            ImageView topBG = (ImageView) view.findViewById(R.id.telemundo_tab_bar_bg_image);
            // Ion loads the image into the view asynchronously, and the bar is made transparent so
            // the image shows through.
            Ion.with(topBG).load(bgUrl);

            tabBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        for (int idx = 0; idx < tabItems.size(); idx++) {
            String tabTitle = tabItems.get(idx).fragmentTitle;
            Button tabButton = (Button) inflater.inflate(getArguments().getInt("tabButton"), tabBar, false);
            // The id is the tab index, which setSelectedTab uses to find the TabItem, so ids run
            // from 0 to the tab count minus 1.
            tabButton.setId(idx);
            tabButton.setText(tabTitle);
            tabButton.setOnClickListener(newTabListener());
            if (bgUrl != null) {
                 // With a background image, each button drops its own background so the image
                 // shows behind it.
                 tabButton.setBackgroundDrawable(null);
                 tabButton.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
            
            int textColor = getArguments().getInt("textColor");
            int textSelectedColor = getArguments().getInt("textSelectedColor");
            // The 0 (transparent) default for either color leaves the layout's own text color in place.
            if (textColor != 0 && textSelectedColor != 0) {
                // The first state matches an unselected button and the second a selected one, so
                // the text color follows setSelected.
                int[][] states = new int [][] { new int[] { -android.R.attr.state_selected },new int[] { android.R.attr.state_selected }     };             
                int[] colors = new int[] {textColor,textSelectedColor};
                ColorStateList csl = new ColorStateList(states,colors);
                tabButton.setTextColor(csl); 
            }
            
            tabBar.addView(tabButton);
            tabButtons.add(tabButton);
            int sepResID = getArguments().getInt("tabSeparator");
            // Separators go only between buttons and only for a layout id above 0. For example,
            // three tabs get two separators.
            if (idx != tabItems.size() - 1 && sepResID > 0) {
                tabBar.addView(inflater.inflate(sepResID, tabBar, false));
            }
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The index is read from the arguments, so a recreated fragment selects the same tab. If
        // there are fewer buttons than the index, nothing is selected.
        int selected = getArguments().getInt("selected");
        if (tabButtons.size() > selected) {
            setSelectedTab(tabButtons.get(selected));
        }
    }

    protected View.OnClickListener newTabListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedTab((Button) v);
            }
        };
        return listener;
    }

    /**
     * With no callback, or when it returns true, the button states, the saved index and the shown
     * fragment all change. A false return leaves all three as they were.
     */
    protected void setSelectedTab(Button tab) {
        final TabItem item = tabItems.get(tab.getId());
        if (item.onTabSelected == null || item.onTabSelected.onTabSelected(getActivity(), item.fragmentTitle, item.fragment)) {
            for (Button tabButton : tabButtons) {
                tabButton.setSelected(tab == tabButton);
            }
            getArguments().putInt("selected", tab.getId());
            // The creator hands back the TabItem's own fragment instance rather than building a
            // new one.
            FragmentUtils.switchFragment(getChildFragmentManager(), R.id.telemundo_tab_view_content_area, item.fragmentTitle, new FragmentUtils.FragmentCreator() {
                @Override
                public Fragment create() {
                    return item.fragment;
                }
            });
        }
    }
}
