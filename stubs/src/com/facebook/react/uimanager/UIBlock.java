// Stand-in for React Native (not served here): work done on the views on the UI thread.
package com.facebook.react.uimanager;

public interface UIBlock {
    void execute(NativeViewHierarchyManager nativeViewHierarchyManager);
}
