/*
 * Stand-in for com.microblink.activity.ShowOcrResultMode of the Microblink BlinkID SDK (closed,
 * not served): how ScanCard shows OCR results; put in an Intent, so Parcelable.
 */
package com.microblink.activity;

import android.os.Parcel;
import android.os.Parcelable;

public enum ShowOcrResultMode implements Parcelable {
    STATIC_CHARS;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Creator<ShowOcrResultMode> CREATOR = new Creator<ShowOcrResultMode>() {
        @Override
        public ShowOcrResultMode createFromParcel(Parcel in) {
            return valueOf(in.readString());
        }

        @Override
        public ShowOcrResultMode[] newArray(int size) {
            return new ShowOcrResultMode[size];
        }
    };
}
