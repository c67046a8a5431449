/*
 * Builds Microblink detector-recognizer settings that read a set of text fields, a face photo
 * region and the whole card from an ID1-sized card image. Each private setup method appends one
 * DecodingInfo, which is a region in card-relative coordinates plus a name, to a shared list. For
 * text fields it also registers an OCR parser under the same name on the shared
 * DetectorRecognizerSettings. The public builder creates the card specification and detector, then
 * runs every setup method in a fixed order. It then converts the finished list to arrays and hands
 * them to both the specification and the recognizer settings. Every member is static and each call
 * builds a fresh settings object and list, so no state is kept between calls.
 */
package com.garraro.reader.templating.indonesia;

import com.microblink.detectors.DecodingInfo;
import com.microblink.detectors.document.DocumentDetectorSettings;
import com.microblink.detectors.document.DocumentSpecification;
import com.microblink.detectors.document.DocumentSpecificationPreset;
import com.microblink.geometry.Rectangle;
import com.microblink.recognizers.blinkocr.engine.BlinkOCRCharKey;
import com.microblink.recognizers.blinkocr.engine.BlinkOCREngineOptions;
import com.microblink.recognizers.blinkocr.parser.generic.DateParserSettings;
import com.microblink.recognizers.blinkocr.parser.regex.RegexParserSettings;
import com.microblink.recognizers.detector.DetectorRecognizerSettings;
import com.microblink.results.ocr.OcrFont;
import com.garraro.reader.templating.TemplatingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members, so no instance is needed, and the public builder is the only entry
 * point.
 */
public class IndonesianIDBackSide2 {

    /**
     * Class name passed along with the parser decoding infos at the end of the builder.
     */
    private static final String CLASS_ID_1 = "indonesianIDBackSide";
    /**
     * Shared left edge of the text rows as a fraction of card width. With standardW the standard
     * box spans x from 0.24 to 0.673, ending before the face region, which starts at about 0.71.
     */
    private static final float standardX = 0.24f;
    private static final float standardW = 0.433f;
    /**
     * Row height as a fraction of card height. Rows step about 0.045 to 0.05 apart (NAMA at 0.235,
     * TEMPAT at 0.285), so neighbouring boxes of height 0.056 overlap slightly.
     */
    private static final float standardH = 0.056f;

    /**
     * Region names. Each one is used both as the DecodingInfo name and as the parser group and
     * parser name, and that shared name is what ties a parser to the crop it reads.
     */
    private static final String ID_DOCUMENT = "FrontDocument";
    private static final String ID_FACE = "Face";

    private static final String ID_NIK = "NIK";
    private static final String ID_NAME = "NAMA";
    private static final String ID_TEMPAT = "TEMPAT";
    private static final String ID_JENIS_KELAMIN = "JENISKELAMIN";
    private static final String ID_ALAMAT = "ALAMAT";
    private static final String ID_RT_RW = "RTRW";
    private static final String ID_KEL_DESA = "KELDESA";
    private static final String ID_KECAMATAN = "KECAMATAN";
    private static final String ID_AGAMA = "AGAMA";
    private static final String ID_STATUS_PERKAWINAN = "STATUSPERKAWINAN";
    private static final String ID_PEKERJAAN = "PEKERJAAN";
    private static final String ID_KEWARGANEGARAAN = "KEWARGANEGARAAN";
    private static final String ID_BERLAKU_HINGGA = "BERLAKUHINGGA";

    /**
     * Adds the NIK region and a digits-only regex parser that must match exactly 16 digits. The
     * region is a wider box starting at x 0.2 and does not use the standard row geometry.
     */
    private static void setupNIK(DetectorRecognizerSettings drs, List<DecodingInfo> decodingInfos) {

        // Passes 150 as the DecodingInfo integer, lower than the 250 used for the other text rows.
        decodingInfos.add(new DecodingInfo(
                new Rectangle(0.2f, 0.13f, 0.50f, 0.12f),
                150,
                ID_NIK
        ));

        final BlinkOCREngineOptions regexOcrEngineOptions = new BlinkOCREngineOptions();
        // Restricting the whitelist to digits stops the OCR from returning letters that look like
        // digits, which would break the 16-digit pattern.
        regexOcrEngineOptions.addAllDigitsToWhitelist(OcrFont.OCR_FONT_ANY);
        final RegexParserSettings regexParserSettings = new RegexParserSettings("\\d{16}", regexOcrEngineOptions);
        // Characters below height 35 are ignored by this parser's OCR, which drops small print
        // inside the box.
        regexParserSettings.getOcrEngineOptions().setMinimumCharHeight(35);
        // Marked required, so this field has to be parsed for the recognizer result to count.
        // Every text field here is marked the same way, except the expiry date.
        regexParserSettings.setRequired(true);
        // Group name and parser name are both the region name, giving one group with one parser
        // per region.
        drs.addParserToParserGroup(ID_NIK, ID_NIK, regexParserSettings);
    }

    /**
     * Row y is written as base 0.215 plus an offset, here 0.235. Most later rows use the same base
     * with growing offsets.
     */
    private static void setupNama(DetectorRecognizerSettings drs, List<DecodingInfo> decodingInfos) {
        decodingInfos.add(new DecodingInfo(
                new Rectangle(standardX, 0.215f + 0.02f, standardW, standardH),
                250,
                ID_NAME
        ));

        // The colon key is whitelisted because each value pattern starts with the colon that
        // follows the printed label.
        BlinkOCRCharKey colonKey = new BlinkOCRCharKey(58, OcrFont.OCR_FONT_ANY);
        final BlinkOCREngineOptions regexOcrEngineOptions = new BlinkOCREngineOptions();
        regexOcrEngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexOcrEngineOptions.addCharToWhitelist(colonKey);
        // Matches a colon, optional whitespace, then one or more uppercase words, each optionally
        // followed by one space, for example ": ABC DEF". Digits are not whitelisted, so they
        // cannot appear in the result.
        final RegexParserSettings regexParserSettings = new RegexParserSettings(":\\s?([A-Z]+ ?)+", regexOcrEngineOptions);
        regexParserSettings.getOcrEngineOptions().setMinimumCharHeight(35);
        regexParserSettings.setRequired(true);
        drs.addParserToParserGroup(ID_NAME, ID_NAME, regexParserSettings);
    }

    /**
     * Reads the place-and-date row at y 0.285. This row needs letters, digits, and the colon,
     * comma and minus keys all whitelisted.
     */
    private static void setupTempat(DetectorRecognizerSettings drs, List<DecodingInfo> decodingInfos) {
        decodingInfos.add(new DecodingInfo(
                new Rectangle(standardX, 0.215f + 0.07f, standardW, standardH),
                250,
                ID_TEMPAT
        ));

        BlinkOCRCharKey colonKey = new BlinkOCRCharKey(58, OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey commaKey = new BlinkOCRCharKey(44, OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey minusKey = new BlinkOCRCharKey(45, OcrFont.OCR_FONT_ANY);

        final BlinkOCREngineOptions regexOcrEngineOptions = new BlinkOCREngineOptions();
        regexOcrEngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexOcrEngineOptions.addAllDigitsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexOcrEngineOptions.addCharToWhitelist(colonKey);
        regexOcrEngineOptions.addCharToWhitelist(commaKey);
        regexOcrEngineOptions.addCharToWhitelist(minusKey);
        // Expects uppercase words, then a comma and one space, then two digits, minus, two digits,
        // minus, four digits. A row using a slash or lacking the comma does not match.
        final RegexParserSettings regexParserSettings = new RegexParserSettings(":\\s?([A-Z]+ ?)+, \\d{2}-\\d{2}-\\d{4}", regexOcrEngineOptions);
        regexParserSettings.getOcrEngineOptions().setMinimumCharHeight(35);
        regexParserSettings.setRequired(true);
        drs.addParserToParserGroup(ID_TEMPAT, ID_TEMPAT, regexParserSettings);
    }

    /**
     * Uses a narrower box (width 0.22 instead of 0.433) at y 0.33, and the regex accepts only two
     * fixed values.
     */
    private static void setupJenisKelamin(DetectorRecognizerSettings drs, List<DecodingInfo> decodingInfos) {
        decodingInfos.add(new DecodingInfo(
                new Rectangle(standardX, 0.215f + 0.115f, 0.22f, standardH),
                250,
                ID_JENIS_KELAMIN
        ));

        BlinkOCRCharKey colonKey = new BlinkOCRCharKey(58, OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey minusKey = new BlinkOCRCharKey(45, OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey letterP = new BlinkOCRCharKey(80, OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey letterE = new BlinkOCRCharKey(69, OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey letterR = new BlinkOCRCharKey(82, OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey letterM = new BlinkOCRCharKey(77, OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey letterU = new BlinkOCRCharKey(85, OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey letterA = new BlinkOCRCharKey(65, OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey letterN = new BlinkOCRCharKey(78, OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey letterL = new BlinkOCRCharKey(76, OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey letterK = new BlinkOCRCharKey(75, OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey letterI = new BlinkOCRCharKey(73, OcrFont.OCR_FONT_ANY);

        final BlinkOCREngineOptions regexOcrEngineOptions = new BlinkOCREngineOptions();
        regexOcrEngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexOcrEngineOptions.addCharToWhitelist(colonKey);
        regexOcrEngineOptions.addCharToWhitelist(minusKey);
        regexOcrEngineOptions.addCharToWhitelist(letterP);
        regexOcrEngineOptions.addCharToWhitelist(letterE);
        regexOcrEngineOptions.addCharToWhitelist(letterR);
        regexOcrEngineOptions.addCharToWhitelist(letterM);
        regexOcrEngineOptions.addCharToWhitelist(letterU);
        regexOcrEngineOptions.addCharToWhitelist(letterA);
        regexOcrEngineOptions.addCharToWhitelist(letterN);
        regexOcrEngineOptions.addCharToWhitelist(letterL);
        regexOcrEngineOptions.addCharToWhitelist(letterK);
        regexOcrEngineOptions.addCharToWhitelist(letterI);
        // Only LAKI-LAKI or PEREMPUAN after the colon and optional whitespace can match. The minus
        // key is needed for the hyphen in the first value.
        final RegexParserSettings regexParserSettings = new RegexParserSettings(":\\s?(LAKI-LAKI|PEREMPUAN)", regexOcrEngineOptions);
        regexParserSettings.getOcrEngineOptions().setMinimumCharHeight(35);
        regexParserSettings.setRequired(true);
        drs.addParserToParserGroup(ID_JENIS_KELAMIN, ID_JENIS_KELAMIN, regexParserSettings);
    }


    /**
     * Unlike the neighbouring rows, the y here (0.38) is an absolute value rather than base plus
     * offset.
     */
    private static void setupAlamat(DetectorRecognizerSettings drs, List<DecodingInfo> decodingInfos) {
        decodingInfos.add(new DecodingInfo(
                new Rectangle(standardX, 0.38f, standardW, standardH),
                250,
                ID_ALAMAT
        ));

        BlinkOCRCharKey colonKey = new BlinkOCRCharKey(58, OcrFont.OCR_FONT_ANY);

        final BlinkOCREngineOptions regexOcrEngineOptions = new BlinkOCREngineOptions();
        regexOcrEngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexOcrEngineOptions.addAllDigitsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexOcrEngineOptions.addCharToWhitelist(colonKey);
        // Same shape as the name pattern, but each word may also contain digits, so tokens like a
        // house number can match.
        final RegexParserSettings regexParserSettings = new RegexParserSettings(":\\s?([A-Z0-9]+ ?)+", regexOcrEngineOptions);
        regexParserSettings.getOcrEngineOptions().setMinimumCharHeight(35);
        regexParserSettings.setRequired(true);
        drs.addParserToParserGroup(ID_ALAMAT, ID_ALAMAT, regexParserSettings);
    }

    /**
     * Narrow box (width 0.13) at y 0.42 holding two three-digit numbers. Only digits, the colon
     * key and the slash key are whitelisted.
     */
    private static void setupRTRW(DetectorRecognizerSettings drs, List<DecodingInfo> decodingInfos) {
        decodingInfos.add(new DecodingInfo(
                new Rectangle(standardX, 0.42f, 0.13f, standardH),
                250,
                ID_RT_RW
        ));

        BlinkOCRCharKey colonKey = new BlinkOCRCharKey(58, OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey slashKey = new BlinkOCRCharKey(47, OcrFont.OCR_FONT_ANY);

        final BlinkOCREngineOptions regexOcrEngineOptions = new BlinkOCREngineOptions();
        regexOcrEngineOptions.addAllDigitsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexOcrEngineOptions.addCharToWhitelist(colonKey);
        regexOcrEngineOptions.addCharToWhitelist(slashKey);
        // Each group is three digits, optional whitespace, an optional slash, optional whitespace
        // and three more digits. So ": 001/002", ": 001 / 002" and ": 001002" all match, while a
        // group with fewer than three digits does not.
        final RegexParserSettings regexParserSettings = new RegexParserSettings(":\\s?(\\d{3}\\s?\\/?\\s?\\d{3})+", regexOcrEngineOptions);
        regexParserSettings.getOcrEngineOptions().setMinimumCharHeight(35);
        regexParserSettings.setRequired(true);
        drs.addParserToParserGroup(ID_RT_RW, ID_RT_RW, regexParserSettings);
    }

    /**
     * This setup and the five after it differ only in region name and y offset, giving rows at
     * 0.465, 0.51, 0.555, 0.6, 0.649 and 0.694. All six use uppercase letters plus the colon key
     * with the plain word pattern.
     */
    private static void setupKelDesa(DetectorRecognizerSettings drs, List<DecodingInfo> decodingInfos) {
        decodingInfos.add(new DecodingInfo(
                new Rectangle(standardX, 0.215f + 0.25f, standardW, standardH),
                250,
                ID_KEL_DESA
        ));

        BlinkOCRCharKey colonKey = new BlinkOCRCharKey(58, OcrFont.OCR_FONT_ANY);

        final BlinkOCREngineOptions regexOcrEngineOptions = new BlinkOCREngineOptions();
        regexOcrEngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexOcrEngineOptions.addCharToWhitelist(colonKey);
        final RegexParserSettings regexParserSettings = new RegexParserSettings(":\\s?([A-Z]+ ?)+", regexOcrEngineOptions);
        regexParserSettings.getOcrEngineOptions().setMinimumCharHeight(35);
        regexParserSettings.setRequired(true);
        drs.addParserToParserGroup(ID_KEL_DESA, ID_KEL_DESA, regexParserSettings);
    }

    /**
     * Row at 0.215 + 0.295 = 0.51, one 0.045 step below KELDESA.
     */
    private static void setupKecamatan(DetectorRecognizerSettings drs, List<DecodingInfo> decodingInfos) {
        decodingInfos.add(new DecodingInfo(
                new Rectangle(standardX, 0.215f + 0.295f, standardW, standardH),
                250,
                ID_KECAMATAN
        ));

        BlinkOCRCharKey colonKey = new BlinkOCRCharKey(58, OcrFont.OCR_FONT_ANY);

        final BlinkOCREngineOptions regexOcrEngineOptions = new BlinkOCREngineOptions();
        regexOcrEngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexOcrEngineOptions.addCharToWhitelist(colonKey);
        final RegexParserSettings regexParserSettings = new RegexParserSettings(":\\s?([A-Z]+ ?)+", regexOcrEngineOptions);
        regexParserSettings.getOcrEngineOptions().setMinimumCharHeight(35);
        regexParserSettings.setRequired(true);
        drs.addParserToParserGroup(ID_KECAMATAN, ID_KECAMATAN, regexParserSettings);
    }

    /**
     * Row at 0.555. Because only uppercase letters and the colon are whitelisted, any value must
     * be letters-only words to match.
     */
    private static void setupAgama(DetectorRecognizerSettings drs, List<DecodingInfo> decodingInfos) {
        decodingInfos.add(new DecodingInfo(
                new Rectangle(standardX, 0.215f + 0.34f, standardW, standardH),
                250,
                ID_AGAMA
        ));

        BlinkOCRCharKey colonKey = new BlinkOCRCharKey(58, OcrFont.OCR_FONT_ANY);

        final BlinkOCREngineOptions regexOcrEngineOptions = new BlinkOCREngineOptions();
        regexOcrEngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexOcrEngineOptions.addCharToWhitelist(colonKey);
        final RegexParserSettings regexParserSettings = new RegexParserSettings(":\\s?([A-Z]+ ?)+", regexOcrEngineOptions);
        regexParserSettings.getOcrEngineOptions().setMinimumCharHeight(35);
        regexParserSettings.setRequired(true);
        drs.addParserToParserGroup(ID_AGAMA, ID_AGAMA, regexParserSettings);
    }

    /**
     * Row at 0.6, keeping the 0.045 step from the row above.
     */
    private static void setupStatusPerkawinan(DetectorRecognizerSettings drs, List<DecodingInfo> decodingInfos) {
        decodingInfos.add(new DecodingInfo(
                new Rectangle(standardX, 0.215f + 0.385f, standardW, standardH),
                250,
                ID_STATUS_PERKAWINAN
        ));

        BlinkOCRCharKey colonKey = new BlinkOCRCharKey(58, OcrFont.OCR_FONT_ANY);

        final BlinkOCREngineOptions regexOcrEngineOptions = new BlinkOCREngineOptions();
        regexOcrEngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexOcrEngineOptions.addCharToWhitelist(colonKey);
        final RegexParserSettings regexParserSettings = new RegexParserSettings(":\\s?([A-Z]+ ?)+", regexOcrEngineOptions);
        regexParserSettings.getOcrEngineOptions().setMinimumCharHeight(35);
        regexParserSettings.setRequired(true);
        drs.addParserToParserGroup(ID_STATUS_PERKAWINAN, ID_STATUS_PERKAWINAN, regexParserSettings);
    }

    /**
     * Row at 0.215 + 0.434 = 0.649, a 0.049 step, slightly wider than the rows above.
     */
    private static void setupPekerjaan(DetectorRecognizerSettings drs, List<DecodingInfo> decodingInfos) {
        decodingInfos.add(new DecodingInfo(
                new Rectangle(standardX, 0.215f + 0.434f, standardW, standardH),
                250,
                ID_PEKERJAAN
        ));

        BlinkOCRCharKey colonKey = new BlinkOCRCharKey(58, OcrFont.OCR_FONT_ANY);

        final BlinkOCREngineOptions regexOcrEngineOptions = new BlinkOCREngineOptions();
        regexOcrEngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexOcrEngineOptions.addCharToWhitelist(colonKey);
        final RegexParserSettings regexParserSettings = new RegexParserSettings(":\\s?([A-Z]+ ?)+", regexOcrEngineOptions);
        regexParserSettings.getOcrEngineOptions().setMinimumCharHeight(35);
        regexParserSettings.setRequired(true);
        drs.addParserToParserGroup(ID_PEKERJAAN, ID_PEKERJAAN, regexParserSettings);
    }

    /**
     * Row at 0.694, the last text row that uses the base-plus-offset form.
     */
    private static void setupKewarganegaraan(DetectorRecognizerSettings drs, List<DecodingInfo> decodingInfos) {
        decodingInfos.add(new DecodingInfo(
                new Rectangle(standardX, 0.215f + 0.479f, standardW, standardH),
                250,
                ID_KEWARGANEGARAAN
        ));

        BlinkOCRCharKey colonKey = new BlinkOCRCharKey(58, OcrFont.OCR_FONT_ANY);

        final BlinkOCREngineOptions regexOcrEngineOptions = new BlinkOCREngineOptions();
        regexOcrEngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexOcrEngineOptions.addCharToWhitelist(colonKey);
        final RegexParserSettings regexParserSettings = new RegexParserSettings(":\\s?([A-Z]+ ?)+", regexOcrEngineOptions);
        regexParserSettings.getOcrEngineOptions().setMinimumCharHeight(35);
        regexParserSettings.setRequired(true);
        drs.addParserToParserGroup(ID_KEWARGANEGARAAN, ID_KEWARGANEGARAAN, regexParserSettings);
    }

    /**
     * Uses a date parser instead of a regex and does not mark it required, so an unreadable date
     * does not by itself invalidate the result. The row sits at the absolute y 0.744.
     */
    private static void setBerlakuHingga(DetectorRecognizerSettings drs, List<DecodingInfo> decodingInfos) {
        decodingInfos.add(new DecodingInfo(
                new Rectangle(standardX, 0.744f, standardW, standardH),
                250,
                ID_BERLAKU_HINGGA
        ));

        DateParserSettings date = new DateParserSettings();
        // Accepts only day-month-year order with a four-digit year.
        date.setDateFormats(new DateParserSettings.DateFormat[]{
                DateParserSettings.DateFormat.DATE_FORMAT_DDMMYYYY
        });
        // Minus is the only accepted separator, so a date written with a slash or dot is not
        // parsed.
        date.setDateSeparatorChars(new char[]{'-'});
        drs.addParserToParserGroup(ID_BERLAKU_HINGGA, ID_BERLAKU_HINGGA, date);
    }

    /**
     * Face region spanning x about 0.71 to 0.936 and y about 0.198 to 0.648, to the right of the
     * text rows. It has no parser, and its DecodingInfo integer is 500.
     */
    private static void setupFace(List<DecodingInfo> decodingInfos) {
        decodingInfos.add(new DecodingInfo(
                new Rectangle(0.7099415f, 0.19814815f, 0.22573099f, 0.45f),
                500,
                ID_FACE
        ));
    }

    /**
     * Full-card rectangle from (0,0) to (1,1) with integer 700, making the whole card one named
     * region. No parser is attached to it.
     */
    private static void setupDocument(List<DecodingInfo> decodingInfos) {
        decodingInfos.add(new DecodingInfo(
                new Rectangle(0f, 0f, 1f, 1f),
                700,
                ID_DOCUMENT
        ));
    }

    /**
     * Builds and returns new settings on each call, with nothing cached between calls.
     */
    public static DetectorRecognizerSettings buildIndonesianIDFrontSideRecognizerSettings() {
        // build the document specification for the Indonesian ID card
        final DocumentSpecification indonesianIDSideSpec = DocumentSpecification.createFromPreset(
                DocumentSpecificationPreset.DOCUMENT_SPECIFICATION_PRESET_ID1_CARD);

        // The detector looks only for the single ID1 specification built just above.
        final DocumentDetectorSettings documentDetectorSettings =
                new DocumentDetectorSettings(new DocumentSpecification[]{
                        indonesianIDSideSpec
                });
        final DetectorRecognizerSettings drs = new DetectorRecognizerSettings(documentDetectorSettings);

        // Setup order fixes the order of entries in the list and so in both arrays. The result is
        // 15 entries: 13 text regions, then the face, then the full document.
        List<DecodingInfo> decodingInfos = new ArrayList<>();
        setupNIK(drs, decodingInfos);
        setupNama(drs, decodingInfos);
        setupTempat(drs, decodingInfos);
        setupJenisKelamin(drs, decodingInfos);
        setupAlamat(drs, decodingInfos);
        setupRTRW(drs, decodingInfos);
        setupKelDesa(drs, decodingInfos);
        setupKecamatan(drs, decodingInfos);
        setupAgama(drs, decodingInfos);
        setupStatusPerkawinan(drs, decodingInfos);
        setupPekerjaan(drs, decodingInfos);
        setupKewarganegaraan(drs, decodingInfos);
        setBerlakuHingga(drs, decodingInfos);
        setupFace(decodingInfos);
        setupDocument(decodingInfos);

        // Must run after every setup call, because listToArray converts the list at this point.
        // Regions added later would not be in the specification.
        indonesianIDSideSpec.setDecodingInfos(TemplatingUtils.listToArray(decodingInfos));

        // Requires 5 stable detections before a card detection is accepted.
        documentDetectorSettings.setNumStableDetectionsThreshold(5);
        drs.setDetectorSettings(documentDetectorSettings);
        // Registers a second array of the same 15 regions as parser decoding infos under
        // CLASS_ID_1. Parser groups match regions by shared name, while the face and document
        // entries have no parser group.
        drs.setParserDecodingInfos(TemplatingUtils.listToArray(decodingInfos), CLASS_ID_1);
        return drs;
    }


}
