/*
 * Builds BlinkOCR detector-and-recognizer settings for an ID1-sized card whose fields form a
 * column of labelled rows, each read from a fixed rectangle given as fractions of the card. The
 * public builder creates one shared list of DecodingInfo regions and one
 * DetectorRecognizerSettings, then calls thirteen field setup methods in turn. Each setup method
 * appends its region to the list and registers a parser group under the same identifier string, so
 * region and parser stay paired by name. The face and whole-card regions are appended last and
 * have no parsers. Only after every region is in the list is it turned into an array and given
 * both to the document specification and, under the class identifier, to the recognizer settings.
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
 * All members are static and nothing is kept between builds; each builder call starts from a new
 * list and new settings objects.
 */
public class IndonesianIDBackSide {
    /**
     * Class identifier passed with the region array to setParserDecodingInfos at the end of the
     * builder, and used nowhere else here.
     */
    private static final String CLASS_ID_1 = "indonesianIDBackSide";

    /**
     * Each string names a DecodingInfo region and, for the thirteen text fields, also the parser
     * group and parser that read it, so changing a value changes both sides together; document and
     * face are regions only.
     */
    private static final String ID_DOCUMENT = "FrontDocument";
    private static final String ID_FACE = "Face";
    private static final String ID_NIK = "NIK";
    private static final String ID_NAME = "NAMA";
    private static final String ID_TEMPAT ="TEMPAT";
    private static final String ID_JENIS_KELAMIN = "JENISKELAMIN";
    private static final String ID_ALAMAT = "ALAMAT";
    private static final String ID_RT_RW = "RTRW";
    private static final String ID_KEL_DESA = "KELDESA";
    private static final String ID_KECAMATAN = "KECAMATAN";
    private static final String ID_AGAMA = "AGAMA";
    private static final String ID_STATUS_PERKAWINAN = "STATUSPERKAWINAN";
    private static final String ID_PEKERJAAN =  "PEKERJAAN";
    private static final String ID_KEWARGANEGARAAN = "KEWARGANEGARAAN";
    private static final String ID_BERLAKU_HINGGA = "BERLAKUHINGGA";

    /**
     * Shared left edge, width and height, as fractions of the card, for most text rows: with x
     * 0.21 and width 0.433 a row spans 0.21 to 0.643 across, and each row is 0.056 tall.
     */
    private static final float standardX = 0.21f;
    private static final float standardW = 0.433f;
    private static final float standardH = 0.056f;

    /**
     * Registers the NIK row, wider and taller than the standard rows, from x 0.2 to 0.7 and y 0.14
     * to 0.26, ending exactly where the name row starts, plus a required digits-only regex parser.
     */
    private static void setupNIK(DetectorRecognizerSettings recognizerSettings, List<DecodingInfo> infoList){
        Rectangle nikROI = new Rectangle(
                0.2f,
                0.14f,
                0.5f,
                0.12f
        );

        // Second DecodingInfo argument; the NIK uses 150 while every other text row uses 250.
        int priority = 150;
        infoList.add(new DecodingInfo(nikROI, priority, ID_NIK));

        // the NIK consists of 16 digits only
        BlinkOCREngineOptions regexOcrEngineOptions = new BlinkOCREngineOptions();
        regexOcrEngineOptions.addAllDigitsToWhitelist(OcrFont.OCR_FONT_ANY);

        // Accepts exactly sixteen consecutive digits; with only digits whitelisted, the OCR cannot
        // put letters into the match.
        RegexParserSettings regexSettings = new RegexParserSettings("\\d{16}", regexOcrEngineOptions);
        // Sets a minimum character height of 35 through the parser's engine options, the same
        // value every regex field in this class uses.
        regexSettings.getOcrEngineOptions().setMinimumCharHeight(35);
        // Marked required, like every regex field here; the validity-date field does not make this
        // call.
        regexSettings.setRequired(true);
        // Group and parser both take the region's name, which ties this parser to the NIK
        // DecodingInfo added above.
        recognizerSettings.addParserToParserGroup(ID_NIK, ID_NIK, regexSettings);
    }

    /**
     * Registers the name row at y 0.26 to 0.316, using the standard x and width.
     */
    private static void setupNama(DetectorRecognizerSettings recognizerSettings, List<DecodingInfo> infoList) {

        // set the location of the name on the document
        Rectangle nameROI = new Rectangle(
                standardX,
                0.26f,
                standardW,
                standardH
        );

        int priority = 250;
        infoList.add(new DecodingInfo(nameROI, priority, ID_NAME));

        // now it is known that the name will be in uppercase, so one can make one specific regex parser settings
        BlinkOCRCharKey NAME_SEPARATOR_COLON = new BlinkOCRCharKey(':', OcrFont.OCR_FONT_ANY);
        BlinkOCREngineOptions regexOcrEngineOptions = new BlinkOCREngineOptions();
        regexOcrEngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexOcrEngineOptions.addCharToWhitelist(NAME_SEPARATOR_COLON);

        // Needs a leading colon, optional whitespace, then one or more uppercase words each
        // optionally followed by one space; for ": ABC DEF" the group repeats twice. The colon is
        // whitelisted because every match starts with it.
        RegexParserSettings regexSettings = new RegexParserSettings(":\\s?([A-Z]+ ?)+", regexOcrEngineOptions);
        regexSettings.getOcrEngineOptions().setMinimumCharHeight(35);
        regexSettings.setRequired(true);
        recognizerSettings.addParserToParserGroup(ID_NAME, ID_NAME, regexSettings);
    }

    /**
     * Registers the place-and-date-of-birth row at y 0.31 to 0.366, which overlaps the name row's
     * lower edge by 0.006.
     */
    private static void setupTempat(DetectorRecognizerSettings recognizerSettings, List<DecodingInfo> infoList) {

        // set the location of the place and date of birth on the document
        Rectangle tempatROI = new Rectangle(
                standardX,
                0.31f,
                standardW,
                standardH
        );

        int priority = 250;
        infoList.add(new DecodingInfo(tempatROI, priority, ID_TEMPAT));

        // uppercase place name followed by a date with dashes
        BlinkOCRCharKey TEMPAT_SEPARATOR_COLON = new BlinkOCRCharKey(':', OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey TEMPAT_SEPARATOR_COMMA = new BlinkOCRCharKey(',', OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey TEMPAT_SEPARATOR_MINUS = new BlinkOCRCharKey('-', OcrFont.OCR_FONT_ANY);
        BlinkOCREngineOptions regexOcrEngineOptions = new BlinkOCREngineOptions();
        regexOcrEngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexOcrEngineOptions.addAllDigitsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexOcrEngineOptions.addCharToWhitelist(TEMPAT_SEPARATOR_COLON);
        regexOcrEngineOptions.addCharToWhitelist(TEMPAT_SEPARATOR_COMMA);
        regexOcrEngineOptions.addCharToWhitelist(TEMPAT_SEPARATOR_MINUS);

        // After the colon and uppercase words the regex needs a comma, one space and a date shaped
        // as two digits, dash, two digits, dash, four digits; comma, dash and digits are
        // whitelisted because each occurs in that pattern.
        RegexParserSettings regexSettings = new RegexParserSettings(":\\s?([A-Z]+ ?)+, \\d{2}-\\d{2}-\\d{4}", regexOcrEngineOptions);
        regexSettings.getOcrEngineOptions().setMinimumCharHeight(35);
        regexSettings.setRequired(true);
        recognizerSettings.addParserToParserGroup(ID_TEMPAT, ID_TEMPAT, regexSettings);
    }

    /**
     * Registers the gender row at y 0.355 to 0.411 with width 0.22 instead of the standard 0.433,
     * so it spans x 0.21 to 0.43.
     */
    private static void setupJenisKelamin(DetectorRecognizerSettings recognizerSettings, List<DecodingInfo> infoList) {

        // set the location of the gender on the document
        Rectangle jenisKelaminROI = new Rectangle(
                standardX,
                0.355f,
                0.22f,
                standardH
        );

        int priority = 250;
        infoList.add(new DecodingInfo(jenisKelaminROI, priority, ID_JENIS_KELAMIN));

        // The colon starts the match, and the minus occurs inside LAKI-LAKI.
        BlinkOCRCharKey JEKE_SEPARATOR_COLON = new BlinkOCRCharKey(':', OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey JEKE_SEPARATOR_MINUS = new BlinkOCRCharKey('-', OcrFont.OCR_FONT_ANY);

        // These ten letters are exactly the ones that spell the two accepted values, LAKI-LAKI and
        // PEREMPUAN.
        BlinkOCRCharKey JEKE_LETTER_P = new BlinkOCRCharKey('P', OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey JEKE_LETTER_E = new BlinkOCRCharKey('E', OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey JEKE_LETTER_R = new BlinkOCRCharKey('R', OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey JEKE_LETTER_M = new BlinkOCRCharKey('M', OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey JEKE_LETTER_U = new BlinkOCRCharKey('U', OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey JEKE_LETTER_A = new BlinkOCRCharKey('A', OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey JEKE_LETTER_N = new BlinkOCRCharKey('N', OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey JEKE_LETTER_L = new BlinkOCRCharKey('L', OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey JEKE_LETTER_K = new BlinkOCRCharKey('K', OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey JEKE_LETTER_I = new BlinkOCRCharKey('I', OcrFont.OCR_FONT_ANY);



        // the gender is written in uppercase, so one can make one specific regex parser settings
        BlinkOCREngineOptions regexOcrEngineOptions = new BlinkOCREngineOptions();
        regexOcrEngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexOcrEngineOptions.addCharToWhitelist(JEKE_SEPARATOR_COLON);
        regexOcrEngineOptions.addCharToWhitelist(JEKE_SEPARATOR_MINUS);
        regexOcrEngineOptions.addCharToWhitelist(JEKE_LETTER_P);
        regexOcrEngineOptions.addCharToWhitelist(JEKE_LETTER_E);
        regexOcrEngineOptions.addCharToWhitelist(JEKE_LETTER_R);
        regexOcrEngineOptions.addCharToWhitelist(JEKE_LETTER_M);
        regexOcrEngineOptions.addCharToWhitelist(JEKE_LETTER_U);
        regexOcrEngineOptions.addCharToWhitelist(JEKE_LETTER_A);
        regexOcrEngineOptions.addCharToWhitelist(JEKE_LETTER_N);
        regexOcrEngineOptions.addCharToWhitelist(JEKE_LETTER_L);
        regexOcrEngineOptions.addCharToWhitelist(JEKE_LETTER_K);
        regexOcrEngineOptions.addCharToWhitelist(JEKE_LETTER_I);

        // Only these two values match after the colon and optional whitespace; any other uppercase
        // text in the region gives no regex match for this required parser.
        RegexParserSettings regexSettings = new RegexParserSettings(":\\s?(LAKI-LAKI|PEREMPUAN)", regexOcrEngineOptions);
        regexSettings.getOcrEngineOptions().setMinimumCharHeight(35);
        regexSettings.setRequired(true);
        recognizerSettings.addParserToParserGroup(ID_JENIS_KELAMIN, ID_JENIS_KELAMIN, regexSettings);
    }

    /**
     * Registers the address row at y 0.405 to 0.461.
     */
    private static void setupAlamat(DetectorRecognizerSettings recognizerSettings, List<DecodingInfo> infoList) {

        // set the location of the address on the document
        Rectangle alamatROI = new Rectangle(
                standardX,
                0.405f,
                standardW,
                standardH
        );

        int priority = 250;
        infoList.add(new DecodingInfo(alamatROI, priority, ID_ALAMAT));

        // the address is written in uppercase letters and digits
        BlinkOCRCharKey ALAMAT_SEPARATOR_COLON = new BlinkOCRCharKey(':', OcrFont.OCR_FONT_ANY);
        BlinkOCREngineOptions regexOcrEngineOptions = new BlinkOCREngineOptions();
        regexOcrEngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexOcrEngineOptions.addAllDigitsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexOcrEngineOptions.addCharToWhitelist(ALAMAT_SEPARATOR_COLON);

        // Same word pattern as the name, but each word may mix uppercase letters and digits, so ":
        // ABC 12" matches as two words.
        RegexParserSettings regexSettings = new RegexParserSettings(":\\s?([A-Z0-9]+ ?)+", regexOcrEngineOptions);
        regexSettings.getOcrEngineOptions().setMinimumCharHeight(35);
        regexSettings.setRequired(true);
        recognizerSettings.addParserToParserGroup(ID_ALAMAT, ID_ALAMAT, regexSettings);
    }

    /**
     * Registers the RT/RW row with width 0.13, spanning x 0.21 to 0.34 and y 0.447 to 0.503.
     */
    private static void setupRTRW(DetectorRecognizerSettings recognizerSettings, List<DecodingInfo> infoList) {

        // set the location of the RT/RW on the document
        Rectangle rtrwROI = new Rectangle(
                standardX,
                0.447f,
                0.13f,
                standardH
        );

        int priority = 250;
        infoList.add(new DecodingInfo(rtrwROI, priority, ID_RT_RW));


        BlinkOCRCharKey RT_RW_SEPARATOR_COLON = new BlinkOCRCharKey(':', OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey RT_RW_SEPARATOR_SLASH = new BlinkOCRCharKey('/', OcrFont.OCR_FONT_ANY);

        // RT/RW is two groups of three digits separated by a slash
        BlinkOCREngineOptions regexOcrEngineOptions = new BlinkOCREngineOptions();
        regexOcrEngineOptions.addAllDigitsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexOcrEngineOptions.addCharToWhitelist(RT_RW_SEPARATOR_COLON);
        regexOcrEngineOptions.addCharToWhitelist(RT_RW_SEPARATOR_SLASH);

        // Each repetition is three digits, optional whitespace, an optional slash, optional
        // whitespace and three more digits, so ": 001/002" and ": 001 002" both match; the outer +
        // lets such six-digit units repeat.
        RegexParserSettings regexSettings = new RegexParserSettings(":\\s?(\\d{3}\\s?\\/?\\s?\\d{3})+", regexOcrEngineOptions);
        regexSettings.getOcrEngineOptions().setMinimumCharHeight(35);
        regexSettings.setRequired(true);
        recognizerSettings.addParserToParserGroup(ID_RT_RW, ID_RT_RW, regexSettings);
    }

    /**
     * Registers the Kel/Desa row at y 0.497 to 0.553; its parser uses the uppercase-word pattern
     * also used for the name.
     */
    private static void setupKelDesa(DetectorRecognizerSettings recognizerSettings, List<DecodingInfo> infoList) {

        // set the location of the Kel/Desa on the document
        Rectangle keldesaROI = new Rectangle(
                standardX,
                0.497f,
                standardW,
                standardH
        );

        int priority = 250;
        infoList.add(new DecodingInfo(keldesaROI, priority, ID_KEL_DESA));

        // the value is written in uppercase, so one can make one specific regex parser settings
        BlinkOCRCharKey KEL_DESA_SEPARATOR_COLON = new BlinkOCRCharKey(':', OcrFont.OCR_FONT_ANY);
        BlinkOCREngineOptions regexOcrEngineOptions = new BlinkOCREngineOptions();
        regexOcrEngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexOcrEngineOptions.addCharToWhitelist(KEL_DESA_SEPARATOR_COLON);

        RegexParserSettings regexSettings = new RegexParserSettings(":\\s?([A-Z]+ ?)+", regexOcrEngineOptions);
        regexSettings.getOcrEngineOptions().setMinimumCharHeight(35);
        regexSettings.setRequired(true);
        recognizerSettings.addParserToParserGroup(ID_KEL_DESA, ID_KEL_DESA, regexSettings);
    }

    /**
     * Registers the Kecamatan row at y 0.542 to 0.598, overlapping the row above by 0.011, with
     * the same uppercase-word parser.
     */
    private static void setupKecamatan(DetectorRecognizerSettings recognizerSettings, List<DecodingInfo> infoList) {

        // set the location of the Kecamatan on the document
        Rectangle kecamatanROI = new Rectangle(
                standardX,
                0.542f,
                standardW,
                standardH
        );

        int priority = 250;
        infoList.add(new DecodingInfo(kecamatanROI, priority, ID_KECAMATAN));

        // the value is written in uppercase, so one can make one specific regex parser settings
        BlinkOCRCharKey KECAMATAN_SEPARATOR_COLON = new BlinkOCRCharKey(':', OcrFont.OCR_FONT_ANY);
        BlinkOCREngineOptions regexOcrEngineOptions = new BlinkOCREngineOptions();
        regexOcrEngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexOcrEngineOptions.addCharToWhitelist(KECAMATAN_SEPARATOR_COLON);

        RegexParserSettings regexSettings = new RegexParserSettings(":\\s?([A-Z]+ ?)+", regexOcrEngineOptions);
        regexSettings.getOcrEngineOptions().setMinimumCharHeight(35);
        regexSettings.setRequired(true);
        recognizerSettings.addParserToParserGroup(ID_KECAMATAN, ID_KECAMATAN, regexSettings);
    }

    /**
     * Registers the religion row at y 0.592 to 0.648 with the uppercase-word parser.
     */
    private static void setupAgama(DetectorRecognizerSettings recognizerSettings, List<DecodingInfo> infoList) {

        // set the location of the religion on the document
        Rectangle agamaROI = new Rectangle(
                standardX,
                0.592f,
                standardW,
                standardH
        );

        int priority = 250;
        infoList.add(new DecodingInfo(agamaROI, priority, ID_AGAMA));

        // the value is written in uppercase, so one can make one specific regex parser settings
        BlinkOCRCharKey AGAMA_SEPARATOR_COLON = new BlinkOCRCharKey(':', OcrFont.OCR_FONT_ANY);
        BlinkOCREngineOptions regexOcrEngineOptions = new BlinkOCREngineOptions();
        regexOcrEngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexOcrEngineOptions.addCharToWhitelist(AGAMA_SEPARATOR_COLON);

        RegexParserSettings regexSettings = new RegexParserSettings(":\\s?([A-Z]+ ?)+", regexOcrEngineOptions);
        regexSettings.getOcrEngineOptions().setMinimumCharHeight(35);
        regexSettings.setRequired(true);
        recognizerSettings.addParserToParserGroup(ID_AGAMA, ID_AGAMA, regexSettings);
    }

    /**
     * Registers the marital-status row at y 0.634 to 0.690 with the uppercase-word parser.
     */
    private static void setupStatusPerkawinan(DetectorRecognizerSettings recognizerSettings, List<DecodingInfo> infoList) {

        // set the location of the marital status on the document
        Rectangle statusPerkawinanROI = new Rectangle(
                standardX,
                0.634f,
                standardW,
                standardH
        );

        int priority = 250;
        infoList.add(new DecodingInfo(statusPerkawinanROI, priority, ID_STATUS_PERKAWINAN));

        // the value is written in uppercase, so one can make one specific regex parser settings
        BlinkOCRCharKey STATUS_PERKAWINAN_SEPARATOR_COLON = new BlinkOCRCharKey(':', OcrFont.OCR_FONT_ANY);
        BlinkOCREngineOptions regexOcrEngineOptions = new BlinkOCREngineOptions();
        regexOcrEngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexOcrEngineOptions.addCharToWhitelist(STATUS_PERKAWINAN_SEPARATOR_COLON);

        RegexParserSettings regexSettings = new RegexParserSettings(":\\s?([A-Z]+ ?)+", regexOcrEngineOptions);
        regexSettings.getOcrEngineOptions().setMinimumCharHeight(35);
        regexSettings.setRequired(true);
        recognizerSettings.addParserToParserGroup(ID_STATUS_PERKAWINAN, ID_STATUS_PERKAWINAN, regexSettings);
    }

    /**
     * Registers the occupation row at y 0.684 to 0.740 with the uppercase-word parser.
     */
    private static void setupPekerjaan(DetectorRecognizerSettings recognizerSettings, List<DecodingInfo> infoList) {

        // set the location of the occupation on the document
        Rectangle pekerjaanROI = new Rectangle(
                standardX,
                0.684f,
                standardW,
                standardH
        );

        int priority = 250;
        infoList.add(new DecodingInfo(pekerjaanROI, priority, ID_PEKERJAAN));

        // the value is written in uppercase, so one can make one specific regex parser settings
        BlinkOCRCharKey PEKERJAAN_SEPARATOR_COLON = new BlinkOCRCharKey(':', OcrFont.OCR_FONT_ANY);
        BlinkOCREngineOptions regexOcrEngineOptions = new BlinkOCREngineOptions();
        regexOcrEngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexOcrEngineOptions.addCharToWhitelist(PEKERJAAN_SEPARATOR_COLON);

        RegexParserSettings regexSettings = new RegexParserSettings(":\\s?([A-Z]+ ?)+", regexOcrEngineOptions);
        regexSettings.getOcrEngineOptions().setMinimumCharHeight(35);
        regexSettings.setRequired(true);
        recognizerSettings.addParserToParserGroup(ID_PEKERJAAN, ID_PEKERJAAN, regexSettings);
    }

    /**
     * Registers the nationality row at y 0.729 to 0.785 with the uppercase-word parser.
     */
    private static void setupKewarganegaraan(DetectorRecognizerSettings recognizerSettings, List<DecodingInfo> infoList) {

        // set the location of the nationality on the document
        Rectangle kewarganegaraanROI = new Rectangle(
                standardX,
                0.729f,
                standardW,
                standardH
        );

        int priority = 250;
        infoList.add(new DecodingInfo(kewarganegaraanROI, priority, ID_KEWARGANEGARAAN));

        // the value is written in uppercase, so one can make one specific regex parser settings
        BlinkOCRCharKey KEWARGANEGARAAN_SEPARATOR_COLON = new BlinkOCRCharKey(':', OcrFont.OCR_FONT_ANY);
        BlinkOCREngineOptions regexOcrEngineOptions = new BlinkOCREngineOptions();
        regexOcrEngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexOcrEngineOptions.addCharToWhitelist(KEWARGANEGARAAN_SEPARATOR_COLON);

        RegexParserSettings regexSettings = new RegexParserSettings(":\\s?([A-Z]+ ?)+", regexOcrEngineOptions);
        regexSettings.getOcrEngineOptions().setMinimumCharHeight(35);
        regexSettings.setRequired(true);
        recognizerSettings.addParserToParserGroup(ID_KEWARGANEGARAAN, ID_KEWARGANEGARAAN, regexSettings);
    }


    /**
     * Registers the validity row at y 0.779 to 0.835, read by a date parser instead of a regex,
     * with no whitelist, minimum character height or setRequired call of its own.
     */
    private static void setBerlakuHingga(DetectorRecognizerSettings recognizerSettings, List<DecodingInfo> infoList) {

        // set the location of the validity date on the document
        Rectangle berlakuHinggaROI = new Rectangle(
                standardX,
                0.779f,
                standardW,
                standardH
        );

        int priority = 250;
        infoList.add(new DecodingInfo(berlakuHinggaROI, priority, ID_BERLAKU_HINGGA));


        DateParserSettings berlakuParserSettings = new DateParserSettings();
        // Only day, month, year order is listed, so dates in other orders are not parsed into this
        // field.
        berlakuParserSettings.setDateFormats(new DateParserSettings.DateFormat[]{DateParserSettings.DateFormat.DATE_FORMAT_DDMMYYYY});
        // Dash is the only separator given, the same one the place-and-date regex expects.
        berlakuParserSettings.setDateSeparatorChars(new char[]{'-'});

        recognizerSettings.addParserToParserGroup(ID_BERLAKU_HINGGA, ID_BERLAKU_HINGGA, berlakuParserSettings);
    }


    /**
     * makes settings declaration for ID_FACE element of ID1Card side document
     *
     * @param infoList - List object that holds DecodingInfo objects with areas of the document that should
     *                 be examined for specific information
     */
    private static void setupFace(List<DecodingInfo> infoList) {
        // Spans x 0.71 to 0.936 and y 0.198 to 0.648, to the right of the text rows, which end at
        // x 0.643; only a region is added, with no parser group.
        Rectangle faceROI = new Rectangle(
                0.7099415f,
                0.19814815f,
                0.22573099f,
                0.45f
        );
        // 500, larger than the value of any text row.
        int priority = 500;
        infoList.add(new DecodingInfo(faceROI, priority, ID_FACE));
    }

    /**
     * makes settings declaration for ID_DOCUMENT element of ID1Card side document
     *
     * @param infoList - List object that holds DecodingInfo objects with areas of the document that should
     *                 be examined for specific information
     */
    private static void setupDocument(List<DecodingInfo> infoList) {
        // Whole card from (0,0) with width and height 1.0, which shows all rectangles here are
        // fractions of the card size.
        Rectangle documentROI = new Rectangle(0, 0, 1.0f, 1.0f);
        // 700, the largest value passed to any DecodingInfo here.
        int priority = 700;
        infoList.add(new DecodingInfo(documentROI, priority, ID_DOCUMENT));
    }

    /**
     * Method that makes settings declaration for ID1Card side document
     *
     * @return settings for scanning ID1Card document side
     */
    public static DetectorRecognizerSettings buildIndonesianIDFrontSideRecognizerSettings() {

        // The ID1 card preset sets the card shape the detector looks for; this same object is
        // placed in the detector settings array and later receives the region array.
        DocumentSpecification frontSideSpecification =
                DocumentSpecification.createFromPreset(DocumentSpecificationPreset.DOCUMENT_SPECIFICATION_PRESET_ID1_CARD);

        // Of course, we still need to set document detector. It will require only the above document
        // specification.
        DocumentDetectorSettings frontSideDetectorSettings =
                new DocumentDetectorSettings(new DocumentSpecification[]{frontSideSpecification});

        // construct DetectorRecognizerSettings and provide it with directly constructed DocumentDetectorSettings
        DetectorRecognizerSettings recognizerSettings = new DetectorRecognizerSettings(frontSideDetectorSettings);

        // Shared accumulator: each setup call below appends one entry, fifteen in all, in the
        // order the calls are made.
        List<DecodingInfo> decodingInfoList = new ArrayList<>();

        // Each field setup also registers its parser group on recognizerSettings; the calls follow
        // the card's rows from top to bottom.
        setupNIK(recognizerSettings, decodingInfoList);
        setupNama(recognizerSettings, decodingInfoList);
        setupTempat(recognizerSettings, decodingInfoList);
        setupJenisKelamin(recognizerSettings, decodingInfoList);
        setupAlamat(recognizerSettings, decodingInfoList);
        setupRTRW(recognizerSettings, decodingInfoList);
        setupKelDesa(recognizerSettings, decodingInfoList);
        setupKecamatan(recognizerSettings, decodingInfoList);
        setupAgama(recognizerSettings, decodingInfoList);
        setupStatusPerkawinan(recognizerSettings, decodingInfoList);
        setupPekerjaan(recognizerSettings, decodingInfoList);
        setupKewarganegaraan(recognizerSettings, decodingInfoList);
        setBerlakuHingga(recognizerSettings, decodingInfoList);

        // Face and whole-card regions have no parser and are added after the text fields.
        setupFace(decodingInfoList);
        setupDocument(decodingInfoList);


        // manually add decoding infos for document detector
        frontSideSpecification.setDecodingInfos(TemplatingUtils.listToArray(decodingInfoList));

        // set number of stable detections
        frontSideDetectorSettings.setNumStableDetectionsThreshold(5);

        // Runs after the regions were attached to the specification and the stable-detection
        // threshold was set to 5, so the detector settings handed over here already carry both.
        recognizerSettings.setDetectorSettings(frontSideDetectorSettings);

        // Gives the same fifteen regions to the parsers under the class identifier; each parser
        // group finds its region through the shared name, and the face and document entries have
        // no parser.
        recognizerSettings.setParserDecodingInfos(TemplatingUtils.listToArray(decodingInfoList), CLASS_ID_1);

        return recognizerSettings;
    }
}
