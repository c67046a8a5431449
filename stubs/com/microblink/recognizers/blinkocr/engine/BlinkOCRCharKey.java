/*
 * Stand-in for com.microblink.recognizers.blinkocr.engine.BlinkOCRCharKey of the Microblink
 * BlinkID SDK (closed, not served): a character in a font, for an OCR whitelist.
 */
package com.microblink.recognizers.blinkocr.engine;

import com.microblink.results.ocr.OcrFont;

public class BlinkOCRCharKey {
    private final int codePoint;
    private final OcrFont font;

    public BlinkOCRCharKey(int codePoint, OcrFont font) {
        this.codePoint = codePoint;
        this.font = font;
    }

    public int getCodePoint() { return codePoint; }

    public OcrFont getFont() { return font; }
}
