package com.garraro.reader.templating.singapore;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.detectors.DecodingInfo;
import com.microblink.detectors.document.DocumentDetectorSettings;
import com.microblink.detectors.document.DocumentSpecification;
import com.microblink.detectors.document.DocumentSpecificationPreset;
import com.microblink.geometry.Rectangle;
import com.microblink.recognizers.blinkocr.engine.BlinkOCRCharKey;
import com.microblink.recognizers.blinkocr.engine.BlinkOCREngineOptions;
import com.microblink.recognizers.blinkocr.parser.generic.DateParserSettings;
import com.microblink.recognizers.blinkocr.parser.regex.RegexParserSettings;
import com.microblink.recognizers.detector.DetectorRecognitionResult;
import com.microblink.recognizers.detector.DetectorRecognizerSettings;
import com.microblink.recognizers.detector.DocumentClassifier;
import com.microblink.results.ocr.OcrFont;
import com.garraro.reader.data.DeviceInfo;
import com.garraro.reader.templating.TemplatingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Template for the Singapore pass cards (Employment Pass, S Pass, Dependant's Pass, visit passes),
 * front and back, for ScanActivityFrontAndBack2. The front holds the pass type, the photo and the
 * name; the back holds the FIN, date of birth, sex, nationality and the dates of issue and expiry.
 * Each parser's group equals its name, giving the PASS*.PASS* keys that onSGP_VPResult reads.
 */
public class SingaporePassPermitFront {

    private static final int DEWARPED = 70;

    private static final String FRONT = "FRONT";
    private static final String BACK = "BACK";

    private static final String ID_DOCUMENT_IMAGE_FRONT = "FrontDocument";
    private static final String ID_DOCUMENT_IMAGE_BACK = "BackDocument";
    private static final String ID_FACE_IMAGE = "Face";

    private static final String PASS_TYPE = "PASSTYPE";
    private static final String PASS_NAME = "PASSNAME";
    private static final String PASS_SEX = "PASSSEX";
    private static final String PASS_NATIONALITY = "PASSNATIONALITY";
    private static final String PASS_FIN = "PASSFIN";
    private static final String PASS_DATE_OF_BIRTH = "PASSDATEOFBIRTH";
    private static final String PASS_DATE_OF_ISSUE = "PASSDATEOFISSUE";
    private static final String PASS_DATE_OF_EXPIRY = "PASSDATEOFEXPIRY";

    // Front: the pass type across the top, the photo on the left, the name beside it.
    private static final Rectangle TYPE_RECT = new Rectangle(0.25f, 0.014814815f, 0.5f, 0.07037037f);
    private static final Rectangle FACE_RECT = new Rectangle(0.028037382f, 0.3407407407f, 0.23364486f, 0.4888889f);
    private static final Rectangle NAME_RECT = new Rectangle(0.29239765f, 0.4166666667f, 0.66081871f, 0.06851852f);

    // Back: date of birth, sex and nationality on one row, then FIN, date of issue and expiry.
    private static final Rectangle DOB_RECT = new Rectangle(0.31308413f, 0.4296296296f, 0.1682243f, 0.05185185f);
    private static final Rectangle SEX_RECT = new Rectangle(0.4813084f, 0.4296296296f, 0.037383176f, 0.05185185f);
    private static final Rectangle NATIONALITY_RECT = new Rectangle(0.6542056f, 0.4296296296f, 0.18691589f, 0.05185185f);
    private static final Rectangle FIN_RECT = new Rectangle(0.31308413f, 0.54518515f, 0.1682243f, 0.05185185f);
    private static final Rectangle DOI_RECT = new Rectangle(0.48598132f, 0.5481481481f, 0.1588785f, 0.05185185f);
    private static final Rectangle DOE_RECT = new Rectangle(0.6682243f, 0.5481481481f, 0.18691589f, 0.05185185f);

    private static RegexParserSettings regexParser(String regex, BlinkOCREngineOptions options) {
        RegexParserSettings regexParserSettings = new RegexParserSettings(regex);
        regexParserSettings.setOcrEngineOptions(options);
        regexParserSettings.setRequired(true);
        return regexParserSettings;
    }

    /**
     * OCR options allowing the listed characters, plus upper-case letters and digits when asked.
     */
    private static BlinkOCREngineOptions whitelist(boolean uppercase, boolean digits, char... chars) {
        BlinkOCREngineOptions blinkOCREngineOptions = new BlinkOCREngineOptions();
        if (uppercase) {
            blinkOCREngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        }
        if (digits) {
            blinkOCREngineOptions.addAllDigitsToWhitelist(OcrFont.OCR_FONT_ANY);
        }
        for (char c : chars) {
            blinkOCREngineOptions.addCharToWhitelist(new BlinkOCRCharKey(c, OcrFont.OCR_FONT_ANY));
        }
        return blinkOCREngineOptions;
    }

    private static DateParserSettings dateParser() {
        DateParserSettings dateParserSettings = new DateParserSettings();
        dateParserSettings.setDateFormats(new DateParserSettings.DateFormat[]{
                DateParserSettings.DateFormat.DATE_FORMAT_DDMMYYYY,
        });
        dateParserSettings.setDateSeparatorChars(new char[]{
        });
        dateParserSettings.setRequired(true);
        return dateParserSettings;
    }

    /**
     * Puts a region into the side's decoding infos and its parser into the group of the same name.
     */
    private static void addField(DetectorRecognizerSettings settings, List<DecodingInfo> decodingInfos,
                                 Rectangle rectangle, int dewarpHeight, String name,
                                 RegexParserSettings regexParser, DateParserSettings dateParser) {
        decodingInfos.add(new DecodingInfo(rectangle, dewarpHeight, name));
        if (regexParser != null) {
            settings.addParserToParserGroup(name, name, regexParser);
        } else {
            settings.addParserToParserGroup(name, name, dateParser);
        }
    }

    public static DetectorRecognizerSettings buildSingaporePassFront() {

        /** Define the detection recipe and the decoding info for the region from which OCR has to be
         * performed */
        DocumentSpecification documentSpecification = DocumentSpecification.createFromPreset(
                DocumentSpecificationPreset.DOCUMENT_SPECIFICATION_PRESET_ID1_CARD);

        DocumentDetectorSettings documentDetectorSettings =
                new DocumentDetectorSettings(new DocumentSpecification[]{documentSpecification});

        DetectorRecognizerSettings detectorRecognizerSettings =
                new DetectorRecognizerSettings(documentDetectorSettings);

        List<DecodingInfo> decodingInfosFront = new ArrayList<>();
        List<DecodingInfo> decodingInfosBack = new ArrayList<>();
        // Read on every detection to tell the sides apart: the pass type on the front, the FIN
        // on the back.
        List<DecodingInfo> dewarpInfos = new ArrayList<>();

        // The pass type: any header ending in PASS, e.g. "EMPLOYMENT PASS" or "DEPENDANT'S PASS".
        addField(detectorRecognizerSettings, dewarpInfos, TYPE_RECT, 80, PASS_TYPE,
                regexParser("[A-Z' -]*PASS", whitelist(true, false, '\'', '-')), null);

        // front
        decodingInfosFront.add(new DecodingInfo(new Rectangle(0, 0, 1, 1), 700, ID_DOCUMENT_IMAGE_FRONT));
        decodingInfosFront.add(new DecodingInfo(FACE_RECT, 700, ID_FACE_IMAGE));
        addField(detectorRecognizerSettings, decodingInfosFront, NAME_RECT, DEWARPED, PASS_NAME,
                regexParser("", whitelist(true, false)), null);

        // back
        decodingInfosBack.add(new DecodingInfo(new Rectangle(0, 0, 1, 1), 700, ID_DOCUMENT_IMAGE_BACK));
        // A FIN is F, G or M, seven digits and a check letter. The document number is copied from
        // it, so it is required.
        addField(detectorRecognizerSettings, decodingInfosBack, FIN_RECT, 120, PASS_FIN,
                regexParser("[FGM][0-9]{7}[A-Z]", whitelist(true, true)), null);
        dewarpInfos.add(new DecodingInfo(FIN_RECT, 120, PASS_FIN));
        addField(detectorRecognizerSettings, decodingInfosBack, DOB_RECT, DEWARPED, PASS_DATE_OF_BIRTH, null, dateParser());
        addField(detectorRecognizerSettings, decodingInfosBack, SEX_RECT, DEWARPED, PASS_SEX,
                regexParser("[MF]", whitelist(false, false, 'M', 'F')), null);
        addField(detectorRecognizerSettings, decodingInfosBack, NATIONALITY_RECT, DEWARPED, PASS_NATIONALITY,
                regexParser("", whitelist(true, false)), null);
        addField(detectorRecognizerSettings, decodingInfosBack, DOI_RECT, DEWARPED, PASS_DATE_OF_ISSUE, null, dateParser());
        addField(detectorRecognizerSettings, decodingInfosBack, DOE_RECT, DEWARPED, PASS_DATE_OF_EXPIRY, null, dateParser());

        documentSpecification.setDecodingInfos(TemplatingUtils.listToArray(dewarpInfos));

        /** Set detection threshold and get the detector and recognizer settings */
        documentDetectorSettings.setNumStableDetectionsThreshold(5);
        detectorRecognizerSettings.setDetectorSettings(documentDetectorSettings);

        detectorRecognizerSettings.setDocumentClassifier(new SingaporePassClassifier());

        detectorRecognizerSettings.setParserDecodingInfos(TemplatingUtils.listToArray(decodingInfosFront), FRONT);
        detectorRecognizerSettings.setParserDecodingInfos(TemplatingUtils.listToArray(decodingInfosBack), BACK);

        return detectorRecognizerSettings;
    }

    /**
     * A FIN makes the back; otherwise a pass type makes the front; otherwise no class.
     */
    private static class SingaporePassClassifier implements DocumentClassifier {

        @Override
        public String classifyDocument(DetectorRecognitionResult result) {
            String passType = result.getParsedResult(PASS_TYPE, PASS_TYPE);
            String fin = result.getParsedResult(PASS_FIN, PASS_FIN);
            DeviceInfo.printLog("passType:" + passType);
            DeviceInfo.printLog("fin:" + fin);

            if (fin != null && !"".equals(fin)) {
                return BACK;
            }
            if (passType != null && !"".equals(passType)) {
                return FRONT;
            }
            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public static final Parcelable.Creator<SingaporePassClassifier> CREATOR = new Parcelable.Creator<SingaporePassClassifier>() {
            @Override
            public SingaporePassClassifier createFromParcel(Parcel in) {
                return new SingaporePassClassifier(in);
            }

            @Override
            public SingaporePassClassifier[] newArray(int size) {
                return new SingaporePassClassifier[size];
            }
        };

        protected SingaporePassClassifier(Parcel in) {
        }

        public SingaporePassClassifier() {
        }
    }
}
