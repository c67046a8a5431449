/*
 * Checks the OCR capture screen on scenes of text blocks. CameraScene holds the picture and the
 * named text blocks that each camera frame shows. Each test fills the scene, opens
 * OcrCaptureActivity and advances the main looper's clock by 500 ms per frame. It then reads the
 * outcome from the static UserModel fields, from ScanImages.frontDocument and from whether the
 * screen is finishing.
 */
package com.garraro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.garraro.reader.struct.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import standin.CameraScene;

@RunWith(RobolectricTestRunner.class)
public class OcrCaptureTest {

    @Before
    public void setUp() {
        CameraScene.clear();
        // An 856×540 picture, so the saved front image can be recognised by its width.
        CameraScene.picture = Bitmap.createBitmap(856, 540, Bitmap.Config.ARGB_8888);
        ScanImages.frontDocument = null;
    }

    /**
     * Kept between calls so a test that captures several times closes each screen before opening
     * the next one.
     */
    private ActivityController<OcrCaptureActivity> screen;

    /** Opens the capture screen (closing the last one) on the scene and lets the camera run for that many frames (two a second). */
    private OcrCaptureActivity capture(int frames) {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        screen = Robolectric.buildActivity(OcrCaptureActivity.class).setup();
        // Advances the looper clock, not real time: three frames are 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(500L * frames, TimeUnit.MILLISECONDS);
        return screen.get();
    }

    /**
     * Puts the MyKad blocks in card order: "before" comes ahead of the IC block, "name" sits
     * between the IC and the address, and "after" follows the address. A null leaves that block
     * out.
     */
    private static void myKad(String before, String name, String after) {
        CameraScene.texts.put("title", "KAD PENGENALAN\nMALAYSIA\nIDENTITY CARD");
        if (before != null) {
            CameraScene.texts.put("before", before);
        }
        CameraScene.texts.put("ic", "900101-14-5679");
        if (name != null) {
            CameraScene.texts.put("name", name);
        }
        CameraScene.texts.put("address", "NO 12 JALAN MAWAR 3\nTAMAN MELATI\n47301 PETALING JAYA\nSELANGOR");
        if (after != null) {
            CameraScene.texts.put("after", after);
        }
        CameraScene.texts.put("citizen", "WARGANEGARA");
        CameraScene.texts.put("sex", "LELAKI");
    }

    @Test
    public void aMyKadIsReadAndTheScreenFinishes() {
        myKad(null, "AHMAD BIN ABU", null);
        OcrCaptureActivity activity = capture(3);
        assertTrue(activity.isFinishing());
        assertEquals("MYKAD", UserModel.ocrType);
        assertEquals("900101-14-5679", UserModel.ocrIC);
        assertEquals("AHMAD BIN ABU", UserModel.ocrFullName);
        // The date of birth is taken from the IC's first six digits, 900101, which gives
        // 1990-01-01.
        assertEquals("1990-01-01", UserModel.ocrDOB);
        assertEquals("Male", UserModel.ocrGender);
        assertEquals("NO 12 JALAN MAWAR 3\nTAMAN MELATI\n47301 PETALING JAYA\nSELANGOR", UserModel.ocrAddress);
        // City and postcode are split from the address line "47301 PETALING JAYA", and the state
        // line SELANGOR comes back as Selangor.
        assertEquals("PETALING JAYA", UserModel.ocrCity);
        assertEquals("Selangor", UserModel.ocrState);
        assertEquals("47301", UserModel.ocrPostcode);
        assertEquals("Malaysia", UserModel.ocrCountry);
        assertTrue(UserModel.sts_ocrFront);
        assertNotNull(ScanImages.frontDocument);
        assertEquals(856, ScanImages.frontDocument.getWidth());
    }

    @Test
    public void aPassportIsReadAndTheScreenFinishes() {
        CameraScene.texts.put("title", "MALAYSIA\nPASPORT PASSPORT");
        CameraScene.texts.put("country", "MYS");
        CameraScene.texts.put("number", "A12345678");
        CameraScene.texts.put("name", "AHMAD BIN ABU");
        CameraScene.texts.put("birth", "01 JAN 1990");
        CameraScene.texts.put("sex", "L/M");
        CameraScene.texts.put("expiry", "01 JAN 2030");
        CameraScene.texts.put("mrz1", "P<MYSAHMAD<<BIN<ABU<<<<<<<<<<<<<<<<<<<<<<<<<");
        // The second MRZ line holds birth 900101, sex M and expiry 300101, matching the printed
        // fields above.
        CameraScene.texts.put("mrz2", "A123456780MYS9001011M3001012<<<<<<<<<<<<<<06");
        OcrCaptureActivity activity = capture(3);
        assertTrue(activity.isFinishing());
        assertEquals("PASSPORT", UserModel.ocrType);
        assertEquals("A12345678", UserModel.ocrIC);
        assertEquals("AHMAD BIN ABU", UserModel.ocrFullName);
        assertEquals("1990-01-01", UserModel.ocrDOB);
        assertEquals("Male", UserModel.ocrGender);
        assertEquals("MALAYSIA", UserModel.ocrCountry);
        // For a passport the address is only the country, and city, state and postcode are all
        // empty: their concatenation is "".
        assertEquals("MALAYSIA", UserModel.ocrAddress);
        assertEquals("", UserModel.ocrCity + UserModel.ocrState + UserModel.ocrPostcode);
        assertTrue(UserModel.sts_ocrFront);
    }

    @Test
    public void blocksAreSortedByTheirRules() {
        // A block with "!" is ignored: no type, so nothing else is read.
        CameraScene.texts.put("title", "IDENTITY CARD!");
        CameraScene.texts.put("ic", "900101-14-5679");
        OcrCaptureActivity activity = capture(2);
        assertEquals("", UserModel.ocrType);
        assertEquals("", UserModel.ocrIC);
        assertFalse(activity.isFinishing());

        // LICENSE is checked before the MyKad words: a licence is typed and never read further.
        CameraScene.texts.put("title", "MALAYSIA DRIVING LICENSE CARD");
        activity = capture(2);
        assertEquals("LICENSE", UserModel.ocrType);
        assertEquals("", UserModel.ocrIC);
        assertFalse(activity.isFinishing());

        // A name is taken only between the IC and the address: not above the IC nor below the
        // address, so the MyKad stays unfinished.
        CameraScene.texts.clear();
        myKad("SITI BINTI AMINAH", null, "ALI BIN BAKAR");
        activity = capture(3);
        assertEquals("900101-14-5679", UserModel.ocrIC);
        assertEquals("", UserModel.ocrFullName);
        assertFalse(activity.isFinishing());
    }
}
