/*
 * Builds an OCR recognizer configuration that finds an ID1-size card and reads text fields from
 * four layouts: the old and new fronts and the old and new backs of a work pass card. Each set*
 * helper adds a region to one layout's list and registers a parser on the shared settings object,
 * and the region and its parser are tied together by using one string as both names. A separate
 * list collects the regions used only to tell the layouts apart. That list is attached to the
 * document specification, and a classifier reads those parsed values and returns the layout key
 * that selects which region list is parsed. The class's one public static method creates the
 * settings object and runs every helper against it.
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
import com.microblink.results.ocr.OcrFont;
import com.garraro.reader.data.DeviceInfo;
import com.garraro.reader.templating.TemplatingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state; each call to the builder fills a new settings object through static
 * helpers.
 */
public class SingaporeWorkPermitFront {

    /**
     * Second DecodingInfo argument, shared by most text regions; the pass-type title uses 80, the
     * FIN regions 120 and the whole-card images 700.
     */
    private static final int DEWARPED = 70;

    /**
     * The front name is used for both front layouts and the back name for both back layouts, so
     * the same image name is requested whichever layout the classifier picks.
     */
    private static final String ID_DOCUMENT_IMAGE_FRONT = "FrontDocument";
    private static final String ID_DOCUMENT_IMAGE_BACK = "BackDocument";
    private static final String ID_FACE_IMAGE = "Face";

    private static final float FACE_X = 0.028037382f;
    private static final float FACE_Y = 0.3407407407f;
    private static final float FACE_W = 0.23364486f;
    private static final float FACE_H = 0.4888889f;

    /**
     * Layout keys. classifyDocument returns one of these, and the builder registers each layout's
     * region list under the same key, so the strings must stay identical in both places.
     */
    private static final String OLD_FRONT_ID_CARD = "OLD_FRONT_ID_CARD";
    private static final String NEW_FRONT_ID_CARD = "NEW_FRONT_ID_CARD";
    private static final String OLD_BACK_ID_CARD = "OLD_BACK_ID_CARD";
    private static final String NEW_BACK_ID_CARD = "NEW_BACK_ID_CARD";

    /**
     * Region of the pass-type title as x, y, width and height in fractions of the detected card,
     * the scheme setDocument's 0,0,1,1 whole-card rectangle shows; every *_X/_Y/_W/_H group below
     * uses it.
     */
    private static final float WPT_X = 0.37383178f;
    private static final float WPT_Y = 0.014814815f;
    private static final float WPT_W = 0.25700936f;
    private static final float WPT_H = 0.05925926f;

    private static final float OLD_CARD_HEIGHT = 67.5f;
    private static final float OLD_CARD_WIDTH = 107f;
    private static final float OLD_N_X = 0.6542056f;
    private static final float OLD_N_Y = 0.4296296296f;
    private static final float OLD_N_W = 0.18691589f;
    private static final float OLD_N_H = 0.05185185f;

    private static final float NEW_CARD_HEIGHT = 54f;
    private static final float NEW_CARD_WIDTH = 85.5f;

    private static final float NEW_NAME_X = 0.29239765f;
    private static final float NEW_NAME_Y = 0.4166666667f;
    private static final float NEW_NAME_W = 0.5847953f;
    private static final float NEW_NAME_H = 0.06851852f;

    private static final float NEW_FIN_X = 0.31578946f;
    private static final float NEW_FIN_Y = 0.3425925926f;
    private static final float NEW_FIN_W = 0.1754386f;
    private static final float NEW_FIN_H = 0.06481481f;

    private static final float OLD_FIN_X = 0.31308413f;
    private static final float OLD_FIN_Y = 0.54518515f;
    private static final float OLD_FIN_W = 0.1682243f;
    private static final float OLD_FIN_H = 0.05185185f;

    private static final float NEW_DOB_X = 0.31578946f;
    private static final float NEW_DOB_Y = 0.4537037037f;
    private static final float NEW_DOB_W = 0.1754386f;
    private static final float NEW_DOB_H = 0.06481481f;

    private static final float NEW_N_X = 0.31578946f;
    private static final float NEW_N_Y = 0.5648148148f;
    private static final float NEW_N_W = 0.23391813f;
    private static final float NEW_N_H = 0.06481481f;

    private static final float NEW_WPN_X = 0.29239765f;
    private static final float NEW_WPN_Y = 0.5185185185f;
    private static final float NEW_WPN_W = 0.23391813f;
    private static final float NEW_WPN_H = 0.055555556f;

    private static final float NEW_SEX_X = 0.50292397f;
    private static final float NEW_SEX_Y = 0.4537037037f;
    private static final float NEW_SEX_W = 0.046783626f;
    private static final float NEW_SEX_H = 0.06481481f;

    private static final float NEW_SEC_X = 0.5146199f;
    private static final float NEW_SEC_Y = 0.5185185185f;
    private static final float NEW_SEC_W = 0.46783626f;
    private static final float NEW_SEC_H = 0.06481481f;

    private static final float OLD_DOA_X = 0.5046729f;
    private static final float OLD_DOA_Y = 0.5925925926f;
    private static final float OLD_DOA_W = 0.1588785f;
    private static final float OLD_DOA_H = 0.054814816f;

    private static final float DOE_X = 0.6682243f;
    private static final float DOE_Y = 0.5481481481f;
    private static final float DOE_W = 0.18691589f;
    private static final float DOE_H = 0.05185185f;

    private static final float DOI_X = 0.48598132f;
    private static final float DOI_Y = 0.5481481481f;
    private static final float DOI_W = 0.1588785f;
    private static final float DOI_H = 0.05185185f;

    private static final float OLD_DOB_X = 0.31308413f;
    private static final float OLD_DOB_Y = 0.4296296296f;
    private static final float OLD_DOB_W = 0.1682243f;
    private static final float OLD_DOB_H = 0.05185185f;

    private static final float OLD_SEX_X = 0.4813084f;
    private static final float OLD_SEX_Y = 0.4296296296f;
    private static final float OLD_SEX_W = 0.037383176f;
    private static final float OLD_SEX_H = 0.05185185f;

    private static final float OLD_NAME_X = 0.26168224f;
    private static final float OLD_NAME_Y = 0.37777779f;
    private static final float OLD_NAME_W = 0.46728972f;
    private static final float OLD_NAME_H = 0.054814816f;

    private static final float EN_X = 0.018691588f;
    private static final float EN_Y = 0.2148148148f;
    private static final float EN_W = 0.5607477f;
    private static final float EN_H = 0.05185185f;

    private static final float OLD_SEC_X = 0.11214953f;
    private static final float OLD_SEC_Y = 0.2888888889f;
    private static final float OLD_SEC_W = 0.37383178f;
    private static final float OLD_SEC_H = 0.05185185f;

    private static final float O_X = 0.26168224f;
    private static final float O_Y = 0.45925927f;
    private static final float O_W = 0.46728972f;
    private static final float O_H = 0.044444446f;

    private static final float OLD_WPN_X = 0.26168224f;
    private static final float OLD_WPN_Y = 0.5925925926f;
    private static final float OLD_WPN_W = 0.18691589f;
    private static final float OLD_WPN_H = 0.044444446f;


    /**
     * Region and parser names. Each helper uses one string for the DecodingInfo, the parser group
     * and the parser, and the classifier looks results up by the same string, so renaming it in
     * one place alone breaks the link.
     */
    private static final String OLD_DATE_OF_BIRTH = "OLDDATEOFBIRTH";
    private static final String NEW_DATE_OF_BIRTH = "NEWDATEOFBIRTH";
    private static final String DATE_OF_APPLICATION = "DATEOFAPPLICATION";
    private static final String OLD_SECTOR = "OLDSECTOR";
    private static final String NEW_SECTOR = "NEWSECTOR";
    private static final String NEW_FIN = "NEWFIN";
    private static final String OLD_FIN = "OLDFIN";
    private static final String OLD_WORK_PERMIT_NUMBER = "OLDWORKPERMITNUMBER";
    private static final String NEW_WORK_PERMIT_NUMBER = "NEWWORKPERMITNUMBER";
    private static final String OLD_SEX = "OLDSEX";
    private static final String NEW_SEX = "NEWSEX";
    private static final String OLD_NATIONALITY = "OLDNATIONALITY";
    private static final String NEW_NATIONALITY = "NEWNATIONALITY";
    private static final String OLD_NAME = "OLDNAME";
    private static final String NEW_NAME = "NEWNAME";
    private static final String OCCUPATION = "OCCUPATION";
    private static final String EMPLOYER_NAME = "EMPLOYERNAME";
    private static final String WORK_DATE_OF_ISSUE = "DATEOFISSUE";
    private static final String WORK_DATE_OF_EXPIRY = "DATEOFEXPIRY";
    /**
     * Serves as the region name, the parser group, the parser name and the classifier's lookup key
     * for the pass-type title.
     */
    private static final String WORK_PASS_TYPE = "";

    /**
     * Adds the pass-type title region to the given list and registers a required regex parser for
     * it. The builder passes the classification list here, so this title is read only to choose a
     * layout and is parsed in no layout list.
     */
    private static void setWorkPassType(DetectorRecognizerSettings detectorRecognizerSettings, List<DecodingInfo> decodingInfos) {
        Rectangle rectangle = new Rectangle(WPT_X, WPT_Y, WPT_W, WPT_H);
        decodingInfos.add(new DecodingInfo(rectangle, 80, WORK_PASS_TYPE));
        // Accepts exactly three phrases. \s allows any single whitespace character between the
        // words, while the classifier's switch compares against strings with one plain space.
        RegexParserSettings regexParserSettings = new RegexParserSettings("(S\\sPASS|WORK\\sPERMIT|VISIT\\sPASS)");
        BlinkOCREngineOptions blinkOCREngineOptions = new BlinkOCREngineOptions();
        // These twelve letters are exactly the letters of S PASS, WORK PERMIT and VISIT PASS
        // combined; for example, K comes only from WORK and V only from VISIT. A new phrase in the
        // regex needs its letters added here, or they cannot be recognized.
        BlinkOCRCharKey a = new BlinkOCRCharKey('A', OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey e= new BlinkOCRCharKey('E', OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey i = new BlinkOCRCharKey('I', OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey k = new BlinkOCRCharKey('K', OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey m = new BlinkOCRCharKey('M', OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey o = new BlinkOCRCharKey('O', OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey p = new BlinkOCRCharKey('P', OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey r = new BlinkOCRCharKey('R', OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey s = new BlinkOCRCharKey('S', OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey t = new BlinkOCRCharKey('T', OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey v = new BlinkOCRCharKey('V', OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey w = new BlinkOCRCharKey('W', OcrFont.OCR_FONT_ANY);
        blinkOCREngineOptions.addCharToWhitelist(a);
        blinkOCREngineOptions.addCharToWhitelist(e);
        blinkOCREngineOptions.addCharToWhitelist(i);
        blinkOCREngineOptions.addCharToWhitelist(k);
        blinkOCREngineOptions.addCharToWhitelist(m);
        blinkOCREngineOptions.addCharToWhitelist(o);
        blinkOCREngineOptions.addCharToWhitelist(p);
        blinkOCREngineOptions.addCharToWhitelist(r);
        blinkOCREngineOptions.addCharToWhitelist(s);
        blinkOCREngineOptions.addCharToWhitelist(t);
        blinkOCREngineOptions.addCharToWhitelist(v);
        blinkOCREngineOptions.addCharToWhitelist(w);
        regexParserSettings.setOcrEngineOptions(blinkOCREngineOptions);
        // Every parser built in this class is marked required in the same way.
        regexParserSettings.setRequired(true);
        detectorRecognizerSettings.addParserToParserGroup(WORK_PASS_TYPE, WORK_PASS_TYPE, regexParserSettings);
    }

    /**
     * Employer-name region, used by both front layouts at the same position. The whitelist holds
     * uppercase letters, digits, '&' and '.', so lowercase letters or other punctuation on the
     * card are outside what the engine may output.
     */
    private static void setEmployerName(DetectorRecognizerSettings detectorRecognizerSettings, List<DecodingInfo> decodingInfos) {
        Rectangle rectangle = new Rectangle(EN_X, EN_Y, EN_W, EN_H);
        decodingInfos.add(new DecodingInfo(rectangle, DEWARPED, EMPLOYER_NAME));
        RegexParserSettings regexParserSettings = new RegexParserSettings("");
        BlinkOCREngineOptions blinkOCREngineOptions = new BlinkOCREngineOptions();
        BlinkOCRCharKey ampersand = new BlinkOCRCharKey('&', OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey dot = new BlinkOCRCharKey('.', OcrFont.OCR_FONT_ANY);
        blinkOCREngineOptions.addCharToWhitelist(ampersand);
        blinkOCREngineOptions.addCharToWhitelist(dot);
        blinkOCREngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        blinkOCREngineOptions.addAllDigitsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexParserSettings.setOcrEngineOptions(blinkOCREngineOptions);
        regexParserSettings.setRequired(true);
        detectorRecognizerSettings.addParserToParserGroup(EMPLOYER_NAME, EMPLOYER_NAME, regexParserSettings);
    }

    /**
     * Sector region, whose position depends on the flag. Only the new-layout region is also put
     * into dewarpInfos, because a parsed new sector is what lets the classifier choose the new
     * front.
     */
    private static void setSector(final DetectorRecognizerSettings detectorRecognizerSettings,
                                  List<DecodingInfo> decodingInfos,
                                  List<DecodingInfo> dewarpInfos,
                                  boolean isOldWorkPermit) {
        // The flag is tested twice, here for the rectangle and below for the parser group, and
        // both branches must use the same name so the region and its parser stay paired.
        if(isOldWorkPermit){
            Rectangle rectangle = new Rectangle(OLD_SEC_X, OLD_SEC_Y, OLD_SEC_W, OLD_SEC_H);
            decodingInfos.add(new DecodingInfo(rectangle, DEWARPED, OLD_SECTOR));
        }else {
            Rectangle rectangle = new Rectangle(NEW_SEC_X, NEW_SEC_Y, NEW_SEC_W, NEW_SEC_H);
            decodingInfos.add(new DecodingInfo(rectangle, DEWARPED,  NEW_SECTOR));
            dewarpInfos.add(new DecodingInfo(rectangle, DEWARPED, NEW_SECTOR));
        }
        // Uppercase letters are the only whitelisted characters, so digits in the sector text
        // cannot be read.
        RegexParserSettings regexParserSettings = new RegexParserSettings("");
        BlinkOCREngineOptions blinkOCREngineOptions = new BlinkOCREngineOptions();
        blinkOCREngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexParserSettings.setOcrEngineOptions(blinkOCREngineOptions);
        regexParserSettings.setRequired(true);
        if(isOldWorkPermit){
            detectorRecognizerSettings.addParserToParserGroup(OLD_SECTOR, OLD_SECTOR, regexParserSettings);
        }else{
            detectorRecognizerSettings.addParserToParserGroup(NEW_SECTOR, NEW_SECTOR, regexParserSettings);
        }
    }

    /**
     * Builds one uppercase-only parser, then adds the region and registers the parser for the
     * given front layout key. Any other templateType adds neither, silently.
     */
    private static void setName(final DetectorRecognizerSettings detectorRecognizerSettings,
                                List<DecodingInfo> decodingInfos,
                                String templateType) {
        RegexParserSettings regexParserSettings = new RegexParserSettings("");
        BlinkOCREngineOptions blinkOCREngineOptions = new BlinkOCREngineOptions();
        blinkOCREngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexParserSettings.setOcrEngineOptions(blinkOCREngineOptions);
        regexParserSettings.setRequired(true);
        switch(templateType){
            case NEW_FRONT_ID_CARD: {
                Rectangle rectangle = new Rectangle(NEW_NAME_X, NEW_NAME_Y, NEW_NAME_W, NEW_NAME_H);
                decodingInfos.add(new DecodingInfo(rectangle, DEWARPED, NEW_NAME));
                detectorRecognizerSettings.addParserToParserGroup(NEW_NAME, NEW_NAME, regexParserSettings);
                break;
            }
            case OLD_FRONT_ID_CARD: {
                Rectangle rectangle = new Rectangle(OLD_NAME_X, OLD_NAME_Y, OLD_NAME_W, OLD_NAME_H);
                decodingInfos.add(new DecodingInfo(rectangle, DEWARPED, OLD_NAME));
                detectorRecognizerSettings.addParserToParserGroup(OLD_NAME, OLD_NAME, regexParserSettings);
                break;
            }
        }
    }

    /**
     * Occupation region; the builder calls this only for the old front list, so occupation is read
     * only on that layout.
     */
    private static void setOccupation(final DetectorRecognizerSettings detectorRecognizerSettings,
                                      List<DecodingInfo> decodingInfos) {
        Rectangle rectangle = new Rectangle(O_X, O_Y, O_W, O_H);
        decodingInfos.add(new DecodingInfo(rectangle, DEWARPED, OCCUPATION));
        RegexParserSettings regexParserSettings = new RegexParserSettings("");
        BlinkOCREngineOptions blinkOCREngineOptions = new BlinkOCREngineOptions();
        blinkOCREngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexParserSettings.setOcrEngineOptions(blinkOCREngineOptions);
        regexParserSettings.setRequired(true);
        detectorRecognizerSettings.addParserToParserGroup(OCCUPATION, OCCUPATION, regexParserSettings);
    }

    /**
     * Work-permit-number region chosen by the flag, read with digits only in the whitelist.
     */
    private static void setWorkPermitNumber(final DetectorRecognizerSettings detectorRecognizerSettings,
                                            List<DecodingInfo> decodingInfos,
                                            boolean isOldWorkPermit) {
        if(isOldWorkPermit) {
            Rectangle rectangle = new Rectangle(OLD_WPN_X, OLD_WPN_Y, OLD_WPN_W, OLD_WPN_H);
            decodingInfos.add(new DecodingInfo(rectangle, DEWARPED, OLD_WORK_PERMIT_NUMBER));
        }else {
            Rectangle rectangle = new Rectangle(NEW_WPN_X, NEW_WPN_Y, NEW_WPN_W, NEW_WPN_H);
            decodingInfos.add(new DecodingInfo(rectangle, DEWARPED, NEW_WORK_PERMIT_NUMBER));
        }
        RegexParserSettings regexParserSettings = new RegexParserSettings("");
        BlinkOCREngineOptions blinkOCREngineOptions = new BlinkOCREngineOptions();
        blinkOCREngineOptions.addAllDigitsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexParserSettings.setOcrEngineOptions(blinkOCREngineOptions);
        regexParserSettings.setRequired(true);
        // The digit parser is registered under both the old and the new group name on every call,
        // whichever region the flag chose.
        detectorRecognizerSettings.addParserToParserGroup(OLD_WORK_PERMIT_NUMBER, OLD_WORK_PERMIT_NUMBER, regexParserSettings);
        detectorRecognizerSettings.addParserToParserGroup(NEW_WORK_PERMIT_NUMBER, NEW_WORK_PERMIT_NUMBER, regexParserSettings);
    }

    /**
     * Application-date region of the old front, added both to the given layout list and to
     * dewarpInfos. When this value parses, the classifier chooses the old front over the new one.
     */
    private static void setDateOfApplication(final DetectorRecognizerSettings detectorRecognizerSettings,
                                             List<DecodingInfo> decodingInfos,
                                             List<DecodingInfo> dewarpInfos) {
        Rectangle rectangle = new Rectangle(OLD_DOA_X, OLD_DOA_Y, OLD_DOA_W, OLD_DOA_H);
        decodingInfos.add(new DecodingInfo(rectangle, DEWARPED, DATE_OF_APPLICATION));
        dewarpInfos.add(new DecodingInfo(rectangle, DEWARPED, DATE_OF_APPLICATION));
        DateParserSettings dateParserSettings = new DateParserSettings();
        // DDMMYYYY is the only date format accepted, and the separator array below is passed with
        // no entries; the other date helpers use the same two settings.
        dateParserSettings.setDateFormats(new DateParserSettings.DateFormat[]{
                DateParserSettings.DateFormat.DATE_FORMAT_DDMMYYYY,
        });
        dateParserSettings.setDateSeparatorChars(new char[]{
        });
        dateParserSettings.setRequired(true);
        detectorRecognizerSettings.addParserToParserGroup(DATE_OF_APPLICATION, DATE_OF_APPLICATION, dateParserSettings);
    }

    /**
     * Sex field for the back layouts, with only 'M' and 'F' whitelisted. Keys other than the two
     * back keys add nothing.
     */
    private static void setSex(final DetectorRecognizerSettings detectorRecognizerSettings,
                               List<DecodingInfo> decodingInfos,
                               String templateType) {
        RegexParserSettings regexParserSettings = new RegexParserSettings("");
        BlinkOCREngineOptions blinkOCREngineOptions = new BlinkOCREngineOptions();
        BlinkOCRCharKey m = new BlinkOCRCharKey('M', OcrFont.OCR_FONT_ANY);
        BlinkOCRCharKey f = new BlinkOCRCharKey('F', OcrFont.OCR_FONT_ANY);
        blinkOCREngineOptions.addCharToWhitelist(m);
        blinkOCREngineOptions.addCharToWhitelist(f);
        regexParserSettings.setOcrEngineOptions(blinkOCREngineOptions);
        regexParserSettings.setRequired(true);
        // The switch runs after the parser is fully built, so one parser object serves whichever
        // case matches.
        switch(templateType){
            case OLD_BACK_ID_CARD:{
                Rectangle rectangle = new Rectangle(OLD_SEX_X, OLD_SEX_Y, OLD_SEX_W, OLD_SEX_H);
                decodingInfos.add(new DecodingInfo(rectangle, DEWARPED, OLD_SEX));
                detectorRecognizerSettings.addParserToParserGroup(OLD_SEX, OLD_SEX, regexParserSettings);
                break;
            }
            case NEW_BACK_ID_CARD:{
                Rectangle rectangle = new Rectangle(NEW_SEX_X, NEW_SEX_Y, NEW_SEX_W, NEW_SEX_H);
                decodingInfos.add(new DecodingInfo(rectangle, DEWARPED, NEW_SEX));
                detectorRecognizerSettings.addParserToParserGroup(NEW_SEX, NEW_SEX, regexParserSettings);
                break;
            }
        }
    }

    /**
     * Nationality region chosen by back-layout key and read as uppercase letters. The old and new
     * layouts put it in different places, and each has its own parser group name.
     */
    private static void setNationality(final DetectorRecognizerSettings detectorRecognizerSettings,
                                       List<DecodingInfo> decodingInfos,
                                       String templateType) {
        RegexParserSettings regexParserSettings = new RegexParserSettings("");
        BlinkOCREngineOptions blinkOCREngineOptions = new BlinkOCREngineOptions();
        blinkOCREngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexParserSettings.setOcrEngineOptions(blinkOCREngineOptions);
        regexParserSettings.setRequired(true);
        switch(templateType){
            case OLD_BACK_ID_CARD:{
                Rectangle rectangle = new Rectangle(OLD_N_X, OLD_N_Y, OLD_N_W, OLD_N_H);
                decodingInfos.add(new DecodingInfo(rectangle, DEWARPED, OLD_NATIONALITY));
                detectorRecognizerSettings.addParserToParserGroup(OLD_NATIONALITY, OLD_NATIONALITY, regexParserSettings);
                break;
            }
            case NEW_BACK_ID_CARD:{
                Rectangle rectangle = new Rectangle(NEW_N_X, NEW_N_Y, NEW_N_W, NEW_N_H);
                decodingInfos.add(new DecodingInfo(rectangle, DEWARPED, NEW_NATIONALITY));
                detectorRecognizerSettings.addParserToParserGroup(NEW_NATIONALITY, NEW_NATIONALITY, regexParserSettings);
                break;
            }
        }
    }

    /**
     * FIN region for each back layout, read as uppercase letters and digits, using 120 instead of
     * DEWARPED. Only the new-back region goes into dewarpInfos. When no expiry date was read, a
     * parsed new FIN is how the classifier picks the new back.
     */
    private static void setFIN(final DetectorRecognizerSettings detectorRecognizerSettings,
                               List<DecodingInfo> decodingInfos,
                               List<DecodingInfo> dewarpInfos, String templateType) {
        RegexParserSettings regexParserSettings = new RegexParserSettings("");
        BlinkOCREngineOptions blinkOCREngineOptions = new BlinkOCREngineOptions();
        blinkOCREngineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        blinkOCREngineOptions.addAllDigitsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexParserSettings.setOcrEngineOptions(blinkOCREngineOptions);
        regexParserSettings.setRequired(true);
        switch(templateType){
            case OLD_BACK_ID_CARD:{
                Rectangle rectangle = new Rectangle(OLD_FIN_X, OLD_FIN_Y, OLD_FIN_W, OLD_FIN_H);
                decodingInfos.add(new DecodingInfo(rectangle, 120, OLD_FIN));
                detectorRecognizerSettings.addParserToParserGroup(OLD_FIN, OLD_FIN, regexParserSettings);
                break;
            }
            case NEW_BACK_ID_CARD:{
                Rectangle rectangle = new Rectangle(NEW_FIN_X, NEW_FIN_Y, NEW_FIN_W, NEW_FIN_H);
                decodingInfos.add(new DecodingInfo(rectangle, 120, NEW_FIN));
                dewarpInfos.add(new DecodingInfo(rectangle, 120, NEW_FIN));
                detectorRecognizerSettings.addParserToParserGroup(NEW_FIN, NEW_FIN, regexParserSettings);
                break;
            }
        }
    }

    /**
     * Date-of-birth region selected by back-layout key and parsed with the same single DDMMYYYY
     * format as the other dates.
     */
    private static void setDateOfBirth(final DetectorRecognizerSettings detectorRecognizerSettings,
                                       List<DecodingInfo> decodingInfos,
                                       List<DecodingInfo> dewarpInfos,
                                       String templateType) {
        DateParserSettings dateParserSettings = new DateParserSettings();
        dateParserSettings.setDateFormats(new DateParserSettings.DateFormat[]{
                DateParserSettings.DateFormat.DATE_FORMAT_DDMMYYYY,
        });
        dateParserSettings.setDateSeparatorChars(new char[]{
        });
        dateParserSettings.setRequired(true);
        switch(templateType){
            case OLD_BACK_ID_CARD:{
                Rectangle rectangle = new Rectangle(OLD_DOB_X, OLD_DOB_Y, OLD_DOB_W, OLD_DOB_H);
                decodingInfos.add(new DecodingInfo(rectangle, DEWARPED, OLD_DATE_OF_BIRTH));
                detectorRecognizerSettings.addParserToParserGroup(OLD_DATE_OF_BIRTH, OLD_DATE_OF_BIRTH, dateParserSettings);
                break;
            }
            case NEW_BACK_ID_CARD:{
                Rectangle rectangle = new Rectangle(NEW_DOB_X, NEW_DOB_Y, NEW_DOB_W, NEW_DOB_H);
                decodingInfos.add(new DecodingInfo(rectangle, DEWARPED, NEW_DATE_OF_BIRTH));
                detectorRecognizerSettings.addParserToParserGroup(NEW_DATE_OF_BIRTH, NEW_DATE_OF_BIRTH, dateParserSettings);
                break;
            }
        }
    }

    /**
     * Issue-date region; the builder calls this only for the old back list.
     */
    private static void setDateOfIssue(final DetectorRecognizerSettings detectorRecognizerSettings,
                                       List<DecodingInfo> decodingInfos) {
        DateParserSettings dateParserSettings = new DateParserSettings();
        dateParserSettings.setDateFormats(new DateParserSettings.DateFormat[]{
                DateParserSettings.DateFormat.DATE_FORMAT_DDMMYYYY,
        });
        dateParserSettings.setDateSeparatorChars(new char[]{
        });
        dateParserSettings.setRequired(true);
        Rectangle rectangle = new Rectangle(DOI_X, DOI_Y, DOI_W, DOI_H);
        decodingInfos.add(new DecodingInfo(rectangle, DEWARPED, WORK_DATE_OF_ISSUE));
        detectorRecognizerSettings.addParserToParserGroup(WORK_DATE_OF_ISSUE, WORK_DATE_OF_ISSUE, dateParserSettings);
    }

    /**
     * Expiry-date region at one fixed rectangle, added to the given list and to dewarpInfos. A
     * parsed expiry date makes the classifier choose the old back.
     */
    private static void setDateOfExpiry(final DetectorRecognizerSettings detectorRecognizerSettings,
                                        List<DecodingInfo> decodingInfos,
                                        List<DecodingInfo> dewarpInfos,
                                        String templateType) {
        DateParserSettings dateParserSettings = new DateParserSettings();
        dateParserSettings.setDateFormats(new DateParserSettings.DateFormat[]{
                DateParserSettings.DateFormat.DATE_FORMAT_DDMMYYYY,
        });
        dateParserSettings.setDateSeparatorChars(new char[]{
        });
        dateParserSettings.setRequired(true);
        Rectangle rectangle = new Rectangle(DOE_X, DOE_Y, DOE_W, DOE_H);
        decodingInfos.add(new DecodingInfo(rectangle, DEWARPED, WORK_DATE_OF_EXPIRY));
        dewarpInfos.add(new DecodingInfo(rectangle, DEWARPED, WORK_DATE_OF_EXPIRY));
        detectorRecognizerSettings.addParserToParserGroup(WORK_DATE_OF_EXPIRY, WORK_DATE_OF_EXPIRY, dateParserSettings);
    }

    private static void setFace(List<DecodingInfo> decodingInfos) {
        Rectangle rectangle = new Rectangle(FACE_X, FACE_Y, FACE_W, FACE_H);
        decodingInfos.add(new DecodingInfo(rectangle, 700, ID_FACE_IMAGE));
    }

    /**
     * Adds a region covering the whole card, 0,0 to 1,1, at 700 under the given image name. Each
     * of the four layout lists gets one as its first entry.
     */
    private static void setDocument(List<DecodingInfo> decodingInfos, String documentImage) {
        Rectangle rectangle = new Rectangle(0, 0, 1, 1);
        decodingInfos.add(new DecodingInfo(rectangle, 700, documentImage));
    }

    /**
     * Creates the card specification, detector settings and recognizer settings, then fills four
     * layout lists and the classification list through the helpers, which also register every
     * parser on the same settings object. The lists are handed to the settings only after every
     * helper has run, so a new helper call must go before that point.
     */
    public static DetectorRecognizerSettings buildSingaporeWorkPermitFront() {

        /** Define the detection recipe and the decoding info for the region from which OCR has to be
         * performed */
        DocumentSpecification documentSpecification = DocumentSpecification.createFromPreset(
                DocumentSpecificationPreset.DOCUMENT_SPECIFICATION_PRESET_ID1_CARD);

        /** Create document detector settings */
        DocumentDetectorSettings documentDetectorSettings =
                new DocumentDetectorSettings(new DocumentSpecification[]{documentSpecification});

        /** Create detector and recognizer settings */
        DetectorRecognizerSettings detectorRecognizerSettings =
                new DetectorRecognizerSettings(documentDetectorSettings);

        // Old-front list. The next three lists are the old back, the new front and the new back,
        // in that order.
        List<DecodingInfo> decodingInfosFront = new ArrayList<>();
        List<DecodingInfo> decodingInfosBack = new ArrayList<>();
        List<DecodingInfo> decodingInfosNewFront = new ArrayList<>();
        List<DecodingInfo> decodingInfosNewBack = new ArrayList<>();
        // Classification regions: pass type, application date, new sector, new FIN and expiry
        // date. These are exactly the five values classifyDocument reads.
        List<DecodingInfo> dewarpInfos = new ArrayList<>();

        // The pass-type title goes only into the classification list, since every layout decision
        // starts from it.
        setWorkPassType(detectorRecognizerSettings, dewarpInfos);

        // all old front decodingInfos
        setDocument(decodingInfosFront, ID_DOCUMENT_IMAGE_FRONT);
        setEmployerName(detectorRecognizerSettings, decodingInfosFront);
        setSector(detectorRecognizerSettings, decodingInfosFront, dewarpInfos, true);
        setName(detectorRecognizerSettings, decodingInfosFront, OLD_FRONT_ID_CARD);
        setOccupation(detectorRecognizerSettings, decodingInfosFront);
        setWorkPermitNumber(detectorRecognizerSettings, decodingInfosFront, true);
        setDateOfApplication(detectorRecognizerSettings, decodingInfosFront, dewarpInfos);

        // all new front decodingInfos
        setDocument(decodingInfosNewFront, ID_DOCUMENT_IMAGE_FRONT);
        setEmployerName(detectorRecognizerSettings, decodingInfosNewFront);
        setSector(detectorRecognizerSettings, decodingInfosNewFront, dewarpInfos, false);
        setName(detectorRecognizerSettings, decodingInfosNewFront, NEW_FRONT_ID_CARD);
        setWorkPermitNumber(detectorRecognizerSettings, decodingInfosNewFront, false);

        // all old back decodingInfos
        setDocument(decodingInfosBack, ID_DOCUMENT_IMAGE_BACK);
        setSex(detectorRecognizerSettings, decodingInfosBack, OLD_BACK_ID_CARD);
        setNationality(detectorRecognizerSettings, decodingInfosBack, OLD_BACK_ID_CARD);
        setFIN(detectorRecognizerSettings, decodingInfosBack, dewarpInfos, OLD_BACK_ID_CARD);
        setDateOfBirth(detectorRecognizerSettings, decodingInfosBack, dewarpInfos, OLD_BACK_ID_CARD);
        setDateOfIssue(detectorRecognizerSettings,decodingInfosBack);
        setDateOfExpiry(detectorRecognizerSettings, decodingInfosBack, dewarpInfos, OLD_BACK_ID_CARD);

        // all new back decodingInfos
        setDocument(decodingInfosNewBack, ID_DOCUMENT_IMAGE_BACK);
        setSex(detectorRecognizerSettings, decodingInfosNewBack, NEW_BACK_ID_CARD);
        setNationality(detectorRecognizerSettings, decodingInfosNewBack, NEW_BACK_ID_CARD);
        setFIN(detectorRecognizerSettings, decodingInfosNewBack, dewarpInfos, NEW_BACK_ID_CARD);
        setDateOfBirth(detectorRecognizerSettings, decodingInfosNewBack, dewarpInfos, NEW_BACK_ID_CARD);

        // Attaches the classification regions to the card specification. This must follow every
        // helper that appends to dewarpInfos, or their regions would be left out.
        documentSpecification.setDecodingInfos(TemplatingUtils.listToArray(dewarpInfos));

        /** Set detection threshold and get the detector and recognizer settings */
        documentDetectorSettings.setNumStableDetectionsThreshold(5);
        // Hands the detector settings to the recognizer again, after the stable-detection
        // threshold and the specification's regions have been set on them.
        detectorRecognizerSettings.setDetectorSettings(documentDetectorSettings);

        /** Set the document classifier */
        detectorRecognizerSettings.setDocumentClassifier(new SingaporeWorkPermitOldAndNewClassifier());

        /** Set the settings of the parsers */
        detectorRecognizerSettings.setParserDecodingInfos(TemplatingUtils.listToArray(decodingInfosFront),
                OLD_FRONT_ID_CARD);
        // Together with the registrations around it, this covers the four keys that
        // classifyDocument can return as non-null values, one list per key.
        detectorRecognizerSettings.setParserDecodingInfos(TemplatingUtils.listToArray(decodingInfosNewFront),
                NEW_FRONT_ID_CARD);

        detectorRecognizerSettings.setParserDecodingInfos(TemplatingUtils.listToArray(decodingInfosBack),
                OLD_BACK_ID_CARD);
        detectorRecognizerSettings.setParserDecodingInfos(TemplatingUtils.listToArray(decodingInfosNewBack),
                NEW_BACK_ID_CARD);

        return detectorRecognizerSettings;
    }

    /**
     * Stateless classifier. It picks a layout from the parsed classification values, and the pass
     * type decides front or back before any other field is looked at.
     */
    private static class SingaporeWorkPermitOldAndNewClassifier  implements DocumentClassifier {

        @Override
        public String classifyDocument(DetectorRecognitionResult result) {
            // Every lookup uses the same string for group and parser, matching how the helpers
            // registered them.
            String wptResult = result.getParsedResult(WORK_PASS_TYPE, WORK_PASS_TYPE);
            DeviceInfo.printLog("wptResult:"+wptResult);

            // Front
            String doaResult = result.getParsedResult(DATE_OF_APPLICATION,DATE_OF_APPLICATION);
            String newSectorResult = result.getParsedResult(NEW_SECTOR, NEW_SECTOR);
            DeviceInfo.printLog("doaResult:"+doaResult);
            DeviceInfo.printLog("secResult:"+newSectorResult);

            // Back
            String workDOEResult = result.getParsedResult(WORK_DATE_OF_EXPIRY, WORK_DATE_OF_EXPIRY);
            String finResult= result.getParsedResult(NEW_FIN, NEW_FIN);
            DeviceInfo.printLog("workDOEResult:"+workDOEResult);
            DeviceInfo.printLog("finResult:"+finResult);

            // A missing or empty pass type returns null. For example, WORK PERMIT with an
            // application date read gives OLD_FRONT_ID_CARD even if a new sector was also read,
            // because the date is checked first; with only the sector read it gives
            // NEW_FRONT_ID_CARD.
            if (wptResult != null && !"".equals(wptResult)) {
                switch (wptResult) {
                    case "WORK PERMIT":
                    case "S PASS":
                        if (doaResult != null && !"".equals(doaResult)) {
                            return OLD_FRONT_ID_CARD;
                        }
                        if (newSectorResult != null && !"".equals(newSectorResult)) {
                            return NEW_FRONT_ID_CARD;
                        }
                        break;

                    // VISIT PASS is treated as a back side. A read expiry date gives
                    // OLD_BACK_ID_CARD; otherwise a read new FIN gives NEW_BACK_ID_CARD.
                    case "VISIT PASS":
                        if (workDOEResult != null && !"".equals(workDOEResult)) {
                            return OLD_BACK_ID_CARD;
                        }
                        if (finResult != null && !"".equals(finResult)) {
                            return NEW_BACK_ID_CARD;
                        }
                        break;
                }
            }
            // Reached when the pass type matches none of the cases or when neither layout value
            // for its side was read.
            return null;
        }

        @Override
        public int describeContents() {
            // There are no special Parcelable contents, so there is nothing to flag.
            return 0;
        }

        /**
         * Writes nothing because the classifier has no fields; a future field must be written here
         * and read back in the Parcel constructor in the same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        /**
         * Android's Parcelable contract requires this CREATOR to rebuild the classifier from a
         * Parcel.
         */
        public static final Parcelable.Creator<SingaporeWorkPermitOldAndNewClassifier> CREATOR = new Parcelable.Creator<SingaporeWorkPermitOldAndNewClassifier>() {
            @Override
            public SingaporeWorkPermitOldAndNewClassifier createFromParcel(Parcel in) {
                return new SingaporeWorkPermitOldAndNewClassifier(in);
            }

            @Override
            public SingaporeWorkPermitOldAndNewClassifier[] newArray(int size) {
                return new SingaporeWorkPermitOldAndNewClassifier[size];
            }
        };

        /**
         * Reads nothing, matching writeToParcel.
         */
        protected SingaporeWorkPermitOldAndNewClassifier(Parcel in) {

        }

        /**
         * The builder uses this no-argument constructor when it sets the classifier.
         */
        public SingaporeWorkPermitOldAndNewClassifier() {

        }
    }
}
