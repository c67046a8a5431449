/*
 * Stand-in for com.microblink.metadata.MetadataSettings of the Microblink BlinkID SDK (closed, not
 * served): which metadata a listener gets. The stand-in sees no glare, so glare metadata never
 * comes; the successful-scan frame is not given either.
 */
package com.microblink.metadata;

import android.os.Parcel;
import android.os.Parcelable;

public class MetadataSettings {
    private boolean detectionMetadataAllowed;
    private boolean glareMetadataAllowed;
    private boolean ocrMetadataAllowed;
    private ImageMetadataSettings imageMetadataSettings;

    public void setDetectionMetadataAllowed(boolean allowed) { detectionMetadataAllowed = allowed; }

    public void setGlareMetadataAllowed(boolean allowed) { glareMetadataAllowed = allowed; }

    public void setOcrMetadataAllowed(boolean allowed) { ocrMetadataAllowed = allowed; }

    public void setImageMetadataSettings(ImageMetadataSettings settings) { imageMetadataSettings = settings; }

    public boolean isDetectionMetadataAllowed() { return detectionMetadataAllowed; }

    public boolean isOcrMetadataAllowed() { return ocrMetadataAllowed; }

    /** Whether the dewarped images (document sides, faces, regions) go to the listener. */
    public boolean isDewarpedImageAllowed() {
        return imageMetadataSettings != null && imageMetadataSettings.dewarpedImageEnabled;
    }

    /** Which images a listener gets; also handed to ScanCard in an Intent. */
    public static class ImageMetadataSettings implements Parcelable {
        private boolean dewarpedImageEnabled;
        private boolean successfulScanFrameEnabled;

        public ImageMetadataSettings() {
        }

        public void setDewarpedImageEnabled(boolean enabled) { dewarpedImageEnabled = enabled; }

        public void setSuccessfulScanFrameEnabled(boolean enabled) { successfulScanFrameEnabled = enabled; }

        public boolean isDewarpedImageEnabled() { return dewarpedImageEnabled; }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(dewarpedImageEnabled ? 1 : 0);
            dest.writeInt(successfulScanFrameEnabled ? 1 : 0);
        }

        public static final Creator<ImageMetadataSettings> CREATOR = new Creator<ImageMetadataSettings>() {
            @Override
            public ImageMetadataSettings createFromParcel(Parcel in) {
                ImageMetadataSettings s = new ImageMetadataSettings();
                s.dewarpedImageEnabled = in.readInt() != 0;
                s.successfulScanFrameEnabled = in.readInt() != 0;
                return s;
            }

            @Override
            public ImageMetadataSettings[] newArray(int size) {
                return new ImageMetadataSettings[size];
            }
        };
    }
}
