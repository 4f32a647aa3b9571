// Stand-in for the FreeWheel AdManager SDK (tv.freewheel.ad.AdManager): the entry point; keeps the network id and
// makes the ad contexts (AdContext) that answer the app's requests locally.
package tv.freewheel.ad;

import android.content.Context;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;

public class AdManager implements IAdManager {
    private int networkId;

    public static IAdManager getInstance(Context context) {
        return new AdManager();
    }

    @Override
    public void setNetwork(int networkId) {
        this.networkId = networkId;
    }

    @Override
    public IAdContext newContext() {
        return new AdContext(networkId);
    }
}
