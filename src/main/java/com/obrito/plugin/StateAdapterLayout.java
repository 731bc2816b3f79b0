package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatSpinner;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.obrito.plugin.model.UserProfile;

import java.util.Arrays;
import java.util.List;

/**
 * The state picker of the application form: a list of US state codes, preselected from the
 * prefill data, that can be masked (the prefilled state is kept but not shown) or locked.
 */
public class StateAdapterLayout extends FrameLayout {
    public static final List<String> STATES = Arrays.asList("", "AK", "AL", "AR", "AZ", "CA", "CO",
            "CT", "DC", "DE", "FL", "GA", "HI", "IA", "ID", "IL", "IN", "KS", "KY", "LA", "MA", "MD",
            "ME", "MI", "MN", "MO", "MS", "MT", "NC", "ND", "NE", "NH", "NJ", "NM", "NV", "NY", "OH",
            "OK", "OR", "PA", "PR", "RI", "SC", "SD", "TN", "TX", "UT", "VA", "VT", "WA", "WI", "WV",
            "WY");

    public final AppCompatSpinner spinner;
    public String maskedState;

    public StateAdapterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spinner = new AppCompatSpinner(context);
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, STATES));
        addView(spinner);
    }

    public void bind(ConfigManager2 content, ApplyFormData preFillData) {
        if (preFillData != null && !TextUtils.isEmpty(preFillData.getState())) {
            setSelectedState(preFillData.getState());
        }
    }

    public void bindState(ConfigManager2 content, UserProfile profile) {
        if (profile != null && !TextUtils.isEmpty(profile.getState())) {
            setSelectedState(profile.getState());
        }
    }

    /** Called when the user picks a state. */
    public void setOnItemSelectedCallback(Function0<Unit> callback) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                callback.invoke();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public String getSelectedState() {
        if (maskedState != null) {
            return maskedState;
        }
        Object selected = spinner.getSelectedItem();
        return selected == null ? "" : selected.toString();
    }

    public void setSelectedState(String state) {
        int index = STATES.indexOf(state == null ? "" : state.toUpperCase());
        if (index >= 0) {
            spinner.setSelection(index);
        }
    }

    /** The state stays the prefilled one while the picker shows none. */
    public void setMaskedState(String state) {
        maskedState = state;
        spinner.setSelection(0);
    }

    public void lockSelection() {
        spinner.setEnabled(false);
    }
}
