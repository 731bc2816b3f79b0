/*
 * Shows a disclaimer text in a fully expanded bottom sheet. newInstance puts the text into the
 * fragment arguments, and onCreateView reads it back out. onCreateView also tints an info icon
 * with the primary color, puts that icon beside the title, and applies the on-background text
 * style. onStart then widens the sheet and opens it expanded.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class DisclaimerBottomSheet extends SessionAwareBottomSheet {
    public static DisclaimerBottomSheet newInstance(String disclaimerText) {
        DisclaimerBottomSheet sheet = new DisclaimerBottomSheet();

        Bundle args = new Bundle();
        // The key must match the one read in onCreateView, or the text comes back as the empty
        // default.
        args.putString("sypi.disclaimer.TEXT_KEY", disclaimerText);
        sheet.setArguments(args);

        return sheet;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sypi_verify_bottom_sheet, container, false);

        PlugInCore core = PlugInCore.getOrCreateInstance();

        Context appContext = core.getAppContext();

        ConfigManager2 networkClient = core.getNetworkClient();

        Bundle args = getArguments();
        // Without arguments, the inflated layout is returned with no icon, text or styling
        // applied.
        if (args != null) {
            Drawable imgIcon = ContextCompat.getDrawable(appContext, R.drawable.sypi_icon_info);
            // mutate gives this drawable its own state, so the tint does not carry over to other
            // uses of the same resource.
            imgIcon.mutate().setTint(networkClient.getStyles().getPrimaryColor());

            TextView tvPhoneDisclaimer = view.findViewById(R.id.tvPhoneDisclaimer);
            TextView tvDisclaimerTitle = view.findViewById(R.id.tvDisclaimerTitle);

            tvDisclaimerTitle.setCompoundDrawablesWithIntrinsicBounds(imgIcon, null, null, null);
            tvPhoneDisclaimer.setText(args.getString("sypi.disclaimer.TEXT_KEY", ""));

            networkClient.getStyles().applyOnBackgroundText(tvDisclaimerTitle);
            networkClient.getStyles().applyOnBackgroundText(tvPhoneDisclaimer);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        View contentView = requireView();
        // BottomSheetBehavior is attached to the parent container of the fragment's view, not to
        // the view itself, so the view must already exist by onStart.
        BottomSheetBehavior mBottomSheetBehavior = BottomSheetBehavior.from((View) contentView.getParent());
        mBottomSheetBehavior.setMaxWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Opens fully instead of at the peek height.
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
