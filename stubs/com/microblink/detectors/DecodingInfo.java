/*
 * Stand-in for com.microblink.detectors.DecodingInfo of the Microblink BlinkID SDK (closed, not
 * served): a named region of a document and the height its dewarped image gets. A region named
 * like a parser group is read by that group's parsers; any other region gives an image.
 */
package com.microblink.detectors;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.geometry.Rectangle;

public class DecodingInfo implements Parcelable {
    private final Rectangle position;
    private final int dewarpHeight;
    private final String name;

    public DecodingInfo(Rectangle position, int dewarpHeight, String name) {
        this.position = position;
        this.dewarpHeight = dewarpHeight;
        this.name = name;
    }

    public Rectangle getPosition() { return position; }

    public int getDewarpHeight() { return dewarpHeight; }

    public String getName() { return name; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        position.writeToParcel(dest, flags);
        dest.writeInt(dewarpHeight);
        dest.writeString(name);
    }

    public static final Creator<DecodingInfo> CREATOR = new Creator<DecodingInfo>() {
        @Override
        public DecodingInfo createFromParcel(Parcel in) {
            return new DecodingInfo(Rectangle.CREATOR.createFromParcel(in), in.readInt(), in.readString());
        }

        @Override
        public DecodingInfo[] newArray(int size) {
            return new DecodingInfo[size];
        }
    };
}
