// Stand-in for the FreeWheel AdManager SDK (IEventListener): called on the main thread with each event of the
// types it was added for.
package tv.freewheel.ad.interfaces;

public interface IEventListener {
    void run(IEvent event);
}
