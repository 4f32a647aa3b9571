// Stand-in for the FreeWheel AdManager SDK (tv.freewheel.extension.ExtensionManager): the names under which
// extension classes are registered, for IAdContext.loadExtension.
package tv.freewheel.extension;

import java.util.HashMap;
import java.util.Map;

public class ExtensionManager {
    private static final Map<String, Class<? extends IExtension>> extensions = new HashMap<>();

    public static synchronized void registerExtension(String name, Class<? extends IExtension> extensionClass) {
        extensions.put(name, extensionClass);
    }

    public static synchronized Class<? extends IExtension> getExtension(String name) {
        return extensions.get(name);
    }
}
