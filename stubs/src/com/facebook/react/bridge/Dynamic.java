// Stand-in for React Native (not served here): a value of any type read from a map or array.
package com.facebook.react.bridge;

public interface Dynamic {
    ReadableType getType();

    boolean isNull();

    String asString();

    int asInt();

    double asDouble();

    boolean asBoolean();

    ReadableMap asMap();

    ReadableArray asArray();
}
