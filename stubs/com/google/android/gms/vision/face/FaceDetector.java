/*
 * Stand-in for Google Mobile Vision's com.google.android.gms.vision.face.FaceDetector
 * (play-services-vision, not obtainable here). It finds the faces standin.CameraScene says are in
 * the picture, mapped onto the frame it is given (often a resized copy of the picture).
 * Only the members the project calls.
 */
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import standin.CameraScene;

/**
 * Reports the faces listed in CameraScene, each box scaled onto the given frame's size and given
 * its scene index as id, and never reads the frame's pixels, unlike Mobile Vision's detector,
 * which finds faces in the image itself; the scene's probabilities are reported only when all
 * classifications were requested.
 */
public class FaceDetector extends Detector<Face> {
    public static final int NO_CLASSIFICATIONS = 0;
    public static final int ALL_CLASSIFICATIONS = 1;

    public static class Builder {
        private int classificationType = NO_CLASSIFICATIONS;
        private boolean prominentFaceOnly;

        public Builder(Context context) {
        }

        /** Tracking keeps a face's id across frames; here the id is the scene's face index, stable anyway. */
        public Builder setTrackingEnabled(boolean trackingEnabled) {
            return this;
        }

        public Builder setClassificationType(int classificationType) {
            this.classificationType = classificationType;
            return this;
        }

        public Builder setProminentFaceOnly(boolean prominentFaceOnly) {
            this.prominentFaceOnly = prominentFaceOnly;
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector(classificationType == ALL_CLASSIFICATIONS, prominentFaceOnly);
        }
    }

    private final boolean classify;
    private final boolean prominentFaceOnly;

    private FaceDetector(boolean classify, boolean prominentFaceOnly) {
        this.classify = classify;
        this.prominentFaceOnly = prominentFaceOnly;
    }

    @Override
    public SparseArray<Face> detect(Frame frame) {
        if (frame == null) {
            throw new IllegalArgumentException("No frame supplied.");
        }
        SparseArray<Face> found = new SparseArray<>();
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        Face largest = null;
        for (int i = 0; i < CameraScene.faces.size(); i++) {
            CameraScene.Face seen = CameraScene.faces.get(i);
            RectF box = CameraScene.onFrame(seen.box, width, height);
            Face face = new Face(i, new PointF(box.left, box.top), box.width(), box.height(),
                    classify ? seen.smiling : Face.UNCOMPUTED_PROBABILITY,
                    classify ? seen.leftEyeOpen : Face.UNCOMPUTED_PROBABILITY,
                    classify ? seen.rightEyeOpen : Face.UNCOMPUTED_PROBABILITY);
            if (largest == null || face.getWidth() * face.getHeight() > largest.getWidth() * largest.getHeight()) {
                largest = face;
            }
            found.append(i, face);
        }
        if (prominentFaceOnly && largest != null) {
            found.clear();
            found.append(largest.getId(), largest);
        }
        return found;
    }
}
