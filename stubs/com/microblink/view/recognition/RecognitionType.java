/*
 * Stand-in for com.microblink.view.recognition.RecognitionType of the Microblink BlinkID SDK
 * (closed, not served): how a scan ended.
 */
package com.microblink.view.recognition;

public enum RecognitionType {
    SUCCESSFUL
}
