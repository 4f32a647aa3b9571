// Stand-in for the FreeWheel AdManager SDK: the ad context. A request is answered here, without the network:
// when it names a network, a server and a profile it succeeds with one preroll slot holding one
// placeholder ad of AD_DURATION seconds; otherwise it fails. Every event reaches the listeners added
// for its type through Handler posts on the main looper.
package tv.freewheel.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;
import tv.freewheel.ad.request.config.VideoAssetConfiguration;
import tv.freewheel.extension.ExtensionManager;
import tv.freewheel.extension.IExtension;

class AdContext implements IAdContext {
    private static final String TAG = "FreeWheel";
    /** Length of each placeholder ad, in seconds. */
    static final double AD_DURATION = 0.4;
    private static final AtomicInteger lastAdId = new AtomicInteger();

    private final int networkId;
    private final IConstants constants = new Constants();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, List<IEventListener>> listeners = new HashMap<>();
    private final Map<String, String> globalParameters = new HashMap<>();
    private final Map<String, String> overrideParameters = new HashMap<>();
    private final ArrayList<ISlot> slots = new ArrayList<>();
    private FrameLayout videoDisplayBase;
    private Activity activity;

    AdContext(int networkId) {
        this.networkId = networkId;
    }

    @Override
    public IConstants getConstants() {
        return constants;
    }

    @Override
    public void loadExtension(String name) {
        Class<? extends IExtension> extensionClass = ExtensionManager.getExtension(name);
        if (extensionClass == null) {
            Log.w(TAG, "No extension registered as " + name);
            return;
        }
        try {
            extensionClass.newInstance().init(this);
        } catch (InstantiationException | IllegalAccessException e) {
            Log.e(TAG, "Cannot load extension " + name, e);
        }
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setActivityState(String state) {
        // Only logged here, while the FreeWheel SDK acts on the activity's state changes.
        Log.d(TAG, "Activity " + activity + " state " + state);
    }

    @Override
    public void setVideoState(int state) {
        // Only logged here: the content video's state changes nothing in this stub.
        Log.d(TAG, "Content video state " + state);
    }

    @Override
    public void registerVideoDisplayBase(FrameLayout base) {
        videoDisplayBase = base;
    }

    FrameLayout getVideoDisplayBase() {
        return videoDisplayBase;
    }

    @Override
    public void setParameter(String name, String value, int level) {
        (level == constants.PARAMETER_LEVEL_OVERRIDE() ? overrideParameters : globalParameters).put(name, value);
    }

    /** An override-level value wins over a global one. */
    String getParameter(String name) {
        return overrideParameters.containsKey(name) ? overrideParameters.get(name) : globalParameters.get(name);
    }

    @Override
    public void addEventListener(String eventType, IEventListener listener) {
        List<IEventListener> registered = listeners.get(eventType);
        if (registered == null) {
            registered = new ArrayList<>();
            listeners.put(eventType, registered);
        }
        registered.add(listener);
    }

    @Override
    public void removeEventListener(String eventType, IEventListener listener) {
        List<IEventListener> registered = listeners.get(eventType);
        if (registered != null) {
            registered.remove(listener);
        }
    }

    @Override
    public void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeoutSeconds) {
        // The timeout is only logged, because the answer is built at once instead of waiting for
        // an ad server as the FreeWheel SDK does; with networkId 0, which AdManager keeps when
        // setNetwork is never called, the request fails.
        Log.d(TAG, "Ad request for network " + networkId + ": " + configuration + " (timeout " + timeoutSeconds + " s)");
        boolean success = networkId > 0 && !TextUtils.isEmpty(configuration.getServerUrl())
                && !TextUtils.isEmpty(configuration.getProfile());
        slots.clear();
        if (success) {
            VideoAssetConfiguration asset = configuration.getVideoAssetConfiguration();
            Slot preroll = new Slot(this, asset == null ? "preroll" : "preroll_" + asset.getId(),
                    constants.TIME_POSITION_CLASS_PREROLL());
            preroll.addAd(new AdInstance(this, preroll, lastAdId.incrementAndGet(), AD_DURATION));
            slots.add(preroll);
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put(constants.INFO_KEY_SUCCESS(), String.valueOf(success));
        dispatchEvent(constants.EVENT_REQUEST_COMPLETE(), data, 0);
    }

    @Override
    public ArrayList<ISlot> getSlotsByTimePositionClass(int timePositionClass) {
        ArrayList<ISlot> found = new ArrayList<>();
        for (ISlot slot : slots) {
            if (slot.getTimePositionClass() == timePositionClass) {
                found.add(slot);
            }
        }
        return found;
    }

    @Override
    public ISlot getSlotByCustomId(String customId) {
        for (ISlot slot : slots) {
            if (slot.getCustomId().equals(customId)) {
                return slot;
            }
        }
        return null;
    }

    void post(Runnable runnable, long delayMs) {
        handler.postDelayed(runnable, delayMs);
    }

    /** Hands the event to the listeners that are added for its type when it runs. */
    void dispatchEvent(final String type, final HashMap<String, Object> data, long delayMs) {
        post(new Runnable() {
            @Override
            public void run() {
                List<IEventListener> registered = listeners.get(type);
                if (registered == null) {
                    return;
                }
                Event event = new Event(type, data);
                for (IEventListener listener : new ArrayList<>(registered)) {
                    listener.run(event);
                }
            }
        }, delayMs);
    }
}
