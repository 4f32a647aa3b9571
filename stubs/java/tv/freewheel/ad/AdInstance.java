// Stand-in for the FreeWheel AdManager SDK: one placeholder ad of a slot. Playing it fires the impression, the
// quartiles, completion and impression end at its duration's marks (Handler posts on the main looper).
package tv.freewheel.ad;

import java.util.HashMap;

import tv.freewheel.ad.interfaces.IAdInstance;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IRendererController;
import tv.freewheel.ad.interfaces.ISlot;

class AdInstance implements IAdInstance, IRendererController {
    private final AdContext context;
    private final Slot slot;
    private final int adId;
    private final double duration;

    AdInstance(AdContext context, Slot slot, int adId, double duration) {
        this.context = context;
        this.slot = slot;
        this.adId = adId;
        this.duration = duration;
    }

    @Override
    public int getAdId() {
        return adId;
    }

    @Override
    public ISlot getSlot() {
        return slot;
    }

    @Override
    public double getDuration() {
        return duration;
    }

    @Override
    public Object getParameter(String name) {
        return context.getParameter(name);
    }

    @Override
    public IRendererController getRendererController() {
        return this;
    }

    /** An event the app reports for this ad (a click) goes to the listeners of that event. */
    @Override
    public void processEvent(String eventName) {
        context.dispatchEvent(eventName, eventData(), 0);
    }

    /** Schedules this ad's events from startMs on; returns the time at which it ends. */
    long play(long startMs) {
        IConstants c = context.getConstants();
        long lengthMs = (long) (duration * 1000);
        context.dispatchEvent(c.EVENT_AD_IMPRESSION(), eventData(), startMs);
        context.dispatchEvent(c.EVENT_AD_FIRST_QUARTILE(), eventData(), startMs + lengthMs / 4);
        context.dispatchEvent(c.EVENT_AD_MIDPOINT(), eventData(), startMs + lengthMs / 2);
        context.dispatchEvent(c.EVENT_AD_THIRD_QUARTILE(), eventData(), startMs + lengthMs * 3 / 4);
        context.dispatchEvent(c.EVENT_AD_COMPLETE(), eventData(), startMs + lengthMs);
        context.dispatchEvent(c.EVENT_AD_IMPRESSION_END(), eventData(), startMs + lengthMs);
        return startMs + lengthMs;
    }

    private HashMap<String, Object> eventData() {
        IConstants c = context.getConstants();
        HashMap<String, Object> data = new HashMap<>();
        data.put(c.INFO_KEY_CUSTOM_ID(), slot.getCustomId());
        data.put(c.INFO_KEY_AD_ID(), adId);
        data.put("adInstance", this);
        return data;
    }
}
