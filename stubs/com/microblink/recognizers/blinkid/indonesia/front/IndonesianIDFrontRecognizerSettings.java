/*
 * Stand-in for com.microblink.recognizers.blinkid.indonesia.front.IndonesianIDFrontRecognizerSettings
 * of the Microblink BlinkID SDK (closed, not served): the front of an Indonesian eKTP. Scene texts
 * under the keys GarraroScanner.onIDN_eKTPResult reads: IDNIDDOCUMENTNUMBER.DOCUMENTNUMBER (none:
 * no result), IDNIDSEX.SEX and IDNIDPLACEOFBIRTHANDDATEOFBIRTH.DATEOFBIRTH (DateResult) always,
 * the others (IDNIDNAME.NAME, IDNIDADDRESS.ADDRESS, ..., IDNIDVALIDUNTIL.VALIDUNTIL as DateResult,
 * IDNIDVALIDUNTIL.VALIDUNTILPERMANENT) when asked; images "IndonesianIDFront.FullDocument" and
 * "IndonesianIDFront.Face".
 */
package com.microblink.recognizers.blinkid.indonesia.front;

import com.microblink.recognition.RecognitionEngine;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.settings.RecognizerSettings;

public class IndonesianIDFrontRecognizerSettings extends RecognizerSettings {
    private static final String[] FIELDS = {"IDNIDNAME.NAME", "IDNIDADDRESS.ADDRESS", "IDNIDBLOODTYPE.BLOODTYPE",
            "IDNIDCITIZENSHIP.CITIZENSHIP", "IDNIDCITY.CITY", "IDNIDDISTRICT.DISTRICT", "IDNIDKELDESA.KELDESA",
            "IDNIDMARITALSTATUS.MARITALSTATUS", "IDNIDOCCUPATION.OCCUPATION",
            "IDNIDPLACEOFBIRTHANDDATEOFBIRTH.PLACEOFBIRTH", "IDNIDRTRW.RT", "IDNIDRTRW.RW",
            "IDNIDRELIGION.RELIGION", "IDNIDVALIDUNTIL.VALIDUNTILPERMANENT"};
    public static final Creator<IndonesianIDFrontRecognizerSettings> CREATOR =
            creator(IndonesianIDFrontRecognizerSettings.class, IndonesianIDFrontRecognizerSettings::new);

    public IndonesianIDFrontRecognizerSettings() {
    }

    public void setDisplayFaceImage(boolean show) { flags.putBoolean(SHOW_FACE, show); }

    public void setDisplayFullDocumentImage(boolean show) { flags.putBoolean(SHOW_FULL_DOCUMENT, show); }

    public void setExtractName(boolean extract) { flags.putBoolean(FIELDS[0], extract); }

    public void setExtractAddress(boolean extract) { flags.putBoolean(FIELDS[1], extract); }

    public void setExtractBloodType(boolean extract) { flags.putBoolean(FIELDS[2], extract); }

    public void setExtractCitizenship(boolean extract) { flags.putBoolean(FIELDS[3], extract); }

    public void setExtractCity(boolean extract) { flags.putBoolean(FIELDS[4], extract); }

    public void setExtractDistrict(boolean extract) { flags.putBoolean(FIELDS[5], extract); }

    public void setExtractKelDesa(boolean extract) { flags.putBoolean(FIELDS[6], extract); }

    public void setExtractMaritalStatus(boolean extract) { flags.putBoolean(FIELDS[7], extract); }

    public void setExtractOccupation(boolean extract) { flags.putBoolean(FIELDS[8], extract); }

    public void setExtractPlaceOfBirth(boolean extract) { flags.putBoolean(FIELDS[9], extract); }

    public void setExtractRT(boolean extract) { flags.putBoolean(FIELDS[10], extract); }

    public void setExtractRW(boolean extract) { flags.putBoolean(FIELDS[11], extract); }

    public void setExtractReligion(boolean extract) { flags.putBoolean(FIELDS[12], extract); }

    public void setExtractValidUntilPermanent(boolean extract) { flags.putBoolean(FIELDS[13], extract); }

    public void setExtractValidUntil(boolean extract) { flags.putBoolean("IDNIDVALIDUNTIL.VALIDUNTIL", extract); }

    /**
     * The frame argument goes unused: this stub fills the result from the scene's texts under the
     * key names, while the BlinkID SDK reads these fields from the camera image in its own
     * recognition engine.
     */
    @Override
    public BaseRecognitionResult recognize(RecognitionEngine.Frame frame) {
        BaseRecognitionResult r = new BaseRecognitionResult();
        if (!field(r, "IDNIDDOCUMENTNUMBER.DOCUMENTNUMBER", true)) {
            return null;
        }
        field(r, "IDNIDSEX.SEX", true);
        date(r, "IDNIDPLACEOFBIRTHANDDATEOFBIRTH.DATEOFBIRTH", true);
        for (String key : FIELDS) {
            field(r, key, flags.getBoolean(key));
        }
        date(r, "IDNIDVALIDUNTIL.VALIDUNTIL", flags.getBoolean("IDNIDVALIDUNTIL.VALIDUNTIL"));
        return images(r, "IndonesianIDFront");
    }
}
