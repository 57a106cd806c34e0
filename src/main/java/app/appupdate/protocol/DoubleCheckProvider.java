/*
 * Memoizes a Provider so that, after the first successful get, every call returns the stored
 * value. A volatile read gives the fast path, and a synchronized block guards the first
 * computation.
 */
package app.appupdate.protocol;

import java.util.Objects;

// Caches the first value returned by the wrapped provider (double-checked locking).
public final class DoubleCheckProvider implements Provider {

    /**
     * Sentinel for "not computed yet". It is distinct from null, so a null result is still cached.
     */
    public static final Object UNINITIALIZED = new Object();

    public volatile Provider provider;

    public volatile Object instance = UNINITIALIZED;

    public DoubleCheckProvider(Provider provider) {
        this.provider = provider;
    }

    /**
     * Prevents double wrapping: a provider that already caches is returned as is. A null delegate
     * throws NullPointerException.
     */
    public static Provider wrap(Provider delegate) {

        Objects.requireNonNull(delegate);
        return delegate instanceof DoubleCheckProvider
                ? delegate
                : new DoubleCheckProvider(delegate);
    }

    @Override
    public final Object get() {
        Object obj = this.instance;
        if (obj == UNINITIALIZED) {
            synchronized (this) {
                obj = this.instance;
                if (obj == UNINITIALIZED) {
                    // The delegate runs while the lock is held. Because Java locks are reentrant,
                    // a recursive get from the same thread can store a value first. The check
                    // below rejects that case when the two results differ.
                    obj = this.provider.get();
                    Object obj2 = this.instance;
                    if (obj2 != UNINITIALIZED && obj2 != obj) {
                        throw new IllegalStateException(
                                "Scoped provider was invoked recursively returning different results: " + obj2 + " & " + obj + ". This is likely due to a circular dependency.");
                    }
                    this.instance = obj;
                    // Dropping the delegate after storing lets it be garbage collected. The fast
                    // path never reads it again once instance holds a real value.
                    this.provider = null;
                }
            }
        }
        return obj;
    }
}
