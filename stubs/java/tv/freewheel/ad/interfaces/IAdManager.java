// Stand-in for the FreeWheel AdManager SDK (IAdManager): holds the network id and makes ad contexts.
package tv.freewheel.ad.interfaces;

public interface IAdManager {
    void setNetwork(int networkId);

    IAdContext newContext();
}
