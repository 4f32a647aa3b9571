/*
 * Builds a horizontal row of tab buttons: a globe button, one button per tab (at most six when
 * there are more than seven tabs), thin separators between them, and a more button when there are
 * more than seven tabs. createButtons returns the views for the caller to add, then tab clicks go
 * through selectTab, which updates currentTab, the highlight and icon, hides the neighbouring
 * separators and notifies the callback. Tab icons are downloaded in the background into a
 * TabsIcons folder as name plus On.icon or Off.icon, and setImageButton reads them back by that
 * name. The select methods index the lists that createButtons fills, so createButtons must run
 * first.
 */
package com.selvavio.keyboard.views;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.selvavio.keyboard.R;
import com.selvavio.keyboard.interfaces.TabButtonsCallBack;
import com.selvavio.keyboard.model.dto.TabMenu;

import java.io.File;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

public class TabButtonsView {

    /**
     * The caller's list, kept by reference; index i here matches index i in listOfIcons and
     * listOfButtons.
     */
    private ArrayList<TabMenu> listOfTabs;
    private TabButtonsCallBack buttonsCallBack;
    private Context context;
    /**
     * Every view in display order (globe, separators, tab buttons, more button); this is the list
     * createButtons returns.
     */
    private ArrayList<View> listOfViewTabs;
    /**
     * One icon per shown tab; a download callback finds its tab with indexOf on this list.
     */
    private ArrayList<ImageView> listOfIcons;
    private ArrayList<View> listOfButtons;
    /**
     * The first separator, then tab buttons alternating with separators, then a trailing separator
     * when the more button exists, so each button's neighbours at index minus one and plus one are
     * its separators.
     */
    private ArrayList<View> linesButtons;
    private LinearLayout layout;
    /**
     * Only created when there are more than seven tabs; selectMoreTabs uses it, so it needs that
     * case.
     */
    private RelativeLayout moreTabsbutton;


    /**
     * Index of the selected tab; it outlives createButtons, so a rebuild reselects the same tab.
     */
    private int currentTab = 0;
    /**
     * True while the more button is highlighted; it stops a finished download from swapping in an
     * on icon and makes hiddeLines hide the last separator instead.
     */
    private Boolean selectedOthersActions = false;

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }

    /**
     * Constructor Use
     *
     * @param _context             Context where will load the buttons
     * @param _listOfTabs          List with Menu of tabs
     * @param _tabButtonsCallBack  Callback per button pressed.
     */
    public TabButtonsView(Context _context, ArrayList<TabMenu> _listOfTabs, TabButtonsCallBack _tabButtonsCallBack) {
        // Only stores references; all lists stay empty until createButtons runs.
        listOfTabs = _listOfTabs;
        buttonsCallBack = _tabButtonsCallBack;
        context = _context;
        listOfViewTabs = new ArrayList<>();
        listOfIcons = new ArrayList<>();
        listOfButtons = new ArrayList<>();
        linesButtons = new ArrayList<>();
        currentTab = 0;

    }

    /**
     * Create the buttons dynamically.
     *
     * @param container Laout where will be inseted the buttons.
     * @return List of buttons
     */
    public ArrayList<View> createButtons(LinearLayout container) {
        // Clearing first lets createButtons run again and rebuild everything from scratch.
        listOfViewTabs.clear();
        listOfIcons.clear();
        listOfButtons.clear();
        linesButtons.clear();
        // One slot per tab plus the globe, capped at eight (globe, six tabs, more) past seven
        // tabs; for example 3 tabs give 4 slots and 10 tabs give 8.
        int maxButton = (listOfTabs.size() + 1);
        if (listOfTabs.size() > 7) {
            maxButton = 8;
        }
        // Integer division, for example 1080 pixels over 8 slots gives 135 per button.
        int buttonWidth = context.getResources().getDisplayMetrics().widthPixels / maxButton;
        // Needs the container to have layout params already; a height of 170 gives 100.
        int buttonHeight = (int) (container.getLayoutParams().height / 1.7);
        File iconPath = new File(context.getFilesDir(), "TabsIcons");
        if (!iconPath.exists()) {
            iconPath.mkdirs();
        }
        RelativeLayout relativeLayoutGlobe = new RelativeLayout(context);
        RelativeLayout.LayoutParams rlpg = new RelativeLayout.LayoutParams(buttonWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayoutGlobe.setLayoutParams(rlpg);
        LinearLayout linearLayoutImageGlobe = new LinearLayout(context);
        LinearLayout.LayoutParams llpg = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayoutImageGlobe.setLayoutParams(llpg);
        linearLayoutImageGlobe.setGravity(Gravity.CENTER);
        ImageView imageViewGlobe = new ImageView(context);
        imageViewGlobe.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams imageLayoutParamGlobe = new LinearLayout.LayoutParams((int) (buttonWidth / 1.7), buttonHeight);
        imageLayoutParamGlobe.gravity = Gravity.CENTER;
        imageViewGlobe.setLayoutParams(imageLayoutParamGlobe);
        imageViewGlobe.setImageResource(R.drawable.globe);
        linearLayoutImageGlobe.addView(imageViewGlobe);
        relativeLayoutGlobe.addView(linearLayoutImageGlobe);
        // The globe only calls the callback and leaves the tab selection as it is.
        relativeLayoutGlobe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonsCallBack.openKeyboards();
            }
        });
        listOfViewTabs.add(relativeLayoutGlobe);
        View line = new View(context);
        line.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Separators are one pixel wide and fill the full height.
        line.getLayoutParams().width = 1;
        line.setBackgroundResource(R.color.line_separator);
        line.setAlpha(1.0f);
        listOfViewTabs.add(line);
        linesButtons.add(line);
        // Past seven tabs only the first six get a button here.
        int maxButtonsTab = listOfTabs.size();
        if (listOfTabs.size() > 7) {
            maxButtonsTab = 6;
        }
        for (int i = 0; i < maxButtonsTab; i++) {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(buttonWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
            relativeLayout.setLayoutParams(rlp);
            LinearLayout linearLayoutImage = new LinearLayout(context);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            linearLayoutImage.setLayoutParams(llp);
            linearLayoutImage.setGravity(Gravity.CENTER);
            final ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Icons use about 59 percent of the button width, for example 135 / 1.7 gives 79.
            LinearLayout.LayoutParams imageLayoutParam = new LinearLayout.LayoutParams((int) (buttonWidth / 1.7), buttonHeight);
            imageLayoutParam.gravity = Gravity.CENTER;
            imageView.setLayoutParams(imageLayoutParam);
            linearLayoutImage.addView(imageView);
            relativeLayout.addView(linearLayoutImage);
            relativeLayout.setAlpha(1.0f);
            // The tag is the tab index, which selectTab reports and hiddeLines matches on.
            relativeLayout.setTag(i);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(v);
                }
            });
            listOfViewTabs.add(relativeLayout);
            listOfButtons.add(relativeLayout);
            linesButtons.add(relativeLayout);
            final TabMenu tab = listOfTabs.get(i);
            File iconiFile = new File(iconPath, tab.getTabMenuName() + "Off.icon");
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("api_key", "YOUR_API_KEY");
            // A cached off icon from an earlier run is shown at once, before any download
            // finishes.
            if (iconiFile.exists()) {
                imageView.setImageURI(Uri.parse(iconiFile.toString()));
            }
            // Requested again on every build; the handler saves the response to a temporary file
            // and its callbacks run later, when the selection may already have changed.
            client.post(tab.getTabMenuImageOnUrl(), null, new FileAsyncHttpResponseHandler(context) {
                @Override
                public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                    System.out.print("onFailure");
                }

                @Override
                public void onSuccess(int i, Header[] header, File file) {
                    // A successful on download is shown only if this tab is the selected one, then
                    // is stored as name plus "On.icon" for setImageButton.
                    if (!selectedOthersActions && listOfIcons.indexOf(imageView) == currentTab) {
                        imageView.setImageURI(Uri.parse(file.toString()));
                    }
                    // Moving the file under the tab's name lets setImageButton find it on later
                    // selections.
                    file.renameTo(new File(iconPath, tab.getTabMenuName() + "On.icon"));
                    file.delete();
                }
            });
            // The off icon is only cached and not shown now; it takes effect on the next Off
            // switch or rebuild.
            client.post(tab.getTabMenuImageOffUrl(), null, new FileAsyncHttpResponseHandler(context) {
                @Override
                public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                    System.out.print("onFailure");
                }

                @Override
                public void onSuccess(int i, Header[] header, File file) {
                    file.renameTo(new File(iconPath, tab.getTabMenuName() + "Off.icon"));
                    file.delete();
                }
            });
            // Added after the requests are started but before they can finish, so indexOf in the
            // callback resolves to i.
            listOfIcons.add(imageView);
            // Separators go only between tabs, not after the last one.
            if (i < maxButtonsTab - 1) {
                View line1 = new View(context);
                line1.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                line1.getLayoutParams().width = 1;
                line1.setBackgroundResource(R.color.line_separator);
                line1.setAlpha(1.0f);
                listOfViewTabs.add(line1);
                linesButtons.add(line1);
            }
        }

        // Adds the separator that sits before the more button, then the more button itself.
        if (listOfTabs.size() > 7) {
            View line1 = new View(context);
            line1.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            line1.getLayoutParams().width = 1;
            line1.setBackgroundResource(R.color.line_separator);
            line1.setAlpha(1.0f);
            listOfViewTabs.add(line1);
            linesButtons.add(line1);
            moreTabsbutton = new RelativeLayout(context);
            RelativeLayout.LayoutParams rlpm = new RelativeLayout.LayoutParams(buttonWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
            moreTabsbutton.setLayoutParams(rlpm);
            LinearLayout linearLayoutImageMore = new LinearLayout(context);
            LinearLayout.LayoutParams llpm = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            linearLayoutImageMore.setLayoutParams(llpm);
            linearLayoutImageMore.setGravity(Gravity.CENTER);
            ImageView imageViewMore = new ImageView(context);
            imageViewMore.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams imageLayoutParamMore = new LinearLayout.LayoutParams((int) (buttonWidth / 1.7), buttonHeight);
            imageLayoutParamMore.gravity = Gravity.CENTER;
            imageViewMore.setLayoutParams(imageLayoutParamMore);
            imageViewMore.setImageResource(R.drawable.moreaction);
            linearLayoutImageMore.addView(imageViewMore);
            moreTabsbutton.addView(linearLayoutImageMore);
            moreTabsbutton.setAlpha(1.0f);
            moreTabsbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the flag before clearing so that nothing treats a tab as selected;
                    // currentTab stays unchanged.
                    selectedOthersActions = true;
                    clearAllButtonBackgrounds();
                    moreTabsbutton.setAlpha(1.0f);
                    moreTabsbutton.setBackgroundResource(R.color.tab_selected);
                    buttonsCallBack.openMoreActions();
                }
            });
            listOfViewTabs.add(moreTabsbutton);
        }
        // currentTab must be below the number of tab buttons shown, at most six past seven tabs,
        // because listOfButtons is indexed with it.
        selectTabFromPage(currentTab);
        return (listOfViewTabs);
    }

    /**
     * Does what a click on the more button does, but without the callback.
     */
    public void selectMoreTabs() {
        this.selectedOthersActions = true;
        clearAllButtonBackgrounds();
        moreTabsbutton.setAlpha(1.0f);
        moreTabsbutton.setBackgroundResource(R.color.tab_selected);
    }

    /**
     * When press a tab, select the tab,
     *
     * @param v Select by view.
     */
    public void selectTab(View v) {
        selectedOthersActions = false;
        // Clearing first resets every icon to off and shows every separator; only then are the new
        // highlight and hidden separators applied.
        clearAllButtonBackgrounds();
        this.currentTab = (Integer) v.getTag();
        v.setBackgroundResource(R.color.tab_selected);
        v.setAlpha(1.0f);
        setImageButton(currentTab, "On");
        hiddeLines(v);
        buttonsCallBack.openTab((Integer) v.getTag());
    }

    /**
     * Same as selectTab but picks the button by index and does not call the callback.
     */
    public void selectTabFromPage(int page) {
        this.selectedOthersActions = false;
        clearAllButtonBackgrounds();
        this.currentTab = page;
        View v = listOfButtons.get(page);
        v.setBackgroundResource(R.color.tab_selected);
        v.setAlpha(1.0f);
        setImageButton(page, "On");
        hiddeLines(v);
    }

    /**
     * Set background transparent per all the buttons tab.
     */
    public void clearAllButtonBackgrounds() {
        for (int i = 0; i < listOfIcons.size(); i++) {
            setImageButton(i, "Off");
        }
        for (int i = 0; i < listOfViewTabs.size(); i++) {
            View view = listOfViewTabs.get(i);
            // The exact class test matches only the globe, tab and more buttons; separators are
            // plain Views and are skipped.
            if (view.getClass() == RelativeLayout.class) {
                view.setBackgroundResource(R.color.transparent);
                view.setAlpha(1.0f);
            }
        }
        // Brings back the separators hidden by the previous selection.
        showLines();
    }


    public void selectCurrentTab() {
        selectTabFromPage(currentTab);
    }

    /**
     * Change icon of a button.
     *
     * @param index     Index per the tabbutton
     * @param imageName Of, On name.
     */
    public void setImageButton(int index, String imageName) {
        // For example, tab Food with On looks for TabsIcons/FoodOn.icon and falls back to
        // FoodOff.icon when it is missing.
        File iconPath = new File(context.getFilesDir(), "TabsIcons");
        ImageView icon = listOfIcons.get(index);
        TabMenu tab = listOfTabs.get(index);
        File iconFile = new File(iconPath, tab.getTabMenuName() + imageName + ".icon");
        if (iconFile.exists()) {
            icon.setImageURI(Uri.parse(iconFile.toString()));
        } else {
            File iconiFile = new File(iconPath, tab.getTabMenuName() + "Off.icon");
            icon.setImageURI(Uri.parse(iconiFile.toString()));
        }
    }

    /**
     * Makes every view in the row visible, buttons as well as separators.
     */
    public void showLines() {
        for (View view : listOfViewTabs) {
            view.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Hides the separators on both sides of the selected button so its highlight has no divider
     * lines at its edges.
     */
    public void hiddeLines(View button) {
        if (selectedOthersActions == false) {
            int indexSelected = 0;
            for (int i = 0; i < linesButtons.size(); i++) {
                View v = linesButtons.get(i);
                // The class test skips separators, which carry no tag.
                if (v.getClass() == RelativeLayout.class && v.getTag() == button.getTag()) {
                    indexSelected = i;
                    break;
                }
            }
            // For example, tab 0 sits at index 1, so this hides index 0, the separator after the
            // globe, and the next step hides index 2.
            linesButtons.get(indexSelected - 1).setVisibility(View.INVISIBLE);
            // The last tab has no separator after it when there is no more button, so only its
            // left separator is hidden.
            if (indexSelected + 1 < linesButtons.size()) {
                linesButtons.get(indexSelected + 1).setVisibility(View.INVISIBLE);
            }
        }else{
            // In the more state, the last entry is the separator right before the more button.
            linesButtons.get(linesButtons.size()-1).setVisibility(View.INVISIBLE);
        }

    }
}
