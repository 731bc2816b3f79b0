/*
 * Shows a bottom sheet of radio buttons, one per billing cycle, and reports which cycle the user
 * picks. newInstance packs the current cycle's value and a copy of the list into the arguments,
 * and onCreateView reads them back, inflates and themes the layout, and builds one
 * checked-or-unchecked button per cycle. The controller must be set through attach before the view
 * is created, because onCreateView, applyTheme and createOptionButton all dereference it. Tapping
 * done reads the checked button's tag, logs analytics, and posts the cycle on the EventBus only
 * when its value differs from the one the sheet opened with.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.TextViewCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class FilterPromptDialog extends SessionAwareBottomSheet implements SessionAware
{

    /**
     * Set only by attach and null until then; onCreateView and createOptionButton call through it
     * without a null check.
     */
    public PlugInCore controller;
    /**
     * Value of the cycle checked when the sheet opened; addFilterOptions uses it to check the
     * matching button and onFilterSelected uses it to skip posting an unchanged choice.
     */
    public String selectedFilterKey;

    public TextView title;
    public TextView doneButton;
    public ViewGroup container;
    public RadioGroup filterOptionGroup;

    /**
     * A null current cycle falls back to the first list entry, so in that case filters must be
     * non-empty or get(0) throws.
     */
    static public FilterPromptDialog newInstance(BillingCycle currentBillingCycle, List<BillingCycle> filters)
    {

        BillingCycle filter = currentBillingCycle;
        if(currentBillingCycle == null) {
            filter = filters.get(0);
        }

        final Bundle args = new Bundle();
        args.putString("filter.k1W4IzQbrFFi", filter.getValue());
        // Wrapped in an ArrayList because putSerializable needs a Serializable value, which
        // ArrayList is and the List interface is not; the argument keys here must match the ones
        // read in onCreateView.
        args.putSerializable("filterList.k1W4IzQbrFFi", new ArrayList<>(filters));

        FilterPromptDialog dlg = new FilterPromptDialog();
        dlg.setArguments(args);
        dlg.setCancelable(true);

        return dlg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        BottomSheetDialog dlg = new BottomSheetDialog(getContext());
        BottomSheetBehavior behavior = dlg.getBehavior();

        // On tablets the sheet's maximum width is lifted so it can span the full width.
        if(ViewAccessibility.isTablet(getContext()))
            behavior.setMaxWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        // Peek height can only be taken once the sheet is shown and its content measured; using
        // the full view height makes the collapsed state show all of the content.
        dlg.setOnShowListener(dialogInterface -> {
            View view = getView();
            if (view != null)
                behavior.setPeekHeight(view.getHeight());
        });
        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("Dialog Arguments can not be null");
        }

        // Inflated with attachToRoot true, so the returned root is the passed container and the
        // lookups below search inside it.
        View root = inflater.inflate(R.layout.sypi_activity_filter_prompt, container, true);
        this.container = root.findViewById(R.id.container);
        this.filterOptionGroup = root.findViewById(R.id.filterOptionGroup);
        this.title = root.findViewById(R.id.title);
        this.doneButton = root.findViewById(R.id.doneButton);
        this.doneButton.setOnClickListener(this::onDoneClicked);
        ViewAccessibility.setButtonAccessibility(doneButton);

        // Read before addFilterOptions, which compares every option against it and would throw on
        // a null key.
        selectedFilterKey = args.getString("filter.k1W4IzQbrFFi");

        applyTheme(controller.getNetworkClient());
        addFilterOptions(filterOptionGroup, (List<BillingCycle>) args.getSerializable("filterList.k1W4IzQbrFFi"));

        controller.getPluginConfig()
                .state("activity filter")
                .send();

        return root;
    }

    public void applyTheme(ConfigManager2 networkClient)
    {
        networkClient.getContent("activity", "filterMenuTitle").applyTitle(title);
        doneButton.setTextColor(networkClient.getStyles().getPrimaryColor());
        container.setBackgroundColor(networkClient.getStyles().getBackgroundColor());
    }

    public void addFilterOptions(RadioGroup options, List<BillingCycle> filters)
    {
        synchronized (this)
        {
            for(BillingCycle filter : filters)
            {
                RadioButton button = createOptionButton(options.getContext(), filter);
                options.addView(button, RadioGroup.LayoutParams.MATCH_PARENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT);

                // RadioGroup keeps one checked button, so if several cycles shared a value the
                // last matching one would stay checked.
                if(selectedFilterKey.equals(filter.getValue()))
                {
                    options.check(button.getId());
                }
            }
        }
    }

    public final RadioButton createOptionButton(Context context, BillingCycle filter)
    {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, R.style.sypi_defaultRadioButton_WithText);
        RadioButton btn = new AppCompatRadioButton(contextThemeWrapper, null, 0);
        TextViewCompat.setTextAppearance(btn, R.style.sypi_body_1);
        // Buttons built in code have no id, and RadioGroup.check and getCheckedRadioButtonId both
        // work by id, so a unique one is generated.
        btn.setId(View.generateViewId());
        btn.setText(filter.getLabel());
        // The tag carries the whole cycle so onDoneClicked can recover it from whichever view is
        // checked.
        btn.setTag(filter);

        ConfigManager2 networkClient = controller.getNetworkClient();
        networkClient.getStyles().styleRadioButton(btn);

        return btn;
    }

    public final void onDoneClicked(View v)
    {
        // With nothing checked this is -1, findViewById returns null and no selection is reported,
        // yet the done tap is still logged and the sheet still closes.
        int selectedId = filterOptionGroup.getCheckedRadioButtonId();
        View selectedFilterView = filterOptionGroup.findViewById(selectedId);
        if(selectedFilterView != null && selectedFilterView.getTag() instanceof BillingCycle)
        {
            onFilterSelected((BillingCycle) selectedFilterView.getTag());
        }

        controller.getPluginConfig()
                .action("activity", "filter activity", "tap done")
                .send();

        // Allows the sheet to close even after the host has saved its instance state.
        dismissAllowingStateLoss();
    }

    public final void onFilterSelected(BillingCycle filter)
    {
        // The analytics label lowercases the cycle label, so a label "Last Statement" is sent as
        // "filter by last statement".
        controller.getPluginConfig()
                .action("activity", "filter by " + filter.getLabel().toLowerCase(), "tap")
                .send();

        // don't bother updating the filter if it's the same
        if (!selectedFilterKey.equals(filter.getValue()))
        {
            EventBus.post(filter, null);
        }
    }

    @Override
    public void attach(PlugInCore appContext)
    {
        this.controller = appContext;
    }
}
