/*
 * Null guard for provider results: returns the argument unchanged, or throws NullPointerException.
 */
package app.appupdate.protocol;

public abstract class ProviderChecks {

    public static Object checkNonNull(Object obj) {
        if (obj == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return obj;
    }
}
