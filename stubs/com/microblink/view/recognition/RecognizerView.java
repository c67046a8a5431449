/*
 * Stand-in for com.microblink.view.recognition.RecognizerView of the Microblink BlinkID SDK
 * (closed, not served): camera preview plus recognition, inflated from a layout. It keeps its
 * settings, licence key (empty: InvalidLicenceKeyException), listeners and lifecycle. While started,
 * resumed and not paused it reads the camera scene once per resume() / resumeScanning(...), on the
 * main looper; it sends every metadata listener what its MetadataSettings allow (detection, OCR,
 * dewarped images), then onScanningDone when a recognizer produced a result. No torch.
 */
package com.microblink.view.recognition;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.microblink.hardware.SuccessCallback;
import com.microblink.hardware.orientation.Orientation;
import com.microblink.image.Image;
import com.microblink.metadata.DetectionMetadata;
import com.microblink.metadata.ImageMetadata;
import com.microblink.metadata.MetadataListener;
import com.microblink.metadata.MetadataSettings;
import com.microblink.metadata.OcrMetadata;
import com.microblink.recognition.InvalidLicenceKeyException;
import com.microblink.recognition.RecognitionEngine;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.RecognitionResults;
import com.microblink.recognizers.settings.RecognitionSettings;
import com.microblink.results.ocr.OcrResult;
import com.microblink.view.CameraAspectMode;
import com.microblink.view.CameraEventsListener;
import com.microblink.view.OnSizeChangedListener;
import com.microblink.view.OrientationAllowedListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class RecognizerView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<MetadataListener, MetadataSettings> metadataListeners = new LinkedHashMap<>();
    private RecognitionSettings recognitionSettings;
    private String licenseKey;
    private boolean licenseKeyTimeLimitedWarningEnabled = true;
    private ScanResultListener scanResultListener;
    private CameraEventsListener cameraEventsListener;
    private OrientationAllowedListener orientationAllowedListener;
    private OnSizeChangedListener onSizeChangedListener;
    private Orientation initialOrientation = Orientation.ORIENTATION_PORTRAIT;
    private CameraAspectMode aspectMode;
    private boolean animateRotation;
    private boolean created, started, resumed, scanningPaused, scanQueued;

    public RecognizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Always portrait in this stub, whatever the screen is; the SDK's view reports the orientation
     * the host screen is actually in.
     */
    public Orientation getHostScreenOrientation() {
        return Orientation.ORIENTATION_PORTRAIT;
    }

    public void setRecognitionSettings(RecognitionSettings settings) { recognitionSettings = settings; }

    public void setLicenseKeyTimeLimitedWarningEnabled(boolean enabled) { licenseKeyTimeLimitedWarningEnabled = enabled; }

    public void setLicenseKey(String key) throws InvalidLicenceKeyException {
        RecognitionEngine.checkLicenceKey(key);
        licenseKey = key;
    }

    public void setScanResultListener(ScanResultListener listener) { scanResultListener = listener; }

    public void setCameraEventsListener(CameraEventsListener listener) { cameraEventsListener = listener; }

    /**
     * The listener is kept but never asked in this stub, so no orientation is refused; the SDK's
     * view asks it before turning its UI to a new orientation.
     */
    public void setOrientationAllowedListener(OrientationAllowedListener listener) { orientationAllowedListener = listener; }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) { onSizeChangedListener = listener; }

    /** Every listener set here gets metadata, each as its own settings allow. */
    public void setMetadataListener(MetadataListener listener, MetadataSettings settings) {
        if (listener != null) {
            metadataListeners.put(listener, settings == null ? new MetadataSettings() : settings);
        }
    }

    public void setInitialOrientation(Orientation orientation) { initialOrientation = orientation; }

    /**
     * The mode is kept but has no effect in this stub; the SDK's view lays out its camera preview
     * by it.
     */
    public void setAspectMode(CameraAspectMode mode) { aspectMode = mode; }

    public void setAnimateRotation(boolean animate) { animateRotation = animate; }

    /**
     * The rotatable flag is ignored here: the child is added as a plain view and never turned with
     * the orientation, unlike the SDK's view, which rotates children added as rotatable.
     */
    public void addChildView(View view, boolean rotatable) {
        addView(view);
    }

    public void create() {
        created = true;
    }

    public void start() {
        started = created;
    }

    public void resume() {
        resumed = started;
        if (resumed) {
            handler.post(() -> {
                if (resumed && cameraEventsListener != null) {
                    cameraEventsListener.onCameraPreviewStarted();
                }
            });
            scanOnce();
        }
    }

    public void pause() {
        if (resumed && cameraEventsListener != null) {
            cameraEventsListener.onCameraPreviewStopped();
        }
        resumed = false;
    }

    public void stop() {
        started = false;
    }

    public void destroy() {
        created = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void pauseScanning() {
        scanningPaused = true;
    }

    /**
     * The resetState argument is ignored in this stub; the SDK's view clears the recognizers'
     * state when it is true.
     */
    public void resumeScanning(boolean resetState) {
        scanningPaused = false;
        scanOnce();
    }

    /**
     * Always false in this stub; the SDK's view answers whether the active camera has a torch.
     */
    public boolean isCameraTorchSupported() {
        return false;
    }

    /**
     * Nothing is switched here: the callback, if one is given, is told the operation failed, where
     * the SDK's view sets the camera torch and reports whether that worked.
     */
    public void setTorchState(boolean on, SuccessCallback callback) {
        if (callback != null) {
            callback.onOperationDone(false);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangedListener != null) {
            onSizeChangedListener.onSizeChanged(w, h);
        }
    }

    /** One read of the scene, posted on the main looper; at most one is waiting at a time. */
    private void scanOnce() {
        if (scanQueued) {
            return;
        }
        scanQueued = true;
        handler.post(() -> {
            scanQueued = false;
            if (!started || !resumed || scanningPaused || licenseKey == null || recognitionSettings == null) {
                return;
            }
            RecognitionEngine.Frame frame = RecognitionEngine.run(recognitionSettings.getRecognizerSettingsArray());
            for (Map.Entry<MetadataListener, MetadataSettings> e : new ArrayList<>(metadataListeners.entrySet())) {
                send(frame, e.getKey(), e.getValue());
            }
            if (!frame.results.isEmpty() && scanResultListener != null) {
                scanResultListener.onScanningDone(new RecognitionResults(
                        frame.results.toArray(new BaseRecognitionResult[0]), RecognitionType.SUCCESSFUL));
            }
        });
    }

    private static void send(RecognitionEngine.Frame frame, MetadataListener listener, MetadataSettings settings) {
        if (settings.isDetectionMetadataAllowed()) {
            listener.onMetadataAvailable(new DetectionMetadata(frame.detection));
        }
        if (settings.isOcrMetadataAllowed()) {
            for (OcrResult ocr : frame.ocrResults) {
                listener.onMetadataAvailable(new OcrMetadata(ocr));
            }
        }
        if (settings.isDewarpedImageAllowed()) {
            for (Image image : frame.images) {
                listener.onMetadataAvailable(new ImageMetadata(image));
            }
        }
    }
}
