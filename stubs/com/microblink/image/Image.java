/*
 * Stand-in for com.microblink.image.Image of the Microblink BlinkID SDK (closed, not served): a
 * named image a scan cut from the camera frame (a document side, a face, a region).
 */
package com.microblink.image;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class Image implements Parcelable {
    private final String name;
    private final Bitmap bitmap;

    public Image(String name, Bitmap bitmap) {
        this.name = name;
        this.bitmap = bitmap;
    }

    public String getImageName() {
        return name;
    }

    public Bitmap convertToBitmap() {
        return bitmap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeParcelable(bitmap, flags);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in.readString(), in.readParcelable(Bitmap.class.getClassLoader()));
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
