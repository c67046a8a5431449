/*
 * Builds recognizer settings for another ID1-sized card layout with eight OCR fields (a CRN
 * number, surname, given name, middle name, gender, date of birth and two address lines) and two
 * image regions (the whole card and a face). Each text setter appends a DecodingInfo to a list
 * shared through the build method and registers on dsRs a required regex parser whose group,
 * parser and region all carry one name. Every whitelist entry here names OCR_FONT_OCRA rather than
 * any font. buildPhilippinesUnifiedMultiPurposeIdentityCard runs all setters first, then hands
 * arrays from the finished list to the specification and to setParserDecodingInfos under
 * FRONT_ID_1.
 */
package com.garraro.reader.templating.philippines;

import com.microblink.detectors.DecodingInfo;
import com.microblink.detectors.document.DocumentDetectorSettings;
import com.microblink.detectors.document.DocumentSpecification;
import com.microblink.detectors.document.DocumentSpecificationPreset;
import com.microblink.geometry.Rectangle;
import com.microblink.recognizers.blinkocr.engine.BlinkOCRCharKey;
import com.microblink.recognizers.blinkocr.engine.BlinkOCREngineOptions;
import com.microblink.recognizers.blinkocr.parser.regex.RegexParserSettings;
import com.microblink.recognizers.detector.DetectorRecognizerSettings;

import java.util.ArrayList;
import java.util.List;

import static com.microblink.results.ocr.OcrFont.OCR_FONT_OCRA;
import static com.garraro.reader.templating.TemplatingUtils.listToArray;

public class PhilippinesUnifiedMultiPurposeCard {

	private static final String FRONT_ID_1 = "phlUMPFront"; // front side of type 1
	
	/**
	 * Fractions of card width and height: x 0.584 to 0.958, y 0.259 to 0.324, ending just above
	 * the face region, which starts at y 0.333.
	 */
	private static final float CRN_X = 0.584112170f, CRN_Y = 0.25935530f, CRN_W = 0.37383178f, CRN_H = 0.06483883f;
	private static final String CRN = "CRN";
	
	private static void setCRN(DetectorRecognizerSettings dsRs, List<DecodingInfo> decodingInfos){
		Rectangle paramROI = new  Rectangle(CRN_X, CRN_Y, CRN_W, CRN_H);
		DecodingInfo decodingInfo = new DecodingInfo(
				paramROI,
				100, 
				CRN);
		decodingInfos.add(decodingInfo);
		
		// Requires the literal CRN, then groups of 4, 7 and 1 digits with dash or whitespace
		// separators, for example CRN-1234-5678901-2.
		RegexParserSettings parserSettings = new RegexParserSettings("CRN[-\\s]\\d{4}[-\\s]\\d{7}[-\\s]\\d");
		BlinkOCREngineOptions options = new BlinkOCREngineOptions();
		BlinkOCRCharKey dash = new BlinkOCRCharKey('-', OCR_FONT_OCRA);
		// Only the three letters of the prefix are whitelisted, one key each, so OCR cannot return
		// any other letter in the digit positions.
		BlinkOCRCharKey cChar = new BlinkOCRCharKey('C', OCR_FONT_OCRA);
		BlinkOCRCharKey nChar = new BlinkOCRCharKey('N', OCR_FONT_OCRA);
		BlinkOCRCharKey rChar = new BlinkOCRCharKey('R', OCR_FONT_OCRA);
		options.addAllDigitsToWhitelist(OCR_FONT_OCRA);
		options.addCharToWhitelist(dash);
		options.addCharToWhitelist(cChar);
		options.addCharToWhitelist(nChar);
		options.addCharToWhitelist(rChar);
		parserSettings.setOcrEngineOptions(options);
		parserSettings.setRequired(true);
		dsRs.addParserToParserGroup(CRN, CRN, parserSettings);
	}
	
	/**
	 * The three name fields share x 0.164 and width 0.327 and are stacked down the card: surname
	 * at y 0.320, given name at 0.430, middle name at 0.534, each 0.065 tall.
	 */
	private static final float SURNAME_X = 0.16355140f, SURNAME_Y = 0.32048905f, SURNAME_W = 0.3271028f, SURNAME_H = 0.06483883f;
	private static final String SURNAME = "SURNAME";
	
	private static void setSURNAME(DetectorRecognizerSettings dsRs, List<DecodingInfo> decodingInfos){
		Rectangle paramROI = new  Rectangle(SURNAME_X, SURNAME_Y, SURNAME_W, SURNAME_H);
		DecodingInfo decodingInfo = new DecodingInfo(
				paramROI,
				100, 
				SURNAME);
		decodingInfos.add(decodingInfo);
		
		// Accepts one or more uppercase words, each followed by at most one space, for example ABC
		// DEF; digits are not whitelisted.
		RegexParserSettings parserSettings = new RegexParserSettings("([A-Z]+ ?)+");
		BlinkOCREngineOptions options = new BlinkOCREngineOptions();
		options.addUppercaseCharsToWhitelist(OCR_FONT_OCRA);
		parserSettings.setOcrEngineOptions(options);
		parserSettings.setRequired(true);
		dsRs.addParserToParserGroup(SURNAME, SURNAME, parserSettings);
	}
	
	private static final float GIVENNAME_X = 0.16355140f, GIVENNAME_Y = 0.42978883f, GIVENNAME_W = 0.3271028f, GIVENNAME_H = 0.06483883f;
	private static final String GIVENNAME = "GIVENNAME";
	
	private static void setGIVENNAME(DetectorRecognizerSettings dsRs, List<DecodingInfo> decodingInfos){
		Rectangle paramROI = new  Rectangle(GIVENNAME_X, GIVENNAME_Y, GIVENNAME_W, GIVENNAME_H);
		DecodingInfo decodingInfo = new DecodingInfo(
				paramROI,
				100, 
				GIVENNAME);
		decodingInfos.add(decodingInfo);
		
		// Same pattern and whitelist as the surname; only the region differs.
		RegexParserSettings parserSettings = new RegexParserSettings("([A-Z]+ ?)+");
		BlinkOCREngineOptions options = new BlinkOCREngineOptions();
		options.addUppercaseCharsToWhitelist(OCR_FONT_OCRA);
		parserSettings.setOcrEngineOptions(options);
		parserSettings.setRequired(true);
		dsRs.addParserToParserGroup(GIVENNAME, GIVENNAME, parserSettings);
	}
	
	private static final float MIDDLENAME_X = 0.16355140f, MIDDLENAME_Y = 0.53353095f, MIDDLENAME_W = 0.3271028f, MIDDLENAME_H = 0.06483883f;
	private static final String MIDDLENAME = "MIDDLENAME";
	
	private static void setMIDDLENAME(DetectorRecognizerSettings dsRs, List<DecodingInfo> decodingInfos){
		Rectangle paramROI = new  Rectangle(MIDDLENAME_X, MIDDLENAME_Y, MIDDLENAME_W, MIDDLENAME_H);
		DecodingInfo decodingInfo = new DecodingInfo(
				paramROI,
				100, 
				MIDDLENAME);
		decodingInfos.add(decodingInfo);
		
		// Same pattern and whitelist as the other two name fields.
		RegexParserSettings parserSettings = new RegexParserSettings("([A-Z]+ ?)+");
		BlinkOCREngineOptions options = new BlinkOCREngineOptions();
		options.addUppercaseCharsToWhitelist(OCR_FONT_OCRA);
		parserSettings.setOcrEngineOptions(options);
		parserSettings.setRequired(true);
		dsRs.addParserToParserGroup(MIDDLENAME, MIDDLENAME, parserSettings);
	}
	
	/**
	 * Sits below the middle name, from y 0.648 to about 0.695, and is narrower at width 0.152.
	 */
	private static final float GENDER_X = 0.16355140f, GENDER_Y = 0.6483883f, GENDER_W = 0.15186916f, GENDER_H = 0.04631345f;
	private static final String GENDER = "GENDER";
	
	private static void setGENDER(DetectorRecognizerSettings dsRs, List<DecodingInfo> decodingInfos){
		Rectangle paramROI = new  Rectangle(GENDER_X, GENDER_Y, GENDER_W, GENDER_H);
		DecodingInfo decodingInfo = new DecodingInfo(
				paramROI,
				100, 
				GENDER);
		decodingInfos.add(decodingInfo);
		
		RegexParserSettings parserSettings = new RegexParserSettings("(MALE)|(FEMALE)");
		BlinkOCREngineOptions options = new BlinkOCREngineOptions();
		// The whitelist is exactly the set of letters in MALE and FEMALE: A, E, F, L and M.
		BlinkOCRCharKey aChar = new BlinkOCRCharKey('A', OCR_FONT_OCRA);
		BlinkOCRCharKey eChar = new BlinkOCRCharKey('E', OCR_FONT_OCRA);
		BlinkOCRCharKey fChar = new BlinkOCRCharKey('F', OCR_FONT_OCRA);
		BlinkOCRCharKey lChar = new BlinkOCRCharKey('L', OCR_FONT_OCRA);
		BlinkOCRCharKey mChar = new BlinkOCRCharKey('M', OCR_FONT_OCRA);
		options.addCharToWhitelist(aChar);
		options.addCharToWhitelist(eChar);
		options.addCharToWhitelist(fChar);
		options.addCharToWhitelist(lChar);
		options.addCharToWhitelist(mChar);
		parserSettings.setOcrEngineOptions(options);
		parserSettings.setRequired(true);
		dsRs.addParserToParserGroup(GENDER, GENDER, parserSettings);
	}
	
	/**
	 * Starts where the gender region ends: 0.6483883 + 0.04631345 gives about 0.6947, matching
	 * DOB_Y.
	 */
	private static final float DOB_X = 0.16355140f, DOB_Y = 0.69470173f, DOB_W = 0.22196262f, DOB_H = 0.05187106f;
	private static final String DOB = "DOB";
	
	private static void setDOB(DetectorRecognizerSettings dsRs, List<DecodingInfo> decodingInfos){
		Rectangle paramROI = new  Rectangle(DOB_X, DOB_Y, DOB_W, DOB_H);
		DecodingInfo decodingInfo = new DecodingInfo(
				paramROI,
				100, 
				DOB);
		decodingInfos.add(decodingInfo);
		
		// Four, two and two digits with slash separators, for example 1990/01/31; the slash is the
		// only non-digit whitelisted.
		RegexParserSettings parserSettings = new RegexParserSettings("\\d{4}\\/\\d{2}\\/\\d{2}");
		BlinkOCREngineOptions options = new BlinkOCREngineOptions();
		BlinkOCRCharKey dateSeparator = new BlinkOCRCharKey('/', OCR_FONT_OCRA);
		options.addCharToWhitelist(dateSeparator);
		options.addAllDigitsToWhitelist(OCR_FONT_OCRA);
		parserSettings.setOcrEngineOptions(options);
		parserSettings.setRequired(true);
		dsRs.addParserToParserGroup(DOB, DOB, parserSettings);
	}
	
	/**
	 * A wide strip at the bottom left, x 0.023 to 0.654 and y 0.806 to 0.848; the second line
	 * starts at 0.852, so the two regions do not overlap.
	 */
	private static final float FIRST_LINE_ADDRESS_X =0.023364486f, FIRST_LINE_ADDRESS_Y = 0.8058540f, FIRST_LINE_ADDRESS_W = 0.63084114f, FIRST_LINE_ADDRESS_H = 0.042608373f;
	private static final String FIRST_LINE_ADDRESS = "FIRSTLINEADDRESS";

	private static void setFIRST_LINE_ADDRESS(DetectorRecognizerSettings dsRs, List<DecodingInfo> decodingInfos) {
		Rectangle paramROI = new Rectangle(FIRST_LINE_ADDRESS_X, FIRST_LINE_ADDRESS_Y, FIRST_LINE_ADDRESS_W, FIRST_LINE_ADDRESS_H);
		DecodingInfo decodingInfo = new DecodingInfo(paramROI, 100, FIRST_LINE_ADDRESS);
		decodingInfos.add(decodingInfo);
		
		// Uppercase words or digit groups, each followed by at most one space, for example 12 ABC
		// STREET; punctuation such as commas is neither whitelisted nor matched by the pattern.
		RegexParserSettings parserSettings = new RegexParserSettings("([A-Z\\d]+ ?)+");
		BlinkOCREngineOptions options = new BlinkOCREngineOptions();
		options.addAllDigitsToWhitelist(OCR_FONT_OCRA);
		options.addUppercaseCharsToWhitelist(OCR_FONT_OCRA);
		parserSettings.setOcrEngineOptions(options);
		parserSettings.setRequired(true);
		dsRs.addParserToParserGroup(FIRST_LINE_ADDRESS, FIRST_LINE_ADDRESS, parserSettings);
	}

	/**
	 * Same x, width and height as the first address line, placed directly below it.
	 */
	private static final float SECOND_LINE_ADDRESS_X = 0.023364486f, SECOND_LINE_ADDRESS_Y = 0.85216750f, SECOND_LINE_ADDRESS_W = 0.63084114f, SECOND_LINE_ADDRESS_H = 0.042608373f;
	private static final String SECOND_LINE_ADDRESS = "SECONDLINEADDRESS";

	private static void setSECOND_LINE_ADDRESS(DetectorRecognizerSettings dsRs, List<DecodingInfo> decodingInfos) {
		Rectangle paramROI = new Rectangle(SECOND_LINE_ADDRESS_X, SECOND_LINE_ADDRESS_Y, SECOND_LINE_ADDRESS_W, SECOND_LINE_ADDRESS_H);
		DecodingInfo decodingInfo = new DecodingInfo(paramROI, 100, SECOND_LINE_ADDRESS);
		decodingInfos.add(decodingInfo);

		RegexParserSettings parserSettings = new RegexParserSettings("([A-Z\\d]+ ?)+");
		BlinkOCREngineOptions options = new BlinkOCREngineOptions();
		options.addAllDigitsToWhitelist(OCR_FONT_OCRA);
		options.addUppercaseCharsToWhitelist(OCR_FONT_OCRA);
		parserSettings.setOcrEngineOptions(options);
		parserSettings.setRequired(true);
		dsRs.addParserToParserGroup(SECOND_LINE_ADDRESS, SECOND_LINE_ADDRESS, parserSettings);
	}
	
	private static final String ID_FACE_IMAGE = "Face";
	/**
	 * Right-hand image region from x 0.659 to 0.963 and y 0.333 to 0.963, the tallest region on
	 * the card; it has no parser and uses 700 as the second DecodingInfo argument.
	 */
	private static final float FACE_X = 0.65887850f, FACE_Y = 0.33345684f, FACE_W = 0.30373833f, FACE_H = 0.62986290f;
	
	private static void setFace(List<DecodingInfo> decodingInfos){
		Rectangle paramROI = new  Rectangle(FACE_X, FACE_Y, FACE_W, FACE_H);
		DecodingInfo decodingInfo = new DecodingInfo(paramROI, 700, ID_FACE_IMAGE);
		 decodingInfos.add(decodingInfo);
	}

	private static final String ID_DOCUMENT_IMAGE = "FrontDocument";
	private static void setDocument(List<DecodingInfo> decodingInfos){
		// A rectangle of 0, 0, 1, 1 covers the whole detected card.
		Rectangle paramROI = new  Rectangle(0, 0, 1, 1);
		DecodingInfo decodingInfo = new DecodingInfo(paramROI, 700, ID_DOCUMENT_IMAGE);
		 decodingInfos.add(decodingInfo);
	}

	public static DetectorRecognizerSettings buildPhilippinesUnifiedMultiPurposeIdentityCard() {
	    DocumentSpecification spec = DocumentSpecification.createFromPreset(DocumentSpecificationPreset.DOCUMENT_SPECIFICATION_PRESET_ID1_CARD);
	    
	    DocumentDetectorSettings dds = new DocumentDetectorSettings(new DocumentSpecification[]{spec});
	    DetectorRecognizerSettings dsRs = new DetectorRecognizerSettings(dds);
		
		// List order follows the setter calls: the eight text regions, then the whole card, then
		// the face.
		List<DecodingInfo> decodingInfos = new ArrayList<DecodingInfo>();
		setCRN(dsRs, decodingInfos);
		setSURNAME(dsRs, decodingInfos);
		setGIVENNAME(dsRs, decodingInfos);
		setMIDDLENAME(dsRs, decodingInfos);
		setGENDER(dsRs, decodingInfos);
		setDOB(dsRs, decodingInfos);
		setFIRST_LINE_ADDRESS(dsRs, decodingInfos);
		setSECOND_LINE_ADDRESS(dsRs, decodingInfos);
		setDocument(decodingInfos);
		setFace(decodingInfos);
		
	    // The specification receives the regions only after every setter has run, so all ten
	    // entries are included.
	    spec.setDecodingInfos(listToArray(decodingInfos));
	    dds.setNumStableDetectionsThreshold(5);
		// dds is given to dsRs again after its specification and threshold were changed.
		dsRs.setDetectorSettings(dds);
		// The same list is bound to the parser groups under FRONT_ID_1; each parser group shares
		// its region's name, which links every parser to the region it reads.
		dsRs.setParserDecodingInfos(listToArray(decodingInfos), FRONT_ID_1);

	    return dsRs;
	  }
}
