/*
 * Builds recognizer settings that read the front of a Thai identity card. The card is detected as
 * an ID1-size document, and fixed areas are marked on it as fractions of the card. Each set*
 * helper adds areas to a shared list and, for most fields, registers an OCR regex parser on the
 * settings. buildThaiIdentityCardFront calls every helper, then gives the same list to the
 * document specification and to the parser decoding infos. A stateless classifier accepts a frame
 * only when two independent readings of each Latin name line are non-empty and equal.
 */
package com.garraro.reader.templating;

import android.os.Parcel;

import com.microblink.detectors.DecodingInfo;
import com.microblink.detectors.document.DocumentDetectorSettings;
import com.microblink.detectors.document.DocumentSpecification;
import com.microblink.detectors.document.DocumentSpecificationPreset;
import com.microblink.geometry.Rectangle;
import com.microblink.recognizers.blinkocr.engine.BlinkOCRCharKey;
import com.microblink.recognizers.blinkocr.engine.BlinkOCREngineOptions;
import com.microblink.recognizers.blinkocr.parser.regex.RegexParserSettings;
import com.microblink.recognizers.detector.DetectorRecognitionResult;
import com.microblink.recognizers.detector.DetectorRecognizerSettings;
import com.microblink.recognizers.detector.DocumentClassifier;
import com.microblink.recognizers.templating.TemplatingRecognizerSettings;
import com.microblink.results.ocr.OcrFont;
import com.garraro.reader.data.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static layout constants and factory helpers and is not instantiated here;
 * buildThaiIdentityCardFront is its public entry point.
 */
public class ThailandIdentityCard {

    /**
     * Every layout constant below is a card-unit position divided by CARD_WIDTH or CARD_HEIGHT,
     * giving a 0..1 fraction of the detected card; for example TLN_X = 25 / 89 ≈ 0.281 and TLN_H =
     * 6 / 56 ≈ 0.107.
     */
    private static final float CARD_WIDTH = 89.0f;
    private static final float CARD_HEIGHT = 56.0f;
    public static final float TLN_X = 25.0f / CARD_WIDTH;
    public static final float TLN_Y = 10.5f / CARD_HEIGHT;
    public static final float TLN_W = 50.0f / CARD_WIDTH;
    public static final float TLN_H = 6.0f / CARD_HEIGHT;
    public static final float FLN_X = 34.5f / CARD_WIDTH;
    /**
     * Some Y and H values are written as literal fractions rather than divisions, but they are on
     * the same 0..1 scale as the rest.
     */
    public static final float FLN_Y = 0.2982143f;
    public static final float FLN_W = 35.5f / CARD_WIDTH;
    public static final float FLN_H = 4.5f / CARD_HEIGHT;
    public static final float SLN_X = 40.0f / CARD_WIDTH;
    public static final float SLN_Y = 0.36785716f;
    public static final float SLN_W = 30.0f / CARD_WIDTH;
    public static final float SLN_H = 4.75f / CARD_HEIGHT;
    public static final float IN_X = 38.0f / CARD_WIDTH;
    public static final float IN_Y = 0.10357143f;
    public static final float IN_W = 34.0f / CARD_WIDTH;
    public static final float IN_H = 0.073214285f;
    public static final float DOB_X = 43.5f / CARD_WIDTH;
    public static final float DOB_Y = 29.0f / CARD_HEIGHT;
    public static final float DOB_W = 20.5f / CARD_WIDTH;
    public static final float DOB_H = 4.5f / CARD_HEIGHT;
    /**
     * The address, issue-date and expiry-date boxes are private, unlike the public name, number
     * and birth-date boxes above.
     */
    private static final float ADDR_X = 8.5f / CARD_WIDTH;
    private static final float ADDR_Y = 36.5f / CARD_HEIGHT;
    private static final float ADDR_W = 55.0f/ CARD_WIDTH;
    private static final float ADDR_H = 9.0f/ CARD_HEIGHT;
    private static final float DOI_X = 8.0f / CARD_WIDTH;
    private static final float DOI_Y = 50.0f / CARD_HEIGHT;
    private static final float DOI_W = 15.0f / CARD_WIDTH;
    private static final float DOI_H = 3.0f / CARD_HEIGHT;
    private static final float DOE_X = 49.0f / CARD_WIDTH;
    private static final float DOE_Y = 50.0f / CARD_HEIGHT;
    private static final float DOE_W = 15.0f / CARD_WIDTH;
    private static final float DOE_H = 3.0f / CARD_HEIGHT;

    /**
     * Names the full-card area that setDocument adds, which covers the whole front image.
     */
    private static final String ID_DOCUMENT_IMAGE_FRONT = "FrontDocument";
    /**
     * These strings name the decoding areas and also the parser groups and parsers.
     * classifyDocument reads results back by the same strings, so a renamed key must change in
     * both places.
     */
    public static final String THAI_LINE_NAME = "THAILINENAME";
    public static final String FIRST_LINE_NAME_1 = "FIRSTLINENAME1";
    public static final String FIRST_LINE_NAME_2 = "FIRSTLINENAME2";
    public static final String SECOND_LINE_NAME_1 = "SECONDLINENAME1";
    public static final String SECOND_LINE_NAME_2 = "SECONDLINENAME2";
    public static final String IDENTIFICATION_NUMBER = "IDENTIFICATIONNUMBER";
    public static final String IDENTIFICATION_NUMBER1 = "IDENTIFICATIONNUMBER1";
    public static final String DATE_OF_BIRTH = "DATEOFBIRTH";
    public static final String DATE_OF_ISSUE = "DATEOFISSUE";
    public static final String DATE_OF_EXPIRY = "DATEOFEXPIRY";
    public static final String ADDRESS = "ADDRESS";

    /**
     * Links the classifier to extraction: classifyDocument returns this value and
     * buildThaiIdentityCardFront registers the parser decoding infos under it.
     */
    private static final String NEW_FRONT_ID_1 = "FRONT1";

    /**
     * Adds two areas on the same rectangle for the ID number, but attaches the digits-only parser
     * to the IDENTIFICATION_NUMBER group alone.
     */
    private static void setIdentificationNumber(TemplatingRecognizerSettings recognizerSettings, List<DecodingInfo> decodingInfos) {
        // detection area

        decodingInfos.add(new DecodingInfo(new Rectangle(IN_X, IN_Y, IN_W, IN_H), 80, IDENTIFICATION_NUMBER));
        decodingInfos.add(new DecodingInfo(new Rectangle(IN_X, IN_Y, IN_W, IN_H), 80, IDENTIFICATION_NUMBER1));

        // regex parser
        RegexParserSettings regexParserSettings = new RegexParserSettings("\\d\\s?\\d{4}\\s?\\d{5}\\s?\\d{2}\\s?\\d");
        // The pattern above takes 13 digits grouped 1-4-5-2-1, with optional whitespace between
        // groups, so both "1 2345 67890 12 3" and "1234567890123" match. The OCR whitelist built
        // here restricts recognition to digits.
        BlinkOCREngineOptions ocrEngineOptions = new BlinkOCREngineOptions();
        ocrEngineOptions.addAllDigitsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexParserSettings.setOcrEngineOptions(ocrEngineOptions);
        // Marked required, unlike the optional Latin first-line parser.
        regexParserSettings.setRequired(true);
        recognizerSettings.addParserToParserGroup(IDENTIFICATION_NUMBER, IDENTIFICATION_NUMBER, regexParserSettings);
    }

    /**
     * Adds the Thai-script name area to the shared list; only the decoding area is registered for
     * this field.
     */
    private static void setThaiLineName(TemplatingRecognizerSettings recognizerSettings, List<DecodingInfo> decodingInfos) {
        decodingInfos.add(new DecodingInfo(new Rectangle(TLN_X, TLN_Y, TLN_W, TLN_H), 200, THAI_LINE_NAME));
        RegexParserSettings regexParserSettings = new RegexParserSettings("");
        regexParserSettings.setRequired(false);
    }

    /**
     * Adds two readings of the first Latin name line. The parser accepts letters, dots and spaces,
     * and is optional; the classifier still takes a frame only when both readings agree.
     */
    private static void setFirstLineName(TemplatingRecognizerSettings recognizerSettings, List<DecodingInfo> decodingInfos) {
        // detection area
        decodingInfos.add(new DecodingInfo(new Rectangle(FLN_X, FLN_Y, FLN_W, FLN_H), 100, FIRST_LINE_NAME_1));
        // Same rectangle as the reading above, with a different second argument (200 against 100),
        // so the area yields two separate results that the classifier can compare.
        decodingInfos.add(new DecodingInfo(new Rectangle(FLN_X, FLN_Y, FLN_W, FLN_H), 200, FIRST_LINE_NAME_2));

        // regex parser
        RegexParserSettings regexParserSettings = new RegexParserSettings("([A-Za-z\\. ]+ ?)");
        // The pattern above accepts one or more Latin letters, dots or spaces, for example "MR.
        // ABC". The whitelist matches it with the dot plus upper- and lowercase letters.
        BlinkOCREngineOptions ocrEngineOptions = new BlinkOCREngineOptions();
        ocrEngineOptions.addCharToWhitelist(new BlinkOCRCharKey('.', OcrFont.OCR_FONT_ANY));
        ocrEngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        ocrEngineOptions.addLowercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexParserSettings.setOcrEngineOptions(ocrEngineOptions);
        regexParserSettings.setRequired(false);
        // One settings instance goes into two groups, each named after its own area, so a later
        // change to regexParserSettings affects both readings.
        recognizerSettings.addParserToParserGroup(FIRST_LINE_NAME_1, FIRST_LINE_NAME_1, regexParserSettings);
        recognizerSettings.addParserToParserGroup(FIRST_LINE_NAME_2, FIRST_LINE_NAME_2, regexParserSettings);
    }

    /**
     * Mirrors setFirstLineName for the second Latin name line, with the same two readings, pattern
     * and whitelist, but the parser is required here.
     */
    private static void setSecondLineName(TemplatingRecognizerSettings recognizerSettings, List<DecodingInfo> decodingInfos) {
        // detection area
        decodingInfos.add(new DecodingInfo(new Rectangle(SLN_X, SLN_Y, SLN_W, SLN_H), 100, SECOND_LINE_NAME_1));
        decodingInfos.add(new DecodingInfo(new Rectangle(SLN_X, SLN_Y, SLN_W, SLN_H), 200, SECOND_LINE_NAME_2));

        // regex parser
        RegexParserSettings regexParserSettings = new RegexParserSettings("([A-Za-z\\. ]+ ?)");
        BlinkOCREngineOptions ocrEngineOptions = new BlinkOCREngineOptions();
        ocrEngineOptions.addCharToWhitelist(new BlinkOCRCharKey('.', OcrFont.OCR_FONT_ANY));
        ocrEngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        ocrEngineOptions.addLowercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexParserSettings.setOcrEngineOptions(ocrEngineOptions);
        regexParserSettings.setRequired(true);
        recognizerSettings.addParserToParserGroup(SECOND_LINE_NAME_1, SECOND_LINE_NAME_1, regexParserSettings);
        recognizerSettings.addParserToParserGroup(SECOND_LINE_NAME_2, SECOND_LINE_NAME_2, regexParserSettings);
    }

    private static void setDateOfBirth(TemplatingRecognizerSettings recognizerSettings, List<DecodingInfo> decodingInfos) {
        // detection area
        decodingInfos.add(new DecodingInfo(new Rectangle(DOB_X, DOB_Y, DOB_W, DOB_H), 200, DATE_OF_BIRTH));

        // regex parser
        RegexParserSettings regexParserSettings = new RegexParserSettings("\\d{1,2}\\s[A-Z][a-z]{2}\\.\\s\\d{4}");
        // The pattern above takes a one- or two-digit day, whitespace, a capitalised three-letter
        // month, a dot, whitespace and a four-digit year, for example "5 Jan. 1990" or "12 Feb.
        // 2001". The whitelist therefore needs digits, both letter cases and '.'.
        BlinkOCREngineOptions ocrEngineOptions = new BlinkOCREngineOptions();
        ocrEngineOptions.addCharToWhitelist(new BlinkOCRCharKey('.', OcrFont.OCR_FONT_ANY));
        ocrEngineOptions.addAllDigitsToWhitelist(OcrFont.OCR_FONT_ANY);
        ocrEngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        ocrEngineOptions.addLowercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexParserSettings.setOcrEngineOptions(ocrEngineOptions);
        regexParserSettings.setRequired(true);
        recognizerSettings.addParserToParserGroup(DATE_OF_BIRTH, DATE_OF_BIRTH, regexParserSettings);
    }

    /**
     * Adds the address block area to the shared list; only the decoding area is registered for
     * this field.
     */
    private static void setAddress(TemplatingRecognizerSettings recognizerSettings, List<DecodingInfo> decodingInfos) {
        decodingInfos.add(new DecodingInfo(new Rectangle(ADDR_X, ADDR_Y, ADDR_W, ADDR_H), 80, ADDRESS));
        RegexParserSettings regexParserSettings = new RegexParserSettings("");
        regexParserSettings.setRequired(false);
    }

    /**
     * Reads the issue date with the same date pattern and whitelist as setDateOfBirth, from a
     * small box near the bottom-left of the card.
     */
    private static void setDateOfIssue(TemplatingRecognizerSettings recognizerSettings, List<DecodingInfo> decodingInfos) {
        // detection area
        decodingInfos.add(new DecodingInfo(new Rectangle(DOI_X, DOI_Y, DOI_W, DOI_H), 120, DATE_OF_ISSUE));

        // regex parser
        RegexParserSettings regexParserSettings = new RegexParserSettings("\\d{1,2}\\s[A-Z][a-z]{2}\\.\\s\\d{4}");
        BlinkOCREngineOptions ocrEngineOptions = new BlinkOCREngineOptions();
        ocrEngineOptions.addCharToWhitelist(new BlinkOCRCharKey('.', OcrFont.OCR_FONT_ANY));
        ocrEngineOptions.addAllDigitsToWhitelist(OcrFont.OCR_FONT_ANY);
        ocrEngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        ocrEngineOptions.addLowercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexParserSettings.setOcrEngineOptions(ocrEngineOptions);
        regexParserSettings.setRequired(true);
        recognizerSettings.addParserToParserGroup(DATE_OF_ISSUE, DATE_OF_ISSUE, regexParserSettings);
    }

    /**
     * Shares the row and size of the issue-date box but starts further right, at x = 49 / 89 ≈
     * 0.551 against 8 / 89 ≈ 0.090 for the issue date.
     */
    private static void setDateOfExpiry(TemplatingRecognizerSettings recognizerSettings, List<DecodingInfo> decodingInfos) {
        // detection area
        decodingInfos.add(new DecodingInfo(new Rectangle(DOE_X, DOE_Y, DOE_W, DOE_H), 120, DATE_OF_EXPIRY));

        // regex parser
        RegexParserSettings regexParserSettings = new RegexParserSettings("\\d{1,2}\\s[A-Z][a-z]{2}\\.\\s\\d{4}");
        BlinkOCREngineOptions ocrEngineOptions = new BlinkOCREngineOptions();
        ocrEngineOptions.addCharToWhitelist(new BlinkOCRCharKey('.', OcrFont.OCR_FONT_ANY));
        ocrEngineOptions.addAllDigitsToWhitelist(OcrFont.OCR_FONT_ANY);
        ocrEngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        ocrEngineOptions.addLowercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexParserSettings.setOcrEngineOptions(ocrEngineOptions);
        regexParserSettings.setRequired(true);
        recognizerSettings.addParserToParserGroup(DATE_OF_EXPIRY, DATE_OF_EXPIRY, regexParserSettings);
    }

    /**
     * The rectangle (0, 0, 1, 1) spans the whole card in fractional units, so this entry covers
     * the full front image rather than one field.
     */
    private static void setDocument(List<DecodingInfo> decodingInfos) {
        decodingInfos.add(new DecodingInfo(new Rectangle(0, 0, 1, 1), 700, ID_DOCUMENT_IMAGE_FRONT));

    }

    /**
     * Every helper must run before the list is handed over, because the document specification and
     * the parser decoding infos both take the list as it is at that point. The helpers only append
     * to it, so their order sets only the order of the entries.
     */
    public static DetectorRecognizerSettings buildThaiIdentityCardFront() {
        DocumentSpecification documentSpecification =
                DocumentSpecification.createFromPreset(DocumentSpecificationPreset.DOCUMENT_SPECIFICATION_PRESET_ID1_CARD);

        // Only one specification is given, so the detector looks for ID1-size cards alone.
        DocumentDetectorSettings documentSettings = new DocumentDetectorSettings(new DocumentSpecification[]{documentSpecification});
        DetectorRecognizerSettings recognizerSettings = new DetectorRecognizerSettings(documentSettings);

        ArrayList<DecodingInfo> decodingInfos = new ArrayList<>();
        setIdentificationNumber(recognizerSettings, decodingInfos);
        setThaiLineName(recognizerSettings, decodingInfos);
        setFirstLineName(recognizerSettings, decodingInfos);
        setSecondLineName(recognizerSettings, decodingInfos);
        setDateOfBirth(recognizerSettings, decodingInfos);
        setDateOfIssue(recognizerSettings, decodingInfos);
        setDateOfExpiry(recognizerSettings, decodingInfos);
        setAddress(recognizerSettings, decodingInfos);
        setDocument(decodingInfos);

        // All field areas and the full-card area are collected first, then given to the document
        // specification in one call.
        documentSpecification.setDecodingInfos(TemplatingUtils.listToArray(decodingInfos));

        // Require 20 stable detections before the document is accepted
        documentSettings.setNumStableDetectionsThreshold(20);

        // The classifier's return value NEW_FRONT_ID_1 is the key passed with the parser decoding
        // infos just below, so a classified frame is read from the same areas.
        recognizerSettings.setDocumentClassifier(new ThailandIdentityCardClassifier());

        // Set parser decoding info (What item to be extracted from the document)
        recognizerSettings.setParserDecodingInfos(TemplatingUtils.listToArray(decodingInfos), NEW_FRONT_ID_1);

        // A new settings object is built on each call; no settings are kept in static state.
        return recognizerSettings;
    }

    /**
     * Holds no fields, so its Parcelable support reads and writes nothing.
     */
    private static class ThailandIdentityCardClassifier implements DocumentClassifier {
        /**
         * Creator required by Parcelable.
         */
        public static final Creator<ThailandIdentityCardClassifier> CREATOR = new Creator<ThailandIdentityCardClassifier>() {

            // Android needs a public static field named CREATOR to rebuild the classifier from a
            // Parcel; nothing is read, since there is no state to restore.
            @Override
            public ThailandIdentityCardClassifier createFromParcel(Parcel source) {
                return new ThailandIdentityCardClassifier(source);
            }

            @Override
            public ThailandIdentityCardClassifier[] newArray(int size) {
                return new ThailandIdentityCardClassifier[size];
            }
        };

        /**
         * Returns 0 because the parcel carries no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Gets each name line's result by group and parser name, which are the same string because
         * every helper registers them that way. It logs all four values through DeviceInfo before
         * deciding.
         */
        @Override
        public String classifyDocument(DetectorRecognitionResult detectorRecognitionResult) {
            String firstLineName1Result = detectorRecognitionResult.getParsedResult(FIRST_LINE_NAME_1, FIRST_LINE_NAME_1);
            String firstLineName2Result = detectorRecognitionResult.getParsedResult(FIRST_LINE_NAME_2, FIRST_LINE_NAME_2);
            String secondLineName1Result = detectorRecognitionResult.getParsedResult(SECOND_LINE_NAME_1, SECOND_LINE_NAME_1);
            String secondLineName2Result = detectorRecognitionResult.getParsedResult(SECOND_LINE_NAME_2, SECOND_LINE_NAME_2);

            DeviceInfo.printLog("firstLineName1Result -> " + firstLineName1Result);
            DeviceInfo.printLog("firstLineName2Result -> " + firstLineName2Result);
            DeviceInfo.printLog("secondLineName1Result -> " + secondLineName1Result);
            DeviceInfo.printLog("secondLineName2Result -> " + secondLineName2Result);

            // All four results must be non-null and non-empty, and each pair of readings must be
            // equal. "ABC" and "ABC" on the first line pass, but "ABC" against "A8C" or against ""
            // rejects the frame, whatever the other line holds.
            if (firstLineName1Result != null && !"".equals(firstLineName1Result) && firstLineName2Result != null && !"".equals(firstLineName2Result)
                    && secondLineName1Result != null && !"".equals(secondLineName1Result) && secondLineName2Result != null && !"".equals(secondLineName2Result)
                    && firstLineName1Result.equals(firstLineName2Result) && secondLineName1Result.equals(secondLineName2Result)) {
                return NEW_FRONT_ID_1;
            }

            // Null means the frame is not classified, so no class key is given for it.
            return null;
        }

        /**
         * The default constructor is what buildThaiIdentityCardFront uses.
         */
        ThailandIdentityCardClassifier() {
        }

        /**
         * Takes nothing from the parcel, matching writeToParcel, which writes nothing.
         */
        ThailandIdentityCardClassifier(Parcel parcel) {
        }

        /**
         * Left empty because the classifier has no fields to serialise.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }
}
