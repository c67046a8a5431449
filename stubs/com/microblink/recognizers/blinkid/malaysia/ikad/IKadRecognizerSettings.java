/*
 * Stand-in for com.microblink.recognizers.blinkid.malaysia.ikad.IKadRecognizerSettings of the
 * Microblink BlinkID SDK (closed, not served): the Malaysian iKad. Scene texts: OWNERFULLNAME
 * (none: no result), OWNERADDRESS and OWNERSEX (keys GarraroScanner.onMYS_MyKadResult reads) when
 * asked, and, when asked, EMPLOYER, NATIONALITY, PASSPORTNUMBER and DATEOFEXPIRY (DateResult),
 * which no parser reads; images "IKad.FullDocument" and "IKad.Face".
 */
package com.microblink.recognizers.blinkid.malaysia.ikad;

import com.microblink.recognition.RecognitionEngine;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.settings.RecognizerSettings;

public class IKadRecognizerSettings extends RecognizerSettings {
    public static final Creator<IKadRecognizerSettings> CREATOR =
            creator(IKadRecognizerSettings.class, IKadRecognizerSettings::new);

    public IKadRecognizerSettings() {
    }

    public void setShowFaceImage(boolean show) { flags.putBoolean(SHOW_FACE, show); }

    public void setShowFullDocumentImage(boolean show) { flags.putBoolean(SHOW_FULL_DOCUMENT, show); }

    public void setExtractAddress(boolean extract) { flags.putBoolean("OWNERADDRESS", extract); }

    public void setExtractEmployer(boolean extract) { flags.putBoolean("EMPLOYER", extract); }

    public void setExtractExpiryDate(boolean extract) { flags.putBoolean("DATEOFEXPIRY", extract); }

    public void setExtractNationality(boolean extract) { flags.putBoolean("NATIONALITY", extract); }

    public void setExtractPassportNumber(boolean extract) { flags.putBoolean("PASSPORTNUMBER", extract); }

    public void setExtractSex(boolean extract) { flags.putBoolean("OWNERSEX", extract); }

    @Override
    public BaseRecognitionResult recognize(RecognitionEngine.Frame frame) {
        BaseRecognitionResult r = new BaseRecognitionResult();
        if (!field(r, "OWNERFULLNAME", true)) {
            return null;
        }
        for (String key : new String[]{"OWNERADDRESS", "OWNERSEX", "EMPLOYER", "NATIONALITY", "PASSPORTNUMBER"}) {
            field(r, key, flags.getBoolean(key));
        }
        date(r, "DATEOFEXPIRY", flags.getBoolean("DATEOFEXPIRY"));
        return images(r, "IKad");
    }
}
