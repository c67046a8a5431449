/*
 * Stand-in for com.microblink.view.ocrResult.OcrResultCharsView of the Microblink BlinkID SDK
 * (closed, not served): a view over the preview that shows the characters read; keeps them.
 */
package com.microblink.view.ocrResult;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.microblink.hardware.orientation.Orientation;
import com.microblink.results.ocr.OcrResult;

import java.util.ArrayList;
import java.util.List;

public class OcrResultCharsView extends View {
    private final List<OcrResult> ocrResults = new ArrayList<>();
    private final Orientation orientation;

    public OcrResultCharsView(Context context, AttributeSet attrs, Orientation orientation) {
        super(context, attrs);
        this.orientation = orientation;
    }

    public void addOcrResult(OcrResult result) {
        ocrResults.add(result);
        invalidate();
    }

    public void clearOcrResults() {
        ocrResults.clear();
        invalidate();
    }
}
