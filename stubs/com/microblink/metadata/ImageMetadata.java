/*
 * Stand-in for com.microblink.metadata.ImageMetadata of the Microblink BlinkID SDK (closed, not
 * served): an image cut during a scan.
 */
package com.microblink.metadata;

import com.microblink.image.Image;

public class ImageMetadata extends Metadata {
    private final Image image;

    public ImageMetadata(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }
}
