/*
 * Stand-in for Google Mobile Vision's com.google.android.gms.vision.Frame (play-services-vision,
 * not obtainable here): an image handed to a detector. Only the members the project calls.
 */
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {

    /** Size of the frame in pixels. */
    public static class Metadata {
        private final int width;
        private final int height;

        Metadata(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public static class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            if (bitmap == null) {
                throw new IllegalStateException("Missing image data.  Call either setBitmap or setImageData to specify the image");
            }
            return new Frame(bitmap);
        }
    }

    private final Bitmap bitmap;
    private final Metadata metadata;

    private Frame(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.metadata = new Metadata(bitmap.getWidth(), bitmap.getHeight());
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Metadata getMetadata() {
        return metadata;
    }
}
