/*
 * Stand-in for com.microblink.metadata.OcrMetadata of the Microblink BlinkID SDK (closed, not
 * served): text the OCR engine read during a scan.
 */
package com.microblink.metadata;

import com.microblink.results.ocr.OcrResult;

public class OcrMetadata extends Metadata {
    private final OcrResult ocrResult;

    public OcrMetadata(OcrResult ocrResult) {
        this.ocrResult = ocrResult;
    }

    public OcrResult getOcrResult() {
        return ocrResult;
    }
}
