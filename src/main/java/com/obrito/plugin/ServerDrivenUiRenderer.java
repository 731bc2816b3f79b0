/*
 * Builds Android views from a list of server-described UI components and attaches them to a root
 * container. renderComponents hands each top-level component to createComponent, which dispatches
 * on the component's type string to a per-type builder. The list and toggle-button builders call
 * createComponent again for their sub-components, and a depth counter caps how deep that nesting
 * can go. Every holder created, nested ones included, is recorded in componentsByType under its
 * type. The listener stored by setListener is copied into toggle and input holders when they are
 * built, so it must be set before rendering for those holders to receive it.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.more.pn.networking.data.UiComponent;
import com.obrito.plugin.more.pn.networking.data.UiComponentData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerDrivenUiRenderer {
    /**
     * Maps each type string to every holder built with that type, in creation order, across all
     * render calls; entries are only ever added.
     */
    public Map<String, List<UiComponentHolder>> componentsByType = new HashMap<>();
    /**
     * Looked up by component type in recycleComponent; nothing in this class adds entries.
     */
    public Map<String, Object> handlersByType = new HashMap<>();

    /**
     * Read at build time by createToggleButton and createInputBox, so changing it later does not
     * reach holders that already exist.
     */
    public ResultListener listener;

    public void renderComponents(ViewGroup root, List<UiComponent> components) {
        Context rootContext = root.getContext();
        for (UiComponent component : components) {
            // Top-level components start at depth 0; a null holder (from the depth cap) or a
            // holder without a view (from an unknown type) is skipped.
            UiComponentHolder holder = createComponent(rootContext, component, 0);
            if (holder != null && holder.getView() != null) {
                View view = holder.getView();

                // The view is added before its layout params are read, because addView gives a
                // view without params a default set that can then be adjusted.
                root.addView(view);

                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
    }

    public UiComponentHolder createComponent(Context context, UiComponent component, int depth) {
        // The depth is incremented before it is passed to children, so levels 0 through 10 are
        // built. A component at nesting level 11 returns null and has no children.
        if (depth > 10) {
            return null;
        }

        UiComponentHolder holder;

        depth++;

        String type = component.getType();

        switch (type) {
            case "label":
                holder = createLabel(context, component);
                break;
            case "togglebutton":
                // the depth is passed along to limit nesting of sub components
                holder = createToggleButton(context, component, depth);
                break;
            case "inputbox":
                holder = createInputBox(context, component);
                break;
            case "footerbutton":
                holder = createFooterButton(context, component);
                break;
            case "list":
                holder = createList(context, component, depth);
                break;
            default:
                // Unknown types still get a holder, but with no view, so callers that check
                // getView() leave them out of the layout.
                holder = new UiComponentHolder(component, null);
                break;
        }

        // The type is stored on the holder so that registerComponent can use it as the map key.
        holder.setValue(type);

        registerComponent(holder);
        recycleComponent(holder);

        return holder;
    }

    public final void registerComponent(UiComponentHolder holder) {
        String type = holder.getValue();
        ensureTypeList(type);
        // ensureTypeList has just created the list if it was missing, so this get never returns
        // null.
        componentsByType.get(type).add(holder);
    }

    public final void ensureTypeList(String type) {
        if (componentsByType.get(type) == null) {
            componentsByType.put(type, new ArrayList<>());
        }
    }

    public void recycleComponent(UiComponentHolder holder) {
        // The key is taken from the component, not from the value stored on the holder;
        // createComponent sets the two to the same string.
        String type = holder.getComponent().getType();
        Object uiComponentHandler = handlersByType.get(type);
        ObjectChecks.check(uiComponentHandler);
    }

    public List<UiComponentHolder> getComponentsOfType(String type) {
        if (componentsByType.get(type) == null) {
            // The empty list for an unseen type is a fresh one that is not stored, so adding to it
            // does not register anything. A known type returns the live list.
            return new ArrayList<>();
        } else {
            return componentsByType.get(type);
        }
    }

    public UiComponentHolder createList(Context context, UiComponent component, int depth) {
        LinearLayout listContainer = (LinearLayout) ServerDrivenViews.inflate(context, R.layout.sypi_server_driven_ui_list);
        ServerDrivenViews.applyPadding(listContainer, component.data.padding);

        for(int i = 0; i < component.subComponents.size(); i++) {
            // depth was already incremented by the caller, so every item in the list sits one
            // level deeper than the list itself.
            UiComponentHolder holder = createComponent(context, component.subComponents.get(i), depth);
            View v = holder.getView();
            if(v != null) {
                // Each child is marked as row i in column 0. The container is then declared as one
                // column with as many rows as there are sub-components.
                ViewAccessibility.setCollectionItemInfo(v, i, 0);
                listContainer.addView(v);
            }
        }
        ViewAccessibility.setCollectionInfo(listContainer, component.subComponents.size(), 1);

        return new UiComponentHolder(component, listContainer);
    }

    /**
     * Toggle buttons can contain sub components, which are shown while the toggle is checked.
     */
    public UiComponentHolder createToggleButton(Context context, UiComponent component, int depth) {
        View view = ServerDrivenViews.inflate(context, R.layout.sypi_server_driven_ui_toggle_button);

        // The view data is initialised before data is read and before the toggle holder is built
        // from this component.
        component.initViewData();
        UiComponentData data = component.data;

        ServerDrivenViews.setViewId(view, component.id);

        TextView titleText = view.findViewById(R.id.tvTitle);

        if (!TextUtils.isEmpty(data.content)) {
            titleText.setText(data.content);
        }

        ServerDrivenViews.applyFontSize(titleText, data.fontSize);
        ServerDrivenViews.applyFontWeight(titleText, data.fontWeight);
        ServerDrivenViews.applyAlignment(titleText, data.alignment);

        ToggleComponent toggle = new ToggleComponent(component, view);
        toggle.setCallback(this.listener);

        CheckBoxToggle toggleBinder = new CheckBoxToggle(toggle);
        toggleBinder.bind();

        LinearLayout toggleContent = toggleBinder.getLayout();
        // The sub-component area starts visible only if the toggle is already checked when it is
        // built.
        toggleContent.setVisibility(toggle.isChecked() ? View.VISIBLE : View.GONE);


        if(!component.subComponents.isEmpty()){
            for(int i = 0 ; i < component.subComponents.size(); i++) {
                UiComponent subComp = component.subComponents.get(i);
                UiComponentHolder holder = createComponent(context,  subComp, depth);
                toggleContent.addView( holder.getView() );
                if( subComp.type.equalsIgnoreCase("inputbox") ){
                    // Input boxes are built by createInputBox, which returns an InputComponent, so
                    // this cast holds. The binder then ties the input to this toggle.
                    InputComponent inputComponent = (InputComponent) holder;
                    CurrencyInputBinder currencyInputBinder = new CurrencyInputBinder(inputComponent, toggle);
                    currencyInputBinder.bind();
                }
            }
        }
        // The toggle holder itself is returned, so the caller registers it as this component's
        // holder.
        return toggle;
    }

    public UiComponentHolder createFooterButton(Context context, UiComponent component) {
        View view = ServerDrivenViews.inflate(context, R.layout.sypi_server_driven_ui_footer_button);

        AppCompatButton saveButton = view.findViewById(R.id.btnSave);

        UiComponentData data = component.data;

        ServerDrivenViews.setViewId(view, component.id);

        saveButton.setText(data.content);

        ServerDrivenViews.applyFontSize(saveButton, data.fontSize);
        ServerDrivenViews.applyFontWeight(saveButton, data.fontWeight);
        ServerDrivenViews.applyAlignment(saveButton, data.alignment);

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Margins are applied only when exactly four padding values arrive. The first value is the
        // top margin and the second the bottom margin, in dp. For example, padding 16, 8, 0, 0
        // gives a 16dp top margin and an 8dp bottom margin. With any other count the view keeps
        // the layout params it had after inflation.
        if (4 ==  data.padding.size()) {
            params.topMargin = (int) WebViewHelper.dpToPx((float) data.padding.get(0).intValue());
            params.bottomMargin = (int) WebViewHelper.dpToPx((float) data.padding.get(1).intValue());

            view.setLayoutParams(params);
        }
        return new UiComponentHolder(component, view);
    }

    public UiComponentHolder createInputBox(Context context, UiComponent component) {
        View view = ServerDrivenViews.inflate(context, R.layout.sypi_server_driven_ui_input_box);
        // Each input box gets a fresh TextResult as its view data before the InputComponent holder
        // is created from it.
        component.setViewData(new TextResult());

        UiComponentData data = component.data;

        TextView threshold = view.findViewById(R.id.thresholdTitle);
        threshold.setText(data.content);

        ServerDrivenViews.setViewId(view, component.id);

        UiComponentHolder inputComponent = new InputComponent(component, view);
        inputComponent.setCallback(listener);

        return inputComponent;
    }

    public UiComponentHolder createLabel(Context context, UiComponent component) {
        TextView label = (TextView) ServerDrivenViews.inflate(context, R.layout.sypi_server_driven_ui_label);
        UiComponentData data = component.data;

        ServerDrivenViews.setViewId(label, component.id);

        // Empty content keeps whatever text the inflated label layout already has.
        if (!TextUtils.isEmpty(data.content)) {
            label.setText(data.content);
        }

        ServerDrivenViews.applyPadding(label, data.padding);
        ServerDrivenViews.applyFontSize(label, data.fontSize);
        ServerDrivenViews.applyFontWeight(label, data.fontWeight);
        ServerDrivenViews.applyAlignment(label, data.alignment);

        return new UiComponentHolder(component, label);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }
}
