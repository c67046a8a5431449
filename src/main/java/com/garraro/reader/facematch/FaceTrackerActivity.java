/*
 * Runs a liveness check on the front camera and then a face match, reporting every outcome to
 * GarraroScanner.secureData. Each detected frame's bitmap is stashed by FrameDetector, handed with
 * the prominent face to track on the UI thread, and there drives the step field from face to blink
 * to smile. The smile frame is uploaded as type "2", its ref_id saved as XPIC2, and matchFace then
 * compares XPIC2 with XPIC1. The loading dialog opened before the upload stays up until the match
 * succeeds or failed() closes it.
 */
package com.garraro.reader.facematch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.garraro.reader.GarraroScanner;
import com.garraro.reader.ScanImages;
import com.garraro.reader.XenTools;
import com.garraro.reader.activities.SafeFaceDetector;
import com.garraro.reader.data.DeviceInfo;
import com.garraro.reader.dialog.LoadingDialog;
import com.garraro.reader.http.RequestData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Liveness check and face match, opened by GarraroScanner.faceMatch. It follows the face on the
 * front camera, asks for a blink and then a smile, keeps both frames, uploads the face of the
 * smile frame as type "2" (XPIC2) and matches it against the card's face (XPIC1). Nothing reads
 * its activity result, so every outcome goes to GarraroScanner.secureData.
 */
public class FaceTrackerActivity extends Activity {

    /**
     * Steps below STEP_DONE also index PROMPTS; STEP_DONE has no prompt and stops all tracking.
     */
    private static final int STEP_FACE = 0, STEP_BLINK = 1, STEP_SMILE = 2, STEP_DONE = 3;
    private static final String[] PROMPTS = {"Please look at the camera", "Please blink your eyes", "Please smile"};
    /**
     * Probabilities: both eyes above EYES_OPEN and then both below EYES_CLOSED make a blink, and a
     * smile is a smiling probability above SMILING.
     */
    private static final float EYES_OPEN = 0.7f, EYES_CLOSED = 0.4f, SMILING = 0.7f;

    private SurfaceView preview;
    private TextView instruction;
    private CameraSource cameraSource;
    private FrameDetector detector;

    private String videoLocation;
    private boolean enableRecord;
    /**
     * A step only moves forward; losing the face shows the first prompt again but keeps the step
     * and eyesSeenOpen.
     */
    private int step = STEP_FACE;
    private boolean eyesSeenOpen = false;
    /**
     * Elapsed-realtime milliseconds; trackingStart is the zero point for the recording offsets
     * passed to getSelfieVideoTime.
     */
    private long trackingStart = 0, blinkTime = 0;

    /**
     * Remembers the bitmap of the frame being detected, so the processor that receives this
     * frame's faces can keep the picture they were found on.
     */
    private static class FrameDetector extends SafeFaceDetector {
        /**
         * Set on the detection thread just before delegating, so the processor's receiveDetections
         * can pair these faces with this picture.
         */
        Bitmap frameBitmap;

        FrameDetector(FaceDetector delegate) {
            super(delegate);
        }

        @Override
        public SparseArray<Face> detect(Frame frame) {
            frameBitmap = frame == null ? null : frame.getBitmap();
            return super.detect(frame);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        videoLocation = getIntent().getStringExtra("VideoLocation");
        enableRecord = getIntent().getBooleanExtra("EnableRecord", false);

        FrameLayout layout = new FrameLayout(this);
        preview = new SurfaceView(this);
        layout.addView(preview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        instruction = new TextView(this);
        instruction.setTextColor(Color.WHITE);
        instruction.setBackgroundColor(0x99000000);
        instruction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        instruction.setGravity(Gravity.CENTER);
        instruction.setPadding(0, DeviceInfo.dpToPx(16), 0, DeviceInfo.dpToPx(16));
        instruction.setText(PROMPTS[STEP_FACE]);
        layout.addView(instruction, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(layout);

        // Classification is what fills the eye and smile probabilities, and prominent-face-only is
        // why the processor reads just the first item.
        FaceDetector faceDetector = new FaceDetector.Builder(this)
                .setTrackingEnabled(true)
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .setProminentFaceOnly(true)
                .build();
        detector = new FrameDetector(faceDetector);
        detector.setProcessor(new Detector.Processor<Face>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Face> detections) {
                SparseArray<Face> faces = detections.getDetectedItems();
                // With no face the callback still runs, so track can show the look-at-camera
                // prompt again.
                final Face face = faces.size() > 0 ? faces.valueAt(0) : null;
                final Bitmap frame = detector.frameBitmap;
                // Mobile Vision delivers detections off the main thread on a device.
                runOnUiThread(() -> track(face, frame));
            }
        });

        // The front camera suits a selfie; size and rate are requests the library may round to
        // what the device supports.
        cameraSource = new CameraSource.Builder(this, detector)
                .setFacing(CameraSource.CAMERA_FACING_FRONT)
                .setRequestedPreviewSize(640, 480)
                .setRequestedFps(15.0f)
                .build();

        if (enableRecord) {
            DeviceInfo.printLog("Selfie recording for " + videoLocation);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming after the outcome is settled, or after onDestroy nulled the source, must not
        // restart the camera.
        if (step == STEP_DONE || cameraSource == null) {
            return;
        }
        try {
            cameraSource.start(preview.getHolder());
            // Only the first successful start sets the zero point, so a pause and resume does not
            // shift the recording offsets.
            if (trackingStart == 0) {
                trackingStart = SystemClock.elapsedRealtime();
            }
        } catch (IOException | RuntimeException e) {
            XenTools.crashAnalytics(getClass().getName(), e);
            // Marking done first stops any late detection from moving the steps after the failure
            // is reported.
            step = STEP_DONE;
            failed();
        }
    }

    /**
     * One frame's face, or null when none is seen: moves the liveness steps on.
     */
    private void track(Face face, Bitmap frame) {
        // Detections already queued on the UI thread can arrive after the outcome or while the
        // screen is closing.
        if (step == STEP_DONE || isFinishing()) {
            return;
        }
        if (face == null || frame == null) {
            instruction.setText(PROMPTS[STEP_FACE]);
            return;
        }
        // Any seen face passes the first step at once, and the same frame is checked for a blink.
        if (step == STEP_FACE) {
            step = STEP_BLINK;
        }

        if (step == STEP_BLINK) {
            // Both eyes must read open (above 0.7) on some frame and closed (below 0.4) on a later
            // one. For example 0.9/0.8 sets eyesSeenOpen, then 0.1/0.2 counts as a blink, while
            // 0.5/0.5 does neither. The >= 0 checks exclude the library's negative not-computed
            // value, which would otherwise pass as closed eyes.
            float left = face.getIsLeftEyeOpenProbability();
            float right = face.getIsRightEyeOpenProbability();
            if (left > EYES_OPEN && right > EYES_OPEN) {
                eyesSeenOpen = true;
            } else if (eyesSeenOpen && left >= 0 && right >= 0 && left < EYES_CLOSED && right < EYES_CLOSED) {
                blinkTime = SystemClock.elapsedRealtime();
                GarraroScanner.isBlinked = true;
                GarraroScanner.secureData.getEyeBlinkBitmap(copyOf(frame));
                step = STEP_SMILE;
            }
        } else if (step == STEP_SMILE && face.getIsSmilingProbability() > SMILING) {
            long smileTime = SystemClock.elapsedRealtime();
            Bitmap smile = copyOf(frame);
            // Setting done before stopping means any detection still in flight is ignored by the
            // guard at the top.
            step = STEP_DONE;
            cameraSource.stop();
            GarraroScanner.isSmiled = true;
            GarraroScanner.secureData.getSmileBitmap(smile);
            if (enableRecord) {
                // Where the blink and the smile fall in the selfie recording, which runs from the
                // start of tracking.
                GarraroScanner.secureData.getSelfieVideoTime((blinkTime - trackingStart) / 1000.0, (smileTime - trackingStart) / 1000.0);
            }
            uploadFace(smile);
            return;
        }
        instruction.setText(PROMPTS[step]);
    }

    /**
     * The camera may reuse its frame buffers, so a kept frame is copied.
     */
    private static Bitmap copyOf(Bitmap frame) {
        // A bitmap can report a null config, so ARGB_8888 is used then; the copy is immutable.
        return frame.copy(frame.getConfig() != null ? frame.getConfig() : Bitmap.Config.ARGB_8888, false);
    }

    private void uploadFace(Bitmap smile) {
        Map<String, String> params = new HashMap<>();
        params.put("api_key", DeviceInfo.getMetaData(this, DeviceInfo.GARRARO_KEY));
        // Only the cropped selfie region is sent, as Base64; the "" + turns a null result into the
        // text "null".
        params.put("file", "" + DeviceInfo.bitmapToBase64String(ScanImages.cropSelfieFromBitmap(smile)));
        params.put("type", "2");

        // Stopped only in matchFace's success branch or in failed(), so it spans both requests.
        LoadingDialog.StartLoading(this);
        RequestData.getInstance().uploadImages(params, new RequestData.CompletedDataProcess() {
            @Override
            public void completedSuccessData(ArrayList<JSONObject> array) {
                // Only the first result object's ref_id is kept; matchFace reads it back from
                // storage as ref2.
                DeviceInfo.saveData(DeviceInfo.XPIC2, DeviceInfo.getJsonData(array.get(0), "ref_id"), FaceTrackerActivity.this);
                matchFace();
            }

            @Override
            public void completedWithFailed(String data) {
                failed();
            }

            @Override
            public void completedWithFailed(JSONObject result) {
                failed();
            }
        });
    }

    /**
     * Compares XPIC2 with XPIC1. After a scan (isScanOcr) the OCR transaction that initTransaction
     * left open is submitted with completeScanning, which only reports the service reference ID.
     */
    private void matchFace() {
        Map<String, String> params = new HashMap<>();
        params.put("api_key", DeviceInfo.getMetaData(this, DeviceInfo.GARRARO_KEY));
        // A reference never saved is sent as the text "null".
        params.put("ref1", "" + DeviceInfo.loadData(DeviceInfo.XPIC1, this));
        params.put("ref2", "" + DeviceInfo.loadData(DeviceInfo.XPIC2, this));

        // GarraroScanner.faceMatch resets retryAttempts when it opens this screen.
        RequestData.getInstance().FaceMatchV2(params, GarraroScanner.retryAttempts, new RequestData.CompletedDataProcess() {
            @Override
            public void completedSuccessData(ArrayList<JSONObject> array) {
                LoadingDialog.StopLoading();
                JSONObject obj = array.get(0);
                // The service returns the flag as text, so it is compared case-insensitively
                // rather than parsed.
                boolean identical = DeviceInfo.getJsonData(obj, "face_identical").equalsIgnoreCase("true");
                double confidence = DeviceInfo.getJsonDouble(obj, "face_confidence");
                String reference = DeviceInfo.getJsonString(obj, "service_reference_id");

                GarraroScanner.secureData.getValidateFaceStatus(identical, confidence, reference);
                // Only a flow that came through OCR scanning has a transaction to submit; the
                // scanner may be gone.
                if (GarraroScanner.isScanOcr && GarraroScanner.scanner != null) {
                    GarraroScanner.scanner.completeScanning();
                }
                // Finishing without setResult is enough, since the caller hears about the outcome
                // only through secureData.
                finish();
            }

            @Override
            public void completedWithFailed(String data) {
                failed();
            }

            @Override
            public void completedWithFailed(JSONObject result) {
                failed();
            }
        });
    }

    /**
     * Shared by camera, upload and match failures; stopping a dialog that was never shown is part
     * of the same call path as after an upload.
     */
    private void failed() {
        LoadingDialog.StopLoading();
        GarraroScanner.secureData.onFailed("Face Match Failed");
        finish();
    }

    @Override
    public void onBackPressed() {
        // Only a check still in progress counts as cancelled; once done, the outcome has already
        // been reported and a second report is avoided.
        if (step != STEP_DONE) {
            step = STEP_DONE;
            GarraroScanner.secureData.onFailed("Cancelled");
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraSource != null) {
            // The camera is released back to the system while paused; onResume starts it again
            // unless the check is done.
            cameraSource.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraSource != null) {
            cameraSource.release();
            // Nulling the source keeps onResume and onPause from touching a released camera.
            cameraSource = null;
        }
    }
}
