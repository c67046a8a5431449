/*
 * Stand-in for Google Mobile Vision's com.google.android.gms.vision.text.TextRecognizer
 * (play-services-vision, not obtainable here). It reads the text standin.CameraScene says is in view:
 * one TextBlock per entry of CameraScene.texts, in insertion order, set top to bottom on the frame
 * (one line per '\n'-separated line of the value, half a line of space between blocks), so a card's
 * fields keep their order: IC number above the name above the address. Only the members the
 * project calls.
 */
package com.google.android.gms.vision.text;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.util.ArrayList;
import java.util.List;

import standin.CameraScene;

public class TextRecognizer extends Detector<TextBlock> {
    /**
     * A line is at most a twentieth of the frame tall, as on a card filling a preview frame (about
     * 38 pixels at 768): the OCR processor's 100-pixel name band next to a date assumes that scale.
     */
    private static final float MIN_ROWS = 20f;

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }

    private TextRecognizer() {
    }

    @Override
    public SparseArray<TextBlock> detect(Frame frame) {
        if (frame == null) {
            throw new IllegalArgumentException("No frame supplied.");
        }
        List<List<String>> blocks = new ArrayList<>();
        int lineCount = 0;
        for (String text : CameraScene.texts.values()) {
            List<String> lines = new ArrayList<>();
            for (String line : String.valueOf(text).split("\n")) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
            if (!lines.isEmpty()) {
                blocks.add(lines);
                lineCount += lines.size();
            }
        }
        float width = frame.getMetadata().getWidth();
        float lineHeight = frame.getMetadata().getHeight() / Math.max(lineCount + (blocks.size() + 1) / 2f, MIN_ROWS);
        float top = lineHeight / 2;
        SparseArray<TextBlock> found = new SparseArray<>();
        for (int i = 0; i < blocks.size(); i++) {
            List<Line> lines = new ArrayList<>();
            for (String value : blocks.get(i)) {
                // Characters about 0.6 of the line height wide, the line kept inside the frame.
                lines.add(new Line(value, width * 0.05f, top, Math.min(value.length() * lineHeight * 0.6f, width * 0.9f), lineHeight));
                top += lineHeight;
            }
            found.append(i, new TextBlock(lines));
            top += lineHeight / 2;
        }
        return found;
    }
}
