/*
 * Stand-in for com.microblink.recognizers.settings.RecognizerSettings of the Microblink BlinkID SDK
 * (closed, not served): the settings of one recognizer. In the stand-in each recognizer also does
 * its own reading of the camera scene (recognize), which RecognitionEngine runs.
 */
package com.microblink.recognizers.settings;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.detectors.DecodingInfo;
import com.microblink.image.Image;
import com.microblink.recognition.RecognitionEngine;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.results.date.DateResult;

import java.lang.reflect.Array;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

public abstract class RecognizerSettings implements Parcelable {
    private static final ClassLoader LOADER = RecognizerSettings.class.getClassLoader();
    protected static final String SHOW_FACE = "showFace";
    protected static final String SHOW_FULL_DOCUMENT = "showFullDocument";

    /** Switches: which fields to read and which images to give. */
    protected final Bundle flags = new Bundle();
    /** The project's classifier (a DocumentClassifier or an MRTDDocumentClassifier), if any. */
    protected Parcelable classifier;
    /** Per document class: the regions read or cut once a document has that class. */
    protected final Map<String, DecodingInfo[]> classDecodingInfos = new LinkedHashMap<>();

    /** Stand-in internal: reads the camera scene; null when this recognizer recognises nothing. */
    public abstract BaseRecognitionResult recognize(RecognitionEngine.Frame frame);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(this.flags);
        dest.writeParcelable(classifier, flags);
        dest.writeInt(classDecodingInfos.size());
        for (Map.Entry<String, DecodingInfo[]> e : classDecodingInfos.entrySet()) {
            dest.writeString(e.getKey());
            dest.writeTypedArray(e.getValue(), flags);
        }
    }

    protected void readFromParcel(Parcel in) {
        flags.putAll(in.readBundle(LOADER));
        classifier = in.readParcelable(LOADER);
        for (int n = in.readInt(); n > 0; n--) {
            classDecodingInfos.put(in.readString(), in.createTypedArray(DecodingInfo.CREATOR));
        }
    }

    /** The CREATOR of a subclass: makes a fresh one and reads its state back. */
    protected static <T extends RecognizerSettings> Creator<T> creator(final Class<T> type, final Supplier<T> make) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel in) {
                T settings = make.get();
                settings.readFromParcel(in);
                return settings;
            }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(int size) {
                return (T[]) Array.newInstance(type, size);
            }
        };
    }

    /** Built-in recognizers: puts the scene's text for the field when it is switched on; tells whether it did. */
    protected static boolean field(BaseRecognitionResult result, String key, boolean on) {
        String text = on ? RecognitionEngine.text(key) : null;
        if (text != null) {
            result.put(key, text.trim());
        }
        return text != null;
    }

    /** Built-in recognizers: a date field, kept as written. */
    protected static void date(BaseRecognitionResult result, String key, boolean on) {
        String text = on ? RecognitionEngine.text(key) : null;
        if (text != null) {
            result.put(key, new DateResult(text.trim()));
        }
    }

    /** Built-in recognizers: "<recognizer>.FullDocument" and "<recognizer>.Face" when switched on. */
    protected BaseRecognitionResult images(BaseRecognitionResult result, String recognizer) {
        if (flags.getBoolean(SHOW_FULL_DOCUMENT)) {
            put(result, RecognitionEngine.full(recognizer + ".FullDocument"));
        }
        if (flags.getBoolean(SHOW_FACE)) {
            put(result, RecognitionEngine.face(recognizer + ".Face"));
        }
        return result;
    }

    /** The image of every region of a class that no parser group reads, named as the region. */
    protected static void regionImages(BaseRecognitionResult result, DecodingInfo[] infos, Set<String> parserGroups) {
        for (DecodingInfo info : infos) {
            if (!parserGroups.contains(info.getName())) {
                put(result, RecognitionEngine.region(info.getName(), info.getPosition(), info.getDewarpHeight()));
            }
        }
    }

    private static void put(BaseRecognitionResult result, Image image) {
        if (image != null) {
            result.put(image.getImageName(), image);
        }
    }
}
