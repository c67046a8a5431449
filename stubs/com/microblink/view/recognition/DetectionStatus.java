/*
 * Stand-in for com.microblink.view.recognition.DetectionStatus of the Microblink BlinkID SDK
 * (closed, not served): how a detection went.
 */
package com.microblink.view.recognition;

public enum DetectionStatus {
    SUCCESS, FAIL, CAMERA_TOO_HIGH, PARTIAL_OBJECT
}
