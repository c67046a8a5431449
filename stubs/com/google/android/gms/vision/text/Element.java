/*
 * Stand-in for Google Mobile Vision's com.google.android.gms.vision.text.Element
 * (play-services-vision, not obtainable here): one word of a Line.
 */
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.Collections;
import java.util.List;

public class Element implements Text {
    private final String value;
    private final Rect box;

    Element(String value, Rect box) {
        this.value = value;
        this.box = box;
    }

    @Override
    public Rect getBoundingBox() {
        return box;
    }

    @Override
    public String getValue() {
        return value;
    }

    /** A word has no smaller parts. */
    @Override
    public List<? extends Text> getComponents() {
        return Collections.emptyList();
    }
}
