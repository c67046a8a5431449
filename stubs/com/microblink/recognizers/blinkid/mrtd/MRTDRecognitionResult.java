/*
 * Stand-in for com.microblink.recognizers.blinkid.mrtd.MRTDRecognitionResult of the Microblink
 * BlinkID SDK (closed, not served): the fields of a machine-readable zone.
 */
package com.microblink.recognizers.blinkid.mrtd;

import android.os.Parcel;

import com.microblink.recognizers.BaseRecognitionResult;

public class MRTDRecognitionResult extends BaseRecognitionResult {

    public MRTDRecognitionResult() {
    }

    private MRTDRecognitionResult(Parcel in) {
        super(in);
    }

    /** The issuing state, ICAO three-letter code. */
    public String getIssuer() {
        return (String) getObject(MRTDRecognizerSettings.ISSUER);
    }

    public static final Creator<MRTDRecognitionResult> CREATOR = new Creator<MRTDRecognitionResult>() {
        @Override
        public MRTDRecognitionResult createFromParcel(Parcel in) {
            return new MRTDRecognitionResult(in);
        }

        @Override
        public MRTDRecognitionResult[] newArray(int size) {
            return new MRTDRecognitionResult[size];
        }
    };
}
