// Stand-in for React Native (not served here): a module the JavaScript side calls by name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
