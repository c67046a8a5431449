package com.garraro.reader;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.garraro.reader.activities.MyMetadataListener;
import com.garraro.reader.data.DeviceInfo;
import com.garraro.reader.struct.OcrImages;
import com.microblink.image.Image;
import com.microblink.image.ImageListener;

import java.util.ArrayList;

/**
 * The scan's image store: the front, back and face images of the current scan live in static
 * fields for the whole process, whoever wrote them (the metadata listener of the scan screens or
 * this listener, handed to the scanner as EXTRAS_IMAGE_LISTENER). The listener itself carries no
 * state, so it parcels to nothing.
 */
public class ScanImages implements ImageListener {

    public static Bitmap frontDocument, backDocument, bitmapFace;
    /** The most recent image's name; the front's and the back's once each side is accepted. */
    public static String lastImageName = "", frontImageName = "", backImageName = "";
    public static String scanType = "";
    public static ArrayList<OcrImages> ocrImages = new ArrayList<>();

    public ScanImages() {
    }

    /**
     * Sorts images by name as the scan screens do: a full document or FrontDocument is the front
     * (and its face is cropped), BackDocument the back, IndonesianIDFront.Face the face.
     */
    @Override
    public void onImageAvailable(Image image) {
        String name = image.getImageName();
        lastImageName = name;
        Bitmap bitmap = image.convertToBitmap();
        ocrImages.add(new OcrImages(name, bitmap));
        if (XenTools.stringCompare(name, "IndonesianIDFront.Face")) {
            bitmapFace = bitmap;
        } else if (name.endsWith(".FullDocument") || XenTools.stringCompare(name, "FrontDocument")) {
            frontDocument = bitmap;
            bitmapFace = cropSelfieFromBitmap(bitmap);
        } else if (XenTools.stringCompare(name, "BackDocument")) {
            backDocument = bitmap;
        }
    }

    /**
     * Crops the largest face that face detection finds; without one, falls back to the
     * pre-defined location of the photo on an ID-1 card (right part, between 62% and 96% of the
     * width and 22% and 88% of the height).
     */
    public static Bitmap cropSelfieFromBitmap(Bitmap bitmap) {
        Bitmap face = MyMetadataListener.getRectCropSelfieFromBitmap(bitmap);
        if (face != null) {
            return face;
        }
        DeviceInfo.printLog("Face crop from the pre-defined location");
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        return Bitmap.createBitmap(bitmap, (int) (width * .62), (int) (height * .22), (int) (width * .34), (int) (height * .66));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<ScanImages> CREATOR = new Parcelable.Creator<ScanImages>() {
        @Override
        public ScanImages createFromParcel(Parcel in) {
            return new ScanImages();
        }

        @Override
        public ScanImages[] newArray(int size) {
            return new ScanImages[size];
        }
    };
}
