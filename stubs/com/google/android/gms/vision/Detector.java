/*
 * Stand-in for Google Mobile Vision's com.google.android.gms.vision.Detector (play-services-vision,
 * not obtainable here). Only the members the project calls; detectors report what standin.CameraScene
 * says is there.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    /** Receives what a detector found in each frame handed to receiveFrame. */
    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    /** What one frame held. */
    public static class Detections<T> {
        private final SparseArray<T> items;

        public Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }

    private Processor<T> processor;

    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational() {
        return true;
    }

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Runs detect on the frame and hands what it found to the processor. */
    public void receiveFrame(Frame frame) {
        SparseArray<T> items = detect(frame);
        if (processor != null) {
            processor.receiveDetections(new Detections<>(items));
        }
    }

    /** Frees the detector; its processor is released with it. */
    public void release() {
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }
}
