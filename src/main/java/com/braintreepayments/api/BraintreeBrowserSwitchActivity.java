/*
 * Routes each of the nine overridden Android lifecycle events through its own static method before
 * the inherited handling runs. The class keeps no state of its own.
 */
package com.braintreepayments.api;

import android.os.Bundle;

// Each lifecycle callback is reported to the hook in e.f.a.b.a before delegating to the superclass.
public class BraintreeBrowserSwitchActivity extends e.e.a.b_2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The hook receives the activity before super.onCreate has run, so any saved state has not
        // yet been restored.
        e.f.a.b.a.i(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Runs while the activity is still intact, ahead of the superclass teardown.
        e.f.a.b.a.k(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        e.f.a.b.a.v(this);
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Android calls onPostCreate after onStart and onRestoreInstanceState.
        e.f.a.b.a.w(this);
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        e.f.a.b.a.x(this);
        super.onPostResume();
    }

    @Override
    protected void onRestart() {
        e.f.a.b.a.A(this);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        e.f.a.b.a.B(this);
        super.onResume();
    }

    @Override
    protected void onStart() {
        e.f.a.b.a.C(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        e.f.a.b.a.D(this);
        super.onStop();
    }
}
