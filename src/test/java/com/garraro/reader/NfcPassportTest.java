/*
 * Checks the NFC passport reader end to end under Robolectric. A host activity starts
 * NFCPassportActivity with a document number, expiry, birth date and the callback. The test builds
 * the reader from the intent the host launched and "taps" a mock tag by resending the reader's
 * foreground-dispatch intent with a tag attached. Whatever chip is set in ChipOnReader.chip before
 * the tap answers the APDUs. The callback stores the outcome in the shared fields, which each test
 * polls or asserts on.
 */
package com.garraro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;

import com.garraro.reader.activities.NFCPassportActivity;
import com.garraro.reader.callback.XSecureNFCCallback;
import com.garraro.reader.data.XDataInfo;

import net.sf.scuba.data.Gender;

import org.jmrtd.lds.MRZInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import standin.ChipOnReader;
import standin.PassportChip;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class NfcPassportTest {

    /**
     * Written only by the callback below; JUnit makes a new instance per test, so each test starts
     * with all three null.
     */
    XDataInfo info;
    Bitmap face;
    String failed;
    /**
     * Passed to every reader this class opens; debug messages are dropped, and results and errors
     * land in the fields above.
     */
    final XSecureNFCCallback callback = new XSecureNFCCallback() {
        @Override public void getDebugInfo(String message) { }
        @Override public void getPassportInfo(XDataInfo dataInfo) { info = dataInfo; }
        @Override public void onFailed(String errorMessage) { failed = errorMessage; }
        @Override public void getPassportFaceImage(Bitmap passportFaceBitmap) { face = passportFaceBitmap; }
    };

    /** A host starts the reader with what it knows of the passport. */
    private ActivityController<NFCPassportActivity> openReader(String number, String expiry, String birth) {
        // The reader is started through a real activity, and the NFC system feature is declared on
        // its package manager before the start.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NFCPassportActivity.start(host, number, expiry, birth, callback);
        // The intent the host launched carries the arguments and callback; setup() runs the reader
        // through create, start and resume.
        return Robolectric.buildActivity(NFCPassportActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    /** Holds a tag with these technologies to the reader: the NFC service fills in its foreground-dispatch intent. */
    private static void tap(ActivityController<NFCPassportActivity> reader, int... techs) {
        // Tag.createMockTag is hidden, so it is called by reflection: a four-byte zero id, the
        // given technologies and one empty extras slot per technology, so both arrays have the
        // same length.
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag", from(byte[].class, new byte[4]),
                from(int[].class, techs), from(Bundle[].class, new Bundle[techs.length]), from(long.class, 0L));
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(reader.get()));
        // ShadowNfcAdapter.getIntent() is the PendingIntent the reader registered for foreground
        // dispatch, so this works only after the reader has enabled it; its saved intent gets the
        // tech-discovered action and the tag and is delivered through onNewIntent.
        reader.newIntent(new Intent(shadowOf(nfc.getIntent()).getSavedIntent())
                .setAction(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
    }

    @Test
    public void readsTheMrzAndFaceFromTheChip() throws Exception {
        // The issued photo is 120×160: the left 60 columns are red, and the right 60 are set to
        // zero pixels, whose red channel is 0.
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        photo.setPixels(new int[60 * 160], 0, 60, 60, 0, 60, 160); // right half black
        // A holder born over 80 years ago.
        ChipOnReader.chip = PassportChip.issue(new MRZInfo("P<", "MYS", "TAN", "AH KOW", "A12345678", "MYS", "400115",
                Gender.MALE, "300620", ""), photo);
        // Expiry and birth are given as yyyy-MM-dd, while the chip's MRZ holds them as YYMMDD
        // (300620 and 400115); the reader must resolve year 40 to 1940, not 2040.
        tap(openReader("A12345678", "2030-06-20", "1940-01-15"), TagTechnology.ISO_DEP);
        // Waits for either callback, so a failure ends the wait early instead of running the whole
        // 20000 limit.
        TestSupport.idleUntil(() -> info != null || failed != null, 20000);

        assertNull(failed);
        assertEquals("A12345678", info.getDocumentNumber());
        assertEquals("AH KOW", info.getGivenName());
        // The full name is the given names followed by the surname, and the nationality code MYS
        // comes back as the country name.
        assertEquals("AH KOW TAN", info.getFullName());
        assertEquals("Malaysia", info.getNationality());
        assertEquals("MALE", info.getGender());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        assertEquals("1940-01-15", day.format(info.getDateOfBirth()));
        assertEquals("2030-06-20", day.format(info.getExpiryDate()));
        // The face comes back at twice the photo's size (240×320), so x 60 maps to source column
        // 30 (red) and x 180 to column 90 (zero), both at mid height.
        assertEquals(240, face.getWidth());
        assertEquals(320, face.getHeight());
        assertTrue(Color.red(face.getPixel(60, 160)) > 200 && Color.red(face.getPixel(180, 160)) < 50);
    }

    @Test
    public void ignoresTagsWithoutIsoDepAndReadersWithoutAccessData() throws Exception {
        // A one-element array, so the anonymous chip below can count the APDUs it receives.
        int[] commands = {0};
        ChipOnReader.chip = new PassportChip(new HashMap<>()) {
            @Override
            public byte[] transceive(byte[] apdu) {
                commands[0]++;
                return super.transceive(apdu);
            }
        };
        // A tag with NFC-A only and no ISO-DEP must be passed over without any error reported.
        tap(openReader("A12345678", "2030-06-20", "1990-01-15"), TagTechnology.NFC_A);
        assertNull(failed);
        tap(openReader("A12345678", "2030-06-20", null), TagTechnology.ISO_DEP); // reported at open
        // Gives any background read real time to run, then drains the main looper so its posted
        // callbacks have run before the count is checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, commands[0]);
        // The only failure comes from opening a reader without a birth date; neither tag produced
        // a read.
        assertTrue(info == null && face == null && failed != null);
    }

    @Test
    public void reportsAChipThatAnswersErrors() {
        // An empty file map makes the chip refuse every file, so the read fails and the failure is
        // reported through onFailed.
        ChipOnReader.chip = new PassportChip(new HashMap<>()); // no files: EF.COM is refused, and so is BAC
        tap(openReader("A12345678", "2030-06-20", "1990-01-15"), TagTechnology.ISO_DEP);
        TestSupport.idleUntil(() -> failed != null, 20000);
        assertNull(info);
    }
}
