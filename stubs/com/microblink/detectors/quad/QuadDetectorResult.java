/*
 * Stand-in for com.microblink.detectors.quad.QuadDetectorResult of the Microblink BlinkID SDK
 * (closed, not served): where on the frame a document was found.
 */
package com.microblink.detectors.quad;

import android.graphics.RectF;

import com.microblink.detectors.DetectorResult;

public class QuadDetectorResult extends DetectorResult {
    private final RectF location;

    public QuadDetectorResult(RectF location) {
        this.location = location;
    }

    public RectF getLocation() {
        return location;
    }
}
