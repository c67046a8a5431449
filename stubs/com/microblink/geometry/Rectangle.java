/*
 * Stand-in for com.microblink.geometry.Rectangle of the Microblink BlinkID SDK (closed, not
 * served): a box given as fractions (x, y, width, height) of the detected document.
 */
package com.microblink.geometry;

import android.os.Parcel;
import android.os.Parcelable;

public class Rectangle implements Parcelable {
    private final float x, y, width, height;

    public Rectangle(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getX() { return x; }

    public float getY() { return y; }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeFloat(width);
        dest.writeFloat(height);
    }

    public static final Creator<Rectangle> CREATOR = new Creator<Rectangle>() {
        @Override
        public Rectangle createFromParcel(Parcel in) {
            return new Rectangle(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
        }

        @Override
        public Rectangle[] newArray(int size) {
            return new Rectangle[size];
        }
    };
}
