/*
 * Stand-in for com.microblink.detectors.quad.QuadDetectorResult of the Microblink BlinkID SDK
 * (closed, not served): a document found on the frame, to which the viewfinder quad moves.
 */
package com.microblink.detectors.quad;

import com.microblink.detectors.DetectorResult;

public class QuadDetectorResult extends DetectorResult {
}
