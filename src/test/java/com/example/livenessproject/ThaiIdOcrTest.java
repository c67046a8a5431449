/*
 * Robolectric tests of reading a Thai national ID card through the OCR server. thaiCard() prints
 * the number, names and date of birth into the card template's regions, and ScanThaiIDCard is
 * called on that picture directly. The first test goes from the page's startScan call with
 * "tha_nidc" through the tutorial to the front scan screen and checks the fields the page
 * receives. The second points DeviceInfo.OCR_SERVER at a local HTTP server that answers with an
 * error and checks that each scan ends in the failure log. The OCR address is a static field, so
 * the second test restores it in a finally block.
 */
package com.example.livenessproject;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;

import com.garraro.reader.GarraroScanner;
import com.garraro.reader.activities.ScanActivityFront;
import com.garraro.reader.activities.TutorialActivity;
import com.garraro.reader.data.DeviceInfo;
import com.garraro.reader.templating.ThailandIdentityCard;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import standin.CameraScene;
import support.RecordingWebView;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ThaiIdOcrTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /** A Thai ID card's front, 20 pixels a millimetre, with the ID number and names printed in their regions. */
    private static Bitmap thaiCard() {
        // The template's region constants are multiplied by the card's width 1780 and height 1120,
        // so they act as fractions of the card; each text starts 20 px inside its region's left
        // edge with its baseline 16 to 30 px above the region's bottom, keeping the glyphs inside
        // it.
        Bitmap card = Bitmap.createBitmap(1780, 1120, Bitmap.Config.ARGB_8888);
        card.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(card);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(56);
        canvas.drawText("1 2345 67890 12 3", 1780 * ThailandIdentityCard.IN_X + 20, 1120 * (ThailandIdentityCard.IN_Y + ThailandIdentityCard.IN_H) - 16, paint);
        canvas.drawText("Mr. Somchai", 1780 * ThailandIdentityCard.FLN_X + 20, 1120 * (ThailandIdentityCard.FLN_Y + ThailandIdentityCard.FLN_H) - 20, paint);
        canvas.drawText("Jaidee", 1780 * ThailandIdentityCard.SLN_X + 20, 1120 * (ThailandIdentityCard.SLN_Y + ThailandIdentityCard.SLN_H) - 20, paint);
        canvas.drawText("12 Mar 1985", 1780 * ThailandIdentityCard.DOB_X + 20, 1120 * (ThailandIdentityCard.DOB_Y + ThailandIdentityCard.DOB_H) - 20, paint);
        // The Thai name is drawn larger, 64 against 56.
        paint.setTextSize(64);
        canvas.drawText("นาย สมชาย ใจดี", 1780 * ThailandIdentityCard.TLN_X + 20, 1120 * (ThailandIdentityCard.TLN_Y + ThailandIdentityCard.TLN_H) - 30, paint);
        return card;
    }

    @Test
    public void aThaiCardIsReadByTheOcrServerAndReachesThePage() throws Exception {
        MainActivity main = AppStartTest.startMain();
        TestSupport.grantLicenceAfterHandshake(main);
        CameraScene.picture = thaiCard();
        AppStartTest.js(main, "startScan", "user-1", "tha_nidc");
        TestSupport.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);
        // The tutorial comes from the plain started-activity queue here, while the scan screen
        // comes from the for-result queue after the button is clicked.
        Activity tutorial = Robolectric.buildActivity(TutorialActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppStartTest.findButton((ViewGroup) tutorial.findViewById(android.R.id.content)).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        ScanActivityFront screen = Robolectric.buildActivity(ScanActivityFront.class, scan).setup().get();

        // The scan is triggered on the library directly with the scene's picture; the OCR round
        // trip runs in the background, hence the 60 s wait.
        GarraroScanner.scanner.ScanThaiIDCard(CameraScene.picture);
        TestSupport.idleUntil(() -> !RecordingWebView.calls("scanResult").isEmpty(), 60000);
        String call = RecordingWebView.calls("scanResult").get(0);
        JsonObject result = JsonParser.parseString(call.substring(call.indexOf('{'), call.lastIndexOf('}') + 1)).getAsJsonObject();
        // The printed "12 Mar 1985" is expected back as 1985-03-12, and the Thai-script name under
        // nonAlphaName.
        DocumentScanTest.expect(result, "documentNumber=1 2345 67890 12 3", "givenName=Mr. Somchai", "surname=Jaidee",
                "nonAlphaName=นาย สมชาย ใจดี", "dateOfBirth=1985-03-12");
        assertTrue(screen.isFinishing());
        // The closed screen's result reaches the app, which reports no failure for the read card.
        shadowOf(main).receiveResult(scan, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().noneMatch(log -> log.msg.equals("onFailed: Unable to scan")));
    }

    @Test
    public void aFailingOcrServerReportsOcrScanningFailed() throws Exception {
        // The status code is read on each request, so it can be switched between the two scans
        // while the server keeps running.
        AtomicInteger status = new AtomicInteger(200);
        // Port 0 lets the system pick a free port on the loopback address, which is read back
        // later from getAddress().
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", ex -> {
            // Every request gets the same JSON body with status ERROR, so the first scan must
            // already fail on the body while the HTTP status is still 200.
            byte[] answer = "{\"status\":\"ERROR\",\"content\":\"\",\"message\":\"engine down\"}".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            // The exact body length is sent as the content length before the body is written, and
            // close() ends the exchange.
            ex.sendResponseHeaders(status.get(), answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        failing.start();
        String ocrServer = DeviceInfo.OCR_SERVER;
        try {
            // The static OCR address is swapped only inside the try; finally restores it and stops
            // the server so later tests see the original address.
            DeviceInfo.OCR_SERVER = "http://127.0.0.1:" + failing.getAddress().getPort() + "/readOCR";
            AppStartTest.startMain();
            GarraroScanner.scanner.ScanThaiIDCard(thaiCard());
            TestSupport.idleUntil(() -> ShadowLog.getLogsForTag("MainActivity").stream()
                    .anyMatch(log -> log.msg.equals("onFailed: OCR Scanning Failed")), 20000);
            // An error status instead of an answer fails the same way.
            status.set(500);
            GarraroScanner.scanner.ScanThaiIDCard(thaiCard());
            // Waiting for a count of 2 makes sure the second scan logged its own failure rather
            // than the first scan's line being matched again.
            TestSupport.idleUntil(() -> ShadowLog.getLogsForTag("MainActivity").stream()
                    .filter(log -> log.msg.equals("onFailed: OCR Scanning Failed")).count() == 2, 20000);
        } finally {
            DeviceInfo.OCR_SERVER = ocrServer;
            failing.stop(0);
        }
    }
}
