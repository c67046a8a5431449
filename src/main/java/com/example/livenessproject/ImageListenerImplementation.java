/*
 * Receives images from the scanning library and keeps the latest document image and the latest
 * face image as static bitmaps, so other code in the app can read them after a scan.
 */
package com.example.livenessproject;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.image.Image;
import com.microblink.image.ImageListener;

import java.util.ArrayList;

class ImageListenerImplementation implements ImageListener {

    /**
     * These are static, so they outlive the listener instance, and each new image of the same kind
     * overwrites the previous one.
     */
    static Bitmap bitmapDocument;
    static Bitmap bitmapFace;
    static String filename;

    @Override
    public void onImageAvailable(Image image) {
        ArrayList<String> listImage = new ArrayList<String>();
        listImage.add("MyKad");
        listImage.add("MRTD");
        listImage.add("eKTP");

        System.out.println("onImageAvailable: " + image.getImageName());

        // Any name other than the three document names and "Face" is ignored, and both bitmaps
        // stay unchanged.
        if(listImage.contains(image.getImageName()))
        {
            bitmapDocument = image.convertToBitmap();
        }
        else if(image.getImageName().equals("Face"))
        {
            bitmapFace = image.convertToBitmap();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilding from a parcel only creates a new empty listener, since writeToParcel writes
     * nothing; the bitmaps survive only because they are static.
     */
    public static final Parcelable.Creator<ImageListenerImplementation> CREATOR = new Parcelable.Creator<ImageListenerImplementation>() {
        @Override
        public ImageListenerImplementation createFromParcel(Parcel in) {
            return new ImageListenerImplementation();
        }

        @Override
        public ImageListenerImplementation[] newArray(int size) {
            return new ImageListenerImplementation[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {}
}
