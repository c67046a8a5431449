/*
 * Builds recognizer settings for the two sides of an ID1-sized card. For the front, helper methods
 * append normalized regions (DecodingInfo) to one shared list and register a regex parser under
 * each region's name. That list then goes both to the document specification and, keyed by
 * FRONT_ID_1, to the parser decoding infos. The front classifier accepts a frame only when the
 * first-line-name parser produced text. The back uses MRTD recognition with a single whole-card
 * region and a classifier that checks the three-letter issuer code.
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
import com.microblink.recognizers.blinkocr.engine.BlinkOCRCharKey;
import com.microblink.recognizers.blinkocr.engine.BlinkOCREngineOptions;
import com.microblink.recognizers.blinkocr.parser.regex.RegexParserSettings;
import com.microblink.recognizers.detector.DetectorRecognitionResult;
import com.microblink.recognizers.detector.DetectorRecognizerSettings;
import com.microblink.recognizers.detector.DocumentClassifier;
import com.microblink.results.ocr.OcrFont;
import com.garraro.reader.data.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class EmiratesIdentityCard {

    /**
     * Region constants are fractions of the detected card, given as x, y, width and height; the
     * ID-number box starts about 34.5% across and 39% down and covers about 28.8% by 5.5% of the
     * card.
     */
    private static final float FIDN_X = 0.34532374f;
    private static final float FIDN_Y = 0.39017340f;
    private static final float FIDN_W = 0.28776980f;
    private static final float FIDN_H = 0.054913294f;

    /**
     * The first name line sits in the lower left, about 8.6% across and 72.8% down, 44.6% wide and
     * 5.8% high.
     */
    private static final float FLN_X = 0.086330935f;
    private static final float FLN_Y = 0.72832370f;
    private static final float FLN_W = 0.44604316f;
    private static final float FLN_H = 0.057803467f;

    /**
     * 0.78612715 - 0.72832370 = 0.05780345, which equals FLN_H, so this line begins exactly where
     * the first name line ends; it shares that line's left edge and height and is slightly
     * narrower.
     */
    private static final float SLN_X = 0.086330935f;
    private static final float SLN_Y = 0.78612715f;
    private static final float SLN_W = 0.43165466f;
    private static final float SLN_H = 0.057803467f;



    /**
     * The face box runs from about 72.7% to 97.8% across (0.7266 + 0.2518) and from 47.4% to 95.9%
     * down (0.4740 + 0.4855), so it stays inside the card on its right side.
     */
    private static final float FACE_X = 0.72661870f;
    private static final float FACE_Y = 0.47398844f;
    private static final float FACE_W = 0.25179857f;
    private static final float FACE_H = 0.48554912f;

    /**
     * One string serves as DecodingInfo name, parser group name and parser name, and the front
     * classifier reads the result back with the same pair, so a rename must change all uses
     * together.
     */
    private static final String FRONT_ID_NUMBER = "FIDN";

    private static final String FIRST_LINE_NAME = "FIRSTLINENAME";
    private static final String SECOND_LINE_NAME = "SECONDLINENAME";


    /**
     * Region names that get no parser registered in this class; they only label areas in the
     * decoding-info lists.
     */
    private static final String ID_DOCUMENT_IMAGE_FRONT = "FrontDocument";
    private static final String ID_DOCUMENT_IMAGE_BACK = "BackDocument";
    private static final String ID_FACE_IMAGE = "Face";

    // card side parser names
    private static final String FRONT_ID_1 = "FRONT";
    /**
     * BACK_ID_1 is both what the back classifier returns and the key passed to
     * setParserDecodingInfos in the back builder, so the two must stay equal.
     */
    private static final String BACK_ID_1 = "BACK";


    /**
     * Appends the ID-number region and registers a parser for it. The pattern wants groups of 3,
     * 4, 7 and 1 digits, each separated by a hyphen or whitespace, so "123-4567-1234567-8" (15
     * digits) matches while an unbroken run of 15 digits does not.
     */
    private static void setFrontIdNumber (DetectorRecognizerSettings settings, List<DecodingInfo> decodingInfos) {
        decodingInfos.add(new DecodingInfo(
                new Rectangle(FIDN_X, FIDN_Y, FIDN_W, FIDN_H), 100, FRONT_ID_NUMBER));

        RegexParserSettings regexParserSettings = new RegexParserSettings(
                "\\d{3}[-\\s]\\d{4}[-\\s]\\d{7}[-\\s]\\d");

        BlinkOCREngineOptions engineOptions = new BlinkOCREngineOptions();
        // The whitelist admits only '-' and the digits in any font, so the engine cannot put
        // letters into this field.
        engineOptions.addCharToWhitelist(new BlinkOCRCharKey('-', OcrFont.OCR_FONT_ANY));

        engineOptions.addAllDigitsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexParserSettings.setOcrEngineOptions(engineOptions);
        regexParserSettings.setRequired(false);
        settings.addParserToParserGroup(FRONT_ID_NUMBER, FRONT_ID_NUMBER, regexParserSettings);
    }

    /**
     * Appends the first name region and registers its parser. Each word must be one uppercase
     * letter followed by at least one lowercase letter, with at most one space after it: "Abc Def"
     * matches, while "ABC" or a lone "A" does not.
     */
    private static void setFirstLineName (DetectorRecognizerSettings settings, List<DecodingInfo> decodingInfos) {
        decodingInfos.add(new DecodingInfo(
                new Rectangle(FLN_X, FLN_Y, FLN_W, FLN_H), 100, FIRST_LINE_NAME));

        RegexParserSettings regexParserSettings = new RegexParserSettings(
                "([A-Z][a-z]+ ?)+");

        BlinkOCREngineOptions engineOptions = new BlinkOCREngineOptions();
        // Both cases are whitelisted because the pattern needs mixed case; with only uppercase, no
        // word could match.
        engineOptions.addLowercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        engineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexParserSettings.setOcrEngineOptions(engineOptions);
        regexParserSettings.setRequired(false);
        settings.addParserToParserGroup(FIRST_LINE_NAME, FIRST_LINE_NAME, regexParserSettings);
    }

    /**
     * Same pattern and whitelist as setFirstLineName, but with its own region and its own group
     * name, so the two lines' results are kept apart.
     */
    private static void setSecondLineName (DetectorRecognizerSettings settings, List<DecodingInfo> decodingInfos) {
        decodingInfos.add(new DecodingInfo(
                new Rectangle(SLN_X, SLN_Y, SLN_W, SLN_H), 100, SECOND_LINE_NAME));

        RegexParserSettings regexParserSettings = new RegexParserSettings(
                "([A-Z][a-z]+ ?)+");

        BlinkOCREngineOptions engineOptions = new BlinkOCREngineOptions();
        engineOptions.addLowercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        engineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexParserSettings.setOcrEngineOptions(engineOptions);
        regexParserSettings.setRequired(false);
        settings.addParserToParserGroup(SECOND_LINE_NAME, SECOND_LINE_NAME, regexParserSettings);
    }

    /** Sets the face image ROI with high priority. */
    private static void setFace(List<DecodingInfo> decodingInfos) {
        // Only a named region is added here; no parser is registered for the face area.
        decodingInfos.add(new DecodingInfo(new Rectangle(FACE_X, FACE_Y, FACE_W, FACE_H), 700, ID_FACE_IMAGE));
    }

    /**
     * ROI for whole ID.
     */
    private static void setDocument(List<DecodingInfo> decodingInfos, String name) {
        // region with high priority
        decodingInfos.add(new DecodingInfo(new Rectangle(0.f, 0.f, 1.f, 1.f), 700, name));
    }

    /**
     * The list is turned into arrays only after the helpers have appended their regions. An array
     * cannot grow, so a region appended after these calls would reach neither the document
     * specification nor the parser decoding infos. This front setup adds the first-line-name
     * region and the whole-document region.
     */
    public static DetectorRecognizerSettings buildEmiratesIdentityCardFront() {
        DocumentSpecification documentSpecification = DocumentSpecification.createFromPreset(DocumentSpecificationPreset.DOCUMENT_SPECIFICATION_PRESET_ID1_CARD);
        DocumentDetectorSettings detectorSettings = new DocumentDetectorSettings(new DocumentSpecification[]{documentSpecification});

        DetectorRecognizerSettings settings = new DetectorRecognizerSettings(detectorSettings);
        List<DecodingInfo> decodingInfos = new ArrayList<>();

        setFirstLineName(settings, decodingInfos);
        setDocument(decodingInfos, ID_DOCUMENT_IMAGE_FRONT);
        documentSpecification.setDecodingInfos(TemplatingUtils.listToArray(decodingInfos));
        // The threshold is set on detectorSettings after it was passed to the constructor, and the
        // object is then attached again with setDetectorSettings.
        detectorSettings.setNumStableDetectionsThreshold(5);
        settings.setDetectorSettings(detectorSettings);

        EmiratesIdentityCardFrontClassifier classifier = new EmiratesIdentityCardFrontClassifier();
        // The classifier answers "FRONT", the same key under which the next line registers the
        // decoding infos, so the two must stay equal.
        settings.setDocumentClassifier(classifier);
        settings.setParserDecodingInfos(TemplatingUtils.listToArray(decodingInfos), FRONT_ID_1);
        return settings;
    }

    /**
     * The back gets no regex parsers; its only region is the whole card named BackDocument,
     * registered under BACK_ID_1, and field reading is left to the MRTD recognizer.
     */
    public static MRTDRecognizerSettings buildEmiratesIdentityCardBack() {
        MRTDRecognizerSettings mrtdSettings = new MRTDRecognizerSettings();
        List<DecodingInfo> list = new ArrayList<>();
        setDocument(list, ID_DOCUMENT_IMAGE_BACK);

        MRTDDocumentClassifier classifier = new EmiratesIdentityCardBackClassifier();
        mrtdSettings.setDocumentClassifier(classifier);

        mrtdSettings.setParserDecodingInfos(TemplatingUtils.listToArray(list), BACK_ID_1);

        return mrtdSettings;
    }

    private static class EmiratesIdentityCardBackClassifier implements MRTDDocumentClassifier {


        @Override
        public String classifyDocument(MRTDRecognitionResult rr) {
            // Putting the constant first means a null issuer gives false instead of an exception;
            // any issuer other than "ARE" returns null, meaning the card was not recognized.
            if ("ARE".equals(rr.getIssuer())) {
                return BACK_ID_1;
            }
            // issuer does not match, document was not recognized
            return null;
        }


        public EmiratesIdentityCardBackClassifier() {
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        /**
         * Android needs a static CREATOR to rebuild a Parcelable. The classifier has no fields and
         * writeToParcel writes nothing, so a fresh instance restores it completely.
         */
        public static final Parcelable.Creator<EmiratesIdentityCardBackClassifier> CREATOR = new Parcelable.Creator<EmiratesIdentityCardBackClassifier>() {
            @Override
            public EmiratesIdentityCardBackClassifier createFromParcel(Parcel source) {
                return new EmiratesIdentityCardBackClassifier();
            }

            @Override
            public EmiratesIdentityCardBackClassifier[] newArray(int size) {
                return new EmiratesIdentityCardBackClassifier[size];
            }
        };
    }

    private static class EmiratesIdentityCardFrontClassifier implements DocumentClassifier {

        public EmiratesIdentityCardFrontClassifier() {
        }

        @Override
        public String classifyDocument(DetectorRecognitionResult res) {
            // Group and parser name match the pair used in addParserToParserGroup; a null or empty
            // result returns null, and any other text classifies the frame as FRONT.
            String firstLineName = res.getParsedResult(FIRST_LINE_NAME, FIRST_LINE_NAME);
            DeviceInfo.printLog("FIRST_LINE_NAME:" + FIRST_LINE_NAME);
            if (!(firstLineName == null || "".equals(firstLineName))) {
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
         * The creator goes through the Parcel constructor, which reads nothing and so matches the
         * empty writeToParcel.
         */
        public static final Parcelable.Creator<EmiratesIdentityCardFrontClassifier> CREATOR = new Parcelable.Creator<EmiratesIdentityCardFrontClassifier>() {
            @Override
            public EmiratesIdentityCardFrontClassifier createFromParcel(Parcel source) {
                return new EmiratesIdentityCardFrontClassifier(source);
            }

            @Override
            public EmiratesIdentityCardFrontClassifier[] newArray(int size) {
                return new EmiratesIdentityCardFrontClassifier[size];
            }
        };

        protected EmiratesIdentityCardFrontClassifier(Parcel in) {
        }
    }

}
