// Stand-in for React Native (not served here): a module written in Java or Kotlin.
package com.facebook.react.bridge;

public abstract class BaseJavaModule implements NativeModule {
}
