package co.ixleza.sdk;

public abstract class EnvironmentSwitchMapAlt {
    // Maps each Environment ordinal to its switch case index
    public static final int[] $SwitchMap$co$ixleza$sdk$Environment;

    static {
        // Same mapping as EnvironmentSwitchMap: STAGING is case 1, PROD case 2, unset ordinals 0.
        int[] mapping = new int[Environment.values().length];
        mapping[Environment.STAGING.ordinal()] = 1;
        mapping[Environment.PROD.ordinal()] = 2;
        $SwitchMap$co$ixleza$sdk$Environment = mapping;
    }
}
