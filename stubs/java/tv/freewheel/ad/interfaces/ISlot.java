// Stand-in for the FreeWheel AdManager SDK (ISlot): an ad slot of a request's answer, played in the view base
// that the app registered.
package tv.freewheel.ad.interfaces;

import android.view.ViewGroup;

import java.util.ArrayList;

public interface ISlot {
    String getCustomId();

    int getTimePositionClass();

    ArrayList<IAdInstance> getAdInstances();

    ViewGroup getBase();

    /** Sum of the ads' durations, in seconds. */
    double getTotalDuration();

    /** Seconds played since play(), up to the total duration. */
    double getPlayheadTime();

    void preload();

    void play();
}
