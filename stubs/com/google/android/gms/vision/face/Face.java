/*
 * Stand-in for Google Mobile Vision's com.google.android.gms.vision.face.Face (play-services-vision,
 * not obtainable here): a face FaceDetector found on a frame. Only the members the project calls.
 */
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public class Face {
    /** Probability of a classification the detector was not asked to compute. */
    public static final float UNCOMPUTED_PROBABILITY = -1.0f;

    private final int id;
    private final PointF position;
    private final float width;
    private final float height;
    private final float smiling;
    private final float leftEyeOpen;
    private final float rightEyeOpen;

    Face(int id, PointF position, float width, float height, float smiling, float leftEyeOpen, float rightEyeOpen) {
        this.id = id;
        this.position = position;
        this.width = width;
        this.height = height;
        this.smiling = smiling;
        this.leftEyeOpen = leftEyeOpen;
        this.rightEyeOpen = rightEyeOpen;
    }

    public int getId() {
        return id;
    }

    /** Upper-left corner of the face's box on the frame. */
    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getIsSmilingProbability() {
        return smiling;
    }

    public float getIsLeftEyeOpenProbability() {
        return leftEyeOpen;
    }

    public float getIsRightEyeOpenProbability() {
        return rightEyeOpen;
    }
}
