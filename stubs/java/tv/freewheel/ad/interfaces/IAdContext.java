// Stand-in for the FreeWheel AdManager SDK (IAdContext): one ad request, its slots and its event listeners.
package tv.freewheel.ad.interfaces;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.ArrayList;

import tv.freewheel.ad.request.config.AdRequestConfiguration;

public interface IAdContext {
    IConstants getConstants();

    void loadExtension(String name);

    void setActivity(Activity activity);

    void setActivityState(String state);

    /** The content video's state (an IConstants VIDEO_STATE_ value). */
    void setVideoState(int state);

    void registerVideoDisplayBase(FrameLayout base);

    void setParameter(String name, String value, int level);

    void addEventListener(String eventType, IEventListener listener);

    void removeEventListener(String eventType, IEventListener listener);

    void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeoutSeconds);

    ArrayList<ISlot> getSlotsByTimePositionClass(int timePositionClass);

    ISlot getSlotByCustomId(String customId);
}
