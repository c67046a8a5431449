/*
 * Stand-in for com.microblink.hardware.orientation.Orientation of the Microblink BlinkID SDK
 * (closed, not served): a screen orientation.
 */
package com.microblink.hardware.orientation;

public enum Orientation {
    ORIENTATION_PORTRAIT
}
