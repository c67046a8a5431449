/*
 * Stand-in for com.microblink.hardware.camera.CameraType of the Microblink BlinkID SDK (closed,
 * not served): which camera.
 */
package com.microblink.hardware.camera;

public enum CameraType {
    CAMERA_BACKFACE
}
