/*
 * Abstract holder for the state that listener registries share: a listener set, an intent filter,
 * a logger and an enabled flag.
 */
package app.appupdate.protocol;

import android.content.Context;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;

public abstract class ListenerRegistry {

    public final Set listeners = new HashSet();

    public final Context context;

    public final IntentFilter intentFilter;

    public final ServiceLogger logger;

    /**
     * Volatile, so a change made on one thread is seen by others without locking.
     */
    public volatile boolean enabled = false;

    public ListenerRegistry(ServiceLogger logger, IntentFilter intentFilter, Context context) {
        this.logger = logger;
        this.intentFilter = intentFilter;
        // Keeps whatever ContextUtils.applicationContext returns for the given context, not the
        // context itself.
        this.context = ContextUtils.applicationContext(context);
    }
}
