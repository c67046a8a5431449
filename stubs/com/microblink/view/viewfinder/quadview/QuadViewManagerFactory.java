/*
 * Stand-in for com.microblink.view.viewfinder.quadview.QuadViewManagerFactory of the Microblink
 * BlinkID SDK (closed, not served).
 */
package com.microblink.view.viewfinder.quadview;

import com.microblink.view.recognition.RecognizerView;

public final class QuadViewManagerFactory {
    private QuadViewManagerFactory() {
    }

    public static QuadViewManager createQuadViewFromPreset(RecognizerView view, QuadViewPreset preset) {
        return new QuadViewManager(view, preset);
    }
}
