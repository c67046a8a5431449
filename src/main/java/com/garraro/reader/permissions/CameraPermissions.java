/*
 * Handles the camera permission outcome for an activity. A denial logs, shows a long toast saying
 * the camera is needed and finishes the activity. A permission result for request code 1000 either
 * confirms the grant with a toast or finishes the activity.
 */
package com.garraro.reader.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.microblink.library.R;
import com.garraro.reader.data.DeviceInfo;

public class CameraPermissions {


    /**
     * Id to identify a camera permission request.
     */
    private static final int REQUEST_CAMERA = 1000;

    public static void cameraPermissionDenied(final Activity activity, View mLayout) {


        DeviceInfo.printLog("CAMERA permission has NOT been granted. Requesting permission");

        Toast.makeText(activity, "Access to device's camera is required to scan identity documents and barcodes", Toast.LENGTH_LONG).show();
        activity.finish();

    }



    public static void requestPermissionsResult(final Activity activity, final View layout, int requestCode, @NonNull int[] grantResults) {


        // Results carrying any other request code are left alone, so other permission requests
        // pass through untouched.
        if (requestCode == REQUEST_CAMERA) {
            // Received permission result for camera permission.

            DeviceInfo.printLog("Received response for Camera permission request");

            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Camera permission has been granted
                DeviceInfo.printLog("CAMERA permission has now been granted");

                Toast.makeText(activity, R.string.permision_available_camera, Toast.LENGTH_LONG).show();



            } else {
                DeviceInfo.printLog("CAMERA permission was NOT granted");
                activity.finish();
            }
        }
    }

}
