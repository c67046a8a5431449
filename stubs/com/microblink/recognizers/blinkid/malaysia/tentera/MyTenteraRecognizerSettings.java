/*
 * Stand-in for com.microblink.recognizers.blinkid.malaysia.tentera.MyTenteraRecognizerSettings of
 * the Microblink BlinkID SDK (closed, not served): the Malaysian armed forces card. Scene texts
 * under the keys GarraroScanner.onMYS_MyKadResult reads: NRICNUMBER (none: no result), OWNERSEX,
 * OWNERFULLNAME and OWNERADDRESS when asked, RELIGION1.RELIGION1 when asked; images
 * "MyTentera.FullDocument" and "MyTentera.Face".
 */
package com.microblink.recognizers.blinkid.malaysia.tentera;

import com.microblink.recognition.RecognitionEngine;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.settings.RecognizerSettings;

public class MyTenteraRecognizerSettings extends RecognizerSettings {
    public static final Creator<MyTenteraRecognizerSettings> CREATOR =
            creator(MyTenteraRecognizerSettings.class, MyTenteraRecognizerSettings::new);

    public MyTenteraRecognizerSettings() {
    }

    public void setShowFaceImage(boolean show) { flags.putBoolean(SHOW_FACE, show); }

    public void setShowFullDocument(boolean show) { flags.putBoolean(SHOW_FULL_DOCUMENT, show); }

    public void setExtractFullNameAndAddress(boolean extract) { flags.putBoolean("nameAndAddress", extract); }

    public void setExtractReligion(boolean extract) { flags.putBoolean("religion", extract); }

    @Override
    public BaseRecognitionResult recognize(RecognitionEngine.Frame frame) {
        BaseRecognitionResult r = new BaseRecognitionResult();
        if (!field(r, "NRICNUMBER", true)) {
            return null;
        }
        field(r, "OWNERSEX", true);
        field(r, "OWNERFULLNAME", flags.getBoolean("nameAndAddress"));
        field(r, "OWNERADDRESS", flags.getBoolean("nameAndAddress"));
        field(r, "RELIGION1.RELIGION1", flags.getBoolean("religion"));
        return images(r, "MyTentera");
    }
}
