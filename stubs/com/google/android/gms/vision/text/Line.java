/*
 * Stand-in for Google Mobile Vision's com.google.android.gms.vision.text.Line
 * (play-services-vision, not obtainable here): one line of a TextBlock.
 */
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.Collections;
import java.util.List;

public class Line implements Text {
    private final String value;
    private final Rect box;

    /** A line of text set at (left, top). */
    Line(String value, float left, float top, float width, float height) {
        this.value = value;
        this.box = new Rect(Math.round(left), Math.round(top), Math.round(left + width), Math.round(top + height));
    }

    @Override
    public Rect getBoundingBox() {
        return box;
    }

    @Override
    public String getValue() {
        return value;
    }

    /** Nothing reads a line's words. */
    @Override
    public List<? extends Text> getComponents() {
        return Collections.emptyList();
    }
}
