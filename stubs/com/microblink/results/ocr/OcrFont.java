/*
 * Stand-in for com.microblink.results.ocr.OcrFont of the Microblink BlinkID SDK (closed, not
 * served): a font the OCR engine knows.
 */
package com.microblink.results.ocr;

public enum OcrFont {
    OCR_FONT_ANY, OCR_FONT_ARIAL_BLACK, OCR_FONT_HELVETICA, OCR_FONT_OCRA, OCR_FONT_ROTIS_SANS_SERIF
}
