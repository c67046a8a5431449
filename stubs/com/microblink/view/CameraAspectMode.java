/*
 * Stand-in for com.microblink.view.CameraAspectMode of the Microblink BlinkID SDK (closed, not
 * served): how the preview fills the view.
 */
package com.microblink.view;

public enum CameraAspectMode {
    ASPECT_FILL
}
