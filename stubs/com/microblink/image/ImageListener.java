/*
 * Stand-in for com.microblink.image.ImageListener of the Microblink BlinkID SDK (closed, not
 * served): receives the images a scan cuts; handed to ScanCard in an Intent, so Parcelable.
 */
package com.microblink.image;

import android.os.Parcelable;

public interface ImageListener extends Parcelable {
    void onImageAvailable(Image image);
}
