package com.garraro.reader.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers for the scan screens and the passport reader. None of them recycles its input.
 */
public class ImageUtil {

    /**
     * About this many pixels per axis are sampled by checkGreyScale, whatever the image size.
     */
    private static final int GREY_SAMPLES = 200;

    /**
     * Scales to exactly w x h, so the aspect ratio is not kept (the classifiers take 224x224).
     * Unlike DeviceInfo.getStretchedBitmap the source is left intact, so callers may still crop
     * from it; when it already has that size the source itself is returned.
     */
    public static Bitmap rescaledBitmap(Bitmap src, int w, int h) {
        return Bitmap.createScaledBitmap(src, w, h, true);
    }

    /**
     * The grey degree of an image, sent with the landmark check as rbg1 (front) and rbg2 (back):
     * the mean channel spread max(R,G,B) - min(R,G,B) of the pixels, divided by 255. A black and
     * white copy of a card gives 0, and the more colour the picture holds the higher the value,
     * up to 1 for fully saturated colours. A grid of about 200x200 pixels is sampled.
     */
    public static float checkGreyScale(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int stepX = Math.max(1, width / GREY_SAMPLES);
        int stepY = Math.max(1, height / GREY_SAMPLES);
        int[] row = new int[width];
        long spread = 0;
        long count = 0;
        for (int y = 0; y < height; y += stepY) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x += stepX) {
                int r = Color.red(row[x]), g = Color.green(row[x]), b = Color.blue(row[x]);
                spread += Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
                count++;
            }
        }
        return count == 0 ? 0f : spread / (255f * count);
    }

    /**
     * Decodes a face image read from a passport chip (DG2). JPEG and PNG are decoded with
     * BitmapFactory. JPEG 2000 ("image/jp2") and WSQ ("image/x-wsq") have no decoder on Android,
     * so they throw an IOException naming the type, as does any data that does not decode.
     */
    public static Bitmap decodeImage(Context context, String mimeType, InputStream inputStream) throws IOException {
        String type = mimeType == null ? "" : mimeType.toLowerCase();
        if (type.contains("jp2") || type.contains("jpeg2000") || type.contains("wsq")) {
            throw new IOException("Cannot decode face image of type " + mimeType + ": no decoder for it on this device");
        }
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        if (bitmap == null) {
            throw new IOException("Cannot decode face image of type " + mimeType);
        }
        return bitmap;
    }
}
