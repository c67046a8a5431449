/*
 * Stand-in for com.microblink.util.RecognizerCompatibilityStatus of the Microblink BlinkID SDK
 * (closed, not served): whether recognition can run on this device.
 */
package com.microblink.util;

public enum RecognizerCompatibilityStatus {
    RECOGNIZER_SUPPORTED
}
