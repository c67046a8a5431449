/*
 * Stand-in for Google Mobile Vision's com.google.android.gms.vision.text.Line
 * (play-services-vision, not obtainable here): one line of a TextBlock, made of words.
 */
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class Line implements Text {
    private final String value;
    private final Rect box;
    private final List<Element> words = new ArrayList<>();

    /** A line of text set at (left, top), each character taking an equal share of the width. */
    Line(String value, float left, float top, float width, float height) {
        this.value = value;
        this.box = new Rect(Math.round(left), Math.round(top), Math.round(left + width), Math.round(top + height));
        float charWidth = width / value.length();
        int start = 0;
        for (String word : value.split(" ")) {
            if (!word.isEmpty()) {
                words.add(new Element(word, new Rect(Math.round(left + start * charWidth), box.top,
                        Math.round(left + (start + word.length()) * charWidth), box.bottom)));
            }
            start += word.length() + 1;
        }
    }

    @Override
    public Rect getBoundingBox() {
        return box;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public List<? extends Text> getComponents() {
        return words;
    }
}
