/*
 * Stand-in for com.microblink.util.RecognizerCompatibility of the Microblink BlinkID SDK (closed,
 * not served): the stand-in camera always has autofocus and recognition is supported.
 */
package com.microblink.util;

import android.content.Context;

import com.microblink.hardware.camera.CameraType;

public final class RecognizerCompatibility {
    private RecognizerCompatibility() {
    }

    public static boolean cameraHasAutofocus(CameraType type, Context context) {
        return true;
    }

    public static RecognizerCompatibilityStatus getRecognizerCompatibilityStatus(Context context) {
        return RecognizerCompatibilityStatus.RECOGNIZER_SUPPORTED;
    }
}
