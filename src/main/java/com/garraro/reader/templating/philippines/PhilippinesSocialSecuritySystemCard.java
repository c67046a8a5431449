/*
 * Builds recognizer settings for one ID1-sized card layout: a document detector using the ID1 card
 * preset, three OCR fields (an ID number and two name lines) and two image regions (a face and the
 * whole card). Each field setter appends a DecodingInfo to a list shared through the build method,
 * and text setters also register a regex parser on the same settings object under that region's
 * name. buildPhilippinesSocialSecuritySystemCard must run every setter before it builds arrays
 * from the list for the specification and for setParserDecodingInfos, because regions added later
 * would be in neither array.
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

import static com.microblink.results.ocr.OcrFont.OCR_FONT_ANY;
import static com.garraro.reader.templating.TemplatingUtils.listToArray;

public class PhilippinesSocialSecuritySystemCard {

	private static final String FRONT_ID_1 = "phlSSSFront"; // front side of type 1
	
	/**
	 * Coordinates are fractions of the detected card's width and height, so this region spans x
	 * 0.280 to about 0.677 and y 0.463 to about 0.574.
	 */
	private static final float ID_NUMBER_X = 0.280373840f, ID_NUMBER_Y = 0.46313450f, ID_NUMBER_W = 0.39719626f, ID_NUMBER_H = 0.11115228f;
	private static final String ID_NUMBER = "IDNUM";
	
	private static void setID_NUMBER(DetectorRecognizerSettings dsRs, List<DecodingInfo> decodingInfos){
		Rectangle paramROI = new  Rectangle(ID_NUMBER_X, ID_NUMBER_Y, ID_NUMBER_W, ID_NUMBER_H);
		DecodingInfo decodingInfo = new DecodingInfo(
				paramROI,
				100, 
				ID_NUMBER);
		decodingInfos.add(decodingInfo);
		
		// Accepts two digits, seven digits and one digit separated by a dash or whitespace, for
		// example 12-3456789-0; the whitelist below admits only digits and the dash, in any font.
		RegexParserSettings parserSettings = new RegexParserSettings("\\d{2}[-\\s]\\d{7}[-\\s]\\d");
		BlinkOCREngineOptions options = new BlinkOCREngineOptions();
		BlinkOCRCharKey dash = new BlinkOCRCharKey('-', OCR_FONT_ANY);
		options.addAllDigitsToWhitelist(OCR_FONT_ANY);
		options.addCharToWhitelist(dash);
		parserSettings.setOcrEngineOptions(options);
		// Marked required, unlike the second name line further down.
		parserSettings.setRequired(true);
		dsRs.addParserToParserGroup(ID_NUMBER, ID_NUMBER, parserSettings);
	}
	
	private static final float FIRST_LINE_NAME_X = 0.280373840f, FIRST_LINE_NAME_Y = 0.31493145f, FIRST_LINE_NAME_W = 0.50233644f, FIRST_LINE_NAME_H = 0.059281215f;
	private static final String FIRST_LINE_NAME = "FIRSTLINENAME";
	
	private static void setFIRST_LINE_NAME(DetectorRecognizerSettings dsRs, List<DecodingInfo> decodingInfos){
		Rectangle paramROI = new  Rectangle(FIRST_LINE_NAME_X, FIRST_LINE_NAME_Y, FIRST_LINE_NAME_W, FIRST_LINE_NAME_H);
		DecodingInfo decodingInfo = new DecodingInfo(
				paramROI,
				100, 
				FIRST_LINE_NAME);
		decodingInfos.add(decodingInfo);
		
		// Accepts one or more uppercase words, each followed by at most one space, for example ABC
		// DEF; only uppercase letters are whitelisted, so digits cannot be read into the name.
		RegexParserSettings parserSettings = new RegexParserSettings("([A-Z]+ ?)+");
		BlinkOCREngineOptions options = new BlinkOCREngineOptions();
		options.addUppercaseCharsToWhitelist(OCR_FONT_ANY);
		parserSettings.setOcrEngineOptions(options);
		parserSettings.getOcrEngineOptions().setMinimumCharHeight(35);
		parserSettings.setRequired(true);
		dsRs.addParserToParserGroup(FIRST_LINE_NAME, FIRST_LINE_NAME, parserSettings);
	}
	
	/**
	 * Same x and width as the first name line and placed just below it: the first spans y 0.315 to
	 * 0.374, this one 0.371 to 0.430.
	 */
	private static final float SECOND_LINE_NAME_X = 0.280373840f, SECOND_LINE_NAME_Y = 0.37050760f, SECOND_LINE_NAME_W = 0.50233644f, SECOND_LINE_NAME_H = 0.059281215f;
	private static final String SECOND_LINE_NAME = "SECONDLINENAME";
	
	private static void setSECOND_LINE_NAME(DetectorRecognizerSettings dsRs, List<DecodingInfo> decodingInfos){
		Rectangle paramROI = new  Rectangle(SECOND_LINE_NAME_X, SECOND_LINE_NAME_Y, SECOND_LINE_NAME_W, SECOND_LINE_NAME_H);
		DecodingInfo decodingInfo = new DecodingInfo(
				paramROI,
				100, 
				SECOND_LINE_NAME);
		decodingInfos.add(decodingInfo);
		
		RegexParserSettings parserSettings = new RegexParserSettings("([A-Z]+ ?)+");
		BlinkOCREngineOptions options = new BlinkOCREngineOptions();
		options.addUppercaseCharsToWhitelist(OCR_FONT_ANY);
		parserSettings.setOcrEngineOptions(options);
		parserSettings.getOcrEngineOptions().setMinimumCharHeight(35);

		// No setRequired call is made for this parser, so its required flag stays at whatever the
		// parser settings start with.
		dsRs.addParserToParserGroup(SECOND_LINE_NAME, SECOND_LINE_NAME, parserSettings);
	}
	

	private static final String ID_FACE_IMAGE = "Face";
	private static final float FACE_X = 0.051401872f, FACE_Y = 0.27417560f, FACE_W = 0.21028037f, FACE_H = 0.40755835f;
	
	/**
	 * The face region is image-only, on the left side from x 0.051 to 0.262, so no parser is
	 * registered and it goes only into the list, with 700 instead of 100 as the second
	 * DecodingInfo argument.
	 */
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

	public static DetectorRecognizerSettings buildPhilippinesSocialSecuritySystemCard() {
	    DocumentSpecification spec = DocumentSpecification.createFromPreset(DocumentSpecificationPreset.DOCUMENT_SPECIFICATION_PRESET_ID1_CARD);
	    
	    DocumentDetectorSettings dds = new DocumentDetectorSettings(new DocumentSpecification[]{spec});
	    DetectorRecognizerSettings dsRs = new DetectorRecognizerSettings(dds);
		
		// Setter order fixes the order of entries in the list: ID number, first name line, second
		// name line, whole card, face.
		List<DecodingInfo> decodingInfos = new ArrayList<DecodingInfo>();
		setID_NUMBER(dsRs, decodingInfos);
		setFIRST_LINE_NAME(dsRs, decodingInfos);
		setSECOND_LINE_NAME(dsRs, decodingInfos);
		setDocument(decodingInfos);
		setFace(decodingInfos);
		
	    // The specification only receives the regions now, after all setters have filled the list.
	    spec.setDecodingInfos(listToArray(decodingInfos));
	    dds.setNumStableDetectionsThreshold(5);
		// dds is given to dsRs again after its specification and stable-detection threshold were
		// changed.
		dsRs.setDetectorSettings(dds);
		// The same regions are bound to the parser groups under FRONT_ID_1; since each text region
		// and its parser group share one name, each parser is tied to the region of that name.
		dsRs.setParserDecodingInfos(listToArray(decodingInfos), FRONT_ID_1);

	    return dsRs;
	  }
}
