/*
 * Receives the scanner's metadata callbacks and keeps what it needs in shared static state.
 * Recognised characters go to the result view. Each captured image is appended to
 * ScanImages.ocrImages and, depending on its name, may also be stored as the front page, the back
 * page or the face bitmap. The static half crops the largest detected face out of a bitmap: it
 * finds faces on a downsized copy, scales the face box back to full size, pads it and clamps it to
 * the bitmap.
 */
package com.garraro.reader.activities;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.microblink.detectors.DetectorResult;
import com.microblink.detectors.quad.QuadDetectorResult;
import com.microblink.image.Image;
import com.microblink.metadata.DetectionMetadata;
import com.microblink.metadata.ImageMetadata;
import com.microblink.metadata.Metadata;
import com.microblink.metadata.MetadataListener;
import com.microblink.metadata.OcrMetadata;
import com.microblink.view.ocrResult.OcrResultCharsView;
import com.garraro.reader.ScanImages;
import com.garraro.reader.XenTools;
import com.garraro.reader.GarraroScanner;
import com.garraro.reader.data.DeviceInfo;
import com.garraro.reader.struct.OcrImages;

import java.util.ArrayList;
import java.util.List;

public class MyMetadataListener implements MetadataListener{
    OcrResultCharsView mOcrResultView;
    private int counter;
    /**
     * The front-document branches below run only while this is false.
     */
    boolean hasPassedFrontDoc = false;

    MyMetadataListener(OcrResultCharsView ocrResultView) {
        mOcrResultView = ocrResultView;
        counter = 100;
    }

    @Override
    public void onMetadataAvailable(Metadata metadata) {
        try {
            if (metadata instanceof OcrMetadata) {
                mOcrResultView.addOcrResult(((OcrMetadata) metadata).getOcrResult());
            } else if (metadata instanceof DetectionMetadata) {
                DetectorResult detectorResult = ((DetectionMetadata) metadata).getDetectionResult();
                if (detectorResult != null) {
                    if (detectorResult instanceof QuadDetectorResult) {
                    }
                }
            } else if (metadata instanceof ImageMetadata) {
                Image image = ((ImageMetadata) metadata).getImage();
                DeviceInfo.printLog("image.getImageName() -> " + image.getImageName());
                // This happens before any check of the name, so the list grows by one for every
                // image callback; the routing that follows only fills the single-slot fields.
                ScanImages.ocrImages.add(new OcrImages(image.getImageName(), image.convertToBitmap()));

                List<String> frontDocumentString = new ArrayList<>();
                frontDocumentString.add("MyKad.FullDocument");
                frontDocumentString.add("MyKadFront.FullDocument");
                frontDocumentString.add("MyTentera.FullDocument");
                frontDocumentString.add("JordanIDCombined.FullDocument");
                frontDocumentString.add("IKad.FullDocument");
                frontDocumentString.add("MRZ.FullDocument");
                frontDocumentString.add("IndonesianIDFront.FullDocument");

                // A ready-made face image is stored as it is, while the front-page branches below
                // get bitmapFace by cropping the whole document.
                if (XenTools.stringCompare(image.getImageName(), "IndonesianIDFront.Face")) {
                    ScanImages.bitmapFace = image.convertToBitmap();
                } else if (frontDocumentString.contains(image.getImageName()) && !hasPassedFrontDoc) {
                    ScanImages.frontDocument = image.convertToBitmap();
                    ScanImages.bitmapFace = ScanImages.cropSelfieFromBitmap(image.convertToBitmap());
                } else if (XenTools.stringCompare(image.getImageName(), "FrontDocument") && !hasPassedFrontDoc) {
                    ScanImages.frontDocument = image.convertToBitmap();
                    ScanImages.bitmapFace = ScanImages.cropSelfieFromBitmap(image.convertToBitmap());

                } else if (XenTools.stringCompare(image.getImageName(), "BackDocument")) {
                    ScanImages.backDocument = image.convertToBitmap();
                }
            }
        }catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Built lazily by getDetector; getRectCropSelfieFromBitmap releases it and clears this field
     * after each successful detect, so the next call builds a new detector.
     */
    static SafeFaceDetector sFaceDetector;
    private static Frame.Builder sFrameBuilder;

    static SafeFaceDetector getDetector() {
        if (sFaceDetector != null) {
            return sFaceDetector;
        }

        FaceDetector detector = new FaceDetector.Builder(GarraroScanner.activity)
                .setTrackingEnabled(false)
                .build();
        sFaceDetector = new SafeFaceDetector(detector);

        return sFaceDetector;
    }

    static Frame.Builder getFrameBuilder() {
        if (sFrameBuilder != null) {
            return sFrameBuilder;
        }

        sFrameBuilder = new Frame.Builder();

        return sFrameBuilder;
    }

    /**
     * Returns the largest detected face, padded and clamped, or null if no face is found or the
     * crop fails. Faces are found on a copy from getResizedBitmap with a 200 by 200 target and
     * mapped back with per-axis ratios: if a 1000x800 bitmap comes back as 200x160, both ratios
     * are 5.0, so a face at (30, 20) sized 40x50 maps to (150, 100) sized 200x250 before padding.
     */
    public static Bitmap getRectCropSelfieFromBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Scale down bitmap for faster processing
        int worstTotal = 200;
        Bitmap rescaled = DeviceInfo.getResizedBitmap(bitmap, worstTotal, worstTotal);

        int targetWidth = rescaled.getWidth();
        int targetHeight = rescaled.getHeight();

        double widthRatio = (double) width / (double) targetWidth;
        double heightRatio = (double) height / (double) targetHeight;

        float faceX = 0, faceY = 0, faceWidth = 0, faceHeight = 0;
        try {
            SafeFaceDetector detector = getDetector();
            SparseArray<Face> faces = detector.detect(getFrameBuilder().setBitmap(rescaled).build());

            // If detect throws, these two lines are skipped and the detector stays cached.
            detector.release();
            sFaceDetector = null;

            // An empty result is turned into an exception so that the catch below returns null, as
            // it does for any other detection failure.
            if (faces.size() == 0) throw new Exception();

            // Keeps the face with the largest box area; on a tie the earlier face wins.
            Face largestFace = faces.valueAt(0);
            for (int i = 1; i < faces.size(); ++i) {
                Face face = faces.valueAt(i);
                if (face.getWidth() * face.getHeight() > largestFace.getWidth() * largestFace.getHeight()) {
                    largestFace = face;
                }
            }

            faceX = largestFace.getPosition().x;
            faceY = largestFace.getPosition().y;
            faceWidth = largestFace.getWidth();
            faceHeight = largestFace.getHeight();
        } catch (Throwable e) {
            e.printStackTrace();
            DeviceInfo.printLog("Face detection or crop error: Using pre-defined location for cropping face");
            return null;
        }

        int extractX = (int) ((double) faceX * widthRatio);
        int extractY = (int) ((double) faceY * heightRatio);
        int extractWidth = (int) ((double) faceWidth * widthRatio);
        int extractHeight = (int) ((double) faceHeight * heightRatio);

        // Add extra pixel around detected X coordinate
        extractX -= 20;

        // Add extra pixel around detected width and height coordinates
        extractWidth += 40;
        extractHeight += 30;

        // Check if selfie is within the passport available space
        // This is to safeguard OOB exception when cropping
        if (extractX < 0) extractX = 1;
        if (extractY < 0) extractY = 1;
        try {
            // Trims the crop so that it ends at the bitmap edge: x 900 with width 240 on a
            // 1000-wide bitmap becomes width 100. Any error still thrown by createBitmap returns
            // null.
            if ((extractX + extractWidth) > width) {
                extractWidth = width - extractX;
            }
            if ((extractY + extractHeight) > height) {
                extractHeight = height - extractY;
            }
            DeviceInfo.printLog("Face crop with face detection");
            return Bitmap.createBitmap(bitmap, extractX, extractY, extractWidth, extractHeight);
        } catch (Throwable e) {
            e.printStackTrace();
            DeviceInfo.printLog("Face detection or crop error: Using pre-defined location for cropping face");
            return null;
        }
    }

}
