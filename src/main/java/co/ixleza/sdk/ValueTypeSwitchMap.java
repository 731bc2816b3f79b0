package co.ixleza.sdk;

public abstract class ValueTypeSwitchMap {
    // Maps each ValueType ordinal to its switch case index
    public static final int[] $SwitchMap$co$ixleza$sdk$ValueType;

    static {
        // Case indexes start at 1, so an ordinal left unset reads 0.
        int[] mapping = new int[ValueType.values().length];
        mapping[ValueType.INT.ordinal()] = 1;
        mapping[ValueType.STRING.ordinal()] = 2;
        $SwitchMap$co$ixleza$sdk$ValueType = mapping;
    }
}
