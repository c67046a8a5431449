package com.garraro.reader.activities;

import android.content.Intent;

import com.garraro.reader.GarraroScanner;
import com.microblink.recognizers.RecognitionResults;

/**
 * One side only: the first result the recognizers accept is returned and submitted, as
 * ScanActivityFrontAndBack2 does after the back side.
 */
public class ScanActivityFront extends ScanActivityFrontAndBack2 {

    private boolean submitted = false;

    @Override
    public void onScanningDone(RecognitionResults results) {
        mRecognizerView.pauseScanning();
        if (submitted || isFinishing() || results == null || results.getRecognitionResults().length == 0) {
            return;
        }
        submitted = true;
        Intent returnIntent = new Intent();
        returnIntent.putExtra("EXTRAS_RECOGNITION_RESULTS", results);
        setResult(RESULT_OK, returnIntent);
        soundNotification();
        GarraroScanner.scanner.submitOCRResult(GarraroScanner.REQUEST_CODE, RESULT_OK, returnIntent);
    }

    /** A rescan (the result dialog's RESCAN) takes the next result again. */
    @Override
    public void resumeScanning() {
        submitted = false;
        super.resumeScanning();
    }
}
