/*
 * Stand-in for com.microblink.detectors.DetectorResult of the Microblink BlinkID SDK (closed, not
 * served): what a detector found on a frame.
 */
package com.microblink.detectors;

public abstract class DetectorResult {
}
