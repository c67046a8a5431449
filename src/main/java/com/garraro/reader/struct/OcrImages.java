/*
 * Pairs a name, which ConvertImagesToOcr matches against field keys, with a bitmap; both are fixed
 * at construction, and a public list holds text for the image.
 */
package com.garraro.reader.struct;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class OcrImages {

    public OcrImages(String imageName, Bitmap bitmapImage) {
        this.imageName = imageName;
        this.bitmapImage = bitmapImage;
    }

    public String getImageName() {
        return imageName;
    }

    public Bitmap getBitmapImage() {
        return bitmapImage;
    }

    private String imageName;
    private Bitmap bitmapImage;

    public ArrayList<String> imagesText = new ArrayList<>();

}
