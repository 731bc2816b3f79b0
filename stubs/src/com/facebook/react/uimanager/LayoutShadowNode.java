// Stand-in for React Native (not served here): the layout node of a view.
package com.facebook.react.uimanager;

public class LayoutShadowNode {
}
