/*
 * Stand-in for Google Mobile Vision's com.google.android.gms.vision.CameraSource
 * (play-services-vision, not obtainable here): the camera feeding a detector. While started it hands
 * what the camera sees, standin.CameraScene's picture (a blank frame of the requested preview size when
 * the scene has none), to its detector's receiveFrame, one Frame at a time at the requested rate,
 * posted on the main looper. Only the members the project calls.
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import standin.CameraScene;

public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    public interface ShutterCallback {
        void onShutter();
    }

    public interface PictureCallback {
        void onPictureTaken(byte[] jpeg);
    }

    public static class Builder {
        private final Detector<?> detector;
        private int width = 1024;
        private int height = 768;
        private float fps = 30f;

        public Builder(Context context, Detector<?> detector) {
            if (context == null || detector == null) {
                throw new IllegalArgumentException("No context or detector supplied.");
            }
            this.detector = detector;
        }

        /** Front or back: both see the one scene. */
        public Builder setFacing(int facing) {
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            this.fps = fps;
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector, width, height, fps);
        }
    }

    private final Detector<?> detector;
    private final int width;
    private final int height;
    private final long frameMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;
    private Bitmap shown;
    private Bitmap preview;

    private final Runnable feed = new Runnable() {
        @Override
        public void run() {
            if (started) {
                detector.receiveFrame(new Frame.Builder().setBitmap(preview()).build());
                handler.postDelayed(this, frameMillis);
            }
        }
    };

    private CameraSource(Detector<?> detector, int width, int height, float fps) {
        this.detector = detector;
        this.width = width;
        this.height = height;
        this.frameMillis = Math.max(1, Math.round(1000 / fps));
    }

    /** The scene's picture at preview size, scaled again only when the scene's picture changes. */
    private Bitmap preview() {
        Bitmap picture = CameraScene.picture;
        if (preview == null || picture != shown) {
            shown = picture;
            if (picture == null) {
                preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } else {
                float scale = Math.min(width / (float) picture.getWidth(), height / (float) picture.getHeight());
                preview = Bitmap.createScaledBitmap(picture, Math.max(1, Math.round(picture.getWidth() * scale)),
                        Math.max(1, Math.round(picture.getHeight() * scale)), true);
            }
        }
        return preview;
    }

    public CameraSource start() throws IOException {
        if (!started) {
            started = true;
            handler.post(feed);
        }
        return this;
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        return start();
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(feed);
    }

    public void release() {
        stop();
        detector.release();
    }

    /** Takes a still of what the camera sees now as a JPEG; nothing happens while stopped or with no picture. */
    public void takePicture(ShutterCallback shutter, PictureCallback picture) {
        if (!started || CameraScene.picture == null) {
            return;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        CameraScene.picture.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        handler.post(() -> {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (picture != null) {
                picture.onPictureTaken(jpeg.toByteArray());
            }
        });
    }
}
