/*
 * Stand-in for com.microblink.recognizers.detector.DocumentClassifier of the Microblink BlinkID
 * SDK (closed, not served): the project's classifier, told the parsed fields, names the document
 * class (null: not this document). Travels inside the settings, so it is Parcelable.
 */
package com.microblink.recognizers.detector;

import android.os.Parcelable;

public interface DocumentClassifier extends Parcelable {
    String classifyDocument(DetectorRecognitionResult result);
}
