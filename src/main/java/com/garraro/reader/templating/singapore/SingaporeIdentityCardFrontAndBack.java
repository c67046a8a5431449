/*
 * Builds the recognizer settings for reading an ID1-sized identity card from either side, with two
 * front layouts and one back layout. Each private set* helper appends named field regions
 * (DecodingInfo) to the lists it is given, and most also register a parser group under the same
 * name that limits which characters or date format may be read. The public builder creates the
 * shared lists, calls the helpers, attaches the classification list to the ID1 document
 * specification, and maps each remaining list to a template name. The nested classifier then picks
 * one of those template names from the classification results, so the names it returns must match
 * the ones passed to setParserDecodingInfos.
 */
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
import com.microblink.recognizers.templating.TemplatingRecognizerSettings;
import com.microblink.results.ocr.OcrFont;
import com.garraro.reader.templating.TemplatingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static constants and helpers; the single entry point is
 * buildSingaporeIdentityCardFrontAndBack, and the nested classifier is the only type that gets
 * instantiated.
 */
public class SingaporeIdentityCardFrontAndBack {

  /**
   * The region constants below line up with these sizes: an X or W multiplied by 86.5, or a Y or H
   * multiplied by 54.0, gives a round figure, e.g. NEW_CN_X * 86.5 = 32.2, NEW_CN_W * 86.5 = 25.5,
   * NEW_CN_Y * 54.0 = 7.0 and NEW_CN_H * 54.0 = 4.5.
   */
  private static final float CARD_WIDTH = 86.5f;
  private static final float CARD_HEIGHT = 54.0f;

  // ------------------------------------
  // New Document Specification Front
  // ------------------------------------
  private static final String NEW_FRONT_ID_1 = "FRONT1";

  // Card Number
  private static final float NEW_CN_X = 0.37225434f;
  /**
   * These values equal the OLD_CN_* values, so both front layouts read the card number from the
   * same spot; only the sex, date of birth, name, race and country-of-birth regions differ between
   * the layouts.
   */
  private static final float NEW_CN_Y = 0.12962963f;
  private static final float NEW_CN_W = 0.2947977f;
  private static final float NEW_CN_H = 0.083333336f;

  // Sex
  private static final float NEW_S_X = 0.5236994f;
  /**
   * This region is not read by a front template; setSex puts it in the classification list, where
   * a non-empty result selects the newer front layout.
   */
  private static final float NEW_S_Y = 0.7814815f;
  private static final float NEW_S_W = 0.03468208f;
  private static final float NEW_S_H = 0.055555556f;

  // Date of Birth
  private static final float NEW_DOB_X = 0.23699422f;
  /**
   * On this layout, date of birth, both name lines, race and country of birth share X 0.23699422,
   * which is 20.5 of 86.5.
   */
  private static final float NEW_DOB_Y = 0.7777778f;
  private static final float NEW_DOB_W = 0.1849711f;
  private static final float NEW_DOB_H = 0.06481481f;

  // Name
  private static final float NEW_FLN_X = 0.23699422f;
  private static final float NEW_FLN_Y = 0.3888889f;
  private static final float NEW_FLN_W = 0.5780347f;
  private static final float NEW_FLN_H = 0.07037037f;

  private static final float NEW_SLN_X = 0.23699422f;
  private static final float NEW_SLN_Y = 0.44814816f;
  private static final float NEW_SLN_W = 0.5780347f;
  private static final float NEW_SLN_H = 0.06481481f;

  // Race
  private static final float NEW_R_X = 0.23699422f;
  private static final float NEW_R_Y = 0.6666667f;
  private static final float NEW_R_W = 0.28901735f;
  private static final float NEW_R_H = 0.06481481f;

  // Country of Birth
  private static final float NEW_COB_X = 0.23699422f;
  private static final float NEW_COB_Y = 0.8925926f;
  private static final float NEW_COB_W = 0.28901735f;
  private static final float NEW_COB_H = 0.06481481f;

  // ------------------------------------
  // Old Document Specification Front
  // ------------------------------------
  private static final String OLD_FRONT_ID_1 = "FRONT2";

  // Card Number
  private static final float OLD_CN_X = 0.37225434f;
  private static final float OLD_CN_Y = 0.12962963f;
  private static final float OLD_CN_W = 0.2947977f;
  private static final float OLD_CN_H = 0.083333336f;

  // Sex
  private static final float OLD_S_X = 0.5618497f;
  /**
   * OLD_S_X sits 0.0381503 to the right of NEW_S_X, which is 3.3 of 86.5; both sex regions are
   * read during classification, and whichever one parses decides the front layout.
   */
  private static final float OLD_S_Y = 0.7814815f;
  private static final float OLD_S_W = 0.03468208f;
  private static final float OLD_S_H = 0.055555556f;

  // Date of Birth
  private static final float OLD_DOB_X = 0.35260117f;
  /**
   * Each left-aligned field on the older layout starts at 0.35260117 (30.5 of 86.5), exactly 10.0
   * to the right of the newer layout's 20.5; the Y, W and H values match the NEW_* ones.
   */
  private static final float OLD_DOB_Y = 0.7777778f;
  private static final float OLD_DOB_W = 0.1849711f;
  private static final float OLD_DOB_H = 0.06481481f;

  // Name
  private static final float OLD_FLN_X = 0.35260117f;
  private static final float OLD_FLN_Y = 0.3888889f;
  private static final float OLD_FLN_W = 0.5780347f;
  private static final float OLD_FLN_H = 0.07037037f;

  private static final float OLD_SLN_X = 0.35260117f;
  private static final float OLD_SLN_Y = 0.44814816f;
  private static final float OLD_SLN_W = 0.5780347f;
  private static final float OLD_SLN_H = 0.06481481f;

  // Race
  private static final float OLD_R_X = 0.35260117f;
  private static final float OLD_R_Y = 0.6666667f;
  private static final float OLD_R_W = 0.28901735f;
  private static final float OLD_R_H = 0.06481481f;

  // Country of Birth
  private static final float OLD_COB_X = 0.35260117f;
  private static final float OLD_COB_Y = 0.8925926f;
  private static final float OLD_COB_W = 0.28901735f;
  private static final float OLD_COB_H = 0.06481481f;

  // ------------------------------------
  // Back Document Specification
  // ------------------------------------
  private static final String BACK_ID = "BACK";

  // Card Number
  private static final float BACK_CN_X = 0.43930635f;
  /**
   * The back card number is read only during classification, and a non-empty result there marks
   * the scanned side as the back.
   */
  private static final float BACK_CN_Y = 0.2962963f;
  private static final float BACK_CN_W = 0.21965317f;
  private static final float BACK_CN_H = 0.06481481f;

  // Date of Issue
  private static final float BACK_DOI_X = 0.3468208f;
  private static final float BACK_DOI_Y = 0.6851852f;
  private static final float BACK_DOI_W = 0.19653179f;
  private static final float BACK_DOI_H = 0.074074075f;

  // Address
  private static final float BACK_ADDR_X = 0.057803467f;
  /**
   * The address box is 0.18518518 of the height (10.0 of 54.0), against 3.5 of 54.0 for a
   * single-line field such as race, and it is the only region given 150 instead of 80 as its
   * second argument.
   */
  private static final float BACK_ADDR_Y = 0.7962963f;
  private static final float BACK_ADDR_W = 0.5780347f;
  private static final float BACK_ADDR_H = 0.18518518f;

  /**
   * Names for the whole-side entries added by setDocument; no parser group is registered under
   * either name.
   */
  private static final String ID_DOCUMENT_IMAGE_FRONT = "FrontDocument";
  private static final String ID_DOCUMENT_IMAGE_BACK = "BackDocument";

  /**
   * Each name below serves as the DecodingInfo name, the parser group name and the parser name,
   * which is why the classifier reads results with getParsedResult(name, name).
   */
  private static final String FRONT_CARD_NUMBER = "FRONTCARDNUMBER";
  private static final String BACK_CARD_NUMBER = "BACKCARDNUMBER";
  private static final String FIRST_LINE_NAME = "FIRSTLINENAME";
  private static final String SECOND_LINE_NAME = "SECONDLINENAME";
  private static final String RACE = "RACE";
  private static final String NEW_SEX = "NEWSEX";
  private static final String OLD_SEX = "OLDSEX";
  private static final String DATE_OF_BIRTH = "OLDDATEOFBIRTH";
  private static final String COUNTRY_OF_BIRTH = "COUNTRYOFBIRTH";
  private static final String ADDRESS = "ADDRESS";
  private static final String DATE_OF_ISSUE = "DATEOFISSUE";

  /**
   * Adds the front card-number region to both front lists and the back card-number region to the
   * classification list, then registers one parser configuration under both card-number names.
   */
  private static void setCardNumber(
      TemplatingRecognizerSettings settings,
      List<DecodingInfo> newDocumentInfo,
      List<DecodingInfo> oldDocumentInfo,
      List<DecodingInfo> classifyInfo) {
    // Set Decoding Infos
    newDocumentInfo.add(
        new DecodingInfo(
            new Rectangle(NEW_CN_X, NEW_CN_Y, NEW_CN_W, NEW_CN_H), 80, FRONT_CARD_NUMBER));

    oldDocumentInfo.add(
        new DecodingInfo(
            new Rectangle(OLD_CN_X, OLD_CN_Y, OLD_CN_W, OLD_CN_H), 80, FRONT_CARD_NUMBER));

    // The back card number goes into classifyInfo, not into the back template list, so the back
    // template itself never reads it.
    classifyInfo.add(
        new DecodingInfo(
            new Rectangle(BACK_CN_X, BACK_CN_Y, BACK_CN_W, BACK_CN_H), 80, BACK_CARD_NUMBER));

    // Set Regex Parser Settings
    RegexParserSettings regexParserSettings = new RegexParserSettings("");
    // The whitelist allows digits and uppercase letters in any font and nothing else, so lowercase
    // and punctuation cannot appear in either card-number result.
    BlinkOCREngineOptions ocrOptions = new BlinkOCREngineOptions();
    ocrOptions.addAllDigitsToWhitelist(OcrFont.OCR_FONT_ANY);
    ocrOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);

    regexParserSettings.setOcrEngineOptions(ocrOptions);

    // Add regex rules to recognizer settings
    settings.addParserToParserGroup(FRONT_CARD_NUMBER, FRONT_CARD_NUMBER, regexParserSettings);
    // The same RegexParserSettings object is registered under both groups, so a change to its OCR
    // options affects front and back card-number reading alike.
    settings.addParserToParserGroup(BACK_CARD_NUMBER, BACK_CARD_NUMBER, regexParserSettings);
  }

  /**
   * Adds the sex regions of both front layouts to the classification list only; neither front
   * template reads sex, and classifyDocument compares which of the two regions produced text.
   */
  private static void setSex(TemplatingRecognizerSettings settings, List<DecodingInfo> classify) {
    // Set Decoding Info
    classify.add(new DecodingInfo(new Rectangle(NEW_S_X, NEW_S_Y, NEW_S_W, NEW_S_H), 80, NEW_SEX));
    classify.add(new DecodingInfo(new Rectangle(OLD_S_X, OLD_S_Y, OLD_S_W, OLD_S_H), 80, OLD_SEX));

    RegexParserSettings regexParserSettings = new RegexParserSettings("");

    BlinkOCREngineOptions ocrOptions = new BlinkOCREngineOptions();

    // Only the two letters M and F are whitelisted, in any font, for both sex regions.
    BlinkOCRCharKey maleKey = new BlinkOCRCharKey('M', OcrFont.OCR_FONT_ANY);
    BlinkOCRCharKey femaleKey = new BlinkOCRCharKey('F', OcrFont.OCR_FONT_ANY);

    ocrOptions.addCharToWhitelist(maleKey);
    ocrOptions.addCharToWhitelist(femaleKey);

    regexParserSettings.setOcrEngineOptions(ocrOptions);

    // Add regex rules to recognizer settings
    settings.addParserToParserGroup(NEW_SEX, NEW_SEX, regexParserSettings);
    // As with the card number, one parser object serves both groups.
    settings.addParserToParserGroup(OLD_SEX, OLD_SEX, regexParserSettings);
  }

  /**
   * Reads the first name line on both front layouts with uppercase letters only; the parser is
   * marked required, unlike the second name line.
   */
  private static void setFirstLineName(TemplatingRecognizerSettings settings,
      List<DecodingInfo> newDocumentInfo, List<DecodingInfo> oldDocumentInfo) {

    // Set Decoding Info
    newDocumentInfo.add(new DecodingInfo(new Rectangle(NEW_FLN_X, NEW_FLN_Y, NEW_FLN_W, NEW_FLN_H),
        80, FIRST_LINE_NAME));

    // Set Decoding Info
    oldDocumentInfo.add(new DecodingInfo(new Rectangle(OLD_FLN_X, OLD_FLN_Y, OLD_FLN_W, OLD_FLN_H),
        80, FIRST_LINE_NAME));

    RegexParserSettings regexParserSettings = new RegexParserSettings("");

    BlinkOCREngineOptions ocrOptions = new BlinkOCREngineOptions();
    ocrOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
    regexParserSettings.setOcrEngineOptions(ocrOptions);
    regexParserSettings.setRequired(true);

    // Add regex rules to recognizer settings
    settings.addParserToParserGroup(FIRST_LINE_NAME, FIRST_LINE_NAME, regexParserSettings);
  }

  /**
   * The second name line allows parentheses in addition to uppercase letters, and its parser is
   * marked not required.
   */
  private static void setSecondLineName(TemplatingRecognizerSettings settings,
      List<DecodingInfo> newDocumentInfo, List<DecodingInfo> oldDocumentInfo) {
    // Set Decoding Info
    newDocumentInfo.add(new DecodingInfo(new Rectangle(NEW_SLN_X, NEW_SLN_Y, NEW_SLN_W, NEW_SLN_H),
        80, SECOND_LINE_NAME));

    // Set Decoding Info
    oldDocumentInfo.add(new DecodingInfo(new Rectangle(OLD_SLN_X, OLD_SLN_Y, OLD_SLN_W, OLD_SLN_H),
        80, SECOND_LINE_NAME));

    RegexParserSettings regexParserSettings = new RegexParserSettings("");

    BlinkOCREngineOptions ocrOptions = new BlinkOCREngineOptions();

    BlinkOCRCharKey openParenKey = new BlinkOCRCharKey('(', OcrFont.OCR_FONT_ANY);
    BlinkOCRCharKey closeParenKey = new BlinkOCRCharKey(')', OcrFont.OCR_FONT_ANY);

    ocrOptions.addCharToWhitelist(openParenKey);
    ocrOptions.addCharToWhitelist(closeParenKey);
    ocrOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);

    regexParserSettings.setOcrEngineOptions(ocrOptions);
    regexParserSettings.setRequired(false);

    // Add regex rules to recognizer settings
    settings.addParserToParserGroup(SECOND_LINE_NAME, SECOND_LINE_NAME, regexParserSettings);
  }

  /**
   * Race allows uppercase letters and a dash, and its parser is marked required.
   */
  private static void setRace(TemplatingRecognizerSettings settings,
      List<DecodingInfo> newDocumentInfo, List<DecodingInfo> oldDocumentInfo) {
    // Set Decoding Info
    newDocumentInfo
        .add(new DecodingInfo(new Rectangle(NEW_R_X, NEW_R_Y, NEW_R_W, NEW_R_H), 80, RACE));

    // Set Decoding Info
    oldDocumentInfo
        .add(new DecodingInfo(new Rectangle(OLD_R_X, OLD_R_Y, OLD_R_W, OLD_R_H), 80, RACE));

    RegexParserSettings regexParserSettings = new RegexParserSettings("");
    BlinkOCREngineOptions ocrOptions = new BlinkOCREngineOptions();

    // A dash
    BlinkOCRCharKey dashKey = new BlinkOCRCharKey('-', OcrFont.OCR_FONT_ANY);

    ocrOptions.addCharToWhitelist(dashKey);
    ocrOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);

    regexParserSettings.setOcrEngineOptions(ocrOptions);
    regexParserSettings.setRequired(true);

    // Add regex rules to recognizer settings
    settings.addParserToParserGroup(RACE, RACE, regexParserSettings);
  }

  /**
   * Uses a date parser rather than a regex parser, so no OCR whitelist is set here; the same
   * configuration pattern is repeated in setDateOfIssue.
   */
  private static void setDateOfBirth(TemplatingRecognizerSettings settings,
      List<DecodingInfo> newDocumentInfo, List<DecodingInfo> oldDocumentInfo) {
    // Set Decoding Info
    newDocumentInfo.add(
        new DecodingInfo(new Rectangle(NEW_DOB_X, NEW_DOB_Y, NEW_DOB_W, NEW_DOB_H), 80,
            DATE_OF_BIRTH));

    // Set Decoding Info
    oldDocumentInfo.add(
        new DecodingInfo(new Rectangle(OLD_DOB_X, OLD_DOB_Y, OLD_DOB_W, OLD_DOB_H), 80,
            DATE_OF_BIRTH));

    DateParserSettings dateParserSettings = new DateParserSettings();
    // Only the day-month-year order with a four-digit year is accepted.
    dateParserSettings.setDateFormats(new DateParserSettings.DateFormat[] {
        DateParserSettings.DateFormat.DATE_FORMAT_DDMMYYYY
    });
    // The separator list is an empty array; setDateOfIssue sets the same value, so the two dates
    // are parsed alike.
    dateParserSettings.setDateSeparatorChars(new char[] {});

    // Add date parser to recognizer settings
    settings.addParserToParserGroup(DATE_OF_BIRTH, DATE_OF_BIRTH, dateParserSettings);
  }

  /**
   * Country of birth is read with uppercase letters only and its parser is marked required, like
   * the first name line and race.
   */
  private static void setCountryOfBirth(TemplatingRecognizerSettings settings,
      List<DecodingInfo> newDocumentInfo, List<DecodingInfo> oldDocumentInfo) {

    // Set Decoding Info
    newDocumentInfo.add(
        new DecodingInfo(new Rectangle(NEW_COB_X, NEW_COB_Y, NEW_COB_W, NEW_COB_H), 80,
            COUNTRY_OF_BIRTH));

    // Set Decoding Info
    oldDocumentInfo.add(
        new DecodingInfo(new Rectangle(OLD_COB_X, OLD_COB_Y, OLD_COB_W, OLD_COB_H), 80,
            COUNTRY_OF_BIRTH));

    RegexParserSettings regexParserSettings = new RegexParserSettings("");

    BlinkOCREngineOptions ocrOptions = new BlinkOCREngineOptions();
    ocrOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
    regexParserSettings.setOcrEngineOptions(ocrOptions);
    regexParserSettings.setRequired(true);

    // Add regex rules to recognizer settings
    settings.addParserToParserGroup(COUNTRY_OF_BIRTH, COUNTRY_OF_BIRTH, regexParserSettings);
  }

  /**
   * Adds one entry per template covering the whole card, (0, 0, 1, 1), with 700 as its second
   * argument; both front layouts share the FrontDocument name, so callers cannot tell the layouts
   * apart by this name.
   */
  private static void setDocument(List<DecodingInfo> newDocumentInfo,
      List<DecodingInfo> oldDocumentInfo, List<DecodingInfo> backInfo) {
    // Set Decoding Info
    newDocumentInfo.add(
        new DecodingInfo(new Rectangle(0, 0, 1, 1), 700, ID_DOCUMENT_IMAGE_FRONT));

    // Set Decoding Info
    oldDocumentInfo.add(
        new DecodingInfo(new Rectangle(0, 0, 1, 1), 700, ID_DOCUMENT_IMAGE_FRONT));

    // Set Decoding Info
    backInfo.add(new DecodingInfo(new Rectangle(0, 0, 1, 1), 700, ID_DOCUMENT_IMAGE_BACK));
  }

  /**
   * Date of issue is read only by the back template and is parsed like the date of birth.
   */
  private static void setDateOfIssue(TemplatingRecognizerSettings settings,
      List<DecodingInfo> backInfo) {
    // Set Decoding Info
    backInfo.add(
        new DecodingInfo(new Rectangle(BACK_DOI_X, BACK_DOI_Y, BACK_DOI_W, BACK_DOI_H), 80,
            DATE_OF_ISSUE));

    DateParserSettings dateParserSettings = new DateParserSettings();
    dateParserSettings.setDateFormats(new DateParserSettings.DateFormat[] {
        DateParserSettings.DateFormat.DATE_FORMAT_DDMMYYYY
    });
    dateParserSettings.setDateSeparatorChars(new char[] {});

    // Add date parser to recognizer settings
    settings.addParserToParserGroup(DATE_OF_ISSUE, DATE_OF_ISSUE, dateParserSettings);
  }

  /**
   * Address is the only field that allows digits, a dash and a hash together, and its parser is
   * marked not required.
   */
  private static void setAddress(TemplatingRecognizerSettings settings, List<DecodingInfo> backInfo) {
    // Set Decoding Info
    backInfo.add(
        new DecodingInfo(new Rectangle(BACK_ADDR_X, BACK_ADDR_Y, BACK_ADDR_W, BACK_ADDR_H), 150,
            ADDRESS));

    RegexParserSettings regexParserSettings = new RegexParserSettings("");
    BlinkOCREngineOptions ocrOptions = new BlinkOCREngineOptions();

    // Hash and Dash
    BlinkOCRCharKey dashKey = new BlinkOCRCharKey('-', OcrFont.OCR_FONT_ANY);
    BlinkOCRCharKey hashKey = new BlinkOCRCharKey('#', OcrFont.OCR_FONT_ANY);

    // The address text is capped at 80 characters, the largest limit set in this class.
    ocrOptions.setMaximumCharsExpected(80);
    ocrOptions.addCharToWhitelist(dashKey);
    ocrOptions.addCharToWhitelist(hashKey);
    ocrOptions.addAllDigitsToWhitelist(OcrFont.OCR_FONT_ANY);
    ocrOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);

    regexParserSettings.setOcrEngineOptions(ocrOptions);
    regexParserSettings.setRequired(false);
    regexParserSettings.setUseSieve(true);

    // Add regex rules to recognizer settings
    settings.addParserToParserGroup(ADDRESS, ADDRESS, regexParserSettings);
  }

  /**
   * Assembles the detector settings and returns them: it fills four lists through the set*
   * helpers, in the order shown, then hands the classification list to the ID1 specification and
   * the three template lists to the recognizer under FRONT1, FRONT2 and BACK. Each call creates
   * fresh objects, so the result can be changed by the caller without touching later builds.
   */
  public static DetectorRecognizerSettings buildSingaporeIdentityCardFrontAndBack() {
    DocumentSpecification id1 = DocumentSpecification.createFromPreset(
        DocumentSpecificationPreset.DOCUMENT_SPECIFICATION_PRESET_ID1_CARD);

    DocumentDetectorSettings documentDetectorSettings =
        new DocumentDetectorSettings(new DocumentSpecification[] {
            id1
        });

    // The specification array is passed in at construction; classification entries are added to
    // id1 only after the helpers have filled classifyInfo.
    DetectorRecognizerSettings settings = new DetectorRecognizerSettings(documentDetectorSettings);
    // Lists for the newer front, older front and back templates, plus classifyInfo for the regions
    // read before a template is chosen.
    List<DecodingInfo> newDocumentInfo = new ArrayList<DecodingInfo>();
    List<DecodingInfo> oldDocumentInfo = new ArrayList<DecodingInfo>();
    List<DecodingInfo> backDocumentInfo = new ArrayList<DecodingInfo>();
    List<DecodingInfo> classifyInfo = new ArrayList<DecodingInfo>();

    setCardNumber(settings, newDocumentInfo, oldDocumentInfo, classifyInfo); // Applicable for
                                                                             // front side and
                                                                             // classification
    setSex(settings, classifyInfo); // Applicable for classification
    setFirstLineName(settings, newDocumentInfo, oldDocumentInfo); // Applicable for front side
    setSecondLineName(settings, newDocumentInfo, oldDocumentInfo); // Applicable for front side
    setRace(settings, newDocumentInfo, oldDocumentInfo); // Applicable for front side
    setDateOfBirth(settings, newDocumentInfo, oldDocumentInfo); // Applicable for front side
    setCountryOfBirth(settings, newDocumentInfo, oldDocumentInfo); // Applicable for front side
    setDocument(newDocumentInfo, oldDocumentInfo, backDocumentInfo); // Applicable for front and back side
    setDateOfIssue(settings, backDocumentInfo); // Applicable for back side
    setAddress(settings, backDocumentInfo); // Applicable for back side


    // This must come after every set* call, since the array is built from classifyInfo at this
    // point and holds only the entries added so far.
    id1.setDecodingInfos(TemplatingUtils.listToArray(classifyInfo));

    // Requires three stable detections; the detector settings object is then set on settings
    // again, so this value is in the settings that are returned.
    documentDetectorSettings.setNumStableDetectionsThreshold(3);

    settings.setDetectorSettings(documentDetectorSettings);
    // The classifier's return values pick which of the three parser-decoding-info sets below is
    // applied.
    settings.setDocumentClassifier(new SingaporeIdentityCardFrontClassifier());

    // The template names here must equal the strings returned by classifyDocument; a name mismatch
    // would leave that side's fields unread.
    settings.setParserDecodingInfos(TemplatingUtils.listToArray(newDocumentInfo), NEW_FRONT_ID_1);
    settings.setParserDecodingInfos(TemplatingUtils.listToArray(oldDocumentInfo), OLD_FRONT_ID_1);
    settings.setParserDecodingInfos(TemplatingUtils.listToArray(backDocumentInfo), BACK_ID);

    return settings;
  }

  /**
   * Chooses a template from the classification regions; it has no fields, so its Parcelable
   * methods carry no data.
   */
  private static class SingaporeIdentityCardFrontClassifier implements DocumentClassifier {
    public SingaporeIdentityCardFrontClassifier() {}

    @Override
    public int describeContents() {
      return 0;
    }

    /**
     * Writes nothing, matching the Parcel constructor that reads nothing, as the classifier holds
     * no state to restore.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {}

    protected SingaporeIdentityCardFrontClassifier(Parcel in) {}

    /**
     * Lets the classifier be recreated from a Parcel; every instance it creates is equivalent,
     * since there is no state.
     */
    public static final Parcelable.Creator<SingaporeIdentityCardFrontClassifier> CREATOR =
        new Parcelable.Creator<SingaporeIdentityCardFrontClassifier>() {
          @Override
          public SingaporeIdentityCardFrontClassifier createFromParcel(Parcel in) {
            return new SingaporeIdentityCardFrontClassifier(in);
          }

          @Override
          public SingaporeIdentityCardFrontClassifier[] newArray(int size) {
            return new SingaporeIdentityCardFrontClassifier[size];
          }
        };

    // BACKCARDNUMBER identifies Back Document
    // NEWSEX identifies New Front Document, OLDSEX identifies Old Front Document

    @Override
    public String classifyDocument(DetectorRecognitionResult classifyDetectorResult) {
      // These values come from the classification entries attached to id1, not from any template
      // list.
      String newSex = classifyDetectorResult.getParsedResult(NEW_SEX, NEW_SEX);
      String oldSex = classifyDetectorResult.getParsedResult(OLD_SEX, OLD_SEX);
      String backCardNumber =
          classifyDetectorResult.getParsedResult(BACK_CARD_NUMBER, BACK_CARD_NUMBER);

      // The back check comes first, so a back card number wins even when a sex region also
      // returned text; a newer-layout sex result is likewise checked before the older one.
      if (backCardNumber != null && !"".equals(backCardNumber)) {
        return BACK_ID;
      } else if (newSex != null && !"".equals(newSex)) {
        return NEW_FRONT_ID_1;
      } else if (oldSex != null && !"".equals(oldSex)) {
        return OLD_FRONT_ID_1;
      } else {
        // Returned when none of the three classification regions produced non-empty text, so no
        // template is chosen.
        return null;
      }
    }
  }
}
