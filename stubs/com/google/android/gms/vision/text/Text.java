/*
 * Stand-in for Google Mobile Vision's com.google.android.gms.vision.text.Text (play-services-vision,
 * not obtainable here): recognized text with its box on the frame. Only the members the project calls.
 */
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.List;

public interface Text {
    Rect getBoundingBox();

    String getValue();

    List<? extends Text> getComponents();
}
