/*
 * Covers the two capture screens the page can ask for besides documents, barcode and signature,
 * from the page's startScan call to the page callbacks and the image upload. The barcode test
 * feeds the camera preview NV21 frames that hold a ZXing-encoded QR code, one frame each time the
 * decoder arms its one-shot callback, until the confirmation dialog shows. The signature test
 * draws on the SigningView with touch events it builds itself. Both tests first pass the licence
 * gate, then check what RecordingWebView recorded and what the server received.
 */
package com.example.livenessproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garraro.reader.barcode.MyCaptureActivity;
import com.garraro.reader.barcode.SignatureActivity;
import com.garraro.reader.barcode.SigningView;
import com.microblink.library.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.camera.CameraManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.EkycServer;
import support.RecordingWebView;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class BarcodeAndSignatureTest {

    private EkycServer server;

    @Before
    public void setUp() {
        // Each test takes its server from TestSupport before running; uploads and received
        // requests are read from it afterwards.
        server = TestSupport.server();
    }

    /**
     * Starts MainActivity as AppStartTest does, then has TestSupport grant the licence once the
     * handshake has gone out, so that startScan reaches a capture screen instead of ending in
     * Invalid Access.
     */
    private static MainActivity startBehindTheGate() {
        MainActivity main = AppStartTest.startMain();
        TestSupport.grantLicenceAfterHandshake(main);
        return main;
    }

    /** The page asks for a scan; the library starts its screen from MainActivity. */
    private static Intent startScan(MainActivity main, String type) throws Exception {
        // The user id given here is the one the uploads are later checked to carry.
        AppStartTest.js(main, "startScan", "user-9", type);
        // peekNextStartedActivity waits without consuming the intent, so getNextStartedActivity
        // can still take it.
        TestSupport.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);
        return shadowOf(main).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        // Compares the whole text exactly; Button extends TextView, so dialog buttons are found by
        // their label as well.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A camera preview frame (NV21) of a QR code on white paper, filling the middle of the picture. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // The code's side is half the shorter frame side and it is centred; for a 640x480 preview,
        // side = 240, left = (640 - 240) / 2 = 200 and top = (480 - 240) / 2 = 120.
        int side = Math.min(width, height) / 2;
        BitMatrix code = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // An NV21 frame holds a full-size luma plane followed by chroma at a quarter of the pixel
        // count, so its length is width * height * 3 / 2.
        byte[] frame = new byte[width * height * 3 / 2];
        // Filling every byte with 128 makes the chroma neutral, so the frame has no colour; the
        // loop below then overwrites the whole luma plane.
        Arrays.fill(frame, (byte) 128);
        int left = (width - side) / 2, top = (height - side) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean dark = x >= left && x < left + side && y >= top && y < top + side && code.get(x - left, y - top);
                // Luma 16 marks a dark module and 235 everything else, so the code sits on white
                // paper across the whole frame.
                frame[y * width + x] = (byte) (dark ? 16 : 235);
            }
        }
        return frame;
    }

    /**
     * Shows the code to the camera as a real one does: one frame per one-shot preview callback,
     * until the confirmation dialog comes up.
     */
    private static Dialog showToCamera(Camera camera, String text) throws Exception {
        // The frame is built at the preview size the camera was configured with, so its length
        // matches what the decoder expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = qrFrame(text, size.width, size.height);
        // The dialog showing beforehand is remembered, so that a dialog from an earlier scan is
        // not taken for the new one; the comparison is by identity.
        Dialog before = ShadowDialog.getLatestDialog();
        BooleanSupplier shown = () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing();
        TestSupport.idleUntil(() -> {
            // The one-shot callback the decoder armed is read from the camera shadow's private
            // field, since nothing else exposes it.
            Camera.PreviewCallback armed = ReflectionHelpers.getField(shadowOf(camera), "previewCallback");
            // The decoder posts its result before it asks for the next frame: that result shows first.
            shadowOf(Looper.getMainLooper()).idle();
            // No frame is delivered while the new dialog is up, so each confirmation follows from
            // one decoded frame.
            if (armed != null && !shown.getAsBoolean()) {
                // The callback is cleared before the frame is delivered, so each arming yields
                // exactly one frame, as with a one-shot callback; the decoder arms it again when
                // it wants more.
                camera.setOneShotPreviewCallback(null);
                armed.onPreviewFrame(frame, camera);
            }
            // The loop ends once the new dialog shows, or fails after 10 s.
            return shown.getAsBoolean();
        }, 10000);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aBarcodeReadFromCameraFramesIsConfirmedAndReachesThePage() throws Exception {
        // Registers a back-facing camera at index 0, so the scanner has one to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        MainActivity main = startBehindTheGate();
        ActivityController<MyCaptureActivity> scanner =
                Robolectric.buildActivity(MyCaptureActivity.class, startScan(main, "barcode")).setup();

        // The window's surface comes up at the size the preview laid it out at.
        BarcodeView barcodeView = find(scanner.get().getWindow().getDecorView(), BarcodeView.class);
        // A framing rect exists only once BarcodeView has been laid out, which the surface size
        // below depends on.
        TestSupport.idleUntil(() -> barcodeView.getPreviewFramingRect() != null, 10000);
        shadowOf(Looper.getMainLooper()).idle();
        SurfaceView surface = find(barcodeView, SurfaceView.class);
        ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder()
                .emitSurfaceChanged(PixelFormat.RGBX_8888, surface.getWidth(), surface.getHeight());
        TestSupport.idleUntil(barcodeView::isPreviewActive, 10000);
        // The camera is reached through the private getCameraManager by reflection, because the
        // frames must be delivered to that same camera object.
        Camera camera = ((CameraManager) ReflectionHelpers.callInstanceMethod(
                barcodeView.getCameraInstance(), "getCameraManager")).getCamera();

        // A wrong code is scanned again; the next one is confirmed.
        Dialog dialog = showToCamera(camera, "WRONG-CODE-1");
        assertTrue(withText(dialog.getWindow().getDecorView(), "WRONG-CODE-1") != null);
        withText(dialog.getWindow().getDecorView(), "No, Rescan").performClick();
        // Choosing rescan keeps the scanner open for the next frame.
        assertFalse(scanner.get().isFinishing());
        dialog = showToCamera(camera, "INV-2024-0042");
        withText(dialog.getWindow().getDecorView(), "Yes, Continue").performClick();
        assertTrue(scanner.get().isFinishing());
        TestSupport.idleUntil(() -> !RecordingWebView.calls("imageResult").isEmpty(), 20000);
        // The page gets exactly one barcodeResult, with the confirmed text quoted, and not the
        // rejected one.
        assertEquals(Arrays.asList("javascript:barcodeResult('INV-2024-0042')"), RecordingWebView.calls("barcodeResult"));
        com.google.gson.JsonObject image = server.received("/app/image/create").get(0).json().getAsJsonObject("Image");
        // The picture is posted with type 8 and the user id given to startScan.
        assertEquals("8", image.get("type").getAsString());
        assertEquals("user-9", image.get("user_id").getAsString());
        // The picture posted shows the code.
        byte[] stored = server.images.get(RecordingWebView.calls("imageResult").get(0).replaceAll(".*/app/image/([^.]*)\\..*", "$1"));
        // The stored upload is decoded and read again with ZXing, which shows that the posted
        // picture holds the code.
        Bitmap picture = decode(stored);
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        assertEquals("INV-2024-0042", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)))).getText());
        // The first scanner is destroyed before a second one is opened.
        scanner.pause().stop().destroy();

        // Backing out without a code reports nothing.
        ActivityController<MyCaptureActivity> again =
                Robolectric.buildActivity(MyCaptureActivity.class, startScan(main, "barcode")).setup();
        // Backing out finishes the scanner without any code having been confirmed.
        again.get().onBackPressed();
        assertTrue(again.get().isFinishing());
        again.pause().stop().destroy();
        // Idling runs any tasks posted late, before the counts are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, RecordingWebView.calls("barcodeResult").size());
        // The counts are still those of the first scan: no second barcodeResult call and no second
        // upload.
        assertEquals(1, server.received("/app/image/create").size());
    }

    private static Bitmap decode(byte[] bytes) {
        // BitmapFactory returns null for bytes it cannot decode, and the test then fails where the
        // bitmap is first used.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * The arguments are x, y pairs: the first pair is sent as DOWN, the last as UP, and any
     * between as MOVE, 10 ms apart; for (20,20, 60,20, 100,20) that is DOWN at t=10, MOVE at t=20
     * and UP at t=30.
     */
    private static void stroke(View pad, float... xy) {
        long t = 0;
        for (int i = 0; i < xy.length; i += 2) {
            // A single pair is sent only as DOWN, because i == 0 is tested first.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(0, t += 10, action, xy[i], xy[i + 1], 0);
            pad.dispatchTouchEvent(event);
            // Events from obtain() are recycled once dispatched.
            event.recycle();
        }
    }

    private static boolean dark(Bitmap bitmap, int x, int y) {
        // Only the red channel is tested, so a pixel counts as dark whenever its red value is
        // below 100.
        return Color.red(bitmap.getPixel(x, y)) < 100;
    }

    @Test
    public void aSignatureDrawnOnThePadReachesThePageOnceTheTermsAreAgreed() throws Exception {
        MainActivity main = startBehindTheGate();
        ActivityController<SignatureActivity> controller =
                Robolectric.buildActivity(SignatureActivity.class, startScan(main, "signature")).setup();
        SignatureActivity screen = controller.get();
        SigningView pad = find(screen.getWindow().getDecorView(), SigningView.class);
        // The first stroke runs along y = 20 and is later cleared.
        stroke(pad, 20, 20, 60, 20, 100, 20);
        assertTrue(dark(pad.getSigned(), 60, 20));
        screen.findViewById(R.id.btn_dialog_clear).performClick();
        // After the clear button, the pad no longer shows the first stroke.
        assertFalse(dark(pad.getSigned(), 60, 20));
        // The second stroke runs along y = 80, so the signature sent must show it and not the
        // first.
        stroke(pad, 30, 80, 80, 80, 130, 80);

        screen.findViewById(R.id.btn_dialog_close).performClick();
        // Closing before the terms box is checked only shows a toast, and the screen stays open.
        assertEquals("Please agree to our Terms & Condition and Privacy Policy...", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        ((CheckBox) screen.findViewById(R.id.chk_terms)).setChecked(true);
        // The user switches away and back: nothing is sent until the pad is closed.
        controller.pause().stop();
        assertTrue(RecordingWebView.calls("signatureResult").isEmpty());
        controller.restart().resume();
        screen.findViewById(R.id.btn_dialog_close).performClick();
        // Closing with the terms agreed finishes the screen.
        assertTrue(screen.isFinishing());
        controller.pause().stop();

        TestSupport.idleUntil(() -> !RecordingWebView.calls("imageResult").isEmpty(), 20000);
        List<String> results = RecordingWebView.calls("signatureResult");
        assertEquals(1, results.size());
        // The regex keeps only the base64 part of the PNG data URL inside the call; (?s) lets it
        // span line breaks, which the MIME decoder then skips.
        String data = results.get(0).replaceAll("(?s)javascript:signatureResult\\('data:image/png;base64,(.*)'\\)", "$1");
        Bitmap signature = decode(Base64.getMimeDecoder().decode(data));
        // Dark at (80, 80) on the second stroke, light at (80, 20) where the cleared first stroke
        // was.
        assertTrue(dark(signature, 80, 80));
        assertFalse(dark(signature, 80, 20));
        com.google.gson.JsonObject image = server.received("/app/image/create").get(0).json().getAsJsonObject("Image");
        // The signature is posted with type 7 for the same user.
        assertEquals("7", image.get("type").getAsString());
        assertEquals("user-9", image.get("user_id").getAsString());
        String ref = RecordingWebView.calls("imageResult").get(0).replaceAll(".*/app/image/([^.]*)\\..*", "$1");
        // The uploaded copy also shows the second stroke.
        assertTrue(dark(decode(server.images.get(ref)), 80, 80));
    }
}
