/*
 * Exercises the hologram stage of the MyKad landmark screen by calling classifyImage directly with
 * frames of a plain card. setUp starts the server, lets any media source load, grants the camera
 * and storage permissions, licenses the SDK through MainActivity and registers Malaysia as a
 * supported country. Each screen is opened the way the app opens it: scanning "myidlandmark" makes
 * MainActivity start the screen for a result, and the test builds that intent. Outcomes are read
 * from GarraroScanner's static fields, the server's recorded requests, toasts and the looper
 * clock, which run() advances.
 */
package com.garraro.reader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import com.example.livenessproject.MainActivity;
import com.garraro.reader.GarraroScanner;
import com.garraro.reader.data.DeviceInfo;
import com.garraro.reader.tools.ImageClassifier;
import com.microblink.library.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.tensorflow.lite.Interpreter;

import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import standin.EkycServer;
import support.TestSupport;

/** The hologram stage of the MyKad landmark screen, on frames of a card (the camera itself sees nothing). */
@RunWith(RobolectricTestRunner.class)
public class HologramStageTest {

    private static final String TIMEOUT = "Scanner Timeout. Please try again.";
    private EkycServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // Gives every media source an empty MediaInfo, so the screen's MediaPlayer can be prepared
        // under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.grantLicenceAfterHandshake(main);
        // Only MYS is registered, so Malaysia is the one supported country during these tests.
        DeviceInfo.parserSupportedCountries(new JSONObject("{\"MYS\":\"Malaysia\"}"));
    }

    /** The screen the app opens for the page's default document. */
    private ScanActivityFrontAndBack2 screen() {
        return controller().get();
    }

    private ActivityController<ScanActivityFrontAndBack2> controller() {
        GarraroScanner.scanner.scan("myidlandmark");
        // The intent comes from MainActivity's recorded startActivityForResult, so controller()
        // must follow a scan() call.
        return Robolectric.buildActivity(ScanActivityFrontAndBack2.class, shadowOf(main).getNextStartedActivityForResult().intent).setup();
    }

    private static Bitmap frame() {
        Bitmap frame = Bitmap.createBitmap(860, 540, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(120, 160, 210));
        return frame;
    }

    /** A classifier of the app's kind with these labels; the TensorFlow Lite stand-in gives each label 1/N. */
    private static ImageClassifier classifier(String... labels) throws Exception {
        // The constructor is not public, so it is made accessible; the Interpreter gets a
        // four-byte direct buffer in native order.
        Constructor<ImageClassifier> c = ImageClassifier.class.getDeclaredConstructor(Interpreter.class, List.class);
        c.setAccessible(true);
        return c.newInstance(new Interpreter(ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder())), Arrays.asList(labels));
    }

    private static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The first screen is idle with no frames, so only the stage's timer can close it.
     */
    @Test
    public void aFailedIcCheckEndsTheStageAndTheStageTimersCloseTheScreen() {
        ScanActivityFrontAndBack2 waiting = screen();
        // At 59 s the screen is still open and at 61 s it has closed with the timeout toast, so
        // the timer fires at 60 s.
        run(59000);
        assertFalse(waiting.isFinishing());
        run(2000);
        assertTrue(waiting.isFinishing());
        assertTrue(ShadowToast.showedToast(TIMEOUT));

        ShadowToast.reset();
        ScanActivityFrontAndBack2 screen = screen();
        run(40000);
        // The frame arrives 40 s in, while the stage's 60 s timer is still pending.
        screen.classifyImage(frame());
        // The stand-in scores the IC 0.5: the card is not real and the stage ends without reading the regions.
        assertFalse(GarraroScanner.isRealIC);
        assertTrue(GarraroScanner.hasCompleteHologram);
        assertTrue(GarraroScanner.hologramResults.isEmpty());
        assertEquals(screen.getString(R.string.ScanFontSizeID), ((TextView) screen.findViewById(R.id.txt_instruction)).getText().toString());
        TestSupport.idleUntil(() -> !GarraroScanner.hologramImageID.isEmpty(), 10000);
        // The upload sent to images/create carries type "8" for this image.
        assertEquals("8", server.received("/index.php/v1/images/create").get(0).json().getAsJsonObject("Image").get("type").getAsString());
        // The 30 s font-size timer replaced the stage's 60 s one.
        run(29000);
        assertFalse(screen.isFinishing());
        run(2000);
        assertTrue(screen.isFinishing());
        assertTrue(ShadowToast.showedToast(TIMEOUT));
    }

    @Test
    public void regionsAtOrAbove99CountAndPassesBeforeTheThirdFrameStartOver() throws Exception {
        ScanActivityFrontAndBack2 screen = screen();
        Bitmap frame = frame();
        // With a single label the classifier scores it 1/1 = 1.0, so the IC counts as real and
        // every region scores 1.0 as hologram.
        screen.icClassifier = classifier(ImageClassifier.LABEL_REAL_IC);
        screen.hologramClassifier = classifier(ImageClassifier.LABEL_HOLOGRAM);
        screen.classifyImage(frame);
        screen.classifyImage(frame);
        // Six regions a frame, each at 1.0; with two frames read the count starts over each time.
        assertEquals(12, GarraroScanner.hologramResults.size());
        // Two passing frames alone do not complete the stage.
        assertFalse(GarraroScanner.hasCompleteHologram);
        // With three labels each region scores 1/3, about 0.33, below 0.99.
        screen.hologramClassifier = classifier(ImageClassifier.LABEL_HOLOGRAM, ImageClassifier.LABEL_PARTIAL, ImageClassifier.LABEL_NOTHING);
        screen.classifyImage(frame);
        // No region of the third frame reaches 0.99, and nothing is left over from the first two.
        assertFalse(GarraroScanner.hasCompleteHologram);
        screen.hologramClassifier = classifier(ImageClassifier.LABEL_HOLOGRAM);
        screen.classifyImage(frame);
        // After the failing third frame, this passing fourth frame completes the stage.
        assertTrue(GarraroScanner.hasCompleteHologram);
        assertTrue(GarraroScanner.isRealIC);
        // Results are kept for every region of every frame, including the failing one: 4 frames ×
        // 6 regions = 24. The last has frame 4 and region 6, both counted from 1.
        assertEquals(24, GarraroScanner.hologramResults.size());
        assertEquals(4, GarraroScanner.hologramResults.get(23).FrameNo);
        assertEquals(6, GarraroScanner.hologramResults.get(23).CropNo);
        // Four image IDs come back, one for each frame classified.
        TestSupport.idleUntil(() -> GarraroScanner.hologramImageID.size() == 4, 10000);
    }

    @Test
    public void aScreenPausedBeforeItsFirstBeepFreesThePlayerAndBeepsAfterItResumes() {
        ActivityController<ScanActivityFrontAndBack2> controller = controller();
        // The player created with the screen, captured before the pause.
        MediaPlayer unused = controller.get().mMediaPlayer;
        controller.pause().resume();
        // Pausing before any beep moved that player to END, the state left after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(unused).getState());
        controller.get().soundNotification();
        // After resume, the field holds a player that plays when a beep is asked for.
        assertTrue(controller.get().mMediaPlayer.isPlaying());
    }
}
