/*
 * Stand-in for com.microblink.recognizers.blinkid.singapore.front.SingaporeIDFrontRecognizerSettings
 * of the Microblink BlinkID SDK (closed, not served): the front of a Singapore NRIC. Scene texts
 * under the keys GarraroScanner.onSGP_NRICResult reads: FRONTCARDNUMBER.FRONTCARDNUMBER (none: no
 * result), FIRSTLINENAME.FIRSTLINENAME and SECONDLINENAME.SECONDLINENAME always; NEWSEX.NEWSEX,
 * RACE.RACE, COUNTRYOFBIRTH.COUNTRYOFBIRTH and OLDDATEOFBIRTH.OLDDATEOFBIRTH (DateResult) when
 * asked; images "SingaporeIDFront.FullDocument" and "SingaporeIDFront.Face".
 */
package com.microblink.recognizers.blinkid.singapore.front;

import com.microblink.recognition.RecognitionEngine;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.settings.RecognizerSettings;

/**
 * Each setter stores a switch in the inherited flags Bundle under the same key that recognize
 * reads, so a switch never set reads as false and its field is left out. recognize gives null
 * without a card number.
 */
public class SingaporeIDFrontRecognizerSettings extends RecognizerSettings {
    private static final String DATE_OF_BIRTH = "OLDDATEOFBIRTH.OLDDATEOFBIRTH";
    public static final Creator<SingaporeIDFrontRecognizerSettings> CREATOR =
            creator(SingaporeIDFrontRecognizerSettings.class, SingaporeIDFrontRecognizerSettings::new);

    public SingaporeIDFrontRecognizerSettings() {
    }

    public void setDisplayFullDocumentImage(boolean show) { flags.putBoolean(SHOW_FULL_DOCUMENT, show); }

    public void setDisplayPortraitImage(boolean show) { flags.putBoolean(SHOW_FACE, show); }

    public void setExtractCountryOfBirth(boolean extract) { flags.putBoolean("COUNTRYOFBIRTH.COUNTRYOFBIRTH", extract); }

    public void setExtractDateOfBirth(boolean extract) { flags.putBoolean(DATE_OF_BIRTH, extract); }

    public void setExtractRace(boolean extract) { flags.putBoolean("RACE.RACE", extract); }

    public void setExtractSex(boolean extract) { flags.putBoolean("NEWSEX.NEWSEX", extract); }

    @Override
    public BaseRecognitionResult recognize(RecognitionEngine.Frame frame) {
        BaseRecognitionResult r = new BaseRecognitionResult();
        if (!field(r, "FRONTCARDNUMBER.FRONTCARDNUMBER", true)) {
            return null;
        }
        field(r, "FIRSTLINENAME.FIRSTLINENAME", true);
        field(r, "SECONDLINENAME.SECONDLINENAME", true);
        for (String key : new String[]{"NEWSEX.NEWSEX", "RACE.RACE", "COUNTRYOFBIRTH.COUNTRYOFBIRTH"}) {
            field(r, key, flags.getBoolean(key));
        }
        date(r, DATE_OF_BIRTH, flags.getBoolean(DATE_OF_BIRTH));
        return images(r, "SingaporeIDFront");
    }
}
