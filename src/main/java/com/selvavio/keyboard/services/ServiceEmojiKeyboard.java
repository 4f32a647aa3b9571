/*
 * Runs an input method that shows emoji on tabbed, swipeable pages instead of a key grid.
 * onCreateInputView inflates the layout and asks the facade for the tab list; its success callback
 * then wires the tab buttons, a ViewPager of emoji pages, the page dots and a popup for tabs past
 * the sixth. A tapped emoji goes through commitEmoji, which shows a sponsor overlay for three
 * seconds before sendEmoji either commits the file as rich content or shares it by intent to the
 * editor's app. listOfTabs, mPager and layout_2 are set during that build, and the emoji, banner
 * and timer paths read them. Three handler/runnable pairs repeat five-second view-time analytics
 * events and are cancelled on page change, scroll and destroy.
 */
package com.selvavio.keyboard.services;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selvavio.keyboard.Analitycs.GoogleAnalyticsKeyboard;
import com.selvavio.keyboard.AppContext.AppContext;
import com.selvavio.keyboard.R;
import com.selvavio.keyboard.adapters.EmojiPagerAdapter;
import com.selvavio.keyboard.adapters.MoreTabsAdapter;
import com.selvavio.keyboard.facade.EmojiKeyBoardFacade;
import com.selvavio.keyboard.interfaces.Callback;
import com.selvavio.keyboard.interfaces.EmojiCallBack;
import com.selvavio.keyboard.interfaces.EmojiClickedCallBack;
import com.selvavio.keyboard.interfaces.ScrollCallBack;
import com.selvavio.keyboard.interfaces.TabButtonsCallBack;
import com.selvavio.keyboard.model.dao.EmojiDao;
import com.selvavio.keyboard.model.dto.Emoji;
import com.selvavio.keyboard.model.dto.TabMenu;
import com.selvavio.keyboard.util.Util;
import com.selvavio.keyboard.views.TabButtonsView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ServiceEmojiKeyboard extends InputMethodService implements KeyboardView.OnKeyboardActionListener {
    /**
     * sendEmoji builds content URIs with this authority; FileProvider needs it to equal the
     * authority of a provider declared for this app, or getUriForFile throws.
     */
    private static final String AUTHORITY = "com.selvavio.uno.fileprovider";
    private static final String TAG = "ImageKeyboard";
    /**
     * The editor's accepted types are checked against these. The detected file type is tested with
     * contains, so any type string holding one of these values matches.
     */
    private static final String MIME_TYPE_GIF = "image/gif";
    private static final String MIME_TYPE_PNG = "image/png";

    /**
     * Set only in the tab-load success callback. sendEmoji, openSponsorBanner, endScroll and the
     * tab timers read its current item to find the active tab.
     */
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private TabButtonsView tabButtonsView;
    /**
     * Tabs from the facade; a tab's index here is the pager page, the dot index and the page
     * handed to the tab buttons.
     */
    private ArrayList<TabMenu> listOfTabs = null;
    /**
     * Flipped by the shift key in onKey. It stays on for every later letter until shift is pressed
     * again.
     */
    private boolean caps = false;
    /**
     * Set when the popup is added and nulled each time it is removed, so showPopup can use it as
     * an open/closed toggle.
     */
    private View moreTabsPopup = null;
    /**
     * Root view returned by onCreateInputView; later lookups of the relative layout, dots and
     * pager go through it.
     */
    private View layout_2 = null;
    /**
     * Replaced on every openSponsorBanner; closeSponsorBanner removes it but leaves the field set.
     */
    private View layout_sponsor_banner;
    private MoreTabsAdapter moreTabsAdapter;
    private View layout_access_granted;
    /**
     * Set before an emoji is committed and cleared by the delayed runnables in commitEmoji, so
     * taps during the three-second banner are dropped.
     */
    private boolean sendingEmoji = false;
    /**
     * Seconds reported by the launch timer; reset to 0 on each restart and raised by 5 per tick.
     */
    private int counterKeyboardLaunch = 0;
    /**
     * Each handler/runnable pair drives one repeating analytics timer. The field keeps the latest
     * runnable so removeCallbacks can cancel it.
     */
    final Handler handlerKeyboardLaunchEvent = new Handler();
    Runnable runnableKeyboardLaunchEvent = null;
    private int counterKeyboardTab = 0;
    final Handler handlerKeyboardTab = new Handler();
    Runnable runnableKeyboardTab = null;
    private int counterKeyboardTabScroll = 0;
    final Handler handlerKeyboardScroll = new Handler();
    Runnable runnableKeyboardScroll = null;

    @Override
    public void onPress(int i) {

    }


    @Override
    public void onRelease(int i) {

    }

    /**
     * Plays the key sound first, then maps the code: delete removes one character before the
     * cursor, shift flips caps, done sends Enter, and any other code is committed as one
     * character.
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {

        InputConnection ic = getCurrentInputConnection();
        playClick(primaryCode);
        switch (primaryCode) {
            case Keyboard.KEYCODE_DELETE:
                ic.deleteSurroundingText(1, 0);
                break;
            case Keyboard.KEYCODE_SHIFT:
                caps = !caps;
                break;
            case Keyboard.KEYCODE_DONE:
                // Only an ACTION_DOWN event is sent; no matching ACTION_UP follows.
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                break;
            default:
                // The code is cast straight to a char, so it must fit in one UTF-16 unit. For
                // example, 97 commits "a", or "A" while caps is on.
                char code = (char) primaryCode;
                if (Character.isLetter(code) && caps) {
                    code = Character.toUpperCase(code);
                }
                ic.commitText(String.valueOf(code), 1);
        }
    }

    @Override
    public void onText(CharSequence charSequence) {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeUp() {

    }

    @Override
    public void swipeDown() {

    }

    /**
     * Returns true if some MIME type the current editor declares compares equal to image/gif. The
     * loop keeps scanning after a match with the same result, and an editor declaring no types
     * gives false.
     */
    public boolean getGifIfSupported() {
        boolean gifSupported = false;
        final String mimeTypes[] = EditorInfoCompat.getContentMimeTypes(getCurrentInputEditorInfo());
        for (String mimeType : mimeTypes) {
            if (ClipDescription.compareMimeTypes(mimeType, MIME_TYPE_GIF)) {
                gifSupported = true;
            }
        }
        return gifSupported;
    }


    /**
     * Overridden without calling super and left empty, so a new input field keeps the view and tab
     * state built in onCreateInputView.
     */
    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
    }

    /**
     * Cancels the three analytics timers before the service ends; their runnables repost
     * themselves and would otherwise keep running.
     */
    @Override
    public void onDestroy() {
        handlerKeyboardLaunchEvent.removeCallbacks(runnableKeyboardLaunchEvent);
        handlerKeyboardTab.removeCallbacks(runnableKeyboardTab);
        handlerKeyboardScroll.removeCallbacks(runnableKeyboardScroll);
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        // Inflated with no parent and kept in layout_2 for every later lookup.
        layout_2 = getLayoutInflater().inflate(R.layout.emoji_keyboard, null);
        final LinearLayout dotsTabsLayout = (LinearLayout) layout_2.findViewById(R.id.linear_dots);

        // The per-row count goes into the shared AppContext singleton before the tabs load, so it
        // is in place when the pager pages are built in the callback: 7 in landscape, 5 otherwise.
        int orientation = this.getResources().getConfiguration().orientation;

        /* Inicializar  el numero de emojis por fila */
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AppContext.getInstance().numberOfEmojisPerRow = 7;
        } else {
            AppContext.getInstance().numberOfEmojisPerRow = 5;
        }

        EmojiKeyBoardFacade emojiKeyBoardFacade = new EmojiKeyBoardFacade();

        // The layout is returned after this call whatever the outcome. All wiring happens in
        // onSuccess, and onFailure leaves mPager and listOfTabs unset.
        emojiKeyBoardFacade.loadTabs(getApplicationContext(), new Callback() {
            /* OnSuccess */
            @Override
            public void onSuccess(final ArrayList<TabMenu> _listOfTabs) {

                listOfTabs = _listOfTabs;
                // With zero or one tab there is nothing to page between, so the dots row is hidden
                // but keeps its space (INVISIBLE, not GONE).
                if (listOfTabs.size() <= 1) {
                    dotsTabsLayout.setVisibility(View.INVISIBLE);
                }

                // The tab button callbacks open a tab by page, show the system keyboard picker, or
                // toggle the "more" popup.
                tabButtonsView = new TabButtonsView(getApplicationContext(), listOfTabs, new TabButtonsCallBack() {
                    @Override
                    public void openTab(int page) {

                        TabMenu item = listOfTabs.get(page);

                        GoogleAnalyticsKeyboard
                                .getInstance(getApplicationContext())
                                .sendViewTrack("keyboard-" + item.getTabMenuName());

                        // Activar el tab seleccionado
                        mPager.setCurrentItem(page, false);

                        // Cerrar el menu popup si est abierto
                        if (moreTabsPopup != null) {
                            // Removing the popup here, rather than through closePopup, skips its
                            // selectCurrentTab call.
                            RelativeLayout relativeLayout = (RelativeLayout) layout_2.findViewById(R.id.relative_layout);
                            relativeLayout.removeView(moreTabsPopup);
                            moreTabsPopup = null;
                        }
                    }

                    @Override
                    public void openKeyboards() {
                        InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imeManager.showInputMethodPicker();
                    }

                    @Override
                    public void openMoreActions() {
                        // Passes the full tab list; showPopup itself keeps only the tabs from
                        // index 6 on.
                        showPopup(layout_2, _listOfTabs);
                    }
                });

                // Localizar el viewPager Section
                mPager = (ViewPager) layout_2.findViewById(R.id.pager);
                mPagerAdapter = new EmojiPagerAdapter(getApplicationContext(), listOfTabs, getLayoutInflater(), new EmojiClickedCallBack() {
                    @Override
                    public void onEmojiClicked(Emoji emoji) {
                        // Ignores the tap while an earlier emoji is still inside its three-second
                        // send window.
                        if (sendingEmoji == false) {
                            sendingEmoji = true;
                            commitEmoji(emoji);
                        }
                    }
                }, new ScrollCallBack() {
                    @Override
                    public void startScroll() {
                        // A scroll that starts stops the tab view timer; endScroll then starts the
                        // scroll timer.
                        handlerKeyboardTab.removeCallbacks(runnableKeyboardTab);
                    }

                    @Override
                    public void endScroll(int dy) {

                        // dy is the scroll distance the page reports. Zero or negative logs a
                        // plain tab view, positive logs a "-scroll" view; for example, dy=120 on
                        // tab "X" sends "keyboard-X-scroll".
                        TabMenu item = listOfTabs.get(mPager.getCurrentItem());

                        if (dy <= 0) {
                            GoogleAnalyticsKeyboard
                                    .getInstance(getApplicationContext())
                                    .sendViewTrack("keyboard-" + item.getTabMenuName());
                        }

                        if (dy > 0) {
                            GoogleAnalyticsKeyboard
                                    .getInstance(getApplicationContext())
                                    .sendViewTrack("keyboard-" + item.getTabMenuName() + "-scroll");
                        }

                        // timerKeyboardTabScrollEvent also removes the old runnable before
                        // restarting from 0.
                        handlerKeyboardScroll.removeCallbacks(runnableKeyboardScroll);
                        timerKeyboardTabScrollEvent();
                    }
                });

                // Añadir Page adapter a viewPager
                mPager.setAdapter(mPagerAdapter);
                // Listener en cambio de pagina
                mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        System.out.print("onPageScrolled");
                    }

                    @Override
                    public void onPageSelected(int position) {

                        // Estableer el tab actual
                        System.out.print("onPageSelected");
                        // closePopup later reads this recorded page to decide whether to restore
                        // the tab highlight.
                        AppContext.getInstance().currentPage = position;

                        // Picks between selectTabFromPage and selectMoreTabs. With eight or more
                        // tabs, pages 0–5 get selectTabFromPage; with exactly seven, pages 0–6;
                        // with six or fewer, every page. For example, with 10 tabs page 5 selects
                        // its tab but page 6 selects "more".
                        if ((position < 6 && listOfTabs.size() > 7) || (listOfTabs.size() == 7 && position < 7) || listOfTabs.size() <= 6) {
                            tabButtonsView.selectTabFromPage(position);
                        } else {
                            tabButtonsView.selectMoreTabs();
                        }

                        // Dot index equals page index, so exactly the dot of the selected page is
                        // switched on.
                        int dotsCount = dotsTabsLayout.getChildCount();
                        // Cambiar los dots
                        for (int i = 0; i < dotsCount; i++) {
                            View view = dotsTabsLayout.getChildAt(i);
                            if (position == i) {
                                view.setBackgroundResource(R.drawable.circle_on);
                            } else {
                                view.setBackgroundResource(R.drawable.circle_off);
                            }
                        }

                        // Leaving a page stops the scroll and launch timers; the launch timer is
                        // not restarted later. The tab timer then restarts from zero for the new
                        // page.
                        handlerKeyboardScroll.removeCallbacks(runnableKeyboardScroll);
                        handlerKeyboardLaunchEvent.removeCallbacks(runnableKeyboardLaunchEvent);

                        // Analytics
                        timerKeyboardTabEvent();
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // State 0 equals ViewPager.SCROLL_STATE_IDLE, so a swipe event naming the
                        // current tab is logged each time the pager comes to rest.
                        if (state == 0) {
                            TabMenu item = listOfTabs.get(mPager.getCurrentItem());
                            GoogleAnalyticsKeyboard
                                    .getInstance(getApplicationContext())
                                    .sendViewTrack("keyboard-swipe-" + item.getTabMenuName());
                        }
                    }
                });

                // Localizar el layout
                LinearLayout buttonsTabsLayout = (LinearLayout) layout_2.findViewById(R.id.buttons_tabs_layout);

                // Clears any child views already in the container so that only the generated tab
                // buttons remain.
                if (buttonsTabsLayout.getChildCount() > 0) {
                    buttonsTabsLayout.removeAllViews();
                }
                // Inicializar los botones de los tabs
                ArrayList<View> listOfViews = tabButtonsView.createButtons(buttonsTabsLayout);
                for (View v : listOfViews) {
                    buttonsTabsLayout.addView(v);
                }

                dotsTabsLayout.removeAllViews();

                // Each dot is a 6dp square with a 3dp right margin, both converted to pixels
                // through Util.dpToPx.
                int w = Util.dpToPx(6, getApplicationContext());
                int marging = Util.dpToPx(3, getApplicationContext());
                for (int i = 0; i < listOfTabs.size(); i++) {
                    View dot = new View(getApplicationContext());

                    LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(w, w);
                    dot.setLayoutParams(layoutParam);
                    // The params object is the one the view holds, so margins set after
                    // setLayoutParams still apply when the dot is laid out.
                    layoutParam.setMargins(0, 0, marging, 0);

                    dot.setBackgroundResource(R.drawable.circle_off);

                    // The first dot starts on to match the pager's initial page 0.
                    if (i == 0) {
                        dot.setBackgroundResource(R.drawable.circle_on);
                    }

                    dotsTabsLayout.addView(dot);
                }

                // Analytics
                GoogleAnalyticsKeyboard
                        .getInstance(getApplicationContext())
                        .sendViewTrack("keyboard-launch");
                // Starts the repeating launch view-time events after the single launch event.
                timerKeyboardLaunchEvent();
            }

            /* OnFailure */
            @Override
            public void onFailure() {

            }
        });

        // Returned even if the tab callback has not run, in which case the pager and tabs are
        // still unwired.
        return layout_2;
    }

    /**
     * Chooses the system click sound by code. 32 (space) plays the spacebar sound, KEYCODE_DONE or
     * 10 (newline) the return sound, delete the delete sound, and anything else the standard
     * sound.
     */
    private void playClick(int keyCode) {
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        switch (keyCode) {
            case 32:
                am.playSoundEffect(AudioManager.FX_KEYPRESS_SPACEBAR);
                break;
            case Keyboard.KEYCODE_DONE:
            case 10:
                am.playSoundEffect(AudioManager.FX_KEYPRESS_RETURN);
                break;
            case Keyboard.KEYCODE_DELETE:
                am.playSoundEffect(AudioManager.FX_KEYPRESS_DELETE);
                break;
            default:
                am.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
        }
    }

    /**
     * Has the signature of an android:onClick handler. It logs the share event and commits the
     * app's share text from AppContext at the cursor.
     */
    public void shareKeyboard(View v) {
        GoogleAnalyticsKeyboard
                .getInstance(getApplicationContext())
                .sendViewTrack("keyboard-share-keyboard");

        InputConnection ic = getCurrentInputConnection();
        ic.commitText(AppContext.getInstance().getTextToShare(), 1);
    }

    /**
     * Logs the button label with spaces turned into dashes, so "Open App" sends
     * "keyboard-Open-App", then starts this app's own launcher activity.
     */
    public void openApp(View v) {
        Button button = (Button) v;

        String viewName = button.getText().toString().replace(" ", "-");

        GoogleAnalyticsKeyboard
                .getInstance(getApplicationContext())
                .sendViewTrack("keyboard-" + viewName);

        String packageName = this.getApplicationContext().getPackageName();
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        startActivity(launchIntent);
    }

    /**
     * Asks EmojiDao for the emoji's full-screen file. Both the success and failure paths show the
     * sponsor overlay, wait 3000 ms, close it, send a file and clear sendingEmoji.
     */
    public void commitEmoji(final Emoji emoji) {
        EmojiDao emojiDao = new EmojiDao();

        emojiDao.loadEmojiFullScreen(emoji, getApplicationContext(), new EmojiCallBack() {
            @Override
            public void onSuccessEmoji(final File file, final Emoji emojiResponse) {
                openSponsorBanner();

                // new Handler() binds to the looper of the thread running this callback, so that
                // thread must have one, as the main thread does; the send then runs on that
                // thread.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {

                        closeSponsorBanner();
                        sendEmoji(file, emojiResponse);
                        sendingEmoji = false;
                    }
                };
                handler.postDelayed(r, 3000);
            }

            @Override
            public void onFailure() {
                openSponsorBanner();

                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {

                        closeSponsorBanner();

                        // On failure the fallback is the emoji's stored copy under files/Emojis,
                        // named by its resource name.
                        File emojiPath = new File(getApplicationContext().getFilesDir(), "Emojis");
                        File emojiFile = new File(emojiPath, emoji.getEmojiResourceName());
                        String type = Util.getMimeTypeOfFile(emojiFile.getPath());
                        // The target name is the emoji name without spaces, plus "share", plus an
                        // extension from the detected type. Unknown types get .emoji, GIF types
                        // .gif, PNG types .png, and anything else keeps the .gif default; for
                        // example, "Happy Cat" as PNG gives "HappyCatshare.png".
                        String emojiName = emoji.getEmojiName().replace(" ", "");
                        String fileName = emojiName + "share.gif";

                        if (type == null) {
                            fileName = emojiName + "share.emoji";
                        } else if (type.contains(MIME_TYPE_GIF)) {
                            fileName = emojiName + "share.gif";
                        } else if (type.contains(MIME_TYPE_PNG)) {
                            fileName = emojiName + "share.png";
                        }

                        if (!emojiPath.exists()) {
                            emojiPath.mkdirs();
                        }

                        // Borrar el ultimo emoji con el mismo nombre
                        File lastEmojiFullScreen = new File(emojiPath, fileName);
                        // An earlier share file with the same name is deleted so that the rename
                        // below does not meet an existing target.
                        if (lastEmojiFullScreen.exists()) {
                            lastEmojiFullScreen.delete();
                        }
                        // After a successful rename the source path no longer exists, so the
                        // following delete has an effect only when the rename fails.
                        emojiFile.renameTo(new File(emojiPath, fileName));
                        emojiFile.delete();

                        // Compartir el emoji
                        File emojiFileShare = new File(emojiPath, fileName);

                        sendEmoji(emojiFileShare, emoji);
                        sendingEmoji = false;
                    }
                };
                handler.postDelayed(r, 3000);
            }
        });
    }
    

    /**
     * Overlays the send_emoji_sponsor layout across the relative layout and slides its image in. A
     * per-tab file in files/Sponsor, chosen by orientation, is used only if the tab's sponsor has
     * both portrait and landscape messages and the file exists. Otherwise the bundled copy_paste
     * drawable for the orientation is set as the background.
     */
    public void openSponsorBanner() {
        TabMenu item = listOfTabs.get(mPager.getCurrentItem());

        File image = null;

        if (item.getSponsor().getSponsorMessagePortrait() != null && item.getSponsor().getSponsorMessageLandscape() != null) {
            File sponsorPath = new File(getApplicationContext().getFilesDir(), "Sponsor");
            if (!sponsorPath.exists()) {
                sponsorPath.mkdirs();
            }

            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                image = new File(sponsorPath, item.getTabMenuName() + "SponsorLandscape.image");
            } else {
                image = new File(sponsorPath, item.getTabMenuName() + "SponsorPortrait.image");
            }
        }

        RelativeLayout relativeLayout = (RelativeLayout) layout_2.findViewById(R.id.relative_layout);
        layout_sponsor_banner = getLayoutInflater().inflate(R.layout.send_emoji_sponsor, null);
        layout_sponsor_banner.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        relativeLayout.addView(layout_sponsor_banner);

        ImageView imageSponsor = (ImageView) layout_sponsor_banner.findViewById(R.id.imageSponsor);

        // Placing the image one container-height down and animating translationY to 0 slides it up
        // from the bottom edge.
        int height = relativeLayout.getHeight();
        imageSponsor.setTranslationY(height);
        imageSponsor.animate().translationY(0);

        if (image != null && image.exists()) {
            imageSponsor.setImageURI(Uri.parse(image.toString()));
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            imageSponsor.setBackgroundResource(R.drawable.copy_paste_landscape);
        } else {
            imageSponsor.setBackgroundResource(R.drawable.copy_paste);
        }
    }

    /**
     * Acts only if a banner was ever opened. The view is detached first, and the slide-down
     * animation then runs on the detached image.
     */
    public void closeSponsorBanner() {
        if (layout_sponsor_banner != null) {
            RelativeLayout relativeLayout = (RelativeLayout) layout_2.findViewById(R.id.relative_layout);

            // Eliminar la vista de sponsor
            relativeLayout.removeView(layout_sponsor_banner);
            ImageView imageSponsor = (ImageView) layout_sponsor_banner.findViewById(R.id.imageSponsor);
            int height = relativeLayout.getHeight();
            imageSponsor.animate().translationY(height);
        }
    }

    /**
     * Logs "keyboard-<tab>-<emoji>" and builds a FileProvider URI. The file is then committed as
     * rich content if the editor accepts its GIF or PNG type; otherwise it is sent with
     * ACTION_SEND aimed at the editor's package.
     */
    public void sendEmoji(File emojiFile, Emoji emoji) {

        TabMenu item = listOfTabs.get(mPager.getCurrentItem());

        GoogleAnalyticsKeyboard
                .getInstance(getApplicationContext())
                .sendViewTrack("keyboard-" + item.getTabMenuName() + "-" + emoji.getEmojiName());


        Uri contentUri = FileProvider.getUriForFile(this, AUTHORITY, emojiFile);

        String mimeType = Util.getMimeTypeOfFile(emojiFile.getPath());
        EditorInfo editorInfo = getCurrentInputEditorInfo();
        if ((isCommitContentSupported(getCurrentInputEditorInfo(), MIME_TYPE_GIF) && mimeType != null && mimeType.contains(MIME_TYPE_GIF)) ||
                (isCommitContentSupported(getCurrentInputEditorInfo(), MIME_TYPE_PNG) && mimeType != null && mimeType.contains(MIME_TYPE_PNG))) {
            String imageDescription = emoji.getEmojiName();
            int flag = 0;
            // From API 25 on, the read grant travels with commitContent through the flag. Older
            // versions grant read access to the editor package directly, and a failed grant is
            // only logged before the commit goes ahead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
                flag = InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
            } else {
                try {
                    grantUriPermission(editorInfo.packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception e) {
                    Log.e(TAG, "grantUriPermission failed packageName=" + editorInfo.packageName
                            + " contentUri=" + contentUri, e);
                }
            }
            // The clip description carries the emoji name as label and the single detected type;
            // no link URI is given.
            final InputContentInfoCompat inputContentInfoCompat = new InputContentInfoCompat(contentUri, new ClipDescription(imageDescription, new String[]{mimeType}), null);
            InputConnectionCompat.commitContent(getCurrentInputConnection(), getCurrentInputEditorInfo(), inputContentInfoCompat, flag, null);
        } else {
            Uri bmpUri = contentUri;
            if (bmpUri != null) {
                try {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    shareIntent.setType(mimeType);
                    // Aims the intent at the editor's own package. getCurrentAppPackage may fall
                    // back to scanning running processes, and a null result leaves the intent
                    // without a package.
                    String currentPackage = getCurrentAppPackage(getApplicationContext(), editorInfo);
                    shareIntent.setPackage(currentPackage);
                    // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK.
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // If no activity resolves for this type and package, nothing is started and
                    // nothing is shown to the user.
                    if (shareIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(shareIntent);
                    }
                } catch (ActivityNotFoundException ex) {

                }
            }
        }
    }

    /**
     * Compresses the bitmap as PNG into the app's external Pictures directory under a millisecond
     * time-stamped name, and returns a file URI or null if the write throws. PNG ignores the
     * quality value 90.
     */
    public Uri getLocalBitmapUri(Bitmap bitmap) {
        Uri bmpUri = null;
        try {
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }


    private boolean isCommitContentSupported(@Nullable EditorInfo editorInfo, @NonNull String mimeType) {
        if (editorInfo == null) {
            return false;
        }

        final InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return false;
        }

        if (!validatePackageName(editorInfo)) {
            return false;
        }

        final String[] supportedMimeTypes = EditorInfoCompat.getContentMimeTypes(editorInfo);
        for (String supportedMimeType : supportedMimeTypes) {
            if (ClipDescription.compareMimeTypes(mimeType, supportedMimeType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the package name the editor reports before content is committed to it; a null editor
     * or a null name gives false.
     */
    private boolean validatePackageName(@Nullable EditorInfo editorInfo) {
        if (editorInfo == null) {
            return false;
        }
        final String packageName = editorInfo.packageName;
        if (packageName == null) {
            return false;
        }

        // From API 23 on the package name is accepted as is; older versions check it against the uid of the bound client.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }
        // Below API 23 the name must belong to the uid of the current input binding, and a missing
        // binding is logged and rejected.
        final InputBinding inputBinding = getCurrentInputBinding();
        if (inputBinding == null) {
            Log.e(TAG, "inputBinding should not be null here. "
                    + "You are likely to be hitting b.android.com/225029");
            return false;
        }
        final int packageUid = inputBinding.getUid();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final AppOpsManager appOpsManager =
                    (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            try {
                // checkPackage throws when the package does not belong to the uid, which turns
                // into false here.
                appOpsManager.checkPackage(packageUid, packageName);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        final PackageManager packageManager = getPackageManager();
        // Before API 19 the name is searched among every package PackageManager lists for that
        // uid.
        final String possiblePackageNames[] = packageManager.getPackagesForUid(packageUid);
        for (final String possiblePackageName : possiblePackageNames) {
            if (packageName.equals(possiblePackageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prefers the editor's package name. Otherwise it returns the first package of the first
     * running process that lists one and that PackageManager resolves, in the order
     * getRunningAppProcesses gives them, or null if none does.
     */
    public String getCurrentAppPackage(Context context, EditorInfo editorInfo) {
        if (editorInfo != null && editorInfo.packageName != null) {
            return editorInfo.packageName;
        }
        PackageManager pm = context.getPackageManager();
        ActivityManager aManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> rapInfoList = aManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo rapInfo:rapInfoList
                ) {
            if (rapInfo.pkgList.length == 0) {
                // Skip processes without packages
                Log.i("DISCARDED PACKAGE", rapInfo.processName);
                continue;
            }
            try {
                PackageInfo pkgInfo = pm.getPackageInfo(rapInfo.pkgList[0], PackageManager.GET_ACTIVITIES);
                return pkgInfo.packageName;
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
        }
        return null;
    }

    /**
     * Toggles the "more tabs" overlay. If none is open, it inflates one as wide as the relative
     * layout and as tall as the share bar plus the pager, lists tabs from index 6 on, and wires
     * the close button and item clicks. If one is open, closePopup closes it.
     */
    private void showPopup(View layoutParent, ArrayList<TabMenu> listOfTabs) {

        final RelativeLayout relativeLayout = (RelativeLayout) layoutParent.findViewById(R.id.relative_layout);

        if (moreTabsPopup == null) {
            LinearLayout shareContainer = (LinearLayout) layoutParent.findViewById(R.id.share_container);
            ViewPager pager = (ViewPager) layoutParent.findViewById(R.id.pager);

            // Crear el layout solo si no existe
            moreTabsPopup = getLayoutInflater().inflate(R.layout.emoji_popup, null);
            moreTabsPopup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // Sizes come from views already laid out; before the first layout these getters return
            // 0.
            moreTabsPopup.getLayoutParams().width = relativeLayout.getWidth();
            moreTabsPopup.getLayoutParams().height = shareContainer.getHeight() + pager.getHeight();

            relativeLayout.addView(moreTabsPopup);

            ListView listView = (ListView) moreTabsPopup.findViewById(R.id.more_tabs);

            // Eventos del boton de close
            Button btn_close = (Button) moreTabsPopup.findViewById(R.id.close_button);
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar el popup
                    closePopup(relativeLayout);
                }
            });


            // Crear Array List de "mas" botones
            ArrayList<TabMenu> moreTabsItems = new ArrayList<>();
            // Starts at index 6, so nine tabs give list items 6, 7 and 8, and six or fewer tabs
            // give an empty list.
            for (int i = 6; i < listOfTabs.size(); i++) {
                moreTabsItems.add(listOfTabs.get(i));
            }

            moreTabsAdapter = new MoreTabsAdapter(getApplicationContext(), moreTabsItems, getLayoutInflater());
            listView.setAdapter(moreTabsAdapter);

            // Establecer el listener
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The page comes from the item's own getPage() rather than the list position,
                    // which is offset by 6 from the tab index.
                    TabMenu item = (TabMenu) parent.getItemAtPosition(position);

                    // Cambiar a la pagina seleccionada
                    mPager.setCurrentItem(item.getPage(), false);

                    // Cerrar el popup
                    relativeLayout.removeView(moreTabsPopup);

                    // Limpiar el popup
                    moreTabsPopup = null;

                    // Analytics
                    GoogleAnalyticsKeyboard
                            .getInstance(getApplicationContext())
                            .sendViewTrack("keyboard-" + item.getTabMenuName());
                }
            });

            // Analytics
            GoogleAnalyticsKeyboard
                    .getInstance(getApplicationContext())
                    .sendViewTrack("keyboard-more");
        } else {
            // Cerrar el popup
            closePopup(relativeLayout);
        }
    }

    /**
     * Detaches the popup and clears the field. selectCurrentTab restores the highlight only when
     * the recorded page is below 6; otherwise the current highlight is left as it is.
     */
    public void closePopup(ViewGroup viewGroup) {
        // Cerrar el popup
        viewGroup.removeView(moreTabsPopup);

        // Limpiar el popup
        moreTabsPopup = null;

        // Establecer el tab actual que estaba seleccionado antes de abrir el popup
        if (AppContext.getInstance().currentPage < 6) {
            tabButtonsView.selectCurrentTab();
        }


    }

    /**
     * Restarts the launch timer from 0. Every 5000 ms it adds 5 and sends "keyboard-launch - N
     * second view", so events read 5, 10, 15 and so on until onPageSelected or onDestroy cancels
     * it.
     */
    public void timerKeyboardLaunchEvent() {
        handlerKeyboardLaunchEvent.removeCallbacks(runnableKeyboardLaunchEvent);

        counterKeyboardLaunch = 0;
        runnableKeyboardLaunchEvent = new Runnable() {
            @Override
            public void run() {

                counterKeyboardLaunch = counterKeyboardLaunch + 5;
                String eventName = "keyboard-launch - " + counterKeyboardLaunch + " second view";
                GoogleAnalyticsKeyboard
                        .getInstance(getApplicationContext())
                        .sendEventTrack("keyboard", eventName);

                handlerKeyboardLaunchEvent.postDelayed(this, 5000);
            }
        };
        handlerKeyboardLaunchEvent.postDelayed(runnableKeyboardLaunchEvent, 5000);
    }

    /**
     * Same pattern for the current tab, whose name is read on each tick; the second tick on tab
     * "X" sends "keyboard-X- 10 second view". It is started on page selection and cancelled when a
     * scroll starts.
     */
    public void timerKeyboardTabEvent() {

        handlerKeyboardTab.removeCallbacks(runnableKeyboardTab);

        counterKeyboardTab = 0;
        runnableKeyboardTab = new Runnable() {
            @Override
            public void run() {

                counterKeyboardTab = counterKeyboardTab + 5;


                // The tab is looked up on every tick, so the reported name follows the pager even
                // if the page changed without a restart.
                String tabName = listOfTabs.get(mPager.getCurrentItem()).getTabMenuName();
                String eventName = "keyboard-" + tabName + "- " + counterKeyboardTab + " second view";
                GoogleAnalyticsKeyboard
                        .getInstance(getApplicationContext())
                        .sendEventTrack("keyboard", eventName);

                handlerKeyboardTab.postDelayed(this, 5000);
            }
        };
        handlerKeyboardTab.postDelayed(runnableKeyboardTab, 5000);
    }

    /**
     * Started when a page scroll ends, restarting from 0, and cancelled on page change or destroy.
     * Ticks send "keyboard-X - scroll - 5 second view", then 10, 15 and so on.
     */
    public void  timerKeyboardTabScrollEvent() {

        handlerKeyboardScroll.removeCallbacks(runnableKeyboardScroll);

        counterKeyboardTabScroll = 0;
        runnableKeyboardScroll = new Runnable() {
            @Override
            public void run() {

                counterKeyboardTabScroll = counterKeyboardTabScroll + 5;


                String tabName = listOfTabs.get(mPager.getCurrentItem()).getTabMenuName();
                String eventName = "keyboard-" + tabName + " - scroll - " + counterKeyboardTabScroll + " second view";
                GoogleAnalyticsKeyboard
                        .getInstance(getApplicationContext())
                        .sendEventTrack("keyboard", eventName);

                handlerKeyboardScroll.postDelayed(this, 5000);
            }
        };
        handlerKeyboardScroll.postDelayed(runnableKeyboardScroll, 5000);
    }
}
