package com.garraro.reader;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.text.TextRecognizer;
import com.garraro.reader.camera.GraphicOverlay;
import com.garraro.reader.struct.UserModel;

import java.io.IOException;

/**
 * On-device OCR of a MyKad or a passport: the back camera's preview with the text blocks found
 * drawn over it. OcrDetectorProcessor sorts each block into UserModel, has the card's front
 * picture taken once the IC is read, and finishes this screen when the document's fields are all
 * read.
 */
public class OcrCaptureActivity extends Activity {

    public static OcrCaptureActivity ocrCapture;

    private SurfaceView preview;
    private CameraSource cameraSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ocrCapture = this;
        UserModel.reset();

        FrameLayout layout = new FrameLayout(this);
        preview = new SurfaceView(this);
        layout.addView(preview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        GraphicOverlay<OcrGraphic> overlay = new GraphicOverlay<>(this);
        layout.addView(overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);

        TextRecognizer textRecognizer = new TextRecognizer.Builder(this).build();
        textRecognizer.setProcessor(new OcrDetectorProcessor(overlay));
        cameraSource = new CameraSource.Builder(this, textRecognizer)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1024, 768)
                .setRequestedFps(2.0f)
                .setAutoFocusEnabled(true)
                .build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            cameraSource.start(preview.getHolder());
        } catch (IOException e) {
            XenTools.crashAnalytics(getClass().getName(), e);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraSource.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraSource.release();
    }

    /**
     * Takes the card's front picture once: it is kept as the scan's front image.
     */
    void takeFrontPhoto() {
        UserModel.sts_ocrFront = true;
        cameraSource.takePicture(null, jpeg -> ScanImages.frontDocument = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }
}
