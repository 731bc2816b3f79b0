/*
 * Accepts TapAndPay data-change notifications and ignores them.
 */
package com.weltavio.googlepay;

import com.google.android.gms.tapandpay.TapAndPay;

class IdiGoogleUtilsDataListener implements TapAndPay.DataChangedListener {
    @Override
    public void onDataChanged() {
    }
}
