/*
 * Stand-in for com.microblink.recognizers.detector.DetectorRecognitionResult of the Microblink
 * BlinkID SDK (closed, not served): the result of a template recognizer. Parsed values are kept
 * under "GROUP.PARSER", each region's OCR text under "GROUP.OcrResult", the class under
 * "documentClassification" and images under their region names.
 */
package com.microblink.recognizers.detector;

import android.os.Parcel;

import com.microblink.recognizers.BaseRecognitionResult;

public class DetectorRecognitionResult extends BaseRecognitionResult {

    public DetectorRecognitionResult() {
    }

    private DetectorRecognitionResult(Parcel in) {
        super(in);
    }

    /** The text a parser read (a date as it was written), or null. */
    public String getParsedResult(String group, String parser) {
        Object value = getObject(group + "." + parser);
        return value == null ? null : value.toString();
    }

    public static final Creator<DetectorRecognitionResult> CREATOR = new Creator<DetectorRecognitionResult>() {
        @Override
        public DetectorRecognitionResult createFromParcel(Parcel in) {
            return new DetectorRecognitionResult(in);
        }

        @Override
        public DetectorRecognitionResult[] newArray(int size) {
            return new DetectorRecognitionResult[size];
        }
    };
}
