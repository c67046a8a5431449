/*
 * Checks how MyMetadataListener sorts the images the scanner reports by their names into
 * ScanImages, and how it crops the largest face CameraScene finds in a picture. Front images are
 * stored until hasPassedFrontDoc is set and are ignored after that. Back and face images are still
 * stored.
 */
package com.garraro.reader.activities;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.garraro.reader.ScanImages;
import com.microblink.image.Image;
import com.microblink.metadata.ImageMetadata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CameraScene;

@RunWith(RobolectricTestRunner.class)
public class MyMetadataListenerTest {

    private static Bitmap card() {
        Bitmap card = Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 500; y++) {
            for (int x = 0; x < 800; x++) {
                // Each pixel is opaque, with its colour taken from x*7919 + y*104729 masked to 24
                // bits, so crops at different offsets differ and sameAs() catches a wrong offset.
                card.setPixel(x, y, 0xff000000 | (x * 7919 + y * 104729) & 0xffffff);
            }
        }
        return card;
    }

    @Test
    public void imagesGoByNameAndTheLargestFaceIsCroppedWithItsMargins() {
        CameraScene.clear();
        Bitmap front = card(), other = card(), back = card(), face = card();
        CameraScene.picture = front;
        CameraScene.faces.add(new CameraScene.Face(new RectF(40, 40, 120, 120), 0, 1, 1));
        // The second face is 200×240 and the first is 80×80, so the second is the largest.
        CameraScene.faces.add(new CameraScene.Face(new RectF(500, 100, 700, 340), 0, 1, 1));
        // The largest face, 20 px wider on the left, 20 px on the right and 30 px taller at the bottom.
        Bitmap expected = Bitmap.createBitmap(front, 480, 100, 240, 270);
        assertTrue(MyMetadataListener.getRectCropSelfieFromBitmap(front).sameAs(expected));

        MyMetadataListener listener = new MyMetadataListener(null);
        // A full MyKad document sets the front image and also crops the face from it.
        listener.onMetadataAvailable(new ImageMetadata(new Image("MyKad.FullDocument", front)));
        assertSame(front, ScanImages.frontDocument);
        assertTrue(ScanImages.bitmapFace.sameAs(expected));
        listener.onMetadataAvailable(new ImageMetadata(new Image("FrontDocument", other)));
        assertSame(other, ScanImages.frontDocument);
        listener.hasPassedFrontDoc = true;
        // With hasPassedFrontDoc set, neither front name replaces the stored front image.
        listener.onMetadataAvailable(new ImageMetadata(new Image("FrontDocument", front)));
        listener.onMetadataAvailable(new ImageMetadata(new Image("MyKad.FullDocument", front)));
        assertSame(other, ScanImages.frontDocument);
        listener.onMetadataAvailable(new ImageMetadata(new Image("BackDocument", back)));
        assertSame(back, ScanImages.backDocument);
        // A face image replaces bitmapFace directly, without a crop, and leaves the front image
        // alone.
        listener.onMetadataAvailable(new ImageMetadata(new Image("IndonesianIDFront.Face", face)));
        assertSame(face, ScanImages.bitmapFace);
        assertSame(other, ScanImages.frontDocument);

        CameraScene.faces.clear();
        // With no face found, the crop returns null.
        assertNull(MyMetadataListener.getRectCropSelfieFromBitmap(front));
    }
}
