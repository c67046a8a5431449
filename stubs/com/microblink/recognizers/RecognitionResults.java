/*
 * Stand-in for com.microblink.recognizers.RecognitionResults of the Microblink BlinkID SDK
 * (closed, not served): the results of one scan; travels back in an Intent.
 */
package com.microblink.recognizers;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.view.recognition.RecognitionType;

public class RecognitionResults implements Parcelable {
    private final BaseRecognitionResult[] results;
    private final RecognitionType type;

    public RecognitionResults(BaseRecognitionResult[] results, RecognitionType type) {
        this.results = results;
        this.type = type;
    }

    public BaseRecognitionResult[] getRecognitionResults() {
        return results;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelableArray(results, flags);
        dest.writeString(type == null ? null : type.name());
    }

    public static final Creator<RecognitionResults> CREATOR = new Creator<RecognitionResults>() {
        @Override
        public RecognitionResults createFromParcel(Parcel in) {
            Parcelable[] read = in.readParcelableArray(BaseRecognitionResult.class.getClassLoader());
            BaseRecognitionResult[] results = null;
            if (read != null) {
                results = new BaseRecognitionResult[read.length];
                System.arraycopy(read, 0, results, 0, read.length);
            }
            String type = in.readString();
            return new RecognitionResults(results, type == null ? null : RecognitionType.valueOf(type));
        }

        @Override
        public RecognitionResults[] newArray(int size) {
            return new RecognitionResults[size];
        }
    };
}
