/*
 * Stand-in for com.microblink.recognizers.blinkid.mrtd.MRTDRecognizerSettings of the Microblink
 * BlinkID SDK (closed, not served): reads the scene's machine-readable zone with jmrtd's MRZInfo
 * after checking its check digits (document number, birth and expiry dates). Keys: ISSUER,
 * DOCUMENTNUMBER, PRIMARYID, SECONDARYID, NATIONALITY, SEX, DATEOFBIRTH and DATEOFEXPIRY
 * (DateResult, yyMMdd), OPT1 (optional data: the personal number on a passport), MRTDRaw; with a
 * classifier also documentClassification and the images of that class's regions; the image
 * "MRZ.FullDocument" when asked.
 */
package com.microblink.recognizers.blinkid.mrtd;

import com.microblink.detectors.DecodingInfo;
import com.microblink.recognition.RecognitionEngine;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.settings.RecognizerSettings;
import com.microblink.recognizers.templating.TemplatingRecognizerSettings;
import com.microblink.results.date.DateResult;
import com.microblink.results.ocr.OcrResult;

import net.sf.scuba.data.Gender;

import org.jmrtd.lds.MRZInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.CameraScene;

public class MRTDRecognizerSettings extends RecognizerSettings {
    static final String ISSUER = "ISSUER";
    public static final Creator<MRTDRecognizerSettings> CREATOR =
            creator(MRTDRecognizerSettings.class, MRTDRecognizerSettings::new);

    public MRTDRecognizerSettings() {
    }

    public void setShowFullDocument(boolean show) {
        flags.putBoolean(SHOW_FULL_DOCUMENT, show);
    }

    public void setDocumentClassifier(MRTDDocumentClassifier classifier) {
        this.classifier = classifier;
    }

    public void setParserDecodingInfos(DecodingInfo[] infos, String className) {
        classDecodingInfos.put(className, infos);
    }

    @Override
    public BaseRecognitionResult recognize(RecognitionEngine.Frame frame) {
        List<String> lines = new ArrayList<>(CameraScene.mrz);
        if (lines.size() < 2 || !checkDigitsHold(lines)) {
            return null;
        }
        String raw = String.join("\n", lines);
        MRZInfo mrz;
        try {
            mrz = new MRZInfo(raw);
        } catch (RuntimeException e) {
            return null;
        }
        frame.ocrResults.add(new OcrResult(raw));
        MRTDRecognitionResult result = new MRTDRecognitionResult();
        result.put(ISSUER, clean(mrz.getIssuingState()));
        result.put("DOCUMENTNUMBER", clean(mrz.getDocumentNumber()));
        result.put("PRIMARYID", clean(mrz.getPrimaryIdentifier()));
        result.put("SECONDARYID", clean(mrz.getSecondaryIdentifier()));
        result.put("NATIONALITY", clean(mrz.getNationality()));
        result.put("SEX", mrz.getGender() == Gender.MALE ? "M" : mrz.getGender() == Gender.FEMALE ? "F" : "");
        result.put("DATEOFBIRTH", new DateResult(mrz.getDateOfBirth()));
        result.put("DATEOFEXPIRY", new DateResult(mrz.getDateOfExpiry()));
        // On a passport (TD3) getOptionalData1 ends with its check digit; the personal number is clean.
        result.put("OPT1", clean(mrz.getDocumentType() == MRZInfo.DOC_TYPE_ID3 ? mrz.getPersonalNumber() : mrz.getOptionalData1()));
        result.put("MRTDRaw", raw);

        DecodingInfo[] infos = null;
        if (classifier instanceof MRTDDocumentClassifier) {
            String className = ((MRTDDocumentClassifier) classifier).classifyDocument(result);
            if (className == null || className.isEmpty()) {
                return null;
            }
            result.put(TemplatingRecognizerSettings.CLASSIFICATION, className);
            infos = classDecodingInfos.get(className);
        }
        images(result, "MRZ");
        if (infos != null) {
            regionImages(result, infos, Collections.<String>emptySet());
        }
        return result;
    }

    /** TD1 (three lines) or TD2/TD3 (two lines): document number, birth date and expiry date check digits. */
    private static boolean checkDigitsHold(List<String> lines) {
        boolean td1 = lines.size() == 3;
        String first = td1 ? lines.get(0) : lines.get(1);
        String second = lines.get(1);
        return holds(first, td1 ? 5 : 0, 9, true) && holds(second, td1 ? 0 : 13, 6, false)
                && holds(second, td1 ? 8 : 21, 6, false);
    }

    private static boolean holds(String line, int from, int length, boolean mayContinue) {
        if (line.length() <= from + length) {
            return false;
        }
        char digit = line.charAt(from + length);
        // A TD1 document number longer than nine characters has '<' here and continues in the optional data.
        return (mayContinue && digit == '<') || MRZInfo.checkDigit(line.substring(from, from + length)) == digit;
    }

    private static String clean(String value) {
        return value == null ? "" : value.replaceAll("<+", " ").trim();
    }
}
