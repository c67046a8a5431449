/*
 * Robolectric tests that drive the face match started from the web page. A card face is put in the
 * camera scene and run through the reader's face detector. The page's startFaceMatch call then
 * opens the liveness screen, and that screen's result is handed straight back to MainActivity. The
 * static CameraScene fields are shared by every step: show() and CameraScene.clear() decide what
 * each later detection sees, so each step sets the scene before it triggers anything. Results are
 * checked through the recorded page calls and the requests the EkycServer received, and face() and
 * show() are public because FaceJobsTest reuses them.
 */
package com.example.livenessproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.garraro.reader.GarraroScanner;
import com.garraro.reader.data.DeviceInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.megvii.livenesslib.LivenessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.CameraScene;
import standin.EkycServer;
import support.RecordingWebView;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class FaceMatchTest {

    /** A face drawn in the middle of an 800x800 picture; the scene's face box is around it. */
    public static Bitmap face(int skin, int background) {
        // The oval spans x 170–630 and y 120–680, so the two eyes (centres at x 310 and 490, y
        // 330, radius 35) and the mouth bar (y 520–555) all lie inside it.
        Bitmap picture = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(background);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(skin);
        canvas.drawOval(new RectF(170, 120, 630, 680), paint);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(310, 330, 35, paint);
        canvas.drawCircle(490, 330, 35, paint);
        canvas.drawRect(320, 520, 480, 555, paint);
        return picture;
    }

    public static void show(Bitmap picture) {
        // Clearing first drops any faces or texts an earlier step left in the shared scene; the
        // single face box (150,100)–(650,700) reaches 20 px past the drawn oval on every side.
        CameraScene.clear();
        CameraScene.picture = picture;
        CameraScene.faces.add(new CameraScene.Face(new RectF(150, 100, 650, 700), 0f, 1f, 1f));
    }

    /** The page asks for a face match; the liveness screen looks at the scene and answers. */
    private static void liveness(MainActivity activity) throws Exception {
        // The JS call makes the app start an activity for result asynchronously, so the helper
        // waits up to 10 s for it to appear on the shadow's queue before taking it off.
        AppStartTest.js(activity, "startFaceMatch");
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 10000);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LivenessActivity.class.getName(), started.intent.getComponent().getClassName());
        // Only create() is run, and the result code and intent are read right after it, so this
        // relies on the liveness screen setting its result during creation; that result is then
        // delivered to MainActivity as if the screen had closed.
        ActivityController<LivenessActivity> screen = Robolectric.buildActivity(LivenessActivity.class, started.intent).create();
        Activity liveness = screen.get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(liveness).getResultCode(), shadowOf(liveness).getResultIntent());
    }

    private static JsonObject lastFaceResult() {
        // Uses the latest faceResult call: a call shaped like faceResult('{"result":true}') yields
        // the text between the first "('" and the last "')", here {"result":true}; with no call
        // recorded, get(-1) throws.
        List<String> calls = RecordingWebView.calls("faceResult");
        String call = calls.get(calls.size() - 1);
        return JsonParser.parseString(call.substring(call.indexOf("('") + 2, call.lastIndexOf("')"))).getAsJsonObject();
    }

    /** The page's app behind the licence gate, with the card's face uploaded by the library (type 1, kept as XPIC1). */
    private static MainActivity withCardFace() {
        MainActivity activity = AppStartTest.startMain();
        TestSupport.grantLicenceAfterHandshake(activity);
        show(face(Color.rgb(230, 190, 160), Color.rgb(90, 110, 140)));
        GarraroScanner.scanner.detectFaceFromBitmap(CameraScene.picture, false);
        // The card face is uploaded in the background, so the helper waits until its id is stored
        // under XPIC1, the id the face match later sends as ref1.
        TestSupport.idleUntil(() -> !DeviceInfo.loadData(DeviceInfo.XPIC1, activity).isEmpty(), 10000);
        return activity;
    }

    @Test
    public void theLiveFaceIsMatchedWithTheCardFace() throws Exception {
        EkycServer server = TestSupport.server();
        MainActivity activity = withCardFace();

        liveness(activity);
        TestSupport.idleUntil(() -> RecordingWebView.calls("faceResult").size() == 1, 10000);
        assertEquals(1, RecordingWebView.calls("faceMatched").size());
        assertTrue(lastFaceResult().get("result").getAsBoolean());
        assertTrue(lastFaceResult().get("percentage").getAsDouble() >= EkycServer.FACE_THRESHOLD);
        // Index 1 is the second image upload, the selfie (type 2); the first is the card face
        // uploaded in withCardFace.
        JsonObject selfie = server.received("/index.php/v1/images/create").get(1).json().getAsJsonObject("Image");
        assertEquals("2", selfie.get("type").getAsString());
        JsonObject refs = server.received("/index.php/v1/webservices/face-match").get(0).json()
                .getAsJsonObject("WebserviceForm").getAsJsonObject("references");
        // Both references sent to the face-match service must be the ids the app stored for the
        // two pictures.
        assertEquals(DeviceInfo.loadData(DeviceInfo.XPIC1, activity), refs.get("ref1").getAsString());
        assertEquals(DeviceInfo.loadData(DeviceInfo.XPIC2, activity), refs.get("ref2").getAsString());
    }

    @Test
    public void noFaceIsRefusedAndSomeoneElseUntilTheAttemptsRunOut() throws Exception {
        TestSupport.server();
        MainActivity activity = withCardFace();

        // An empty scene leaves no face in view, so this first liveness round fails with the
        // recognition toast and no match is attempted.
        CameraScene.clear();
        liveness(activity);
        assertTrue(ShadowToast.showedToast("Face Recognition failed, Please try again."));

        // Someone else: refused while attempts remain, then the failed result.
        show(face(Color.rgb(70, 45, 30), Color.rgb(235, 235, 235)));
        // Each round waits for either a new toast or the faceFailed call, so attempts counts the
        // rounds the app refuses before giving up, not counting the no-face round above.
        int attempts = 0;
        while (RecordingWebView.calls("faceFailed").isEmpty()) {
            int toasts = ShadowToast.shownToastCount();
            liveness(activity);
            TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > toasts || !RecordingWebView.calls("faceFailed").isEmpty(), 10000);
            attempts++;
        }
        // The limit is pinned at 9 rounds; only the last one reports a face result, and that
        // result is false.
        assertEquals(9, attempts);
        assertEquals("Face Match failed, Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, RecordingWebView.calls("faceResult").size());
        assertEquals(false, lastFaceResult().get("result").getAsBoolean());
    }
}
