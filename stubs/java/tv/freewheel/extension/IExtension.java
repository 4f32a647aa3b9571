// Stand-in for the FreeWheel AdManager SDK (tv.freewheel.extension.IExtension): an extension that an ad context
// loads by name; it is given the context on init and told to stop.
package tv.freewheel.extension;

import tv.freewheel.ad.interfaces.IAdContext;

public interface IExtension {
    void init(IAdContext context);

    void stop();
}
