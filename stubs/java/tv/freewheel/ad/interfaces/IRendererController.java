// Stand-in for the FreeWheel AdManager SDK (the renderer controller of an ad instance): takes an event that the
// app reports for the ad, such as a click.
package tv.freewheel.ad.interfaces;

public interface IRendererController {
    void processEvent(String eventName);
}
