/*
 * Stand-in for com.microblink.results.date.DateResult of the Microblink BlinkID SDK (closed, not
 * served): a date read from a document, kept as the text it was read from.
 */
package com.microblink.results.date;

import android.os.Parcel;
import android.os.Parcelable;

public class DateResult implements Parcelable {
    private final String originalDateString;

    public DateResult(String originalDateString) {
        this.originalDateString = originalDateString;
    }

    public String getOriginalDateString() {
        return originalDateString;
    }

    @Override
    public String toString() {
        return originalDateString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(originalDateString);
    }

    public static final Creator<DateResult> CREATOR = new Creator<DateResult>() {
        @Override
        public DateResult createFromParcel(Parcel in) {
            return new DateResult(in.readString());
        }

        @Override
        public DateResult[] newArray(int size) {
            return new DateResult[size];
        }
    };
}
