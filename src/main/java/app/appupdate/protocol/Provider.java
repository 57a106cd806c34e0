/*
 * Supplies an object on demand; DoubleCheckProvider caches such a supplier's result.
 */
package app.appupdate.protocol;

public interface Provider {

    public abstract Object get();
}
