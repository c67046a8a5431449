package com.garraro.reader.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.microblink.detectors.DetectorResult;
import com.microblink.detectors.quad.QuadDetectorResult;
import com.microblink.hardware.camera.CameraType;
import com.microblink.hardware.orientation.Orientation;
import com.microblink.library.R;
import com.microblink.metadata.DetectionMetadata;
import com.microblink.metadata.Metadata;
import com.microblink.metadata.MetadataListener;
import com.microblink.metadata.MetadataSettings;
import com.microblink.recognition.InvalidLicenceKeyException;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.IResultHolder;
import com.microblink.recognizers.RecognitionResults;
import com.microblink.recognizers.settings.RecognitionSettings;
import com.microblink.recognizers.settings.RecognizerSettings;
import com.microblink.recognizers.settings.RecognizerSettingsUtils;
import com.microblink.util.CameraPermissionManager;
import com.microblink.util.Log;
import com.microblink.util.RecognizerCompatibility;
import com.microblink.view.CameraAspectMode;
import com.microblink.view.CameraEventsListener;
import com.microblink.view.OnSizeChangedListener;
import com.microblink.view.ocrResult.OcrResultCharsView;
import com.microblink.view.recognition.DetectionStatus;
import com.microblink.view.recognition.RecognitionType;
import com.microblink.view.recognition.RecognizerView;
import com.microblink.view.recognition.ScanResultListener;
import com.microblink.view.viewfinder.quadview.QuadViewManager;
import com.microblink.view.viewfinder.quadview.QuadViewManagerFactory;
import com.microblink.view.viewfinder.quadview.QuadViewPreset;
import com.garraro.reader.ScanImages;
import com.garraro.reader.GarraroScanner;
import com.garraro.reader.data.DeviceInfo;
import com.garraro.reader.permissions.CameraPermissions;

import java.util.ArrayList;

/**
 * Scans the front of an ID and then its back. Each accepted side is appended to sideResults in that
 * order, and both are returned together once the back is accepted.
 */
public class ScanActivityFrontAndBack2 extends BaseScanActivity implements ScanResultListener, CameraEventsListener, OnSizeChangedListener, MetadataListener {

    public static final String TAG = "ScanActivityFrontAndBack2";
    private OcrResultCharsView mOcrResultView;
    QuadViewManager mQvManager = null;
    private Handler mHandler = new Handler();
    private Button mBackButton = null;
    private Button mTorchButton = null;
    private boolean mTorchEnabled = false;
    private TextView mStatusTextView = null;
    private View mLayout;
    private CameraPermissionManager mCameraPermissionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_scan);

        mRecognizerView = findViewById(R.id.recognizerView);

        mLayout = findViewById(R.id.my_scan_root);


        // Built with the recognizer view's host orientation and added as a non-overlay child
        // further down.
        mOcrResultView = new OcrResultCharsView(this, null, mRecognizerView.getHostScreenOrientation());
        Intent intent = getIntent();


        RecognitionSettings settings = new RecognitionSettings();
        // Frame quality estimation runs on every frame.
        settings.setFrameQualityEstimationMode(RecognitionSettings.FrameQualityEstimationMode.ALWAYS_ON);
        // Only the recognizer array is taken from the intent's settings. The rest of this fresh
        // settings object is configured here.
        RecognitionSettings extraSettings = intent.getParcelableExtra("EXTRAS_RECOGNITION_SETTINGS");
        RecognizerSettings[] recognizerSettingsArray = extraSettings.getRecognizerSettingsArray();

        boolean cameraHasAutofocus = RecognizerCompatibility.cameraHasAutofocus(CameraType.CAMERA_BACKFACE, this);
        if (cameraHasAutofocus) {
            settings.setRecognizerSettingsArray(recognizerSettingsArray);
        } else { // camera has no autofocus
            // if autofocus is not supported, use only recognizers that are tolerant to bad focused images
            settings.setRecognizerSettingsArray(RecognizerSettingsUtils.filterOutRecognizersThatRequireAutofocus(recognizerSettingsArray));

        }

        mRecognizerView.setRecognitionSettings(settings);

        try {
            mRecognizerView.setLicenseKeyTimeLimitedWarningEnabled(false);
            // On an invalid key, finish() does not leave onCreate, so the configuration below
            // still runs on this instance.
            mRecognizerView.setLicenseKey(DeviceInfo.loadData(DeviceInfo.CARD_SCANNER_KEY, this));
        } catch (InvalidLicenceKeyException exc) {
            exc.printStackTrace();
            Log.e(TAG, "Invalid licence key!");
            Toast.makeText(this, "Invalid licence key!", Toast.LENGTH_SHORT).show();
            finish();
        }

        // Activity implements ScanResultListener in order to receive callbacks of successful scan
        mRecognizerView.setScanResultListener(this);
        // Activity implements CameraEventsListener in order to be notified of camera-related events
        mRecognizerView.setCameraEventsListener(this);

        // no orientation changes are allowed
        mRecognizerView.setOrientationAllowedListener(orientation -> false);

        mRecognizerView.setOnSizeChangedListener(this);

        // this activity receives detection metadata and hands all metadata on to the metadata
        // listener, which takes glare, OCR, detection and image metadata
        MetadataSettings detectionMetadataSettings = new MetadataSettings();
        detectionMetadataSettings.setDetectionMetadataAllowed(true); // enable detection metadata extraction
        mRecognizerView.setMetadataListener(this, detectionMetadataSettings);

        MetadataSettings metadataSettings = new MetadataSettings();
        metadataSettings.setGlareMetadataAllowed(true);

        metadataSettings.setOcrMetadataAllowed(true);
        metadataSettings.setDetectionMetadataAllowed(true); // enable detection metadata extraction
        MetadataSettings.ImageMetadataSettings imageMetadataSettings = new MetadataSettings.ImageMetadataSettings();
        imageMetadataSettings.setDewarpedImageEnabled(true);
        imageMetadataSettings.setSuccessfulScanFrameEnabled(true);
        metadataSettings.setImageMetadataSettings(imageMetadataSettings);

        // The view has one metadata listener: this activity again, now with these settings, which
        // also enable the dewarped image and the successful-scan frame for mMetaListener.
        mMetaListener = new MyMetadataListener(mOcrResultView);
        mRecognizerView.setInitialOrientation(Orientation.ORIENTATION_PORTRAIT);
        mRecognizerView.setAspectMode(CameraAspectMode.ASPECT_FILL);
        mRecognizerView.setMetadataListener(this, metadataSettings);

        // now after recognizer view is properly constructed and configured, create it
        mRecognizerView.create();

        // create quad viewfinder from preset
        mQvManager = QuadViewManagerFactory.createQuadViewFromPreset(mRecognizerView,
                QuadViewPreset.DEFAULT_FROM_SCAN_CARD_ACTIVITY);

        // Inflated without a parent. addChildView below attaches it as the overlay, while the OCR
        // view is attached as a plain child.
        View overlayView = getLayoutInflater().inflate(R.layout.default_mb_viewfinder2, null);


        frontImage = overlayView.findViewById(R.id.img_front);
        backImage = overlayView.findViewById(R.id.img_back);


        // initialize back and torch button and assign them appropriate listeners
        mBackButton = (Button) overlayView.findViewById(R.id.defaultBackButton);
        mBackButton.setText(getString(R.string.mbHome));
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        mTorchButton = (Button) overlayView.findViewById(R.id.defaultTorchButton);
        mTorchButton.setVisibility(View.INVISIBLE); // torch button is kept invisible


        // initialize status text view (used for communicating scanning status to user)
        mStatusTextView = (TextView) overlayView.findViewById(R.id.defaultStatusTextView);
        mStatusTextView.setVisibility(View.INVISIBLE); // initially invisible
        mRecognizerView.addChildView(overlayView, true);
        mRecognizerView.addChildView(mOcrResultView, false);

        mRecognizerView.setAnimateRotation(true);

        //untuk ScanId
        TextView textView = findViewById(R.id.txt_instruction);
        textView.setText("Please place your front ID to scan");
        // Clears image names, bitmaps and collected results in the shared ScanImages state, so nothing
        // from an earlier scan carries into this one.
        ScanImages.frontImageName = "";
        ScanImages.backImageName = "";
        ScanImages.lastImageName = "";
        ScanImages.frontDocument = null;
        ScanImages.backDocument = null;
        ScanImages.bitmapFace = null;
        sideResults = new ArrayList<>();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mRecognizerView != null) {
            mRecognizerView.resume();
            resumeScanning();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mRecognizerView != null) {
            mRecognizerView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mRecognizerView != null) {
            if (mRecognizerView.isCameraTorchSupported() && GarraroScanner.REQUEST_CODE == GarraroScanner.MYS_MYKAD_LANDMARK_RESULT_CODE)
                // turn off flash before pausing camera
                mRecognizerView.setTorchState(false, state -> {
                });
            mRecognizerView.pause();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (mRecognizerView != null) {
            if (mRecognizerView.isCameraTorchSupported() && GarraroScanner.REQUEST_CODE == GarraroScanner.MYS_MYKAD_LANDMARK_RESULT_CODE)
                // turn off flash before stopping camera
                mRecognizerView.setTorchState(false, state -> {
                });
            mRecognizerView.stop();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        if (mRecognizerView != null) {
            mRecognizerView.destroy();
        }
    }

    /**
     * Records the front side. isTimeout is held false while the countdown is restarted with
     * countdownTime, then set true again.
     */
    private void onScanningDone_front(final BaseRecognitionResult result) {
        if (!isFinishing()) {
            mMetaListener.hasPassedFrontDoc = true;
            isTimeout = false;
            sideResults.add(result);
            ((TextView) findViewById(R.id.txt_instruction)).setText(R.string.ScanBackID);

            frontImage.setImageBitmap(ScanImages.frontDocument);
            // ScanImages.lastImageName holds the most recent image name at this point. It is
            // copied so the back scan can overwrite lastImageName.
            ScanImages.frontImageName = ScanImages.lastImageName;
            frontScanDone = true;
            soundNotification();
            refreshTimer(countdownTime);
            isTimeout = true;
        }
    }

    private void onScanningDone_back(final BaseRecognitionResult result) {
        if (!isFinishing()) {
            isTimeout = false;
            backScanDone = true;
            sideResults.add(result);
            ((TextView) findViewById(R.id.txt_instruction)).setText(R.string.ScanCompleted);

            backImage.setImageBitmap(ScanImages.backDocument);
            ScanImages.backImageName = ScanImages.lastImageName;
            //---------------------------------------------------------
            // Wrap collected results in a RecognitionResults object
            BaseRecognitionResult[] recognitionResults = new BaseRecognitionResult[sideResults.size()];
            for (int i = 0; i < sideResults.size(); ++i) {
                recognitionResults[i] = sideResults.get(i);
            }
            RecognitionResults scanResults = new RecognitionResults(recognitionResults, RecognitionType.SUCCESSFUL);
            // add returned data to intent
            Intent returnIntent = new Intent();
            returnIntent.putExtra("EXTRAS_RECOGNITION_RESULTS", scanResults);
            // The result is set at once. The same intent is also handed to submitOCRResult after
            // the delay below.
            setResult(RESULT_OK, returnIntent);
            //---------------------------------------------------------
            soundNotification();


            // After 750 ms, scanning pauses and frontScanDone resets, so any later pass starts
            // again from the front side.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecognizerView.pauseScanning();
                    frontScanDone = false;

                    GarraroScanner.scanner.submitOCRResult(GarraroScanner.REQUEST_CODE, RESULT_OK, returnIntent);
                }
            }, 750);

        }
    }


    /**
     * Reads the "documentClassification" entry of every result. FRONT is acted on only while
     * frontScanDone is false. BACK is acted on only after the front is done and while backScanDone
     * is false.
     */
    @Override
    public void onScanningDone(RecognitionResults results) {
        // Pause recognition as soon as possible, camera stays in preview state
        mRecognizerView.pauseScanning();
        mOcrResultView.clearOcrResults();
        BaseRecognitionResult[] result = results != null ? results.getRecognitionResults() : null;

        // Each result r is recorded by its own classification.
        for (BaseRecognitionResult r : result != null ? result : new BaseRecognitionResult[0]) {
            IResultHolder resultHolder = r.getResultHolder();
            for (String resultName : resultHolder.keySet()) {
                if (resultName.equals("documentClassification")) {
                    Object resultValue = resultHolder.getObject(resultName);
                    // In a landmark scan the front passes up to three stages. A hologram check
                    // runs while it is incomplete and hologramView exists, then one detection
                    // marks the font size complete, and only after that is the front recorded.
                    if (!frontScanDone && resultValue.toString().contains("FRONT")) {
                        if (GarraroScanner.REQUEST_CODE == GarraroScanner.MYS_MYKAD_LANDMARK_RESULT_CODE && !GarraroScanner.hasCompleteHologram && hologramView != null) {
                            classifyImage(ScanImages.frontDocument);
                        } else if (GarraroScanner.REQUEST_CODE == GarraroScanner.MYS_MYKAD_LANDMARK_RESULT_CODE && GarraroScanner.hasCompleteHologram && !GarraroScanner.hasCompleteFontSize) {//Front - fontsize
                            GarraroScanner.hasCompleteFontSize = true;
                            soundNotification();
                            resumeScanning();
                        } else {
                            onScanningDone_front(r);
                        }
                    } else if (!backScanDone && frontScanDone && resultValue.toString().contains("BACK")) {

                        onScanningDone_back(r);
                    }
                }
            }
        }


        // Whichever branch ran, scanning resumes after scanDelay. After the back side, the 750 ms
        // task above pauses it again.
        mOcrResultView.clearOcrResults();
        mHandler.postDelayed(() -> {
            DeviceInfo.printLog("Resume Scanning");
            mRecognizerView.resumeScanning(true);

        }, scanDelay);
    }


    @Override
    public void resumeScanning() {
        super.resumeScanning();
    }

    @Override
    public void onCameraPreviewStarted() {
        // camera has started, enable torch button
        enableTorchButtonIfPossible();

        // In a landmark scan the torch is forced off whenever the preview starts. The empty
        // listener ignores the outcome.
        if (mRecognizerView.isCameraTorchSupported() && GarraroScanner.REQUEST_CODE == GarraroScanner.MYS_MYKAD_LANDMARK_RESULT_CODE)
            mRecognizerView.setTorchState(false, state -> {
            });
    }

    @Override
    public void onCameraPreviewStopped() {
        // can be used to disable UI elements which depend on camera presence
    }


    private void enableTorchButtonIfPossible() {
        // check is torch supported
        if (mRecognizerView.isCameraTorchSupported() && mTorchButton != null) {
            // The button stays invisible even when the torch is supported, though its click
            // listener is still attached.
            mTorchButton.setVisibility(View.INVISIBLE);
            // add click listener to it
            mTorchButton.setOnClickListener(view -> {
                // request torch state change to opposite state, with given TorchListener that is called when torch state changes
                mRecognizerView.setTorchState(!mTorchEnabled, state -> runOnUiThread(() -> {
                    if (state) {
                        // flash state actually changed - toggle our state
                        mTorchEnabled = !mTorchEnabled;

                        if (mTorchEnabled) {
                            // flash on
                            mTorchButton.setText(R.string.mbLightOn);
                            mTorchButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lighton, 0, 0, 0);
                        } else {
                            // flash off
                            mTorchButton.setText(R.string.mbLightOff);
                            mTorchButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lightoff, 0, 0, 0);
                        }
                    }
                }));
            });
        }
    }


    @Override
    public void onError(Throwable t) {
        // show error to user
        Log.e(this, t, "Error");
        handleError();
    }


    private void handleError() {
        // The dialog has no message. Since it cannot be cancelled, its single button is the only
        // way out, and it finishes with RESULT_CANCELED.
        AlertDialog.Builder builder = new AlertDialog.Builder(ScanActivityFrontAndBack2.this);


        final AlertDialog dialog = builder.create();
        dialog.setButton("Photopay OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Finish current activity and return to previous one
                ScanActivityFrontAndBack2.this.setResult(RESULT_CANCELED, null);
                ScanActivityFrontAndBack2.this.finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }


    private void displayText(final int resourceID) {
        // Posting through mHandler lets camera callbacks from other threads update the status text
        // safely on the thread that created the handler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mStatusTextView.setText(resourceID);
            }
        });
    }


    @Override
    public void onAutofocusFailed() {
        displayText(R.string.AutofocusFail);
    }


    @Override
    public void onAutofocusStarted(Rect[] areas) {
        if (areas == null) {
            Log.i(TAG, "Autofocus started with focusing areas being null");
        } else {
            Log.i(TAG, "Autofocus started");
            for (int i = 0; i < areas.length; ++i) {
                Log.d(TAG, "Focus area: " + areas[i].toString());
            }
        }
    }

    @Override
    public void onAutofocusStopped(Rect[] areas) {
        if (areas == null) {
            Log.i(TAG, "Autofocus stopped with focusing areas being null");
        } else {
            Log.i(TAG, "Autofocus stopped");
            for (int i = 0; i < areas.length; ++i) {
                Log.d(TAG, "Focus area: " + areas[i].toString());
            }
        }
    }


    @Override
    public void onSizeChanged(int width, int height) {
        // calculate margins
        int margin7V = (int) (width * 0.07);
        int margin14V = (int) (height * 0.07);

        // set them to layout parameters
        FrameLayout.LayoutParams lp_1 = (FrameLayout.LayoutParams) mBackButton.getLayoutParams();
        // Margins are reapplied only when both left and top differ from the new values.
        if (lp_1.leftMargin != margin7V && lp_1.topMargin != margin14V) {
            lp_1.setMargins(margin7V, margin14V, margin7V, margin14V);
            mBackButton.setLayoutParams(lp_1);
        }

        FrameLayout.LayoutParams lp_2 = (FrameLayout.LayoutParams) mTorchButton.getLayoutParams();
        if (lp_2.leftMargin != margin7V && lp_2.topMargin != margin14V) {
            lp_2.setMargins(margin7V, margin14V, margin7V, margin14V);
            mTorchButton.setLayoutParams(lp_2);
        }

        FrameLayout.LayoutParams lp_3 = (FrameLayout.LayoutParams) mStatusTextView.getLayoutParams();
        if (lp_3.bottomMargin != margin14V) {
            // ECLAIR_MR1 is API 7. At or below it, the status text gets no horizontal margins.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
                lp_3.setMargins(0, margin14V, 0, margin14V);
            } else {
                lp_3.setMargins(margin7V, margin14V, margin7V, margin14V);
            }
            mStatusTextView.setLayoutParams(lp_3);
        }
    }

    /**
     * Statuses other than these four leave the current text unchanged.
     */
    private void displayDetectionStatus(DetectionStatus status) {
        if (status == DetectionStatus.SUCCESS) {

            displayText(R.string.Processing);
        } else if (status == DetectionStatus.FAIL) {
            displayText(R.string.Align);
        } else if (status == DetectionStatus.CAMERA_TOO_HIGH) {
            displayText(R.string.CameraTooHigh);
        } else if (status == DetectionStatus.PARTIAL_OBJECT) {
            displayText(R.string.PartialDetected);
        }
    }

    @Override
    public void onMetadataAvailable(Metadata metadata) {
        mMetaListener.onMetadataAvailable(metadata);
        if (metadata instanceof DetectionMetadata) {
            DetectionMetadata detectionMetadata = (DetectionMetadata) metadata;
            DetectorResult dresult = detectionMetadata.getDetectionResult();
            // With no detection, the quad animates back to its default position.
            if (dresult == null) {
                if (mQvManager != null) {
                    mQvManager.animateQuadToDefaultPosition();
                }
            } else {
                // Only quad detections move the viewfinder. Other detector result types are
                // ignored.
                if (dresult instanceof QuadDetectorResult) {
                    QuadDetectorResult qresult = (QuadDetectorResult) dresult;
                    mQvManager.animateQuadToDetectionPosition(qresult);
                }
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onCameraPermissionDenied() {
        // CameraPermissions uses mLayout as the root view for reporting the denial.
        CameraPermissions.cameraPermissionDenied(this, mLayout);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CameraPermissions.requestPermissionsResult(this, mLayout, requestCode, grantResults);
    }
}
