/*
 * Stand-in for com.microblink.detectors.document.DocumentDetectorSettings of the Microblink
 * BlinkID SDK (closed, not served): which documents the detector looks for. The stand-in takes
 * the scene picture as the detected document.
 */
package com.microblink.detectors.document;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the document specifications and a stable-detection threshold that starts at 1, and writes
 * both to a Parcel in that order, which createFromParcel reads back in the same order.
 */
public class DocumentDetectorSettings implements Parcelable {
    private final DocumentSpecification[] specifications;
    private int numStableDetectionsThreshold = 1;

    public DocumentDetectorSettings(DocumentSpecification[] specifications) {
        this.specifications = specifications;
    }

    public void setNumStableDetectionsThreshold(int threshold) {
        numStableDetectionsThreshold = threshold;
    }

    public DocumentSpecification[] getDocumentSpecifications() {
        return specifications;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(specifications, flags);
        dest.writeInt(numStableDetectionsThreshold);
    }

    public static final Creator<DocumentDetectorSettings> CREATOR = new Creator<DocumentDetectorSettings>() {
        @Override
        public DocumentDetectorSettings createFromParcel(Parcel in) {
            DocumentDetectorSettings s = new DocumentDetectorSettings(in.createTypedArray(DocumentSpecification.CREATOR));
            s.numStableDetectionsThreshold = in.readInt();
            return s;
        }

        @Override
        public DocumentDetectorSettings[] newArray(int size) {
            return new DocumentDetectorSettings[size];
        }
    };
}
