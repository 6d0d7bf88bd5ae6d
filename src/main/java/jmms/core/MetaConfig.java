package jmms.core;

/**
 * The settings of meta objects.
 */
public class MetaConfig {

    private static final MetaConfig DEFAULT = new MetaConfig();

    public static MetaConfig get() {
        return DEFAULT;
    }

    protected ExtendStrategy attrsExtendStrategy = ExtendStrategy.MERGE;

    /**
     * Returns how the attrs of the given meta object are extended.
     */
    public ExtendStrategy getAttrsExtendStrategyOf(Object obj) {
        return attrsExtendStrategy;
    }

    public enum ExtendStrategy {
        MERGE,
        REPLACE;

        public boolean isMerge() {
            return this == MERGE;
        }
    }
}
