/*
 * Builds a scrollable alerts settings screen from a server-supplied component list, then keeps
 * handles to the rendered labels, check boxes, amount inputs and footer save button so the
 * presenter can read, reset and style them. applyStyles first renders through renderComponents and
 * then colors the result. renderComponents must run before the getters or save handlers matter,
 * because the item lists and footer are filled only by collectComponents. A save click validates
 * the checked amount inputs before asking the presenter to save. A rendering or styling exception
 * hides the content and shows the error container with its refresh button.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;

import com.obrito.plugin.more.pn.networking.data.UiComponent;
import com.obrito.plugin.utility.SypiLog;
import com.obrito.plugin.widget.edittext.SyfEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *     Manager notifications settings screen view.
 */

public class AlertsSettingsView extends NestedScrollView {

    /**
     * Filled by applyTheme with the configured save error title and subtitle.
     */
    public TextView infoBody;
    public TextView infoBody2;
    /**
     * The same linear layout that renderComponents fills; showContent and showErrorState switch
     * between it and errorContainer.
     */
    public View contentLayout;
    public View errorContainer;
    /**
     * View of the first footerbutton component, set by collectComponents; it holds the save button
     * and the loading bar, so setSaveLoading and applyStyles rely on a render that produced one.
     */
    public View footerView;

    public String errorTitle;
    public String errorSubtitle;

    /**
     * Passed to the renderer and called for save, refresh, invalid-amount logging and toolbar
     * cleanup; validateInputs and onSaveClicked call it directly, so it must be set before a save
     * click.
     */
    public AlertsSettingsPresenter listener;

    /**
     * Stays null until a footer button has been rendered; setSaveEnabled tolerates that, other
     * users do not check.
     */
    public AppCompatButton saveButton;
    public AppCompatButton refreshButton;

    /**
     * Copy of the list last passed to renderComponents; getComponentsDataTree returns this same
     * list rather than a copy.
     */
    public List<UiComponent> componentsTree = new ArrayList<>();
    /**
     * Holders grouped by component type; each list is replaced only when the latest render
     * produced at least one holder of that type, so an older set survives a render without any.
     */
    public List<UiComponentHolder> labelItems;
    public List<UiComponentHolder> toggleItems;
    public List<UiComponentHolder> inputItems;

    /**
     * Set on the field, shown by the holder and sent to the presenter's log when a checked amount
     * is empty or exactly "$0".
     */
    public String amountErrorMessage = "Amount must be greater than $0";

    public static final String LOG_TAG = "nc";
    public String toolbarTitle = "";
    /**
     * Padding in dp taken from the screen component; renderComponents applies it only when it has
     * exactly four entries.
     */
    public List<Integer> screenPadding = new ArrayList<>();

    /**
     * The item lists are created before inflating, so every loop and getter works on empty lists
     * even if nothing is ever rendered.
     */
    public AlertsSettingsView(Context context) {
        super(context);
        this.labelItems = new ArrayList<>();
        this.toggleItems = new ArrayList<>();
        this.inputItems = new ArrayList<>();
        inflateLayout(context);
    }


    /**
     * Attaches the layout to this view and caches the views for the content and error states;
     * match-parent size plus fillViewport lets the error state fill the screen when content is
     * short.
     */
    public final void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sypi_notification_settings_sd, this, true);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFillViewport(true);

        contentLayout = findViewById(R.id.layout);

        errorContainer = findViewById(R.id.alertsErrorContainer);

        infoBody = (TextView) findViewById(R.id.tvInfoBody);
        infoBody2 = (TextView) findViewById(R.id.tvInfoBody2);

        refreshButton = findViewById(R.id.btnBodyErrorRefresh);
    }

    /**
     * Renders dynamic server driven UI screen based on components tree
     * @param configuration
     * @param components - the list of components that will be rendered
     */
    public void renderComponents(ConfigManager2 configuration, List<UiComponent> components) {
        LinearLayout layout = findViewById(R.id.layout);
        ServerDrivenUiRenderer renderer = new ServerDrivenUiRenderer();
        // The renderer gets the listener held at this moment, so setListener should be called
        // before rendering for it to receive a non-null one.
        renderer.setListener(listener);
        // Copying keeps later changes to the caller's list out of componentsTree.
        this.componentsTree = new ArrayList<>(components);

        try {
            // The cast holds because componentsTree was just assigned a new ArrayList.
            renderer.renderComponents(layout, (ArrayList<UiComponent>) componentsTree);

            // Reads the holders from the renderer that just built them, so it must follow
            // rendering.
            collectComponents(renderer);

            // Padding values are ordered top, bottom, left, right
            if (!this.screenPadding.isEmpty() && 4 == this.screenPadding.size()) {
                FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                l.topMargin = (int) WebViewHelper.dpToPx(this.screenPadding.get(0));
                l.bottomMargin = (int) WebViewHelper.dpToPx(this.screenPadding.get(1));
                l.leftMargin = (int) WebViewHelper.dpToPx(this.screenPadding.get(2));
                l.rightMargin = (int) WebViewHelper.dpToPx(this.screenPadding.get(3));
                layout.setLayoutParams(l);
            }
        }
        catch (Exception ex) {
            // Any failure in rendering, collecting or padding is logged and the content is hidden
            // behind the error state, even if part of it was built.
            SypiLog.e(LOG_TAG, " Could not render Alerts dynamic UI components, error: " + ex.toString());
            showErrorState();
        }
    }

    public void showErrorState() {
        contentLayout.setVisibility(GONE);
        errorContainer.setVisibility(VISIBLE);
    }

    /**
     * Only toggles and inputs are returned to their defaults; labels are left as they are.
     */
    public void resetItems() {
        for (UiComponentHolder item : this.toggleItems) {
            item.refreshDefaults();
        }
        for (UiComponentHolder item : this.inputItems) {
            item.refreshDefaults();
        }
    }

    /**
     * Checks input views (in case they are SYF widgets) for any validation errors
     * @return false if any of the input fields contains errors, true otherwise
     */
    public final boolean validateInputs() {
        // Every input is checked rather than stopping at the first failure, so each invalid field
        // shows its message and is logged once.
        boolean isErrorFree = true;
        for (UiComponentHolder item : this.inputItems) {
            InputComponent input = (InputComponent)item;
            // An input is skipped, whatever its text, unless it has a validator whose component is
            // toggled on.
            if (input.validator != null && input.validator.getComponent().viewData.toggled) {
                SyfEditText monetaryInput = input.getInputView();
                String textValue = monetaryInput.getTextAsString();

                // Only these two texts fail here; any other text, such as "$5", passes this check.
                if (TextUtils.isEmpty(textValue) || textValue.equals("$0")) {
                    monetaryInput.setError(this.amountErrorMessage);

                    input.showError(this.amountErrorMessage);

                    this.listener.logInvalidPurchaseAmount(this.amountErrorMessage);

                    isErrorFree = false;
                }
            }
        }
        return isErrorFree;
    }

    /**
     * Collects all data from the check boxes as a hash map to simplify processing
     * @return check boxes data hashmap, containing key-value [G: boolean] pairs of item keys of type "[togglebutton]"
     */
    public HashMap<String, Boolean> getCheckBoxesData() {
        // Keyed by component key; if two toggles share a key, the later one in toggleItems wins
        // because put overwrites.
        HashMap<String, Boolean> data = new HashMap<>();
        for (UiComponentHolder item : this.toggleItems) {
            data.put(item.getComponent().key, item.getComponent().viewData.toggled);
        }
        return data;
    }

    public List<UiComponent> getComponentsDataTree() {
        return this.componentsTree;
    }

    /**
     * Collects all data from the input fields as a hash map to simplify processing
     * @return input fields data hashmap, containing key-value [G: Integer] pairs of item keys of type "[inputbox]"
     */
    public HashMap<String, Integer> getInputBoxesData() {
        // Values come from each component's viewData, not from the text fields; a duplicate key
        // keeps the later input's value.
        HashMap<String, Integer> data = new HashMap<>();
        for (UiComponentHolder item : this.inputItems) {
            data.put(item.getComponent().key, item.getComponent().viewData.value);
        }
        return data;
    }

    public String getToolbarTitle() {
        return this.toolbarTitle;
    }

    @Override
    public void onDetachedFromWindow() {
        // Asks the presenter to disable the toolbar title before the standard detach; skipped when
        // no listener is set.
        if (listener != null) {
            listener.disableToolbarTitle();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Changes only clickability; the checked state and the enabled look stay as they are.
     */
    public void setCheckboxClickableState( boolean selectableState) {
        for (UiComponentHolder item : this.toggleItems) {
            ToggleComponent toggleItem = (ToggleComponent) item;
            AppCompatCheckBox box = toggleItem.getCheckBox();

            box.setClickable(selectableState);
        }
    }

    public void setListener(AlertsSettingsPresenter listener) {
        this.listener = listener;
    }

    /**
     * Uses only views from the inflated layout, so it does not depend on a render; the info texts
     * show the save error title and subtitle from the content config.
     */
    public void applyTheme( ConfigManager2 configuration) {

        FormStyle colorPalette = configuration.getStyles();
        colorPalette.applyBackground(this);
        colorPalette.applyOnBackgroundText(this.infoBody);
        colorPalette.applyOnBackgroundText(this.infoBody2);
        
        this.errorTitle = configuration.getContent("more","alertsSettings", "save", "errorTitle").getText();
        this.errorSubtitle = configuration.getContent("more","alertsSettings", "save", "errorSubtitle").getText();
        infoBody.setText(this.errorTitle);
        infoBody2.setText(this.errorSubtitle);

        configuration.getContent("activity", "refreshButton").applyTo(this.refreshButton);
        // Tint a mutable copy of the refresh icon with the primary color
        Drawable syfIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.sypi_ic_refresh, null).mutate();
        syfIcon.setColorFilter(colorPalette.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        this.refreshButton.setCompoundDrawablesWithIntrinsicBounds(syfIcon, null, null, null);
        this.refreshButton.setTextColor(colorPalette.getPrimaryColor());
        // Routes refresh taps to the presenter through onRefreshClicked.
        refreshButton.setOnClickListener(this::onRefreshClicked);
    }

    /**
     * Applies theme to each of the child views of this view
     * @param configuration
     * @param components - the list of components that will be rendered
     */
    public void applyStyles(ConfigManager2 configuration, List<UiComponent> components) {
        // Renders first so the item lists, save button and footer match the new components before
        // they are styled; if rendering fails, the error state is already shown and styling works
        // on whatever lists were kept.
        this.renderComponents(configuration, components);
        try {
            FormStyle colorPalette = configuration.getStyles();

            for (UiComponentHolder item : this.labelItems) {
                // Label views are cast to TextView, and the label's content text doubles as its
                // accessibility description.
                TextView labelView = (TextView) item.getView();
                labelView.setContentDescription(item.getComponent().data.content);
                colorPalette.applyOnSurfaceText(labelView);
            }
            for (UiComponentHolder item : this.toggleItems) {
                // The toggle's title is looked up by id inside each toggle's view.
                TextView toggleTextView = item.getView().findViewById(R.id.tvTitle);
                colorPalette.applyOnSurfaceText(toggleTextView);

                ToggleComponent toggleItem = (ToggleComponent) item;
                AppCompatCheckBox box = toggleItem.getCheckBox();

                colorPalette.applyPrimaryCheck(box);
                // A single check box is wrapped in an array because the method takes an array.
                colorPalette.applyInsetDrawables(new CompoundButton[]{ box });

                box.setContentDescription(item.getComponent().data.content);
            }

            for (UiComponentHolder item : this.inputItems) {
                InputComponent inputItem = (InputComponent) item;
                SyfEditText monetaryInput = inputItem.getInputView();
                // Only the inner edit text gets the description, and only when it exists.
                if (monetaryInput.getEditText() != null) {
                    monetaryInput.getEditText().setContentDescription(item.getComponent().data.content);
                }
                colorPalette.applyBackgroundInput(monetaryInput);
            }
            colorPalette.applySecondaryButton( this.saveButton );
            // footerView is set only by a render that had a footer button; if none was ever
            // rendered it is null, this lookup throws, and the catch below shows the error state.
            ProgressBar loadingBar = footerView.findViewById(R.id.saveLoadingBar);
            colorPalette.applyProgressIcon( loadingBar );
        }
        catch (Exception ex) {
            SypiLog.e(LOG_TAG, " Could not apply app-config to Alerts dynamic UI components, error: " + ex.toString());
            showErrorState();
        }
    }

    /**
     * Attached to the save button in collectComponents; saving is requested only when every
     * checked amount passes validation.
     */
    public final void onSaveClicked(View sourceButton) {
        if (this.validateInputs()) {
            this.listener.saveSettings();
        }
    }

    public void showContent() {
        contentLayout.setVisibility(VISIBLE);
        errorContainer.setVisibility(GONE);
    }

    public void setSaveLoading(boolean isSaving) {

        // Needs footerView from a rendered footer button.
        View loadingBar = footerView.findViewById(R.id.saveLoadingBar);
        if ( isSaving ) {
            loadingBar.setVisibility(VISIBLE);
        } else {
            loadingBar.setVisibility(GONE);
        }
    }

    public final void collectComponents(ServerDrivenUiRenderer renderer) {
        // Only the first screen and first footerbutton holders are used; types with no holders
        // keep their previous values, e.g. a render without a screen component keeps the old title
        // and padding.
        List<UiComponentHolder> screenItems = renderer.getComponentsOfType( "screen" );
        if (screenItems.size() > 0) {
            final UiComponentHolder item = screenItems.get(0);
            this.toolbarTitle = item.getComponent().data.content;
            // new ArrayList throws if the padding list is null, and that exception lands in
            // renderComponents' catch.
            this.screenPadding = new ArrayList<>(item.getComponent().data.padding);
        }
        List<UiComponentHolder> labels = renderer.getComponentsOfType( "label" );
        if (labels.size() > 0) {
            this.labelItems.clear();
            this.labelItems = new ArrayList<>(labels);
        }
        List<UiComponentHolder> buttons = renderer.getComponentsOfType( "footerbutton" );
        if (buttons.size() > 0) {

            final UiComponentHolder saveButtonItem = buttons.get( 0 );
            footerView = saveButtonItem.getView();
            this.saveButton = footerView.findViewById(R.id.btnSave);
            // Each render with a footer wires the newly found save button to onSaveClicked.
            this.saveButton.setOnClickListener(this::onSaveClicked);
        }
        List<UiComponentHolder> toggles = renderer.getComponentsOfType( "togglebutton" );
        if (toggles.size() > 0) {
            this.toggleItems.clear();
            this.toggleItems = new ArrayList<>(toggles);
        }
        List<UiComponentHolder> inputs = renderer.getComponentsOfType( "inputbox" );
        if (inputs.size() > 0) {
            this.inputItems.clear();
            this.inputItems = new ArrayList<>(inputs);
        }
    }

    /**
     * Does nothing until a footer with a save button has been rendered.
     */
    public void setSaveEnabled(boolean isEnabled) {
        if ( this.saveButton == null ) {
            return;
        }
        saveButton.setEnabled(isEnabled);
    }

    public void clearInputFocus() {
        for (UiComponentHolder item : this.inputItems) {
            // Unlike the other loops, each holder is type-checked and a null input view is
            // skipped.
            if (item instanceof InputComponent) {
                InputComponent input = (InputComponent)item;
                SyfEditText monetaryInput = input.getInputView();
                if (monetaryInput != null) {
                    monetaryInput.clearFocus();
                }
            }
        }
    }

    public final void onRefreshClicked(View sourceButton) {
        // A refresh tap with no presenter set does nothing.
        if (listener != null) {
            listener.refreshSettings();
        }
    }
}
