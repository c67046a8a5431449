/*
 * Base activity for camera scanning: it runs a countdown shown on a progress bar and plays a beep.
 * For a MyKad landmark scan it also runs a hologram check before document scanning starts. onStart
 * picks either the hologram stage or the normal countdown. classifyImage uploads a frame and
 * scores it with two image classifiers loaded from .tflite models, and when the stage ends,
 * completeHologramScanning brings back the card views. resumeScanning clears the state of one
 * attempt and restarts the recognizer, choosing the instruction and timer from the stage flags in
 * GarraroScanner. Subclasses must assign mRecognizerView before onStart, because
 * completeHologramScanning uses it without a null check.
 */
package com.garraro.reader.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.microblink.library.R;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.view.recognition.RecognizerView;
import com.garraro.reader.ScanImages;
import com.garraro.reader.Models.FrameModel;
import com.garraro.reader.GarraroScanner;
import com.garraro.reader.data.DeviceInfo;
import com.garraro.reader.dialog.LoadingDialog;
import com.garraro.reader.dialog.LoadingLandmarkDialog;
import com.garraro.reader.dialog.LoadingUploadDialog;
import com.garraro.reader.http.RequestData;
import com.garraro.reader.tools.ImageClassifier;
import com.garraro.reader.tools.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseScanActivity extends Activity {

    protected RecognizerView mRecognizerView;
    private ProgressBar mProgressBar;
    /**
     * This is the single active countdown; refreshTimer cancels it before replacing it, so two
     * timers never run at once.
     */
    protected CountDownTimer timer;
    /**
     * When this is false, the countdown can run out without closing the activity.
     */
    protected boolean isTimeout = true;
    protected ArrayList<BaseRecognitionResult> sideResults = new ArrayList<>();

    /**
     * This is in milliseconds (30000 is 30 s) and is static, so every instance shares it; it is
     * used for document scanning once the earlier stages are done.
     */
    protected static long countdownTime = 30000;
    /**
     * These are static and reset to false by every resumeScanning call.
     */
    protected static boolean frontScanDone = false;
    protected static boolean backScanDone = false;
    protected MyMetadataListener mMetaListener;
    protected MediaPlayer mMediaPlayer = null;
    /**
     * This is in milliseconds: setupHologramVideo sets it to 3000 for the hologram stage and
     * completeHologramScanning sets it back to 250.
     */
    protected int scanDelay = 250;

    /**
     * Both classifiers are loaded only in setupHologramVideo; classifyImage needs them to be
     * loaded first.
     */
    protected ImageClassifier icClassifier;
    protected ImageClassifier hologramClassifier;
    /**
     * The hologram stage gets 60 s and the font-size stage 30 s.
     */
    private long hologramTimer = 60000;
    private long fontsizeTimer = 30000;
    /**
     * frameCount counts frames scored since the last reset, and hologramCounter counts crops that
     * scored at least 0.99.
     */
    private int frameCount = 0;
    private int hologramCounter;

    protected RelativeLayout hologramLayout;
    protected VideoView hologramView;
    protected ImageView frontImage;
    protected ImageView backImage;

    protected MediaPlayer mHologramPlayer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hologramCounter = 0;
        frameCount = 0;
        // Registering here lets ScanCompletionProcess and other code reach this activity through
        // the static field.
        GarraroScanner.scanActivity = this;
        mMediaPlayer = MediaPlayer.create(BaseScanActivity.this, R.raw.modern_data_beep);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A layout may lack these views; the null checks in onStart, completeHologramScanning and
        // resumeScanning rely on that.
        hologramLayout = (RelativeLayout)findViewById(R.id.hologram_background_layout);
        hologramView = (VideoView)findViewById(R.id.hologram_video_view);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar_timer);
        if (mProgressBar != null) {
            // With 0 dp the radius works out to 0, so the timer bar has square corners.
            float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
            float[] outerRadii = {radius, radius, radius, radius, radius, radius, radius, radius};
            // RoundRectShape with all corner radii set to radius
            RoundRectShape rr = new RoundRectShape(outerRadii, null, null);
            // ShapeDrawable with rr's shape
            ShapeDrawable sd = new ShapeDrawable(rr);
            sd.getPaint().setColor(getResources().getColor(R.color.timer_color));
            // Wrap that shape in a ClipDrawable
            ClipDrawable cd = new ClipDrawable(sd, Gravity.START, ClipDrawable.HORIZONTAL);
            // Finally, set your resulting progress bar
            mProgressBar.setProgressDrawable(cd);
            mProgressBar.setBackgroundColor(Color.TRANSPARENT);
        }

        // The hologram stage runs only in a landmark scan whose layout has the video view.
        // Otherwise it is marked complete at once and the normal countdown starts.
        if (GarraroScanner.REQUEST_CODE == GarraroScanner.MYS_MYKAD_LANDMARK_RESULT_CODE && hologramView != null) {
            setupHologramVideo();
            refreshTimer(hologramTimer);
        } else {
            completeHologramScanning();
            refreshTimer(countdownTime);
        }
    }

    /**
     * Restarts the countdown from timerTime ms with a tick each second. The bar's max is the full
     * time, so it empties as time runs out; for example, 60000 gives max 60000 and progress 59000
     * after about one second. On finish, if isTimeout is set, the activity closes and a timeout
     * toast is shown.
     */
    public void refreshTimer(final long timerTime) {
        if (this.timer != null) {
            this.timer.cancel();
        }

        if (this.mProgressBar != null) {
            this.mProgressBar.setMax((int) timerTime);
            this.mProgressBar.setProgress((int) timerTime);
        }

        this.timer = new CountDownTimer(timerTime, 1000) {
            @Override
            public void onTick(long l) {
                if (mProgressBar != null) {
                    mProgressBar.setProgress((int) l);
                }
                DeviceInfo.printLog("Scan Time Remaining: " + l);
            }

            @Override
            public void onFinish() {
                if(isTimeout) {
                    timer.cancel();
                    finish();
                    Toast.makeText(BaseScanActivity.this, "Scanner Timeout. Please try again.", Toast.LENGTH_LONG).show();
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Every loading dialog is dismissed so none outlives the activity.
        stopTimer();
        LoadingDialog.StopLoading();
        LoadingUploadDialog.StopLoading();
        LoadingLandmarkDialog.StopLoading();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The hologram audio is stopped and released when the activity pauses.
        stopAudioTimer();
        LoadingDialog.StopLoading();
        LoadingUploadDialog.StopLoading();
        LoadingLandmarkDialog.StopLoading();
        super.onPause();

        // The field is cleared whether or not the beep is still playing, so onResume builds a
        // fresh player.
        if (mMediaPlayer != null) {
            // A beep still playing is released by its completion listener.
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.release();
            }
            mMediaPlayer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after onCreate keeps the player created there; later resumes replace
        // the one cleared in onPause.
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer.create(BaseScanActivity.this, R.raw.modern_data_beep);
        }
    }

    private void stopAudioTimer() {
        if (mHologramPlayer != null) {
            mHologramPlayer.stop();
            mHologramPlayer.release();
            // A released player must not be stopped again on a later pause
            mHologramPlayer = null;
        }
    }

    public void stopTimer() {
        if (this.timer != null) {
            this.timer.cancel();
        }
    }

    /**
     * Returns six regions as fractions of the frame size, each {x, y, width, height}. For example,
     * topLeft on a 1000×600 frame starts at (18, 225) and spans 261×221 px after the int casts.
     * The list order fixes the region numbers 1 to 6 that classifyImage passes on.
     */
    private ArrayList<double[]> hologramLocations() {
        ArrayList<double[]> locations = new ArrayList<>();

        double[] topLeft = new double[]{0.0182354518638, 0.375796178344, 0.261732367927, 0.369002123142};
        double[] topRight = new double[]{0.279967819791, 0.375796178344, 0.221775274873, 0.369002123142};
        double[] topLeftTiny = new double[]{0.0182354518638, 0.000849256900212, 0.197908286404, 0.374946921444};
        double[] bottomRight = new double[]{0.467685706624, 0.516348195329, 0.289353714132, 0.483651804671};
        double[] rightSymbol = new double[]{0.255028157683, 0.0683651804671, 0.384553499598, 0.307430997877};
        double[] centered = new double[]{0.639581657281, 0.0683651804671, 0.218289085546, 0.447983014862};

        locations.add(topLeft);
        locations.add(topRight);
        locations.add(topLeftTiny);
        locations.add(bottomRight);
        locations.add(rightSymbol);
        locations.add(centered);

        return locations;
    }

    /**
     * Runs one step of the hologram check on a frame; a null frame only resumes scanning.
     */
    public void classifyImage(final Bitmap frame) {

        if (frame != null) {
            // Each frame is uploaded as type 8, and on success its ref_id is added to
            // GarraroScanner.hologramImageID; failed uploads are ignored.
            Map transactionParams = new HashMap();
            transactionParams.put("api_key", DeviceInfo.getMetaData(GarraroScanner.activity, DeviceInfo.GARRARO_KEY));
            transactionParams.put("file", "" + DeviceInfo.bitmapToBase64String(frame));
            transactionParams.put("type", "8");

            RequestData.getInstance().uploadImages(transactionParams, new RequestData.CompletedDataProcess() {

                @Override
                public void completedSuccessData(ArrayList<JSONObject> listData) {
                    // Only the first object of the response is read.
                    JSONObject data = listData.get(0);
                    GarraroScanner.hologramImageID.add(DeviceInfo.getJsonData(data, "ref_id"));
                }

                @Override
                public void completedWithFailed(String errorMessage) {
                }

                @Override
                public void completedWithFailed(JSONObject errorObject) {
                }
            });

            // The count goes up before scoring, so the first frame after a reset is frame 1.
            frameCount++;

            Bitmap resizeFrame = ImageUtil.rescaledBitmap(frame, 224, 224);

            float icScore = icClassifier.classifyFrame(resizeFrame);

            // If the whole card scores below 0.99, it is marked not real and the hologram stage
            // ends at once, with both counters reset.
            if (icScore < 0.99f) {
                hologramCounter = 0;
                frameCount = 0;
                GarraroScanner.isRealIC = false;
                completeHologramScanning();
            } else {
                // Each region is cropped in pixels from its fractions, rescaled to 224×224 and
                // scored, and every resulting FrameModel is kept in hologramResults.
                for (int z=0; z<hologramLocations().size(); z++) {
                    double[] location = hologramLocations().get(z);
                    double x = frame.getWidth() * location[0];
                    double y = frame.getHeight() * location[1];
                    double w = frame.getWidth() * location[2];
                    double h = frame.getHeight() * location[3];

                    Bitmap currentFrame = Bitmap.createBitmap(frame, (int)x, (int)y, (int)w, (int)h);
                    currentFrame = ImageUtil.rescaledBitmap(currentFrame, 224, 224);

                    // Each crop is scored together with its frame number and its region number,
                    // z+1.
                    Pair<FrameModel, Float> hologramScore = hologramClassifier.classifyFrame(currentFrame, frameCount, z+1);
                    Float percentage = hologramScore.second;
                    // Passing crops add up in hologramCounter, which carries over between frames
                    // until it reaches 2.
                    if (percentage >= 0.99f) {
                        hologramCounter++;
                    }
                    GarraroScanner.hologramResults.add(hologramScore.first);
                }

                // With 2 or more passes on frame 1 or 2, the counter resets and the method returns
                // before resumeScanning. From frame 3 on, 2 passes end the stage. For example, one
                // pass on frame 1 and one on frame 2 give 2 on frame 2, so it returns early; 2
                // passes on frame 3 complete the stage.
                if (hologramCounter >= 2 && frameCount < 3) {
                    hologramCounter = 0;
                    return;
                } else if (hologramCounter >= 2) {
                    hologramCounter = 0;
                    frameCount = 0;
                    completeHologramScanning();
                }
            }
        }
        // This is reached in every case except the early return above.
        resumeScanning();
    }

    /**
     * Switches the screen to the hologram stage: it hides the card images, loops the instruction
     * video and loads both classifiers. frontImage, backImage, hologramLayout and hologramView
     * must be non-null here.
     */
    public void setupHologramVideo() {
        hologramCounter = 0;

        frontImage.setVisibility(View.INVISIBLE);
        backImage.setVisibility(View.INVISIBLE);
        hologramLayout.setBackgroundColor(Color.BLACK);
        hologramView.setVisibility(View.VISIBLE);

        icClassifier = ImageClassifier.getInstance(this, "icver_model.tflite", "icver_labels.txt");
        hologramClassifier = ImageClassifier.getInstance(this, "hologramver_model.tflite", "hologramver_labels.txt");

        // This puts the video surface above the window's other surfaces so the camera view does
        // not cover it.
        hologramView.setZOrderOnTop(true);

        // The video loops until completeHologramScanning hides the view.
        hologramView.setOnPreparedListener(mp -> mp.setLooping(true));

        String hologramPath = "android.resource://" + getPackageName() + "/raw/scan_left_right";
        Uri uri = Uri.parse(hologramPath);

        hologramView.setVideoURI(uri);
        hologramView.start();

        TextView instruction = (TextView) findViewById(R.id.txt_instruction);
        if (instruction != null) {
            instruction.setText(R.string.ScanHologram);
        }

        // The player is kept in mHologramPlayer so onPause can stop and release it.
        mHologramPlayer = MediaPlayer.create(BaseScanActivity.this, R.raw.hologram_instruction);
        mHologramPlayer.start();

        // Frames are spaced more widely while holograms are checked.
        scanDelay = 3000;
    }

    /**
     * Ends the hologram stage whether it passed or not. It turns the torch off where supported,
     * shows the card images, hides the video, beeps and restores the short scan delay.
     */
    public void completeHologramScanning() {

        if (mRecognizerView.isCameraTorchSupported()) {
            mRecognizerView.setTorchState(false, success -> {
            });
        }

        // resumeScanning reads this flag to pick the next instruction and timer.
        GarraroScanner.hasCompleteHologram = true;

        if (frontImage != null) {
            frontImage.setVisibility(View.VISIBLE);
        }

        if (backImage != null) {
            backImage.setVisibility(View.VISIBLE);
        }

        if (hologramView != null) {
            hologramView.setVisibility(View.INVISIBLE);
        }

        soundNotification();

        scanDelay = 250;
    }

    /**
     * Prepares a new scan attempt by clearing the results, images and flags of the previous one.
     */
    public void resumeScanning() {

        if (mMetaListener != null) {
            mMetaListener.hasPassedFrontDoc = false;
            mMetaListener.mOcrResultView.clearOcrResults();
        }

        TextView instruction = (TextView) findViewById(R.id.txt_instruction);
        if (instruction != null) {
            // Without a video view, or once the font-size stage is done, the front-scan
            // instruction is shown. If only the hologram stage is done, the font-size instruction
            // is shown; otherwise the hologram instruction is shown.
            instruction.setText((hologramView == null || GarraroScanner.hasCompleteFontSize) ? R.string.ScanFrontID : GarraroScanner.hasCompleteHologram ? R.string.ScanFontSizeID : R.string.ScanHologram);
        }

        sideResults.clear();

        frontScanDone = false;
        backScanDone = false;
        // The images of the discarded attempt are dropped from the shared ScanImages holder.
        ScanImages.frontDocument = null;
        ScanImages.bitmapFace = null;
        ScanImages.backDocument = null;

        // When the font-size stage is done, the timer restarts at 30 s countdownTime, and when
        // only the hologram stage is done it restarts at 30 s fontsizeTimer. When neither is done,
        // the running timer is left as it is, such as the 60 s hologram timer.
        if (GarraroScanner.hasCompleteFontSize) {
            refreshTimer(countdownTime);
        } else if (GarraroScanner.hasCompleteHologram) {
            refreshTimer(fontsizeTimer);
        }

        ImageView frontView = (ImageView) findViewById(R.id.img_front);

        if (frontView != null) {
            frontView.setImageBitmap(null);
        }

        ImageView backView = (ImageView)findViewById(R.id.img_back);

        if (backView != null) {
            backView.setImageBitmap(null);
        }

        // The recognizer starts over from the cleared state.
        mRecognizerView.resumeScanning(true);
    }

    /**
     * Nothing plays while there is no player, for example between onPause and onResume.
     */
    protected void soundNotification() {
        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.start();

            BaseScanActivity activity = this;

            // The player is released only once mMediaPlayer no longer holds it, as after onPause. A
            // beep that has started can therefore finish playing.
            this.mMediaPlayer.setOnCompletionListener(mp -> {
                if (activity.mMediaPlayer != mp) {
                    mp.release();
                }
            });
        }
    }
}
