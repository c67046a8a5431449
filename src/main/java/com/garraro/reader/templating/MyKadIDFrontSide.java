/*
 * Builds Microblink DetectorRecognizerSettings that detect an ID-1 sized card and read fields from
 * its front side, its back side, or either side. Each private setup method appends DecodingInfo
 * regions to lists owned by the caller and, for text fields, registers a regex parser in a parser
 * group with the same name as the region. The public builders then turn those lists into arrays:
 * one for the card specification itself, and one per class for parser decoding infos. A nested
 * classifier chooses the class for a detected card by checking which ID-number region parsed. The
 * class names it returns must therefore match the names passed to setParserDecodingInfos.
 */
package com.garraro.reader.templating;

import android.os.Parcel;
import android.os.Parcelable;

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
import com.microblink.results.ocr.OcrFont;
import com.garraro.reader.data.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static builders and helpers. Each Rectangle is x, y, width, height given as fractions
 * of the detected card.
 */
public class MyKadIDFrontSide {

    /**
     * Each string names a region and, for text fields, also the parser group and parser that read
     * it. getParsedResult looks results up by these same names, so changing a value changes the
     * result key everywhere it is used.
     */
    private static final String FRONT_ID_1 = "FRONT1";
    private static final String ID_1 = "ID";
    private static final String NAME_1 = "NAME";
    private static final String ATM_1 = "ATM_1";
    private static final String ADDRESS_1 = "ADDRESS";
    private static final String BACK_ID_1 = "BACK1";
    private static final String ID_DOCUMENT_IMAGE_FRONT = "FrontDocument";
    private static final String LEAD_REGISTRATION_1 = "LEADR_EGISTRATION_1";
    private static final String SERIAL_NUMBER_1 = "SERIAL_NUMBER_1";
    private static final String BACK_ID_NUMBER_1 = "BACK_ID_NUMBER_1";
    private static final String ID_DOCUMENT_IMAGE_BACK = "BackDocument";
    private static final String CHIP_NUMBER_1 = "CHIP_NUMBER_1";
    private static final String CITIZENSHIP_1 = "CITIZENSHIP_1";
    private static final String RELIGION_1 = "RELIGION_1";
    private static final String GENDER_1 = "GENDER_1";

    /**
     * ID number region: starts 2.2% from the left and 22.4% down, and covers about 36.9% by 7.8%
     * of the card, so it ends near x 0.391 and y 0.302.
     */
    private static final float ID_1_X = 0.022093022F;
    private static final float ID_1_Y = 0.22407408F;
    private static final float ID_1_W = 0.36860466F;
    private static final float ID_1_H = 0.07777777F;

    /**
     * Name region: spans x 0.023 to 0.605 and y 0.648 to 0.752.
     */
    private static final float NAME_1_X = 0.023255814F;
    private static final float NAME_1_Y = 0.6481481F;
    private static final float NAME_1_W = 0.5813953F;
    private static final float NAME_1_H = 0.1037037F;

    /**
     * Address region: spans y 0.741 to 0.985. It starts slightly above the point where the name
     * region ends (0.752), so the two overlap by about 1% of the card height.
     */
    private static final float ADDRESS_1_X = 0.025581395F;
    private static final float ADDRESS_1_Y = 0.7407407F;
    private static final float ADDRESS_1_W = 0.5406977F;
    private static final float ADDRESS_1_H = 0.24444444F;

    /**
     * 86 by 54 gives the ID-1 card proportion of about 1.59. Multiplying a region fraction by
     * these gives a size in the same units; for example, ID_1_W × 86 ≈ 31.7.
     */
    private static final float CARD_WIDTH = 86F;
    private static final float CARD_HEIGHT = 54F;

    /**
     * Registers the front ID-number region and its parser. The value 100 in DecodingInfo is the
     * height the region is dewarped to, and the minimum line height below is measured against that
     * height.
     */
    private static void setupID1(DetectorRecognizerSettings settings, List<DecodingInfo> decodingInfosFrontSide, List<DecodingInfo> decodingInfosDocument) {
        decodingInfosFrontSide.add(
                new DecodingInfo(
                        new Rectangle(
                                ID_1_X, ID_1_Y, ID_1_W, ID_1_H
                        ), 100, ID_1
                )
        );

        // Also added to the document list, which becomes the card specification's own decoding
        // infos; this lets the classifier read ID_1 before any class has been chosen.
        decodingInfosDocument.add(
                new DecodingInfo(
                        new Rectangle(
                                ID_1_X, ID_1_Y, ID_1_W, ID_1_H
                        ), 100, ID_1
                )
        );

        {
            // Matches six digits, two digits and four digits joined by hyphens, e.g.
            // 900101-14-5678. Without both hyphens the match fails.
            RegexParserSettings regexParserSettings = new RegexParserSettings(
                    "\\d{6}-\\d{2}-\\d{4}"
            );
            // Limits OCR to the hyphen and the digits in Arial Black, so letters cannot be read
            // from this region.
            BlinkOCREngineOptions engineOptions = new BlinkOCREngineOptions();
            engineOptions.addCharToWhitelist(new BlinkOCRCharKey('-', OcrFont.OCR_FONT_ARIAL_BLACK));
            engineOptions.addAllDigitsToWhitelist(OcrFont.OCR_FONT_ARIAL_BLACK);
            // Lines shorter than 45 are ignored. Against the dewarp height of 100, a text line
            // must fill at least 45% of the strip.
            engineOptions.setMinimumLineHeight(45);
            regexParserSettings.setOcrEngineOptions(engineOptions);
            // Required: a front result is not complete unless this parser matches.
            regexParserSettings.setRequired(true);
            // Sieve mode lets the engine combine readings across successive frames instead of
            // relying on a single frame.
            regexParserSettings.setUseSieve(true);
            // Group name and parser name both equal the region name. This ties the parser to the
            // ID_1 region, and it is the same pair the classifier passes to getParsedResult.
            settings.addParserToParserGroup(ID_1, ID_1, regexParserSettings);
        }
    }

    /**
     * Front-only name region, dewarped to a height of 130. It is not added to the document list,
     * so the classifier never sees it.
     */
    private static void setupName1(DetectorRecognizerSettings settings, List<DecodingInfo> decodingInfos) {
        decodingInfos.add(
                new DecodingInfo(
                        new Rectangle(
                                NAME_1_X, NAME_1_Y, NAME_1_W, NAME_1_H
                        ), 130, NAME_1
                )
        );

        {
            // Accepts uppercase letters, spaces and newlines, so a name that wraps onto a second
            // line still matches as one value, e.g. "ABC\nDEF".
            RegexParserSettings regexParserSettings = new RegexParserSettings(
                    "([A-Z \\n]+)"
            );
            // Uppercase letters are whitelisted for three fonts. Digits and punctuation are
            // excluded, so a name containing them cannot be read in full.
            BlinkOCREngineOptions engineOptions = new BlinkOCREngineOptions();
            engineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ARIAL_BLACK);
            engineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ROTIS_SANS_SERIF);
            engineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_HELVETICA);

            // 40 against the dewarp height of 130 means a line must fill at least about 31% of the
            // strip.
            engineOptions.setMinimumLineHeight(40);
            regexParserSettings.setOcrEngineOptions(engineOptions);
            regexParserSettings.setRequired(true);
            regexParserSettings.setUseSieve(true);
            settings.addParserToParserGroup(NAME_1, NAME_1, regexParserSettings);
        }
    }

    /**
     * Front-only address region, dewarped to a height of 150 because it can span several lines.
     */
    private static void setupAddress1(DetectorRecognizerSettings settings, List<DecodingInfo> decodingInfos) {
        decodingInfos.add(
                new DecodingInfo(
                        new Rectangle(
                                ADDRESS_1_X, ADDRESS_1_Y, ADDRESS_1_W, ADDRESS_1_H
                        ), 150, ADDRESS_1
                )
        );

        {
            // Adds digits and the slash to the name's character set, e.g. "NO 12/3\nJALAN ABC".
            RegexParserSettings regexParserSettings = new RegexParserSettings(
                    "([A-Z0-9/ \\n]+)"
            );
            BlinkOCREngineOptions engineOptions = new BlinkOCREngineOptions();

            // The slash is allowed in any font, while letters and digits are limited to the three
            // listed fonts.
            engineOptions.addCharToWhitelist(new BlinkOCRCharKey('/', OcrFont.OCR_FONT_ANY));
            engineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ARIAL_BLACK);
            engineOptions.addAllDigitsToWhitelist(OcrFont.OCR_FONT_ARIAL_BLACK);
            engineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ROTIS_SANS_SERIF);
            engineOptions.addAllDigitsToWhitelist(OcrFont.OCR_FONT_ROTIS_SANS_SERIF);
            engineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_HELVETICA);
            engineOptions.addAllDigitsToWhitelist(OcrFont.OCR_FONT_HELVETICA);

            regexParserSettings.setOcrEngineOptions(engineOptions);
            regexParserSettings.setRequired(true);
            regexParserSettings.setUseSieve(true);
            settings.addParserToParserGroup(ADDRESS_1, ADDRESS_1, regexParserSettings);
        }
    }

    /**
     * Optional front field: setRequired(false) lets a front result stand when this region gives no
     * match. No OCR engine options are set, so the parser's defaults apply.
     */
    private static void setupCitizenship(DetectorRecognizerSettings settings, List<DecodingInfo> decodingInfos) {
        // Citizenship Position
        decodingInfos.add(
                new DecodingInfo(
                        new Rectangle(
                                0.65F, 0.85F, 0.32F, 0.12F
                        ), 150, CITIZENSHIP_1
                )
        );
        // One or more uppercase letters or spaces; digits do not match.
        RegexParserSettings regexParserSettings = new RegexParserSettings("[A-Z ]+");
        regexParserSettings.setRequired(false);
        settings.addParserToParserGroup(CITIZENSHIP_1, CITIZENSHIP_1, regexParserSettings);
    }

    /**
     * Follows the same pattern as setupCitizenship, under the RELIGION_1 name.
     */
    private static void setupReligion(DetectorRecognizerSettings settings, List<DecodingInfo> decodingInfos) {
        // Religion Position
        decodingInfos.add(
                new DecodingInfo(
                        new Rectangle(
                                0.65F, 0.85F, 0.32F, 0.12F
                        ), 150, RELIGION_1
                )
        );
        // Not required: religion is printed on Muslims' cards only.
        RegexParserSettings regexParserSettings = new RegexParserSettings("[A-Z ]+");
        regexParserSettings.setRequired(false);
        settings.addParserToParserGroup(RELIGION_1, RELIGION_1, regexParserSettings);
    }

    /**
     * Follows the same pattern as setupCitizenship, under the GENDER_1 name; it is optional like
     * the other two.
     */
    private static void setupGender(DetectorRecognizerSettings settings, List<DecodingInfo> decodingInfos) {
        // Gender Position
        decodingInfos.add(
                new DecodingInfo(
                        new Rectangle(
                                0.65F, 0.85F, 0.32F, 0.12F
                        ), 150, GENDER_1
                )
        );
        RegexParserSettings regexParserSettings = new RegexParserSettings("[A-Z ]+");
        regexParserSettings.setRequired(false);
        settings.addParserToParserGroup(GENDER_1, GENDER_1, regexParserSettings);
    }

    /**
     * Whole-card region (0,0 to 1,1) dewarped to a height of 700 under FrontDocument. No parser is
     * attached to it.
     */
    private static void setupFrontDocument(List<DecodingInfo> decodingInfos) {
        decodingInfos.add(
                new DecodingInfo(
                        new Rectangle(
                                0f, 0f, 1f, 1f
                        ), 700, ID_DOCUMENT_IMAGE_FRONT
                )
        );
    }

    /**
     * Back ID-number region spanning x 0.28 to 0.70 and y 0.68 to 0.80. Like setupID1, it goes
     * into both the back list and the document list, so the classifier can read BACK_ID_NUMBER_1.
     */
    private static void setupBackID(DetectorRecognizerSettings settings, List<DecodingInfo> decodingInfos, List<DecodingInfo> decodingInfosDocument) {
        decodingInfos.add(
                new DecodingInfo(
                        new Rectangle(
                                0.28F, 0.68F, 0.42F, 0.12F
                        ), 150, BACK_ID_NUMBER_1
                )
        );

        decodingInfosDocument.add(
                new DecodingInfo(
                        new Rectangle(
                                0.28F, 0.68F, 0.42F, 0.12F
                        ), 150, BACK_ID_NUMBER_1
                )
        );

        {
            // Same number format as the front ID. Here, though, OCR accepts the hyphen and digits
            // in any font, and no minimum line height is set.
            RegexParserSettings regexParserSettings = new RegexParserSettings(
                    "\\d{6}-\\d{2}-\\d{4}"
            );
            BlinkOCREngineOptions engineOptions = new BlinkOCREngineOptions();
            engineOptions.addCharToWhitelist(new BlinkOCRCharKey('-', OcrFont.OCR_FONT_ANY));
            engineOptions.addAllDigitsToWhitelist(OcrFont.OCR_FONT_ANY);

            regexParserSettings.setOcrEngineOptions(engineOptions);
            regexParserSettings.setRequired(true);
            regexParserSettings.setUseSieve(true);
            settings.addParserToParserGroup(BACK_ID_NUMBER_1, BACK_ID_NUMBER_1, regexParserSettings);
        }
    }

    /**
     * Adds only a region, with no parser: x 0.670 to 0.782 and y 0.766 to 0.919, dewarped to a
     * height of 150.
     */
    private static void setupChipNumber(DetectorRecognizerSettings settings, List<DecodingInfo> decodingInfos) {
        // Chip Number Position
        decodingInfos.add(
                new DecodingInfo(
                        new Rectangle(
                                0.66997623F, 0.76635665F, 0.11223829F, 0.15239382F
                        ), 150, CHIP_NUMBER_1
                )
        );
    }

    /**
     * Region sits directly above the back ID: y 0.60 plus 0.08 ends at 0.68, where
     * BACK_ID_NUMBER_1 begins. It registers no parser, only the region under LEAD_REGISTRATION_1.
     */
    private static void setupLeadRegistration(DetectorRecognizerSettings settings, List<DecodingInfo> decodingInfos) {
        decodingInfos.add(
                new DecodingInfo(
                        new Rectangle(
                                0.28F, 0.6F, 0.42F, 0.08F
                        ), 150, LEAD_REGISTRATION_1
                )
        );
    }

    /**
     * Thin strip spanning x 0.670 to 0.886 and y 0.90 to 0.95, dewarped to a height of 200.
     */
    private static void setupSerialNumber(DetectorRecognizerSettings settings, List<DecodingInfo> decodingInfos) {
        decodingInfos.add(
                new DecodingInfo(
                        new Rectangle(
                                0.66997623F, 0.9F, 0.21584287F, 0.05F
                        ), 200, SERIAL_NUMBER_1
                )
        );

        {
            // "SN:", then optional whitespace, then word characters, e.g. "SN: 0A1F". The
            // whitelist below limits the value to digits and the letters A to F, S and N.
            RegexParserSettings regexParserSettings = new RegexParserSettings(
                    "SN:\\s*\\w+"
            );
            BlinkOCREngineOptions engineOptions = new BlinkOCREngineOptions();

            engineOptions.addCharToWhitelist(new BlinkOCRCharKey('A', OcrFont.OCR_FONT_ANY));
            engineOptions.addCharToWhitelist(new BlinkOCRCharKey('B', OcrFont.OCR_FONT_ANY));
            engineOptions.addCharToWhitelist(new BlinkOCRCharKey('C', OcrFont.OCR_FONT_ANY));
            engineOptions.addCharToWhitelist(new BlinkOCRCharKey('D', OcrFont.OCR_FONT_ANY));
            engineOptions.addCharToWhitelist(new BlinkOCRCharKey('E', OcrFont.OCR_FONT_ANY));
            engineOptions.addCharToWhitelist(new BlinkOCRCharKey('F', OcrFont.OCR_FONT_ANY));
            engineOptions.addCharToWhitelist(new BlinkOCRCharKey('S', OcrFont.OCR_FONT_ANY));
            engineOptions.addCharToWhitelist(new BlinkOCRCharKey('N', OcrFont.OCR_FONT_ANY));
            engineOptions.addCharToWhitelist(new BlinkOCRCharKey(':', OcrFont.OCR_FONT_ANY));
            engineOptions.addAllDigitsToWhitelist(OcrFont.OCR_FONT_ANY);

            regexParserSettings.setOcrEngineOptions(engineOptions);
            // Optional, even though it uses the sieve like the required parsers.
            regexParserSettings.setRequired(false);
            regexParserSettings.setUseSieve(true);
            settings.addParserToParserGroup(SERIAL_NUMBER_1, SERIAL_NUMBER_1, regexParserSettings);
        }
    }

    /**
     * Adds only a front region, with no parser: x 0.230 to 0.334 and y 0.762 to 0.896, dewarped to
     * a height of 200.
     */
    private static void setupATM(DetectorRecognizerSettings settings, List<DecodingInfo> decodingInfosFrontSide) {
        decodingInfosFrontSide.add(
                new DecodingInfo(
                        new Rectangle(
                                0.22995797F, 0.7620327F, 0.1041189F, 0.13441272F
                        ), 200, ATM_1
                )
        );
    }

    /**
     * Whole-card region for the back, matching setupFrontDocument but named BackDocument.
     */
    private static void setupBackDocument(List<DecodingInfo> decodingInfos) {
        decodingInfos.add(
                new DecodingInfo(
                        new Rectangle(
                                0f, 0f, 1f, 1f
                        ), 700, ID_DOCUMENT_IMAGE_BACK
                )
        );
    }

    /**
     * Picks the class for a detected card from the two ID-number parsers that were placed in the
     * document list.
     */
    private static class MyKadIDFrontSideClassifier implements DocumentClassifier {

        @Override
        public String classifyDocument(DetectorRecognitionResult detectorRecognitionResult) {
            // Both null and empty results are treated below as "not found".
            String frontIdNumber = detectorRecognitionResult.getParsedResult(ID_1, ID_1);
            DeviceInfo.printLog("ID 1 Classify -> " + frontIdNumber);
            String backIdNumber = detectorRecognitionResult.getParsedResult(BACK_ID_NUMBER_1, BACK_ID_NUMBER_1);
            DeviceInfo.printLog("ID 2 Classify -> " + backIdNumber);

            // Front wins: when both IDs parsed, FRONT1 is returned and the back reading is
            // ignored. For example, front "900101-14-5678" gives FRONT1; front "" with back
            // "900101-14-5678" gives BACK1; both empty gives null.
            if (frontIdNumber != null && !"".equals(frontIdNumber)) {
                return FRONT_ID_1;
            } else {
                if (backIdNumber != null && !"".equals(backIdNumber)) {
                    return BACK_ID_1;
                } else {
                    return null;
                }
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Nothing is written, because the classifier has no fields; the Parcel constructor reads
         * nothing in turn. Any field added later must be written here and read back in the same
         * order in that constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        MyKadIDFrontSideClassifier() {

        }

        MyKadIDFrontSideClassifier(Parcel in) {

        }

        /**
         * Required by Parcelable so Android can rebuild the classifier from a Parcel when the
         * settings are passed on.
         */
        public static final Parcelable.Creator<MyKadIDFrontSideClassifier> CREATOR = new Parcelable.Creator<MyKadIDFrontSideClassifier>() {
            @Override
            public MyKadIDFrontSideClassifier createFromParcel(Parcel source) {
                return new MyKadIDFrontSideClassifier(source);
            }

            @Override
            public MyKadIDFrontSideClassifier[] newArray(int size) {
                return new MyKadIDFrontSideClassifier[size];
            }
        };
    }

    /**
     * Reads either side: front regions go under FRONT1 and back regions under BACK1, with both ID
     * regions in the card specification for classification. isLeadRegistration adds the
     * lead-registration region to the back side only.
     */
    public static DetectorRecognizerSettings buildMyKadIDFrontBackSideRecognizerSettings(boolean isLeadRegistration) {
        DocumentSpecification ids1CardSpec = DocumentSpecification.createFromPreset(
                DocumentSpecificationPreset.DOCUMENT_SPECIFICATION_PRESET_ID1_CARD
        );

        // The detector looks only for ID-1 cards. The spec object is kept in a variable so its
        // decoding infos can be set after the setup calls.
        DocumentDetectorSettings documentDetectorSettings = new DocumentDetectorSettings(new DocumentSpecification[]{ids1CardSpec});
        // Requires three stable detections before the card is accepted.
        documentDetectorSettings.setNumStableDetectionsThreshold(3);
        DetectorRecognizerSettings detectorRecognizerSettings = new DetectorRecognizerSettings(documentDetectorSettings);

        // The front and back lists become per-class parser decoding infos. The document list holds
        // only the two ID regions, which the classifier relies on.
        List<DecodingInfo> decodingInfosFrontSide = new ArrayList<>();
        List<DecodingInfo> decodingInfosBackSide = new ArrayList<>();
        List<DecodingInfo> decodingInfosDocument = new ArrayList<>();

        // setupID1 and setupBackID must run before the document list is converted below, or the
        // card specification would lack the ID regions.
        setupID1(detectorRecognizerSettings, decodingInfosFrontSide, decodingInfosDocument);
        setupName1(detectorRecognizerSettings, decodingInfosFrontSide);
        setupAddress1(detectorRecognizerSettings, decodingInfosFrontSide);
        setupCitizenship(detectorRecognizerSettings, decodingInfosFrontSide);
        setupReligion(detectorRecognizerSettings, decodingInfosFrontSide);
        setupGender(detectorRecognizerSettings, decodingInfosFrontSide);
        setupFrontDocument(decodingInfosFrontSide);

        setupBackID(detectorRecognizerSettings, decodingInfosBackSide, decodingInfosDocument);
        setupBackDocument(decodingInfosBackSide);

        if (isLeadRegistration) {
            setupLeadRegistration(detectorRecognizerSettings, decodingInfosBackSide);
        }

        // listToArray copies the list at this point, so anything added to it afterwards would not
        // reach the card specification.
        ids1CardSpec.setDecodingInfos(TemplatingUtils.listToArray(decodingInfosDocument));

        // The classifier returns FRONT1 or BACK1, the same names used to register the two arrays
        // below.
        detectorRecognizerSettings.setDocumentClassifier(new MyKadIDFrontSideClassifier());
        detectorRecognizerSettings.setParserDecodingInfos(TemplatingUtils.listToArray(decodingInfosFrontSide), FRONT_ID_1);
        detectorRecognizerSettings.setParserDecodingInfos(TemplatingUtils.listToArray(decodingInfosBackSide), BACK_ID_1);

        return detectorRecognizerSettings;
    }

    /**
     * Front-only variant with the ID, name and whole-card regions; address, citizenship, religion
     * and gender are not added. It requires two stable detections.
     */
    public static DetectorRecognizerSettings buildMyKadIDFrontSideRecognizerSettings() {
        DocumentSpecification ids1CardSpec = DocumentSpecification.createFromPreset(
                DocumentSpecificationPreset.DOCUMENT_SPECIFICATION_PRESET_ID1_CARD
        );

        DocumentDetectorSettings documentDetectorSettings = new DocumentDetectorSettings(new DocumentSpecification[]{ids1CardSpec});
        // Two stable detections, fewer than the three used by the combined builder.
        documentDetectorSettings.setNumStableDetectionsThreshold(2);
        DetectorRecognizerSettings detectorRecognizerSettings = new DetectorRecognizerSettings(documentDetectorSettings);

        List<DecodingInfo> decodingInfosFrontSide = new ArrayList<>();
        List<DecodingInfo> decodingInfosDocument = new ArrayList<>();

        setupID1(detectorRecognizerSettings, decodingInfosFrontSide, decodingInfosDocument);
        setupName1(detectorRecognizerSettings, decodingInfosFrontSide);
        setupFrontDocument(decodingInfosFrontSide);

        ids1CardSpec.setDecodingInfos(TemplatingUtils.listToArray(decodingInfosDocument));

        detectorRecognizerSettings.setDocumentClassifier(new MyKadIDFrontSideClassifier());
        detectorRecognizerSettings.setParserDecodingInfos(TemplatingUtils.listToArray(decodingInfosFrontSide), FRONT_ID_1);

        return detectorRecognizerSettings;
    }

    /**
     * Back-only variant requiring five stable detections. Only BACK1 gets parser decoding infos,
     * and the shared classifier returns BACK1 when the front ID yields nothing.
     */
    public static DetectorRecognizerSettings buildMyKadIDBackSideRecognizerSettings(boolean isLeadRegistration) {
        DocumentSpecification ids1CardSpec = DocumentSpecification.createFromPreset(
                DocumentSpecificationPreset.DOCUMENT_SPECIFICATION_PRESET_ID1_CARD
        );

        DocumentDetectorSettings documentDetectorSettings = new DocumentDetectorSettings(new DocumentSpecification[]{ids1CardSpec});
        documentDetectorSettings.setNumStableDetectionsThreshold(5);
        DetectorRecognizerSettings detectorRecognizerSettings = new DetectorRecognizerSettings(documentDetectorSettings);

        List<DecodingInfo> decodingInfosBackSide = new ArrayList<>();
        List<DecodingInfo> decodingInfosDocument = new ArrayList<>();

        setupBackID(detectorRecognizerSettings, decodingInfosBackSide, decodingInfosDocument);
        setupBackDocument(decodingInfosBackSide);

        if (isLeadRegistration) {
            setupLeadRegistration(detectorRecognizerSettings, decodingInfosBackSide);
        }

        ids1CardSpec.setDecodingInfos(TemplatingUtils.listToArray(decodingInfosDocument));

        detectorRecognizerSettings.setDocumentClassifier(new MyKadIDFrontSideClassifier());
        detectorRecognizerSettings.setParserDecodingInfos(TemplatingUtils.listToArray(decodingInfosBackSide), BACK_ID_1);

        return detectorRecognizerSettings;
    }

}
