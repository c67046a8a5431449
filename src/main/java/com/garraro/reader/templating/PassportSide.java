/*
 * Builds a BlinkOCRRecognizerSettings that detects an ID-1 sized card and reads a 16-digit number
 * and an uppercase name from fixed regions, alongside face and whole-card regions. The setup
 * methods append DecodingInfo regions to one shared list and register regex parsers whose group
 * names match the region names. The builder then copies that list both into the card specification
 * and into the parser decoding infos for CLASS_ID_1.
 */
package com.garraro.reader.templating;

import com.microblink.detectors.DecodingInfo;
import com.microblink.detectors.document.DocumentDetectorSettings;
import com.microblink.detectors.document.DocumentSpecification;
import com.microblink.detectors.document.DocumentSpecificationPreset;
import com.microblink.geometry.Rectangle;
import com.microblink.recognizers.blinkocr.BlinkOCRRecognizerSettings;
import com.microblink.recognizers.blinkocr.engine.BlinkOCREngineOptions;
import com.microblink.recognizers.blinkocr.parser.regex.RegexParserSettings;
import com.microblink.recognizers.templating.TemplatingRecognizerSettings;
import com.microblink.results.ocr.OcrFont;

import java.util.ArrayList;
import java.util.List;

public class PassportSide {

    private static final String CLASS_ID_1 = "indonesianIDBackSide";

    private static final String ID_DOCUMENT = "eKTP";
    private static final String ID_NIK = "NIK";
    private static final String ID_NAMA = "Nama";
    private static final String ID_FACE = "Face";

    /**
     * Shared x, width and height, used by setupNama; its y is set per field.
     */
    private static final float standardX = 0.262F;
    private static final float standardW = 0.433F;
    private static final float standardH = 0.056F;

    /**
     * NIK region spanning x 0.246 to 0.690 and y 0.139 to 0.213, dewarped to a height of 100.
     */
    private static void setupNIK(TemplatingRecognizerSettings settings, List<DecodingInfo> decodingInfos) {
        decodingInfos.add(
                new DecodingInfo(
                        new Rectangle(
                                0.246F, 0.139F, 0.444F, 0.074F
                        ), 100, ID_NIK
                )
        );

        // NIK parser
        BlinkOCREngineOptions ocrEngineOptions = new BlinkOCREngineOptions();
        ocrEngineOptions.addAllDigitsToWhitelist(OcrFont.OCR_FONT_ANY);

        // Exactly 16 digits, e.g. 1234567890123456; a 15-digit reading does not match.
        RegexParserSettings nikParserSettings = new RegexParserSettings("\\d{16}", ocrEngineOptions);
        // Changes the options object the parser holds. Characters shorter than 35 in the 100-high
        // strip are ignored.
        nikParserSettings.getOcrEngineOptions().setMinimumCharHeight(35);
        settings.addParserToParserGroup(ID_NIK, ID_NIK, nikParserSettings);
    }

    private static void setupNama(TemplatingRecognizerSettings settings, List<DecodingInfo> decodingInfos) {
        decodingInfos.add(
                new DecodingInfo(
                        new Rectangle(
                                standardX, 0.241F, standardW, standardH
                        ), 100, ID_NAMA
                )
        );

        // Uppercase + space parser
        BlinkOCREngineOptions ocrEngineOptions = new BlinkOCREngineOptions();
        ocrEngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);

        // One or more uppercase words, each followed by at most one space, e.g. "ABC DE". Two
        // spaces in a row cannot fall inside one match.
        RegexParserSettings nameParserSettings =
                new RegexParserSettings("([A-Z]+ ?)+", ocrEngineOptions);

        nameParserSettings.getOcrEngineOptions().setColorDropoutEnabled(false);
        nameParserSettings.getOcrEngineOptions().setMinimumCharHeight(35);

        settings.addParserToParserGroup(ID_NAMA, ID_NAMA, nameParserSettings);
    }

    /**
     * Face region spanning x 0.710 to 0.936 and y 0.198 to 0.648, dewarped to a height of 250. No
     * parser is attached.
     */
    private static void setupFace(List<DecodingInfo> decodingInfos) {
        decodingInfos.add(new DecodingInfo(
                new Rectangle(
                        0.7099415F, 0.19814815F, 0.22573099F, 0.45F
                ), 250, ID_FACE
        ));
    }

    private static void setupDocument(List<DecodingInfo> decodingInfos) {
        decodingInfos.add(new DecodingInfo(
                new Rectangle(
                        0.0F, 0.0F, 1.0F, 1.0F
                ), 300, ID_DOCUMENT
        ));
    }

    public static BlinkOCRRecognizerSettings buildPassportFrontSideRecognizerSettings() {
        BlinkOCRRecognizerSettings templatingRecognizerSettings = new BlinkOCRRecognizerSettings();
        List<DecodingInfo> decodingInfos = new ArrayList<>();

        setupNIK(templatingRecognizerSettings, decodingInfos);
        setupNama(templatingRecognizerSettings, decodingInfos);
        setupFace(decodingInfos);
        setupDocument(decodingInfos);

        DocumentSpecification ids1CardSpec = DocumentSpecification.createFromPreset(
                DocumentSpecificationPreset.DOCUMENT_SPECIFICATION_PRESET_ID1_CARD
        );

        // The same list feeds both the card specification and the parser decoding infos, so every
        // region, including face and document, ends up in both arrays.
        ids1CardSpec.setDecodingInfos(TemplatingUtils.listToArray(decodingInfos));

        DocumentDetectorSettings documentDetectorSettings = new DocumentDetectorSettings(new DocumentSpecification[]{ids1CardSpec});
        // Requires three stable detections before the card is accepted.
        documentDetectorSettings.setNumStableDetectionsThreshold(3);

        templatingRecognizerSettings.setDetectorSettings(documentDetectorSettings);

        // parser decoding infos définition
        templatingRecognizerSettings.setParserDecodingInfos(TemplatingUtils.listToArray(decodingInfos), CLASS_ID_1);

        return templatingRecognizerSettings;
    }

}
