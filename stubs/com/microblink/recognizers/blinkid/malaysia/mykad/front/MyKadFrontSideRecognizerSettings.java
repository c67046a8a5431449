/*
 * Stand-in for com.microblink.recognizers.blinkid.malaysia.mykad.front.MyKadFrontSideRecognizerSettings
 * of the Microblink BlinkID SDK (closed, not served): the front of a Malaysian MyKad. Each field is
 * the scene's text under the key GarraroScanner.onMYS_MyKadResult reads: NRICNUMBER (none: no
 * result), OWNERFULLNAME, OWNERADDRESS, OWNERSEX, and ARMYNUMBER when asked; images
 * "MyKad.FullDocument" and "MyKad.Face".
 */
package com.microblink.recognizers.blinkid.malaysia.mykad.front;

import com.microblink.recognition.RecognitionEngine;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.settings.RecognizerSettings;

public class MyKadFrontSideRecognizerSettings extends RecognizerSettings {
    public static final Creator<MyKadFrontSideRecognizerSettings> CREATOR =
            creator(MyKadFrontSideRecognizerSettings.class, MyKadFrontSideRecognizerSettings::new);

    public MyKadFrontSideRecognizerSettings() {
    }

    public void setShowFaceImage(boolean show) { flags.putBoolean(SHOW_FACE, show); }

    public void setShowFullDocument(boolean show) { flags.putBoolean(SHOW_FULL_DOCUMENT, show); }

    public void setExtractArmyNumber(boolean extract) { flags.putBoolean("ARMYNUMBER", extract); }

    @Override
    public BaseRecognitionResult recognize(RecognitionEngine.Frame frame) {
        BaseRecognitionResult r = new BaseRecognitionResult();
        if (!field(r, "NRICNUMBER", true)) {
            return null;
        }
        field(r, "OWNERFULLNAME", true);
        field(r, "OWNERADDRESS", true);
        field(r, "OWNERSEX", true);
        field(r, "ARMYNUMBER", flags.getBoolean("ARMYNUMBER"));
        return images(r, "MyKad");
    }
}
