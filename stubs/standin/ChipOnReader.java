/*
 * Stand-in: the phone's NFC reader with a passport chip held to it, as a Robolectric shadow of
 * android.nfc.tech.IsoDep registered in robolectric.properties. Every command the reader sends
 * reaches the chip a run holds to it (a PassportChip), and the chip's answer comes back.
 */
package standin;

import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

@Implements(IsoDep.class)
public class ChipOnReader extends ShadowIsoDep {

    /** The chip held to the reader. */
    public static PassportChip chip;

    @Implementation
    @Override
    protected byte[] transceive(byte[] apdu) {
        return chip.transceive(apdu);
    }
}
