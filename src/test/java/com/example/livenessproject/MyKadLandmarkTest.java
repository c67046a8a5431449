/*
 * Robolectric tests that take the page's default document, a Malaysian MyKad, from the startScan
 * call through the tutorial and the two-sided scan screen. They then check what the landmark check
 * sends and what the page receives. scanFront fills the shared CameraScene with a front image,
 * printed texts and a face box, and runs the scan screen until it asks for the back. scanBack
 * shows the back for a short span of clock time, and runUntil then advances the main looper while
 * background requests finish. The first test wraps the app's callback to catch the landmark score;
 * the second empties the server's images so the landmark request is refused.
 */
package com.example.livenessproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garraro.reader.GarraroScanner;
import com.garraro.reader.activities.ScanActivityFrontAndBack2;
import com.garraro.reader.activities.TutorialActivity;
import com.garraro.reader.callback.XSecureInfoCallback;
import com.garraro.reader.data.DeviceInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microblink.library.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.CameraScene;
import standin.EkycServer;
import support.RecordingWebView;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MyKadLandmarkTest {

    private static final String IC = "850312-10-5431";
    /**
     * Replaced in setUp for each test; every assertion on requests reads this instance.
     */
    private EkycServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // The screens' sounds play (Robolectric plays only media it is told about).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** A printed card side, 10 pixels a millimetre, in smoothly changing colours. */
    private static Bitmap card(int seed) {
        // 860x540 at the stated density is an 86x54 mm card; each channel is 128 + 100·sin(...),
        // so its values stay between 28 and 228, and the seed shifts only the red phase, so
        // card(1) and card(2) differ.
        Bitmap card = Bitmap.createBitmap(860, 540, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 540; y++) {
            for (int x = 0; x < 860; x++) {
                card.setPixel(x, y, Color.rgb((int) (128 + 100 * Math.sin(x / 9.0 + seed)), (int) (128 + 100 * Math.sin(y / 7.0)), (int) (128 + 100 * Math.sin((x + y) / 13.0))));
            }
        }
        return card;
    }

    /** The page's default document, from the page through the hologram, font-size and front stages with a MyKad front in view. */
    private ScanActivityFrontAndBack2 scanFront(MainActivity main) throws Exception {
        TestSupport.grantLicenceAfterHandshake(main);
        // Only MYS is registered as a supported country before the scan starts.
        DeviceInfo.parserSupportedCountries(new JSONObject("{\"MYS\":\"Malaysia\"}"));
        CameraScene.picture = card(1);
        // The scene's texts are keyed by field; IC appears again on the back under
        // BACK_ID_NUMBER_1, so both sides carry the same number.
        CameraScene.texts.put("ID", IC);
        CameraScene.texts.put("NAME", "AHMAD BIN ABDULLAH");
        CameraScene.texts.put("ADDRESS", "NO 12 JALAN MAWAR\n43000 KAJANG\nSELANGOR");
        CameraScene.texts.put("CITIZENSHIP_1", "WARGANEGARA");
        CameraScene.texts.put("RELIGION_1", "ISLAM");
        CameraScene.texts.put("GENDER_1", "LELAKI");
        // The face box, x 600–800, lies in the right part of the 860-wide front.
        CameraScene.faces.add(new CameraScene.Face(new RectF(600, 150, 800, 420), 0, 1, 1));
        // No document type is passed, unlike the Thai test's "tha_nidc", so the app's default
        // document is scanned.
        AppStartTest.js(main, "startScan", "user-1");
        TestSupport.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);
        // The tutorial is taken off the for-result queue, so after its button is clicked the next
        // entry is the scan screen, identified by request code 101.
        Activity tutorial = Robolectric.buildActivity(TutorialActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        AppStartTest.findButton((ViewGroup) tutorial.findViewById(android.R.id.content)).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(101, scan.requestCode);
        ScanActivityFrontAndBack2 screen = Robolectric.buildActivity(ScanActivityFrontAndBack2.class, scan.intent).setup().get();
        // The stand-in classifier cannot tell a real IC: the hologram stage ends on the first frame.
        assertFalse(GarraroScanner.isRealIC);
        assertTrue(GarraroScanner.hasCompleteHologram && GarraroScanner.hasCompleteFontSize);
        // The back-side prompt already showing after setup() means the front stages all finished
        // during setup.
        assertEquals(screen.getString(R.string.ScanBackID), ((TextView) screen.findViewById(R.id.txt_instruction)).getText().toString());
        return screen;
    }

    /** The user turns the card over, and once the back is read lays it down. */
    private static void scanBack() {
        // From here frames are drawn only as the clock moves on: the landmark loader's icon circles for ever.
        ShadowChoreographer.setPaused(true);
        // Clearing removes the front's texts and face before the back is put in view.
        CameraScene.clear();
        CameraScene.picture = card(2);
        CameraScene.texts.put("BACK_ID_NUMBER_1", IC);
        // With frames paused, the screen works only as the clock moves, so these 1100 ms of looper
        // time are the window in which the back is seen; nulling the picture afterwards leaves no
        // card for later frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        CameraScene.picture = null;
    }

    /** Runs the app until the condition holds, its clock moving on (the screens draw only as it does). */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // The limit is 60 s of wall time; each round advances the main looper by 50 ms and then
        // sleeps 20 ms of real time so background work such as network requests can progress
        // between rounds.
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void theDefaultDocumentGoesThroughTheLandmarkCheckToThePage() throws Exception {
        MainActivity main = AppStartTest.startMain();
        // startMain has already installed the app's callback, which is kept so the proxy can
        // forward every call to it.
        XSecureInfoCallback app = GarraroScanner.secureData;
        // Starts at -1, which no positive count ratio can equal, so the score assertion fails if
        // getLandmarkCheckInfo is never called.
        double[] landmarkScore = {-1};
        // The proxy only copies the first argument of getLandmarkCheckInfo and forwards every call
        // and its return value to the app's callback, so the app behaves as before; it must be in
        // place before scanFront starts the scan.
        GarraroScanner.secureData = (XSecureInfoCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{XSecureInfoCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getLandmarkCheckInfo")) {
                        landmarkScore[0] = (double) args[0];
                    }
                    return method.invoke(app, args);
                });
        ScanActivityFrontAndBack2 screen = scanFront(main);
        scanBack();
        runUntil(() -> !RecordingWebView.calls("scanResult").isEmpty());

        String call = RecordingWebView.calls("scanResult").get(0);
        // The result object is cut from the first '{' to the last '}' of the recorded call,
        // dropping the call syntax around the JSON argument.
        JsonObject result = JsonParser.parseString(call.substring(call.indexOf('{'), call.lastIndexOf('}') + 1)).getAsJsonObject();
        // The expected date of birth 1985-03-12 matches the IC's leading 850312.
        DocumentScanTest.expect(result, "documentNumber=" + IC, "fullName=AHMAD BIN ABDULLAH", "dateOfBirth=1985-03-12",
                "placeOfBirth=Selangor", "gender=M", "address=NO 12 JALAN MAWAR 43000 KAJANG SELANGOR", "religion=ISLAM",
                "citizenship=WARGANEGARA");
        assertTrue(screen.isFinishing());

        JsonObject landmark = server.received("/index.php/v1/images/landmatch").get(0).json().getAsJsonObject("Image");
        // Crops f1 to f25 must each be a JPEG data URI except f19, which must be missing or not
        // one: 24 crops in all.
        for (int f = 1; f <= 25; f++) {
            assertEquals("f" + f, f != 19, landmark.has("f" + f) && landmark.get("f" + f).getAsString().startsWith("data:image/jpeg;base64,"));
        }
        String[] flags = {"ocr1", "ocr2", "ocr3", "ocr4", "ocr5", "ocr6", "ocr7", "fd"};
        // Only the first seven flags are required to read "True"; fd, the eighth, is checked on
        // its own next.
        for (int k = 0; k < 7; k++) {
            assertEquals(flags[k], "True", landmark.get(flags[k]).getAsString());
        }
        // fd (a face found on the front image) is sent; the detector stand-in answers for the scene now in view.
        assertTrue(landmark.get("fd").getAsString().matches("True|False"));
        assertFalse(landmark.get("realIC").getAsBoolean());
        assertTrue(Float.parseFloat(landmark.get("rbg1").getAsString()) > 0 && Float.parseFloat(landmark.get("rbg2").getAsString()) > 0);
        assertEquals("[]", landmark.get("hologram_score").getAsString());
        // hologramImageID holds a JSON array written as a string; with exactly one type 8 upload
        // it must hold one id, and the server must still have that image.
        JsonArray hologramIds = JsonParser.parseString(landmark.get("hologramImageID").getAsString()).getAsJsonArray();
        long hologramFrames = server.received("/index.php/v1/images/create").stream()
                .filter(r -> r.json().getAsJsonObject("Image").get("type").getAsString().equals("8")).count();
        assertEquals(1, hologramFrames);
        assertEquals(1, hologramIds.size());
        assertTrue(server.images.containsKey(hologramIds.get(0).getAsString()));
        // The stand-in's score, handed on: all 24 printed crops and the true flags of the 9 pass.
        long passed = Arrays.stream(flags).filter(flag -> landmark.get(flag).getAsString().equals("True")).count();
        // With ocr1 to ocr7 true, passed is 7 or 8 depending on fd, so the score must be 31/33 ≈
        // 0.9394 or 32/33 ≈ 0.9697, within 1e-4.
        assertEquals((24 + passed) / 33.0, landmarkScore[0], 1e-4);

        Set<String> appImages = new HashSet<>();
        // Collects the type of every upload to /app/image/create; as a set, repeats fold, and
        // exactly 1, 5 and 6 must remain.
        server.received("/app/image/create").forEach(r -> appImages.add(r.json().getAsJsonObject("Image").get("type").getAsString()));
        assertEquals(new HashSet<>(Arrays.asList("1", "5", "6")), appImages);
    }

    @Test
    public void aLandmarkRequestTheServerRefusesEndsInLandmarkFailed() throws Exception {
        MainActivity main = AppStartTest.startMain();
        ScanActivityFrontAndBack2 screen = scanFront(main);
        // The server no longer holds the hologram frame the request will name, so it refuses it.
        TestSupport.idleUntil(() -> !GarraroScanner.hologramImageID.isEmpty(), 10000);
        server.images.clear();
        scanBack();
        // The failure shows only as MainActivity's log line, so the app is run until that exact
        // message appears.
        runUntil(() -> ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(log -> log.msg.equals("onFailed: Landmark Failed")));
        assertTrue(screen.isFinishing());
        // A refused landmark check closes the scan screen without any scan result reaching the
        // page.
        assertTrue(RecordingWebView.calls("scanResult").isEmpty());
    }
}
