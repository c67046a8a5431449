/*
 * Stand-in for com.microblink.recognizers.settings.RecognitionSettings of the Microblink BlinkID
 * SDK (closed, not served): the recognizers of a scan and how it runs; travels in an Intent.
 */
package com.microblink.recognizers.settings;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The timeout (10000 ms by default) and the quality mode are only stored. The parcel carries the
 * recognizer array, the timeout and the mode's name (or null) in that order, and createFromParcel
 * reads them back in the same order.
 */
public class RecognitionSettings implements Parcelable {

    public enum FrameQualityEstimationMode {
        ALWAYS_ON
    }

    private RecognizerSettings[] recognizerSettingsArray = new RecognizerSettings[0];
    private int numMsBeforeTimeout = 10000;
    private FrameQualityEstimationMode frameQualityEstimationMode;

    public RecognitionSettings() {
    }

    public RecognizerSettings[] getRecognizerSettingsArray() {
        return recognizerSettingsArray;
    }

    public void setRecognizerSettingsArray(RecognizerSettings[] recognizerSettingsArray) {
        this.recognizerSettingsArray = recognizerSettingsArray;
    }

    public void setNumMsBeforeTimeout(int ms) {
        numMsBeforeTimeout = ms;
    }

    public void setFrameQualityEstimationMode(FrameQualityEstimationMode mode) {
        frameQualityEstimationMode = mode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelableArray(recognizerSettingsArray, flags);
        dest.writeInt(numMsBeforeTimeout);
        dest.writeString(frameQualityEstimationMode == null ? null : frameQualityEstimationMode.name());
    }

    public static final Creator<RecognitionSettings> CREATOR = new Creator<RecognitionSettings>() {
        @Override
        public RecognitionSettings createFromParcel(Parcel in) {
            RecognitionSettings s = new RecognitionSettings();
            Parcelable[] read = in.readParcelableArray(RecognizerSettings.class.getClassLoader());
            s.recognizerSettingsArray = new RecognizerSettings[read == null ? 0 : read.length];
            for (int i = 0; i < s.recognizerSettingsArray.length; i++) {
                s.recognizerSettingsArray[i] = (RecognizerSettings) read[i];
            }
            s.numMsBeforeTimeout = in.readInt();
            String mode = in.readString();
            s.frameQualityEstimationMode = mode == null ? null : FrameQualityEstimationMode.valueOf(mode);
            return s;
        }

        @Override
        public RecognitionSettings[] newArray(int size) {
            return new RecognitionSettings[size];
        }
    };
}
