package com.obrito.plugin;

/**
 * Binds a card to the toolbar.
 */
public interface CardBinder {
  /**
   * Called with the toolbar so the card can set its title or icon.
   */
  void bindView(ToolbarController toolbar);
}
