/*
 * Bottom sheet fragment that shows agreement text passed in through fragment arguments.
 * newInstance stores the visible text and its accessibility description in the argument bundle.
 * onCreateView inflates the layout, fixes its height from a dimension resource, copies both texts
 * into the agreement view and applies the style from the core instance's client. onStart then sets
 * the sheet's peek height to that same dimension.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class DiscountAgreementDialog extends BottomSheetDialogFragment {
    public TextView discountText;
    public NestedScrollView scrollContainer;

    public static DiscountAgreementDialog newInstance(CharSequence message, CharSequence a11y) {
        Bundle args = new Bundle();
        // These key names must match the ones read back in onCreateView.
        args.putCharSequence("TEXT_KEY", message);
        args.putCharSequence("ACCESSIBILITY_KEY", a11y);
        DiscountAgreementDialog discountAgreementDialog = new DiscountAgreementDialog();
        discountAgreementDialog.setArguments(args);
        return discountAgreementDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sypi_apply_discount_agreement, container, false);
        int sheetHeight = getResources().getDimensionPixelSize(R.dimen.sypi_discount_agreement_dialog_height);
        // The height comes from the same dimension used as the peek height in onStart, so the
        // collapsed sheet shows the whole layout.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sheetHeight));
        scrollContainer = v.findViewById(R.id.container);
        Bundle args = getArguments();
        // discountText is assigned only when arguments exist; without them it is still unset when
        // applyTheme runs below.
        if (args != null) {
            discountText = v.findViewById(R.id.tvAgreement);
            discountText.setText(args.getCharSequence("TEXT_KEY"));
            discountText.setContentDescription(args.getCharSequence("ACCESSIBILITY_KEY"));
        }
        applyTheme(PlugInCore.getOrCreateInstance().getNetworkClient());
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        // instanceof is false for a null dialog, so this block is skipped when the fragment is not
        // shown as a BottomSheetDialog.
        if (d instanceof BottomSheetDialog) {
            final int peakHeight = getResources().getDimensionPixelSize(R.dimen.sypi_discount_agreement_dialog_height);
            final BottomSheetBehavior<FrameLayout> bs = ((BottomSheetDialog) d).getBehavior();
            bs.setMaxWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            bs.setPeekHeight(peakHeight);
        }
    }

    public final void applyTheme(ConfigManager2 contentManager) {
        FormStyle formStyle = contentManager.getStyle();
        formStyle.applyOnSurfaceText(discountText);
        formStyle.applySurfaceBackground(scrollContainer);
    }
}
