package app.flags;

/**
 * Build-wide feature switches.
 */
public final class FeatureFlags {
    /**
     * Returns whether debug-only behavior is enabled. Always <code>false</code>.
     */
    public static final boolean isDebugEnabled() { return false; }
}
