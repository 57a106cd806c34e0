/*
 * Three int constants; being compile-time constants, their values are copied into callers at
 * compilation, so changing one needs every user recompiled.
 */
package app.resources;

public abstract class DimenIds {
    public static final int MARGIN_SMALL = 2131099747;
    public static final int MARGIN_MEDIUM = 2131099752;
    public static final int MARGIN_LARGE = 2131099757;
}
