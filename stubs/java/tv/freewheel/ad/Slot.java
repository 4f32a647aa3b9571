// Stand-in for the FreeWheel AdManager SDK: a temporal slot of the answer. play() puts a plain "Ad" placeholder
// into the registered video display base, plays its ads one after the other, removes the placeholder
// and fires slot ended.
package tv.freewheel.ad;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import tv.freewheel.ad.interfaces.IAdInstance;
import tv.freewheel.ad.interfaces.ISlot;

class Slot implements ISlot {
    private final AdContext context;
    private final String customId;
    private final int timePositionClass;
    private final ArrayList<IAdInstance> ads = new ArrayList<>();
    private long startedAt = -1;
    private View placeholder;

    Slot(AdContext context, String customId, int timePositionClass) {
        this.context = context;
        this.customId = customId;
        this.timePositionClass = timePositionClass;
    }

    void addAd(IAdInstance ad) {
        ads.add(ad);
    }

    @Override
    public String getCustomId() {
        return customId;
    }

    @Override
    public int getTimePositionClass() {
        return timePositionClass;
    }

    @Override
    public ArrayList<IAdInstance> getAdInstances() {
        return new ArrayList<>(ads);
    }

    @Override
    public ViewGroup getBase() {
        return context.getVideoDisplayBase();
    }

    @Override
    public double getTotalDuration() {
        double total = 0;
        for (IAdInstance ad : ads) {
            total += ad.getDuration();
        }
        return total;
    }

    @Override
    public double getPlayheadTime() {
        // Zero before play(); after that, the time since play() was called, capped at the total
        // duration, instead of the position of real ad playback as in the FreeWheel SDK.
        if (startedAt < 0) {
            return 0;
        }
        return Math.min(getTotalDuration(), (SystemClock.uptimeMillis() - startedAt) / 1000.0);
    }

    @Override
    public void preload() {
        // The placeholder ads need nothing loaded.
    }

    @Override
    public void play() {
        if (startedAt >= 0) {
            return;
        }
        startedAt = SystemClock.uptimeMillis();
        context.post(new Runnable() {
            @Override
            public void run() {
                showPlaceholder();
            }
        }, 0);
        context.dispatchEvent(context.getConstants().EVENT_SLOT_STARTED(), eventData(), 0);
        long endMs = 0;
        // Ads are timed by fixed delays and not by playback, so with one ad of AD_DURATION 0.4 s
        // the midpoint fires at 200 ms and the slot ends at 400 ms, whether or not anything was
        // shown.
        for (IAdInstance ad : ads) {
            endMs = ((AdInstance) ad).play(endMs);
        }
        context.post(new Runnable() {
            @Override
            public void run() {
                hidePlaceholder();
            }
        }, endMs);
        context.dispatchEvent(context.getConstants().EVENT_SLOT_ENDED(), eventData(), endMs);
    }

    private void showPlaceholder() {
        ViewGroup base = getBase();
        if (base == null) {
            return;
        }
        TextView view = new TextView(base.getContext());
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x33, 0x66, 0x99));
        view.setGravity(Gravity.CENTER);
        base.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        placeholder = view;
    }

    private void hidePlaceholder() {
        if (placeholder != null && placeholder.getParent() instanceof ViewGroup) {
            ((ViewGroup) placeholder.getParent()).removeView(placeholder);
        }
        placeholder = null;
    }

    private HashMap<String, Object> eventData() {
        HashMap<String, Object> data = new HashMap<>();
        data.put(context.getConstants().INFO_KEY_CUSTOM_ID(), customId);
        return data;
    }
}
