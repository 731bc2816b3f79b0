/*
 * Immutable pair of a Context and a zzdj, returned by the zza and zzb accessors that zzda
 * declares; equals, hashCode and toString are all built from these two fields.
 */
package com.google.android.gms.internal.auth;

import android.content.Context;

final class zzcd extends zzda {
    private final Context zza;
    private final zzdj zzb;

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Compares through the zzda accessors rather than requiring zzcd, so any zzda subclass
        // holding equal values compares equal.
        if (obj instanceof zzda) {
            zzda flagsBase = (zzda) obj;
            if (this.zza.equals(flagsBase.zza()) && this.zzb.equals(flagsBase.zzb())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Combines both field hashes with the 1000003 multiplier, so objects that are equal under
        // equals also hash equally.
        return ((this.zza.hashCode() ^ 1000003) * 1000003) ^ this.zzb.hashCode();
    }

    @Override
    public final String toString() {
        String contextText = this.zza.toString();
        String overridesText = this.zzb.toString();
        // Reserves room for both field strings plus the fixed labels, which need 46 characters, so
        // the builder does not have to grow.
        StringBuilder sb = new StringBuilder(contextText.length() + 53 + overridesText.length());
        sb.append("FlagsContext{context=");
        sb.append(contextText);
        sb.append(", hermeticFileOverrides=");
        sb.append(overridesText);
        sb.append("}");
        return sb.toString();
    }

    zzcd(Context context, zzdj hermeticFileOverrides) {
        this.zza = context;
        this.zzb = hermeticFileOverrides;
    }

    @Override
    final Context zza() {
        return this.zza;
    }

    @Override
    final zzdj zzb() {
        return this.zzb;
    }
}
