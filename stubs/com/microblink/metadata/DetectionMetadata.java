/*
 * Stand-in for com.microblink.metadata.DetectionMetadata of the Microblink BlinkID SDK (closed,
 * not served): what the detector found on a frame (null: nothing).
 */
package com.microblink.metadata;

import com.microblink.detectors.DetectorResult;

public class DetectionMetadata extends Metadata {
    private final DetectorResult detectionResult;

    public DetectionMetadata(DetectorResult detectionResult) {
        this.detectionResult = detectionResult;
    }

    public DetectorResult getDetectionResult() {
        return detectionResult;
    }
}
