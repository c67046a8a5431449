/*
 * Stand-in for com.microblink.recognizers.blinkid.jordan.combined.JordanIDCombinedRecognizerSettings
 * of the Microblink BlinkID SDK (closed, not served): both sides of a Jordanian ID. Scene texts
 * under the keys GarraroScanner.onHKJ_JIDResult reads: DOCUMENTNUMBER (none: no result), OPT1
 * (national number), NATIONALITY and DATEOFEXPIRY (DateResult) always; PRIMARYID and SECONDARYID,
 * SEX, DATEOFBIRTH (DateResult) when asked; images "JordanIDCombined.FullDocument" and
 * "JordanIDCombined.Face".
 */
package com.microblink.recognizers.blinkid.jordan.combined;

import com.microblink.recognition.RecognitionEngine;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.settings.RecognizerSettings;

public class JordanIDCombinedRecognizerSettings extends RecognizerSettings {
    public static final Creator<JordanIDCombinedRecognizerSettings> CREATOR =
            creator(JordanIDCombinedRecognizerSettings.class, JordanIDCombinedRecognizerSettings::new);

    public JordanIDCombinedRecognizerSettings() {
    }

    public void setReturnFaceImage(boolean show) { flags.putBoolean(SHOW_FACE, show); }

    public void setReturnFullDocumentImage(boolean show) { flags.putBoolean(SHOW_FULL_DOCUMENT, show); }

    public void setExtractName(boolean extract) { flags.putBoolean("name", extract); }

    public void setExtractSex(boolean extract) { flags.putBoolean("SEX", extract); }

    public void setExtractDateOfBirth(boolean extract) { flags.putBoolean("DATEOFBIRTH", extract); }

    @Override
    public BaseRecognitionResult recognize(RecognitionEngine.Frame frame) {
        BaseRecognitionResult r = new BaseRecognitionResult();
        if (!field(r, "DOCUMENTNUMBER", true)) {
            return null;
        }
        field(r, "OPT1", true);
        field(r, "NATIONALITY", true);
        date(r, "DATEOFEXPIRY", true);
        field(r, "PRIMARYID", flags.getBoolean("name"));
        field(r, "SECONDARYID", flags.getBoolean("name"));
        field(r, "SEX", flags.getBoolean("SEX"));
        date(r, "DATEOFBIRTH", flags.getBoolean("DATEOFBIRTH"));
        return images(r, "JordanIDCombined");
    }
}
