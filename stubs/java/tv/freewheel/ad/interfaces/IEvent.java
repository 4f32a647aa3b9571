// Stand-in for the FreeWheel AdManager SDK (IEvent): an event's type (one of the IConstants EVENT_ names) and its
// data, keyed by the IConstants INFO_KEY_ names (ad events also carry "adInstance").
package tv.freewheel.ad.interfaces;

import java.util.HashMap;

public interface IEvent {
    String getType();

    HashMap<String, Object> getData();
}
