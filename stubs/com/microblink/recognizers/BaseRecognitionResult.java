/*
 * Stand-in for com.microblink.recognizers.BaseRecognitionResult of the Microblink BlinkID SDK
 * (closed, not served): what one recognizer read, as named values (String, DateResult, OcrResult,
 * Image), in the order it read them. It is its own result holder.
 */
package com.microblink.recognizers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BaseRecognitionResult implements IResultHolder, Parcelable {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public BaseRecognitionResult() {
    }

    protected BaseRecognitionResult(Parcel in) {
        for (int n = in.readInt(); n > 0; n--) {
            values.put(in.readString(), in.readValue(BaseRecognitionResult.class.getClassLoader()));
        }
    }

    public IResultHolder getResultHolder() {
        return this;
    }

    @Override
    public Set<String> keySet() {
        return Collections.unmodifiableSet(values.keySet());
    }

    @Override
    public Object getObject(String key) {
        return values.get(key);
    }

    /** Stand-in internal: recognizers fill their result with this. */
    public void put(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(values.size());
        for (Map.Entry<String, Object> e : values.entrySet()) {
            dest.writeString(e.getKey());
            dest.writeValue(e.getValue());
        }
    }

    public static final Creator<BaseRecognitionResult> CREATOR = new Creator<BaseRecognitionResult>() {
        @Override
        public BaseRecognitionResult createFromParcel(Parcel in) {
            return new BaseRecognitionResult(in);
        }

        @Override
        public BaseRecognitionResult[] newArray(int size) {
            return new BaseRecognitionResult[size];
        }
    };
}
