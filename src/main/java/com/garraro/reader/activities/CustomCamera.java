/*
 * Shows a preview from a front-facing camera and, when the capture button is pressed, takes one
 * picture. The picture is decoded, Base64-encoded and uploaded as type 2 through RequestData. The
 * activity finishes as soon as the upload starts, so the loading indicator and the result toasts
 * use GarraroScanner.activity. The camera opened in onCreate is released in onDestroy.
 */
package com.garraro.reader.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.icu.text.SimpleDateFormat;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.microblink.library.R;
import com.garraro.reader.GarraroScanner;
import com.garraro.reader.camera.CameraPreview;
import com.garraro.reader.data.DeviceInfo;
import com.garraro.reader.http.RequestData;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CustomCamera extends Activity {

    private Camera mCamera;
    private CameraPreview mCameraPreview;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.custom_camera);

        // This may be null when no front camera opens; the capture click then does nothing because
        // of its null check.
        mCamera = openFrontFacingCameraGingerbread();

        mCameraPreview = new CameraPreview(this, mCamera);
        FrameLayout previewLayout = (FrameLayout) findViewById(R.id.camera_preview);
        previewLayout.addView(mCameraPreview);

        Button captureButton = (Button) findViewById(R.id.button_capture);
        captureButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCamera != null) {
                            // Only the JPEG callback is passed, so mPicture receives compressed
                            // image bytes.
                            mCamera.takePicture(null, null, mPicture);
                        }
                    }
                }
        );
    }

    @Override
    protected void onDestroy() {
        // Releasing the camera frees it for other apps, and clearing the field keeps it from being
        // released twice.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        super.onDestroy();
    }

    /**
     * Tries every camera index. It returns the last front-facing camera that opened, or null if
     * none did; each earlier one is released.
     */
    private Camera openFrontFacingCameraGingerbread() {
        int cameraCount = 0;
        Camera cam = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
            Camera.getCameraInfo( camIdx, cameraInfo );
            if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
                try {
                    // Camera.open throws RuntimeException when a camera is in use or unavailable;
                    // that index is logged and skipped.
                    Camera opened = Camera.open( camIdx );
                    if (cam != null) {
                        cam.release();
                    }
                    cam = opened;
                } catch (RuntimeException e) {
                    Log.e("tester", "Camera failed to open: " + e.getLocalizedMessage());
                }
            }
        }
        return cam;
    }

    /**
     * Camera.open() with no index opens the first back-facing camera and gives null if there is
     * none; any exception also gives null.
     */
    private Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open();
        }
        catch (Exception e){
        }
        return c;
    }

    Camera.PictureCallback mPicture = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            // BitmapFactory returns null if the bytes cannot be decoded.
            Bitmap face = BitmapFactory.decodeByteArray(data, 0, data.length);

            // convert to base64
            Map transactionParams = new HashMap();
            // The API key is read from the app's metadata through the scanner's main activity.
            transactionParams.put("api_key", DeviceInfo.getMetaData(CustomCamera.this, DeviceInfo.GARRARO_KEY));
            transactionParams.put("file", ""+ DeviceInfo.bitmapToBase64String(face));
            transactionParams.put("type", "2");

            // Loading, toasts and StopLoading all use GarraroScanner.activity, because this
            // activity finishes right after the upload starts.
            DeviceInfo.StartLoading(GarraroScanner.activity);

            // The activity finishes before the upload result arrives, so nothing after this step
            // may rely on this activity's window.
            finish();

            RequestData.getInstance().uploadImages(transactionParams, new RequestData.CompletedDataProcess() {
                @Override
                public void completedSuccessData(ArrayList<JSONObject> objectList) {
                    // Success and both failure callbacks run the same steps: a toast on
                    // GarraroScanner.activity, then the loading indicator is stopped there.
                    Toast.makeText(GarraroScanner.activity, "Uploaded Success", Toast.LENGTH_SHORT).show();
                    finish();
                    DeviceInfo.StopLoading(GarraroScanner.activity);
                }

                @Override
                public void completedWithFailed(String errorMessage) {
                    Toast.makeText(GarraroScanner.activity, "Uploaded Failed", Toast.LENGTH_SHORT).show();
                    finish();
                    DeviceInfo.StopLoading(GarraroScanner.activity);
                }

                @Override
                public void completedWithFailed(JSONObject errorObject) {
                    Toast.makeText(GarraroScanner.activity, "Uploaded Failed", Toast.LENGTH_SHORT).show();
                    finish();
                    DeviceInfo.StopLoading(GarraroScanner.activity);
                }
            });
        }
    };

    /*
     * Create a File for saving an image
     */
    private static File getOutputMediaFile(){
        // The images go to a MyCameraApp folder under the shared Pictures directory; null is
        // returned if that folder cannot be created.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "MyCameraApp");

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
            // The name is IMG_ plus a timestamp down to the second, so two calls in the same
            // second give the same path. Only a path is built; no file is created on disk.
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
            "IMG_"+ timeStamp + ".jpg");


        return mediaFile;
    }
}
