/*
 * Builds recognizer settings for both sides of an ID1-sized card. For the front, helpers append
 * the ID-number region with a ten-digit parser, the whole-card region and the face region to a
 * shared list. The list goes to the document specification and, keyed by FRONT_ID_1, to the parser
 * decoding infos. The front classifier accepts a frame only when the ID-number parser returned
 * text. The back uses MRTD settings with one whole-card region and a classifier that checks the
 * issuer code "JOR".
 */
package com.garraro.reader.templating;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.detectors.DecodingInfo;
import com.microblink.detectors.document.DocumentDetectorSettings;
import com.microblink.detectors.document.DocumentSpecification;
import com.microblink.detectors.document.DocumentSpecificationPreset;
import com.microblink.geometry.Rectangle;
import com.microblink.recognizers.blinkid.mrtd.MRTDDocumentClassifier;
import com.microblink.recognizers.blinkid.mrtd.MRTDRecognitionResult;
import com.microblink.recognizers.blinkid.mrtd.MRTDRecognizerSettings;
import com.microblink.recognizers.blinkocr.engine.BlinkOCREngineOptions;
import com.microblink.recognizers.blinkocr.parser.regex.RegexParserSettings;
import com.microblink.recognizers.detector.DetectorRecognitionResult;
import com.microblink.recognizers.detector.DetectorRecognizerSettings;
import com.microblink.recognizers.detector.DocumentClassifier;
import com.microblink.results.ocr.OcrFont;
import com.garraro.reader.data.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class JordanIdentityCard {

    /**
     * Multiplying by CARD_WIDTH 87 and CARD_HEIGHT 53.5 turns these fractions into card units: the
     * ID-number box starts at 55.5 by 33.0 and measures 15.8 by 2.6.
     */
    private static final float FIDN_X = 0.63793105f;
    private static final float FIDN_Y = 0.6168224f;
    private static final float FIDN_W = 0.18160920f;
    private static final float FIDN_H = 0.04859813f;


    /**
     * In card units the face box starts at 8.0 by 20.0 and measures 21.0 by 30.0 (0.2413793 * 87,
     * 0.5607477 * 53.5), which puts it on the left side.
     */
    private static final float FACE_X = 0.09195402f;
    private static final float FACE_Y = 0.37383178f;
    private static final float FACE_W = 0.24137930f;
    private static final float FACE_H = 0.56074770f;

    /** First name's decoding info name. */
    private static final String FIRST_LINE_NAME = "FIRSTLINENAME";


    /**
     * In card units the name line starts at about 9.1 by 14.4 and measures 50.0 by 3.6.
     */
    private static final float FLN_X = 0.10459770f;
    private static final float FLN_Y = 0.26915887f;
    private static final float FLN_W = 0.57471263f;
    private static final float FLN_H = 0.06728972f;

    /* card dimensions */
    private static final float CARD_WIDTH = 87.f;

    /**
     * Together with CARD_WIDTH these give the scale behind the fractional region constants above.
     */
    private static final float CARD_HEIGHT = 53.5f;

    // card side parser names
    private static final String FRONT_ID_1 = "FRONT";
    private static final String BACK_ID_1 = "BACK";
    /** Front ID number parser's name **/
    private static final String FRONT_ID_NUMBER = "FIDN";

    private static final String ID_DOCUMENT_IMAGE_FRONT = "FrontDocument";
    private static final String ID_DOCUMENT_IMAGE_BACK = "BackDocument";
    private static final String ID_FACE_IMAGE = "Face";

    /**
     * Appends the ID-number region and registers a parser that wants exactly ten digits, such as
     * "1234567890", with only digits whitelisted. The parser is marked required, and its value is
     * what the front classifier checks.
     */
    private static void setFrontIdNumber (DetectorRecognizerSettings settings, List<DecodingInfo> decodingInfos) {
        decodingInfos.add(new DecodingInfo(
                new Rectangle(FIDN_X, FIDN_Y, FIDN_W, FIDN_H), 50, FRONT_ID_NUMBER));

        RegexParserSettings regexParserSettings = new RegexParserSettings(
                "\\d{10}");

        BlinkOCREngineOptions engineOptions = new BlinkOCREngineOptions();

        engineOptions.addAllDigitsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexParserSettings.setOcrEngineOptions(engineOptions);
        regexParserSettings.setRequired(true);
        settings.addParserToParserGroup(FRONT_ID_NUMBER, FRONT_ID_NUMBER, regexParserSettings);
    }

    /**
     * Words must be runs of uppercase letters with at most one space after each: "ABC DEF" matches
     * and "Abc" does not. Only uppercase is whitelisted, which agrees with the pattern.
     */
    private static void setFirstLineName(DetectorRecognizerSettings settings,
                                         List<DecodingInfo> decodingInfos) {
        decodingInfos.add(new DecodingInfo(
                new Rectangle(FLN_X, FLN_Y, FLN_W, FLN_H), 35, FIRST_LINE_NAME));

        RegexParserSettings regexParserSettings = new RegexParserSettings(
                "([A-Z]+ ?)+");

        BlinkOCREngineOptions engineOptions = new BlinkOCREngineOptions();
        engineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexParserSettings.setOcrEngineOptions(engineOptions);
        regexParserSettings.setRequired(true);
        settings.addParserToParserGroup(FIRST_LINE_NAME, FIRST_LINE_NAME, regexParserSettings);
    }

    /** Sets the face image ROI with high priority. */
    private static void setFace(List<DecodingInfo> decodingInfos) {
        decodingInfos.add(new DecodingInfo(new Rectangle(FACE_X, FACE_Y, FACE_W, FACE_H), 700, ID_FACE_IMAGE));
    }

    /**
     * ROI for whole ID.
     */
    private static void setDocument(List<DecodingInfo> decodingInfos, String name) {
        decodingInfos.add(new DecodingInfo(new Rectangle(0.f, 0.f, 1.f, 1.f), 700, name));
    }

    public static DetectorRecognizerSettings buildJordanIdentityCardFront () {
        DocumentSpecification documentSpecification = DocumentSpecification.createFromPreset(DocumentSpecificationPreset.DOCUMENT_SPECIFICATION_PRESET_ID1_CARD);
        DocumentDetectorSettings detectorSettings = new DocumentDetectorSettings(new DocumentSpecification[]{documentSpecification});

        DetectorRecognizerSettings settings = new DetectorRecognizerSettings(detectorSettings);
        List<DecodingInfo> decodingInfos = new ArrayList<>();

        // The regions are appended in this order: ID number, whole document, face. The same list
        // is converted twice below, so both arrays carry all three.
        setFrontIdNumber(settings, decodingInfos);
        setDocument(decodingInfos, ID_DOCUMENT_IMAGE_FRONT);
        setFace(decodingInfos);
        documentSpecification.setDecodingInfos(TemplatingUtils.listToArray(decodingInfos));
        detectorSettings.setNumStableDetectionsThreshold(5);
        settings.setDetectorSettings(detectorSettings);

        // This classifier keys on the FIDN result, so setFrontIdNumber must have registered that
        // parser on these settings.
        JordanIdentityCardFrontClassifier classifier = new JordanIdentityCardFrontClassifier();
        settings.setDocumentClassifier(classifier);
        settings.setParserDecodingInfos(TemplatingUtils.listToArray(decodingInfos), FRONT_ID_1);

        return settings;
    }

    public static MRTDRecognizerSettings buildJordanIdentityCardBack () {
        MRTDRecognizerSettings mrtdSettings = new MRTDRecognizerSettings();
        List<DecodingInfo> list = new ArrayList<>();
        setDocument(list, ID_DOCUMENT_IMAGE_BACK);

        JordanIdentityCardBackClassifier classifier = new JordanIdentityCardBackClassifier();
        mrtdSettings.setDocumentClassifier(classifier);

        mrtdSettings.setParserDecodingInfos(TemplatingUtils.listToArray(list), BACK_ID_1);

        return mrtdSettings;
    }


    private static class JordanIdentityCardBackClassifier implements MRTDDocumentClassifier {


        @Override
        public String classifyDocument(MRTDRecognitionResult rr) {
            // The constant comes first so a null issuer returns null instead of throwing; only
            // "JOR" maps to the back side.
            if ("JOR".equals(rr.getIssuer())) {
                return BACK_ID_1;
            }
            // issuer does not match, document was not recognized
            return null;
        }


        public JordanIdentityCardBackClassifier() {
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        /**
         * The classifier holds no state and writeToParcel writes nothing, so this creator just
         * builds a new instance.
         */
        public static final Parcelable.Creator<JordanIdentityCardBackClassifier> CREATOR = new Parcelable.Creator<JordanIdentityCardBackClassifier>() {
            @Override
            public JordanIdentityCardBackClassifier createFromParcel(Parcel source) {
                return new JordanIdentityCardBackClassifier();
            }

            @Override
            public JordanIdentityCardBackClassifier[] newArray(int size) {
                return new JordanIdentityCardBackClassifier[size];
            }
        };
    }

    private static class JordanIdentityCardFrontClassifier implements DocumentClassifier {

        @Override
        public String classifyDocument(DetectorRecognitionResult res) {
            // Reads the FIDN parser from the FIDN group, the pair registered in setFrontIdNumber;
            // null or empty means not recognized, and any digits classify the frame as FRONT.
            String fidValue = res.getParsedResult(FRONT_ID_NUMBER, FRONT_ID_NUMBER);
            DeviceInfo.printLog("FRONT_ID_NUMBER:" + fidValue);
            if (!(fidValue == null || "".equals(fidValue))) {
                return FRONT_ID_1;
            }
            return null; // document front/back was not recognized
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        /**
         * The creator uses the Parcel constructor, which reads nothing, matching the empty
         * writeToParcel.
         */
        public static final Parcelable.Creator<JordanIdentityCardFrontClassifier> CREATOR = new Parcelable.Creator<JordanIdentityCardFrontClassifier>() {
            @Override
            public JordanIdentityCardFrontClassifier createFromParcel(Parcel source) {
                return new JordanIdentityCardFrontClassifier(source);
            }

            @Override
            public JordanIdentityCardFrontClassifier[] newArray(int size) {
                return new JordanIdentityCardFrontClassifier[size];
            }
        };

        protected JordanIdentityCardFrontClassifier(Parcel in) {
        }

        public JordanIdentityCardFrontClassifier() {
        }
    }
}
