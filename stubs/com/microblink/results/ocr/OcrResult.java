/*
 * Stand-in for the OCR result of the Microblink BlinkID SDK (closed, not served; the project
 * never names this type): the text the OCR engine read in one region.
 */
package com.microblink.results.ocr;

import android.os.Parcel;
import android.os.Parcelable;

public class OcrResult implements Parcelable {
    private final String text;

    public OcrResult(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }

    public static final Creator<OcrResult> CREATOR = new Creator<OcrResult>() {
        @Override
        public OcrResult createFromParcel(Parcel in) {
            return new OcrResult(in.readString());
        }

        @Override
        public OcrResult[] newArray(int size) {
            return new OcrResult[size];
        }
    };
}
