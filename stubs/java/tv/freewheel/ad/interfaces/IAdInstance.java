// Stand-in for the FreeWheel AdManager SDK (IAdInstance): one ad in a slot.
package tv.freewheel.ad.interfaces;

public interface IAdInstance {
    int getAdId();

    ISlot getSlot();

    /** Duration in seconds. */
    double getDuration();

    /** The named parameter as set on the ad context, or null. */
    Object getParameter(String name);

    IRendererController getRendererController();
}
