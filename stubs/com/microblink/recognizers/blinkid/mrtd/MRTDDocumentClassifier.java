/*
 * Stand-in for com.microblink.recognizers.blinkid.mrtd.MRTDDocumentClassifier of the Microblink
 * BlinkID SDK (closed, not served): the project's classifier of an MRZ result (null: not this
 * document).
 */
package com.microblink.recognizers.blinkid.mrtd;

import android.os.Parcelable;

public interface MRTDDocumentClassifier extends Parcelable {
    String classifyDocument(MRTDRecognitionResult result);
}
