/*
 * Pages are built only when the ViewPager asks for one. instantiateItem lays out rows from the
 * tab's item list, createEmojiView and createBanner make the image views and start their loads
 * through the DAOs, and a listener on each page reports the start and end of drags through
 * scrollCallBack. Cell size comes from the shared numberOfEmojisPerRow as read at build time, so
 * that value must be set before pages are built. A page that already exists keeps its old cell
 * size until it is rebuilt.
 */
package com.selvavio.keyboard.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.selvavio.keyboard.AppContext.AppContext;
import com.selvavio.keyboard.interfaces.EmojiCallBack;
import com.selvavio.keyboard.interfaces.EmojiClickedCallBack;
import com.selvavio.keyboard.interfaces.ImageCallback;
import com.selvavio.keyboard.interfaces.ScrollCallBack;
import com.selvavio.keyboard.model.dao.EmojiDao;
import com.selvavio.keyboard.model.dao.SponsorDao;
import com.selvavio.keyboard.model.dto.Emoji;
import com.selvavio.keyboard.model.dto.Sponsor;
import com.selvavio.keyboard.model.dto.TabMenu;
import com.selvavio.keyboard.util.Util;

import java.io.File;
import java.util.ArrayList;

/**
 * One page per tab: a vertical scroll of emoji rows, numberOfEmojisPerRow emojis each. A Sponsor
 * among a tab's items ends the current row and shows its banner as a full-width row.
 */
public class EmojiPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<TabMenu> listOfTabs;
    private LayoutInflater inflater;
    private EmojiClickedCallBack emojiClickedCallBack;
    private ScrollCallBack scrollCallBack;

    /**
     * Views are made with the inflater's context, which carries the keyboard's theme; files and
     * downloads use the given context.
     */
    public EmojiPagerAdapter(Context _context, ArrayList<TabMenu> _listOfTabs, LayoutInflater _inflater,
                             EmojiClickedCallBack _emojiClickedCallBack, ScrollCallBack _scrollCallBack) {
        context = _context;
        listOfTabs = _listOfTabs;
        inflater = _inflater;
        emojiClickedCallBack = _emojiClickedCallBack;
        scrollCallBack = _scrollCallBack;
    }

    @Override
    public int getCount() {
        // One page per tab. The list is read on every call, so if it changes the pager must be
        // told through notifyDataSetChanged.
        return listOfTabs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ScrollView itself as the page's key, so a view matches only
        // its own key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context viewContext = inflater.getContext();
        ScrollView page = new ScrollView(viewContext);
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout rows = new LinearLayout(viewContext);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        page.addView(rows);

        // Clamped to at least 1 so the division below is never by zero. For example, a screen 1080
        // pixels wide with 5 emojis per row gives square cells of 216 pixels.
        int perRow = Math.max(1, AppContext.getInstance().numberOfEmojisPerRow);
        // Uses the full screen width, not the container's width, so the cells fill the row only
        // when the pager spans the screen.
        int cellSize = context.getResources().getDisplayMetrics().widthPixels / perRow;
        int padding = Util.dpToPx(6, context);

        // The horizontal row being filled. Null means the next emoji starts a new row, which is
        // how a banner ends the row before it.
        LinearLayout row = null;
        for (Object item : listOfTabs.get(position).getTabMenuEmojis()) {
            if (item instanceof Sponsor) {
                rows.addView(createBanner(viewContext, (Sponsor) item));
                row = null;
            } else if (item instanceof Emoji) {
                // With 5 per row, emojis 1 to 5 fill the first row and the sixth opens a second.
                // Items that are neither a Sponsor nor an Emoji are skipped.
                if (row == null || row.getChildCount() == perRow) {
                    row = new LinearLayout(viewContext);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    rows.addView(row);
                }
                row.addView(createEmojiView(viewContext, (Emoji) item, cellSize, padding));
            }
        }

        page.setOnTouchListener(new View.OnTouchListener() {
            // This state belongs to one page, because each page gets its own listener.
            private boolean scrolling = false;
            private int startScrollY;

            /**
             * A drag starts at the first move the page itself receives and ends when the finger
             * lifts. endScroll gets the distance scrolled in pixels, positive when the page moved
             * down its list.
             */
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_MOVE:
                        if (!scrolling) {
                            scrolling = true;
                            // The scroll offset at the start of the drag, so that endScroll gets
                            // the difference and not the page's absolute position.
                            startScrollY = v.getScrollY();
                            scrollCallBack.startScroll();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (scrolling) {
                            scrolling = false;
                            scrollCallBack.endScroll(v.getScrollY() - startScrollY);
                        }
                        break;
                }
                // Returning false passes the event on to the ScrollView, so the page still
                // scrolls. The listener only watches.
                return false;
            }
        });

        // ViewPager expects instantiateItem to add the page to the container itself before
        // returning it.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Shows the cached thumbnail files/Emojis/<emojiResourceName>, or downloads it first.
     */
    private View createEmojiView(Context viewContext, final Emoji emoji, int cellSize, int padding) {
        final ImageView imageView = new ImageView(viewContext);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(cellSize, cellSize));
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiClickedCallBack.onEmojiClicked(emoji);
            }
        });

        // The cache file is found by the resource name alone, so emojis that share a resource name
        // share one thumbnail.
        File thumbnail = new File(new File(context.getFilesDir(), "Emojis"), emoji.getEmojiResourceName());
        if (thumbnail.exists()) {
            imageView.setImageURI(Uri.parse(thumbnail.toString()));
        } else {
            // On a cache miss, the view stays empty until EmojiDao answers. On failure it stays
            // empty but can still be tapped.
            new EmojiDao().loadEmojiThumbnail(emoji, context, new EmojiCallBack() {
                @Override
                public void onSuccessEmoji(File file, Emoji emojiResponse) {
                    imageView.setImageURI(Uri.parse(file.toString()));
                }

                @Override
                public void onFailure() {
                }
            });
        }
        return imageView;
    }

    private View createBanner(Context viewContext, Sponsor sponsor) {
        final ImageView banner = new ImageView(viewContext);
        banner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        banner.setAdjustViewBounds(true);
        banner.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Banners are not checked for a cached file here, so each page build asks SponsorDao
        // again. Because adjustViewBounds is set, the height follows the image's aspect ratio at
        // full width.
        new SponsorDao().loadBannerSponsor(sponsor.getSponsorBanner(), context, new ImageCallback() {
            @Override
            public void onSuccessImage(File file) {
                banner.setImageURI(Uri.parse(file.toString()));
            }
        });
        return banner;
    }
}
