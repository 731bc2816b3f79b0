package co.ixleza.sdk;

public abstract class EnvironmentSwitchMap {
    // Maps each Environment ordinal to its switch case index
    public static final int[] $SwitchMap$co$ixleza$sdk$Environment;

    static {
        // Case indexes start at 1, so an ordinal left unset reads 0.
        int[] mapping = new int[Environment.values().length];
        mapping[Environment.STAGING.ordinal()] = 1;
        mapping[Environment.PROD.ordinal()] = 2;
        $SwitchMap$co$ixleza$sdk$Environment = mapping;
    }
}
