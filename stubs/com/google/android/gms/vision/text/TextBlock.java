/*
 * Stand-in for Google Mobile Vision's com.google.android.gms.vision.text.TextBlock
 * (play-services-vision, not obtainable here): a paragraph of lines found by TextRecognizer.
 * Only the members the project calls.
 */
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.List;

public class TextBlock implements Text {
    private final List<Line> lines;
    private final Rect box = new Rect();
    private final StringBuilder value = new StringBuilder();

    TextBlock(List<Line> lines) {
        this.lines = lines;
        for (Line line : lines) {
            box.union(line.getBoundingBox());
            value.append(value.length() == 0 ? "" : "\n").append(line.getValue());
        }
    }

    @Override
    public Rect getBoundingBox() {
        return box;
    }

    /** The lines' text joined by '\n'. */
    @Override
    public String getValue() {
        return value.toString();
    }

    @Override
    public List<? extends Text> getComponents() {
        return lines;
    }
}
