/*
 * Stand-in for Megvii's liveness screen com.megvii.livenesslib.LivenessActivity (closed SDK, not
 * obtainable here). It looks at standin.CameraScene: the first face there, cut from the picture by
 * its box, is returned as a JPEG. The result extra is the JSON string
 * {"result": <R.string.verify_success>, "resultbyte": <Base64 NO_WRAP of the JPEG>}; with no picture
 * or no face, "result" is a failure text and "resultbyte" is empty.
 */
package com.megvii.livenesslib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

import standin.CameraScene;

public class LivenessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = "Face not found";
        String image = "";
        Bitmap picture = CameraScene.picture;
        if (picture != null && !CameraScene.faces.isEmpty()) {
            Rect box = new Rect();
            CameraScene.faces.get(0).box.roundOut(box);
            if (!box.isEmpty() && box.intersect(0, 0, picture.getWidth(), picture.getHeight())) {
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                Bitmap.createBitmap(picture, box.left, box.top, box.width(), box.height())
                        .compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                result = getString(ekyc.bnm.sandbox.R.string.verify_success);
                image = Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
            }
        }
        try {
            JSONObject json = new JSONObject().put("result", result).put("resultbyte", image);
            setResult(RESULT_OK, new Intent().putExtra("result", json.toString()));
        } catch (JSONException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
