/*
 * Stand-in for com.microblink.activity.ScanCard of the Microblink BlinkID SDK (closed, not served):
 * the SDK's own scan screen. Reads EXTRAS_RECOGNITION_SETTINGS, EXTRAS_LICENSE_KEY (empty:
 * RESULT_CANCELED), EXTRAS_IMAGE_LISTENER and EXTRAS_IMAGE_METADATA_SETTINGS, reads the camera
 * scene once (posted on the main looper), hands the images to the listener when dewarped images
 * are enabled, and finishes with RESULT_OK and EXTRAS_RECOGNITION_RESULTS, or RESULT_CANCELED when
 * nothing was recognised. Must be declared in the manifest.
 */
package com.microblink.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.microblink.image.Image;
import com.microblink.image.ImageListener;
import com.microblink.metadata.MetadataSettings;
import com.microblink.recognition.InvalidLicenceKeyException;
import com.microblink.recognition.RecognitionEngine;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.RecognitionResults;
import com.microblink.recognizers.settings.RecognitionSettings;
import com.microblink.view.recognition.RecognitionType;

public class ScanCard extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final RecognitionSettings settings = getIntent().getParcelableExtra("EXTRAS_RECOGNITION_SETTINGS");
        try {
            RecognitionEngine.checkLicenceKey(getIntent().getStringExtra("EXTRAS_LICENSE_KEY"));
        } catch (InvalidLicenceKeyException e) {
            android.util.Log.e("ScanCard", "Invalid licence key", e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (settings == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> scan(settings));
    }

    private void scan(RecognitionSettings settings) {
        if (isFinishing()) {
            return;
        }
        RecognitionEngine.Frame frame = RecognitionEngine.run(settings.getRecognizerSettingsArray());
        ImageListener listener = getIntent().getParcelableExtra("EXTRAS_IMAGE_LISTENER");
        MetadataSettings.ImageMetadataSettings images = getIntent().getParcelableExtra("EXTRAS_IMAGE_METADATA_SETTINGS");
        if (listener != null && images != null && images.isDewarpedImageEnabled()) {
            for (Image image : frame.images) {
                listener.onImageAvailable(image);
            }
        }
        if (frame.results.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra("EXTRAS_RECOGNITION_RESULTS", new RecognitionResults(
                    frame.results.toArray(new BaseRecognitionResult[0]), RecognitionType.SUCCESSFUL));
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
