package com.example.livenessproject.util.templating;

import com.example.livenessproject.util.TemplatingUtils;
import com.microblink.detectors.DecodingInfo;
import com.microblink.detectors.document.DocumentDetectorSettings;
import com.microblink.detectors.document.DocumentSpecification;
import com.microblink.detectors.document.DocumentSpecificationPreset;
import com.microblink.geometry.Rectangle;
import com.microblink.recognizers.blinkocr.BlinkOCRRecognizerSettings;
import com.microblink.recognizers.blinkocr.engine.BlinkOCREngineOptions;
import com.microblink.recognizers.blinkocr.parser.regex.RegexParserSettings;
import com.microblink.recognizers.templating.TemplatingRecognizerSettings;

import java.util.ArrayList;
import java.util.List;

public class IndonesianIDBackSide {

    private static final String CLASS_ID_1 = "indonesianIDBackSide";

    private static final String ID_NIK = "NIK";
    private static final String ID_NAMA = "Nama";
    private static final String ID_FACE = "Face";
    private static final String ID_DOCUMENT = "eKTP";

    /**
     * Shared field geometry as fractions of the card's width and height. Nama uses all three
     * values.
     */
    private static final float standardW = 0.433F;
    private static final float standardH = 0.056F;
    private static final float standardX = 0.262F;

    /**
     * NIK
     */
    private static void setupNIK(TemplatingRecognizerSettings settings, List<DecodingInfo> decodingInfoList) {
        // Values are fractions of the detected card: the top-left corner and the size. This region
        // spans 0.246 to 0.690 of the width and 0.139 to 0.213 of the height.
        float x = 0.246f;
        float y = 0.139f;
        float w = 0.444f;
        float h = 0.074f;

        // add decoding info
        decodingInfoList.add(new DecodingInfo(new Rectangle(x, y, w, h), 100, ID_NIK));

        // prepare regex parser
        RegexParserSettings regexSettings = new RegexParserSettings("\\d{16}");
        // increase minimum char height to avoid OCR of unnecessary elements
        regexSettings.getOcrEngineOptions().setMinimumCharHeight(35);

        // add parser to settings
        settings.addParserToParserGroup(ID_NIK, ID_NIK, regexSettings);

    }

    /**
     * Nama
     */
    private static void setupNama(TemplatingRecognizerSettings settings, List<DecodingInfo> decodingInfoList) {
        float x = standardX;
        float y = 0.241f;
        float w = standardW;
        float h = standardH;

        // add decoding info
        decodingInfoList.add(new DecodingInfo(new Rectangle(x, y, w, h), 100, ID_NAMA));

        // prepare regex parser
        RegexParserSettings regexSettings = new RegexParserSettings("([A-Z]+ ?)+");
        // text drop out should be disabled to allow harder words to be recognized
        regexSettings.getOcrEngineOptions().setColorDropoutEnabled(false);
        // increase minimum char height to avoid OCR of unnecessary elements
        regexSettings.getOcrEngineOptions().setMinimumCharHeight(35);

        // add parser to settings
        settings.addParserToParserGroup(ID_NAMA, ID_NAMA, regexSettings);

    }

    /**
     * Face
     */
    private static void setupFace(List<DecodingInfo> decodingInfoList) {

        // add decoding info to get image of the face
        float x = 0.7099415F;
        float y = 0.19814815F;
        float w = 0.22573099F;
        float h = 0.45F;

        decodingInfoList.add(new DecodingInfo(new Rectangle(x, y, w, h), 250, ID_FACE));

    }

    // Whole document
    private static void setupDocument(List<DecodingInfo> decodingInfoList) {
        // Covers the full card, from 0 to 1 on both axes. No parser is added for it.
        float x = 0.0f;
        float y = 0.0f;
        float w = 1.0f;
        float h = 1.0f;

        decodingInfoList.add(new DecodingInfo(new Rectangle(x, y, w, h), 300, ID_DOCUMENT));
    }

    public static BlinkOCRRecognizerSettings buildIndonesianIDFrontSideRecognizerSettings() {
        BlinkOCRRecognizerSettings ocrRecognizerSettings = new BlinkOCRRecognizerSettings();
        // Filled by the setup calls in this order: NIK, Nama, Face, Document. The same list feeds
        // both the detector specification and the parser decoding infos.
        List<DecodingInfo> decodingInfoList = new ArrayList<>();

        /**
         * NIK
         */
        setupNIK(ocrRecognizerSettings, decodingInfoList);

        /**
         * Nama
         */
        setupNama(ocrRecognizerSettings, decodingInfoList);

        /**
         * Face
         */
        setupFace(decodingInfoList);

        /**
         * Document
         */
        setupDocument(decodingInfoList);

        // Use recommended DocumentSpecification description
        DocumentSpecification documentSpecification =
                DocumentSpecification.createFromPreset(DocumentSpecificationPreset.DOCUMENT_SPECIFICATION_PRESET_ID1_CARD);

        // set all dynamically created decoding infos to DocumentSpecification
        documentSpecification.setDecodingInfos(TemplatingUtils.listToArray(decodingInfoList));

        // Set this DocumentSpecification as the only one for Indonesian ID back side
        DocumentDetectorSettings detectorSettings = new DocumentDetectorSettings(new DocumentSpecification[] {
                documentSpecification
        });

        // Detection must be stable three times before it is accepted.
        detectorSettings.setNumStableDetectionsThreshold(3);

        ocrRecognizerSettings.setDetectorSettings(detectorSettings);

        // set all dynamically created decoding infos to BlinkOCRRecognizerSettings
        ocrRecognizerSettings.setParserDecodingInfos(TemplatingUtils.listToArray(decodingInfoList), CLASS_ID_1);

        return ocrRecognizerSettings;
    }

    static void addAllIndonesianUppercaseCharsToWhitelist(BlinkOCREngineOptions engineOptions) {

    }
}
