/*
 * Stand-in for com.microblink.view.recognition.ScanResultListener of the Microblink BlinkID SDK
 * (closed, not served): told when a scan produced results.
 */
package com.microblink.view.recognition;

import com.microblink.recognizers.RecognitionResults;

public interface ScanResultListener {
    void onScanningDone(RecognitionResults results);
}
