// Stand-in for Fabric: the base of a kit that Fabric starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    protected abstract void onStart(Context applicationContext);
}
