package com.obrito.plugin.more.pn.networking.data;

import java.util.ArrayList;
import java.util.List;

/**
 * What a server-driven component shows: its text, its padding (top, bottom, left, right in dp),
 * font size, font weight ("bold") and alignment ("left", "center", "right").
 */
public class UiComponentData {
    public String content;
    public List<Integer> padding = new ArrayList<>();
    public Float fontSize;
    public String fontWeight;
    public String alignment;
}
