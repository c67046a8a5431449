/*
 * Stand-in for com.microblink.view.CameraEventsListener of the Microblink BlinkID SDK (closed, not
 * served): camera events of the recognizer view.
 */
package com.microblink.view;

import android.graphics.Rect;

public interface CameraEventsListener {
    void onCameraPreviewStarted();

    void onCameraPreviewStopped();

    void onError(Throwable t);

    void onAutofocusFailed();

    void onAutofocusStarted(Rect[] areas);

    void onAutofocusStopped(Rect[] areas);

    void onCameraPermissionDenied();
}
