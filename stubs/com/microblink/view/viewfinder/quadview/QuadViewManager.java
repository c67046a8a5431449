/*
 * Stand-in for com.microblink.view.viewfinder.quadview.QuadViewManager of the Microblink BlinkID
 * SDK (closed, not served): the viewfinder quad; keeps where it was last moved (null: the
 * default position).
 */
package com.microblink.view.viewfinder.quadview;

import com.microblink.detectors.quad.QuadDetectorResult;
import com.microblink.view.recognition.RecognizerView;

public class QuadViewManager {
    private final RecognizerView view;
    private final QuadViewPreset preset;
    private QuadDetectorResult detection;

    QuadViewManager(RecognizerView view, QuadViewPreset preset) {
        this.view = view;
        this.preset = preset;
    }

    public void animateQuadToDefaultPosition() {
        detection = null;
    }

    public void animateQuadToDetectionPosition(QuadDetectorResult result) {
        detection = result;
    }
}
