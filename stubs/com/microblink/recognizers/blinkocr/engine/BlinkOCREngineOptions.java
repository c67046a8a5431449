/*
 * Stand-in for com.microblink.recognizers.blinkocr.engine.BlinkOCREngineOptions of the Microblink
 * BlinkID SDK (closed, not served): what the OCR engine may read. With a whitelist it reads only
 * those characters (spaces and line breaks always); the font of a key does not matter here.
 */
package com.microblink.recognizers.blinkocr.engine;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.results.ocr.OcrFont;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects a whitelist with one key per character and font. read keeps whitespace plus any code
 * point on the list, matching by code point alone, and an empty list passes text through
 * unchanged. The height, count and colour-dropout settings are only stored and parcelled, after
 * the whitelist, as one four-int array that createFromParcel reads back in the same order.
 */
public class BlinkOCREngineOptions implements Parcelable {
    private final List<BlinkOCRCharKey> whitelist = new ArrayList<>();
    private int minimumLineHeight;
    private int minimumCharHeight;
    private int maximumCharsExpected;
    private boolean colorDropoutEnabled;

    public BlinkOCREngineOptions() {
    }

    public void addCharToWhitelist(BlinkOCRCharKey key) {
        whitelist.add(key);
    }

    public void addAllDigitsToWhitelist(OcrFont font) {
        addRange('0', '9', font);
    }

    public void addUppercaseCharsToWhitelist(OcrFont font) {
        addRange('A', 'Z', font);
    }

    public void addLowercaseCharsToWhitelist(OcrFont font) {
        addRange('a', 'z', font);
    }

    private void addRange(char from, char to, OcrFont font) {
        for (char c = from; c <= to; c++) {
            whitelist.add(new BlinkOCRCharKey(c, font));
        }
    }

    public void setMinimumLineHeight(int height) { minimumLineHeight = height; }

    public void setMinimumCharHeight(int height) { minimumCharHeight = height; }

    public void setMaximumCharsExpected(int count) { maximumCharsExpected = count; }

    public void setColorDropoutEnabled(boolean enabled) { colorDropoutEnabled = enabled; }

    /** Stand-in internal: the text as this engine reads it. */
    public String read(String text) {
        if (whitelist.isEmpty()) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        text.codePoints().filter(c -> Character.isWhitespace(c) || allows(c)).forEach(out::appendCodePoint);
        return out.toString();
    }

    private boolean allows(int codePoint) {
        for (BlinkOCRCharKey key : whitelist) {
            if (key.getCodePoint() == codePoint) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(whitelist.size());
        for (BlinkOCRCharKey key : whitelist) {
            dest.writeInt(key.getCodePoint());
            dest.writeString(key.getFont().name());
        }
        dest.writeIntArray(new int[]{minimumLineHeight, minimumCharHeight, maximumCharsExpected,
                colorDropoutEnabled ? 1 : 0});
    }

    public static final Creator<BlinkOCREngineOptions> CREATOR = new Creator<BlinkOCREngineOptions>() {
        @Override
        public BlinkOCREngineOptions createFromParcel(Parcel in) {
            BlinkOCREngineOptions o = new BlinkOCREngineOptions();
            for (int n = in.readInt(); n > 0; n--) {
                o.whitelist.add(new BlinkOCRCharKey(in.readInt(), OcrFont.valueOf(in.readString())));
            }
            int[] values = in.createIntArray();
            o.minimumLineHeight = values[0];
            o.minimumCharHeight = values[1];
            o.maximumCharsExpected = values[2];
            o.colorDropoutEnabled = values[3] != 0;
            return o;
        }

        @Override
        public BlinkOCREngineOptions[] newArray(int size) {
            return new BlinkOCREngineOptions[size];
        }
    };
}
