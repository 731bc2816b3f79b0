/*
 * Controls the wallet panel of a card layout, which holds four alternative subviews for add,
 * available, activate and update. Each show method hides all four and reveals one, recording the
 * matching WalletCardStatus in state. showState dispatches to them and ignores any other status.
 * Any subview may be missing from the layout, so every visibility and click helper tolerates null
 * views. setDarkMode swaps the light and dark add buttons, and setAddClickListener wires both so
 * either variant works.
 */
package com.obrito.plugin;

import android.view.View;

public abstract class WalletCardView {
  public View root;
  public View addToWalletView;
  public View availableInWalletView;
  public View activateWalletView;
  public View updateWalletView;
  /**
   * Null until one of the show methods runs. Statuses that showState ignores leave it unchanged.
   */
  public WalletCardStatus state;

  public WalletCardView(View root) {
    this.root = root;
    addToWalletView = root.findViewById(R.id.addToWallet);
    availableInWalletView = root.findViewById(R.id.availableInWallet);
    activateWalletView = root.findViewById(R.id.activateWallet);
    updateWalletView = root.findViewById(R.id.updateWallet);
  }

  public abstract void bindData(ConfigManager2 config);

  /**
   * Swaps between the light and dark variants of the add button. Nothing happens when the layout
   * has no add panel.
   */
  public void setDarkMode(boolean onBackground) {
    if (addToWalletView == null) {
      return;
    }

    View lightMode = addToWalletView.findViewById(R.id.addButton);
    View darkMode = addToWalletView.findViewById(R.id.addButtonDarkMode);

    setViewVisibility(lightMode, onBackground ? View.GONE : View.VISIBLE);
    setViewVisibility(darkMode, onBackground ? View.VISIBLE : View.GONE);
  }

  public void showNeedsActivation() {
    hideAll();
    setViewVisibility(activateWalletView, View.VISIBLE);
    state = WalletCardStatus.NEEDS_ACTIVATION_S;
  }

  public void showReadyForProvision() {
    hideAll();
    setViewVisibility(addToWalletView, View.VISIBLE);
    state = WalletCardStatus.READY_FOR_PROVISION;
  }

  public void showInWallet() {
    hideAll();
    setViewVisibility(availableInWalletView, View.VISIBLE);
    state = WalletCardStatus.IN_WALLET;
  }

  public void showNeedsUpdate() {
    hideAll();
    setViewVisibility(updateWalletView, View.VISIBLE);
    state = WalletCardStatus.NEEDS_UPDATE_S;
  }

  public void setUpdateClickListener(View.OnClickListener listener) {
    // The update and activate panels each have a button with the same setupButton id. Looking it
    // up inside each panel keeps the two listeners separate.
    setClickListener(updateWalletView, R.id.setupButton, listener);
  }

  public void setAddClickListener(View.OnClickListener listener) {
    setClickListener(addToWalletView, R.id.addButton, listener);
    setClickListener(addToWalletView, R.id.addButtonDarkMode, listener);
  }

  public void setActivateClickListener(View.OnClickListener listener) {
    setClickListener(activateWalletView, R.id.setupButton, listener);
  }

  /**
   * Affects the whole root independently of which state panel is shown.
   */
  public void setVisibility(int visibility) {
    root.setVisibility(visibility);
  }

  public void showState(WalletCardStatus status) {
    switch (status) {
      case READY_FOR_PROVISION:
        showReadyForProvision();
        break;
      case NEEDS_ACTIVATION_S:
        showNeedsActivation();
        break;
      case NEEDS_UPDATE_S:
        showNeedsUpdate();
        break;
      case IN_WALLET:
        showInWallet();
        break;
      default:
        break;
    }
  }

  public void hideAll() {
    setViewVisibility(addToWalletView, View.GONE);
    setViewVisibility(availableInWalletView, View.GONE);
    setViewVisibility(activateWalletView, View.GONE);
    setViewVisibility(updateWalletView, View.GONE);
  }

  public void setViewVisibility(View view, int visibility) {
    if (view != null) {
      view.setVisibility(visibility);
    }
  }

  public void setClickListener(View parent, int viewId, View.OnClickListener listener) {
    if (parent != null) {
      View topView = parent.findViewById(viewId);
      if (topView != null) {
        topView.setOnClickListener(listener);
      }
    }
  }
}
