/*
 * Stand-in for com.microblink.detectors.document.DocumentSpecification of the Microblink BlinkID
 * SDK (closed, not served): the kind of document to detect and the regions to dewarp on it.
 */
package com.microblink.detectors.document;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.detectors.DecodingInfo;

public class DocumentSpecification implements Parcelable {
    private final DocumentSpecificationPreset preset;
    private DecodingInfo[] decodingInfos = new DecodingInfo[0];

    private DocumentSpecification(DocumentSpecificationPreset preset) {
        this.preset = preset;
    }

    public static DocumentSpecification createFromPreset(DocumentSpecificationPreset preset) {
        return new DocumentSpecification(preset);
    }

    public void setDecodingInfos(DecodingInfo[] decodingInfos) {
        this.decodingInfos = decodingInfos;
    }

    public DecodingInfo[] getDecodingInfos() {
        return decodingInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(preset.name());
        dest.writeTypedArray(decodingInfos, flags);
    }

    public static final Creator<DocumentSpecification> CREATOR = new Creator<DocumentSpecification>() {
        @Override
        public DocumentSpecification createFromParcel(Parcel in) {
            DocumentSpecification spec = new DocumentSpecification(DocumentSpecificationPreset.valueOf(in.readString()));
            spec.decodingInfos = in.createTypedArray(DecodingInfo.CREATOR);
            return spec;
        }

        @Override
        public DocumentSpecification[] newArray(int size) {
            return new DocumentSpecification[size];
        }
    };
}
