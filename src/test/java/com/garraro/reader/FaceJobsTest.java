/*
 * Robolectric tests of the reader library's face work on a bare host activity, without the page
 * app. They cover cropping and uploading the card face, refusing a face match without access, the
 * blink-and-smile tracker, the front-camera photo screen and face-detail logging. host() builds a
 * GarraroScanner whose callback is a proxy that records each callback name and its arguments in
 * two parallel lists, and report() reads the latest arguments for a name. Face pictures come from
 * FaceMatchTest's helpers through the shared CameraScene, and the tests change a seen face's eye
 * and smile values between spans of main-looper time to drive the tracker.
 */
package com.garraro.reader;

import static com.example.livenessproject.FaceMatchTest.face;
import static com.example.livenessproject.FaceMatchTest.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garraro.reader.activities.CustomCamera;
import com.garraro.reader.callback.XSecureInfoCallback;
import com.garraro.reader.data.DeviceInfo;
import com.garraro.reader.facematch.FaceTrackerActivity;
import com.garraro.reader.http.RequestData;
import com.google.gson.JsonObject;
import com.microblink.library.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.CameraScene;
import standin.EkycServer;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class FaceJobsTest {

    /**
     * reports holds callback names and reported their argument arrays, added together so that the
     * same index pairs a name with its arguments.
     */
    private final List<String> reports = new ArrayList<>();
    private final List<Object[]> reported = new ArrayList<>();
    private EkycServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        GarraroScanner.scanActivity = null;   // no scan screen is open
    }

    /** A host screen with the library, behind the licence gate; every callback is recorded. */
    private Activity host(boolean faceMatch, boolean record) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        XSecureInfoCallback callback = (XSecureInfoCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{XSecureInfoCallback.class}, (proxy, method, args) -> {
                    // Object methods such as toString, equals and hashCode are answered by the
                    // reports list and left unrecorded, so only callback methods land in the
                    // lists.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(reports, args);
                    }
                    reports.add(method.getName());
                    reported.add(args);
                    return null;
                });
        // The video path is passed only when recording; the tracker test reads it back as the
        // VideoLocation extra.
        new GarraroScanner(host, callback, "http://127.0.0.1:8765", true, faceMatch, record, record ? "/sdcard/selfie.mp4" : "");
        TestSupport.grantLicenceAfterHandshake(host);
        // Cleared after the licence step so the callbacks it caused are not counted;
        // faceMatchRefusesWithoutItsStatusOrAToken relies on this for its count of 2.
        reports.clear();
        reported.clear();
        return host;
    }

    private Object[] report(String name) {
        // Uses the last call with that name; if it was never reported, lastIndexOf gives -1 and
        // get(-1) throws IndexOutOfBoundsException.
        return reported.get(reports.lastIndexOf(name));
    }

    private void idle(long millis) {
        // Advances the main looper's clock by the given time and runs whatever falls due, which is
        // how the tracker comes to see the scene's changed face values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aSelfieFaceIsCroppedUploadedAndOpensTheTracker() {
        Activity host = host(true, false);
        show(face(Color.rgb(230, 190, 160), Color.rgb(90, 110, 140)));

        // This variant only returns the crop, as the empty upload list checks; its bitmap is the
        // reference the reported face is compared with.
        Bitmap crop = GarraroScanner.scanner.detectFaceFromBitmap2(CameraScene.picture);
        assertTrue(server.received("/index.php/v1/images/create").isEmpty());

        GarraroScanner.scanner.detectFaceFromBitmap(CameraScene.picture, false);
        TestSupport.idleUntil(() -> reports.contains("getIDFacePhotoBitmap"), 10000);
        Bitmap reportedFace = (Bitmap) report("getIDFacePhotoBitmap")[0];
        // sameAs compares size, config and pixels, so the reported bitmap must equal the crop
        // without being the same object.
        assertTrue(reportedFace.sameAs(crop));
        JsonObject upload = server.received("/index.php/v1/images/create").get(0).json().getAsJsonObject("Image");
        assertEquals("1", upload.get("type").getAsString());
        assertTrue(server.images.containsKey(DeviceInfo.loadData(DeviceInfo.XPIC1, host)));
        // With faceMatch switched on in host(), detection also opens the face tracker, with
        // FACE_MATCH_RESULT_CODE as its request code.
        ShadowActivity.IntentForResult tracker = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(FaceTrackerActivity.class.getName(), tracker.intent.getComponent().getClassName());
        assertEquals(GarraroScanner.FACE_MATCH_RESULT_CODE, tracker.requestCode);
    }

    @Test
    public void faceMatchRefusesWithoutItsStatusOrAToken() {
        Activity host = host(false, false);
        // The first refusal has status "0"; the second has status "1" but an empty token.
        DeviceInfo.saveData(DeviceInfo.facematch_status, "0", host);
        GarraroScanner.scanner.faceMatch(host);
        DeviceInfo.saveData(DeviceInfo.facematch_status, "1", host);
        DeviceInfo.saveData(DeviceInfo.XTOKEN, "", host);
        GarraroScanner.scanner.faceMatch(host);
        // The two calls together yield exactly two callbacks, the latest an onFailed with "Invalid
        // Access", also shown as a toast, and no activity is started.
        assertEquals(2, reports.size());
        assertEquals("Invalid Access", report("onFailed")[0]);
        assertEquals("Invalid Access", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivityForResult());
    }

    @Test
    public void theTrackerWantsABlinkAndASmileThenMatchesTheCardFace() {
        Activity host = host(false, true);
        // The card's face first (type 1, XPIC1), then the tracker.
        show(face(Color.rgb(230, 190, 160), Color.rgb(90, 110, 140)));
        GarraroScanner.scanner.detectFaceFromBitmap(CameraScene.picture, false);
        TestSupport.idleUntil(() -> reports.contains("getIDFacePhotoBitmap"), 10000);
        GarraroScanner.scanner.faceMatch(host);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        // Recording was switched on in host(), so the path given there arrives as the
        // VideoLocation extra.
        assertEquals("/sdcard/selfie.mp4", intent.getStringExtra("VideoLocation"));
        FaceTrackerActivity tracker = Robolectric.buildActivity(FaceTrackerActivity.class, intent).setup().get();
        FrameLayout layout = (FrameLayout) ((FrameLayout) tracker.findViewById(android.R.id.content)).getChildAt(0);
        // The prompt is the second child of the tracker's root layout.
        TextView prompt = (TextView) layout.getChildAt(1);

        // After 300 ms with the eyes open, the first prompt asks for a blink.
        idle(300);
        assertEquals("Please blink your eyes", prompt.getText().toString());
        CameraScene.Face seen = CameraScene.faces.get(0);
        // Openness of 0.1 and 0.05 counts as a blink within the next 300 ms, which reports the
        // blink bitmap and moves on to the smile prompt.
        seen.leftEyeOpen = 0.1f;
        seen.rightEyeOpen = 0.05f;
        idle(300);
        assertTrue(reports.contains("getEyeBlinkBitmap"));
        assertEquals("Please smile", prompt.getText().toString());
        // The eyes open again together with a 0.95 smile for the smile step.
        seen.leftEyeOpen = 0.9f;
        seen.rightEyeOpen = 0.9f;
        seen.smiling = 0.95f;
        idle(300);
        assertTrue(reports.contains("getSmileBitmap"));
        // One getSelfieVideoTime call carries both times, the blink first and the smile second,
        // and they must satisfy 0 < blink < smile.
        double blinkAt = (Double) report("getSelfieVideoTime")[0], smileAt = (Double) report("getSelfieVideoTime")[1];
        assertTrue(0 < blinkAt && blinkAt < smileAt);

        TestSupport.idleUntil(() -> reports.contains("getValidateFaceStatus"), 10000);
        Object[] status = report("getValidateFaceStatus");
        assertEquals(true, status[0]);
        assertTrue((Double) status[1] >= EkycServer.FACE_THRESHOLD);
        // The third argument must equal the server's single transaction id, taken as the first key
        // of its map.
        assertEquals(status[2], server.transactions.keySet().iterator().next());
        assertTrue(server.received("/index.php/v1/billing/ocr-transaction").isEmpty());   // no scan was pending
        assertTrue(tracker.isFinishing());
    }

    @Test
    public void afterAScanTheTrackerCompletesThePendingTransaction() throws Exception {
        Activity host = host(true, false);
        show(face(Color.rgb(230, 190, 160), Color.rgb(90, 110, 140)));
        // The MRZ text from MRZInfo is trimmed and split into its lines, which are put in the
        // scene for the passport scan.
        CameraScene.mrz.addAll(java.util.Arrays.asList(new org.jmrtd.lds.MRZInfo("P", "GBR", "DOE", "JOHN", "X12345678", "GBR",
                "850312", net.sf.scuba.data.Gender.MALE, "300101", "").toString().trim().split("\n")));
        GarraroScanner.scanner.scan("pspt");
        Intent scan = shadowOf(host).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(com.garraro.reader.activities.ScanActivityFront.class, scan).setup();
        // The transaction stays open while the face is matched.
        TestSupport.idleUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null, 20000);
        assertTrue(server.received("/index.php/v1/billing/ocr-transaction").isEmpty());

        FaceTrackerActivity tracker = Robolectric.buildActivity(FaceTrackerActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        CameraScene.Face seen = CameraScene.faces.get(0);
        idle(300);
        seen.leftEyeOpen = 0.1f;
        seen.rightEyeOpen = 0.1f;
        idle(300);
        seen.leftEyeOpen = 0.9f;
        seen.rightEyeOpen = 0.9f;
        seen.smiling = 0.95f;
        idle(300);
        // Once the face is matched, the pending transaction is sent; its service_reference_id must
        // equal the one reported to the callback, and the server must hold it as completed.
        TestSupport.idleUntil(() -> reports.contains("getServiceReferenceID"), 10000);
        String reference = server.received("/index.php/v1/billing/ocr-transaction").get(0).json()
                .getAsJsonObject("ocrtran").getAsJsonObject("references").get("service_reference_id").getAsString();
        assertEquals(reference, report("getServiceReferenceID")[0]);
        assertEquals("completed", server.transactions.get(reference).get("status").getAsString());
        assertTrue(tracker.isFinishing());
    }

    @Test
    public void theFrontCameraPhotoIsUploadedAndReportedOnTheHostScreen() {
        host(false, false);
        show(face(Color.rgb(230, 190, 160), Color.rgb(90, 110, 140)));
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Only a back camera at index 0 exists, so the screen opens no front camera; createSurface
        // finds nothing previewing and returns null.
        ShadowCamera.addCameraInfo(0, back);
        CustomCamera none = Robolectric.buildActivity(CustomCamera.class).setup().get();
        assertNull(createSurface(none));
        // Without a front camera a tap takes no photo.
        none.findViewById(R.id.button_capture).performClick();
        assertFalse(none.isFinishing());

        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // With a front camera added at index 1, a newly built screen opens it.
        ShadowCamera.addCameraInfo(1, front);
        ActivityController<CustomCamera> controller = Robolectric.buildActivity(CustomCamera.class).setup();
        CustomCamera screen = controller.get();
        // The camera is taken from the screen's mCamera field now, so its release can be checked
        // after the screen is destroyed.
        Camera camera = ReflectionHelpers.getField(screen, "mCamera");
        SurfaceHolder surface = createSurface(screen);
        // The holder the camera previews on must be the preview view's own holder.
        assertSame(((SurfaceView) ((FrameLayout) screen.findViewById(R.id.camera_preview)).getChildAt(0)).getHolder(), surface);

        screen.findViewById(R.id.button_capture).performClick();
        assertTrue(screen.isFinishing());
        // The upload finishes in the background and shows as a toast; the photo is sent as type 2.
        TestSupport.idleUntil(() -> ShadowToast.showedToast("Uploaded Success"), 10000);
        JsonObject upload = server.received("/index.php/v1/images/create").get(0).json().getAsJsonObject("Image");
        assertEquals("2", upload.get("type").getAsString());
        // The closed screen gives the camera back.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void faceDetailsAreLogged() {
        host(false, false);
        // The JSON text is posted to the log endpoint, and the body the server reads must carry
        // smiling at exactly 0.95.
        RequestData.getInstance().logFaceDetails("{\"smiling\":0.95}");
        TestSupport.idleUntil(() -> !server.received("/index.php/v1/log/log-face-detail").isEmpty(), 10000);
        assertEquals(0.95, server.received("/index.php/v1/log/log-face-detail").get(0).json().get("smiling").getAsDouble(), 0);
    }

    /** The system creates the preview's surface; answers the surface the camera then shows its preview on. */
    private static SurfaceHolder createSurface(CustomCamera screen) {
        // The preview is the first child of the camera_preview frame.
        SurfaceView preview = (SurfaceView) ((FrameLayout) screen.findViewById(R.id.camera_preview)).getChildAt(0);
        // Robolectric creates no real surface, so each callback registered on the fake holder gets
        // surfaceCreated by hand, as the system would call it.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(screen, "mCamera");
        // Null when the screen holds no camera or its camera is not previewing, which is how the
        // no-front-camera case is detected.
        return camera != null && shadowOf(camera).isPreviewing() ? shadowOf(camera).getPreviewDisplay() : null;
    }
}
