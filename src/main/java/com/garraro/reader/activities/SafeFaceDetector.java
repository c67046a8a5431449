package com.garraro.reader.activities;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.garraro.reader.XenTools;

/**
 * Wraps a FaceDetector so that detect never fails on a frame it cannot handle: a frame without a
 * bitmap, a recycled bitmap, or one smaller than MIN_DIMENSION on either side gives no faces, as
 * does an error inside the detector. A processor set on it receives the guarded detections.
 */
public class SafeFaceDetector extends Detector<Face> {

    /**
     * No face can be found in fewer pixels than this per side.
     */
    private static final int MIN_DIMENSION = 32;

    private final FaceDetector mDelegate;

    public SafeFaceDetector(FaceDetector delegate) {
        mDelegate = delegate;
    }

    @Override
    public SparseArray<Face> detect(Frame frame) {
        Bitmap bitmap = frame == null ? null : frame.getBitmap();
        if (bitmap == null || bitmap.isRecycled()
                || bitmap.getWidth() < MIN_DIMENSION || bitmap.getHeight() < MIN_DIMENSION) {
            return new SparseArray<>();
        }
        try {
            return mDelegate.detect(frame);
        } catch (RuntimeException e) {
            XenTools.crashAnalytics(SafeFaceDetector.class.getName(), e);
            return new SparseArray<>();
        }
    }

    @Override
    public boolean isOperational() {
        return mDelegate.isOperational();
    }

    @Override
    public void release() {
        mDelegate.release();
        super.release();
    }
}
