/*
 * Builds recognizer settings for both sides of an ID1-sized card. For the front, the name-line
 * region with an uppercase-letter parser and the whole-card region are appended to one list. That
 * list goes to the document specification and, keyed by FRONT_ID_1, to the parser decoding infos.
 * The front classifier accepts a frame when the name parser returned text. The back uses MRTD
 * settings with a whole-card region and a classifier that checks the issuer code "KWT".
 */
package com.garraro.reader.templating;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.detectors.DecodingInfo;
import com.microblink.detectors.document.DocumentDetectorSettings;
import com.microblink.detectors.document.DocumentSpecification;
import com.microblink.detectors.document.DocumentSpecificationPreset;
import com.microblink.geometry.Rectangle;
import com.microblink.recognizers.blinkid.mrtd.MRTDDocumentClassifier;
import com.microblink.recognizers.blinkid.mrtd.MRTDRecognitionResult;
import com.microblink.recognizers.blinkid.mrtd.MRTDRecognizerSettings;
import com.microblink.recognizers.blinkocr.engine.BlinkOCREngineOptions;
import com.microblink.recognizers.blinkocr.parser.regex.RegexParserSettings;
import com.microblink.recognizers.detector.DetectorRecognitionResult;
import com.microblink.recognizers.detector.DetectorRecognizerSettings;
import com.microblink.recognizers.detector.DocumentClassifier;
import com.microblink.results.ocr.OcrFont;
import com.garraro.reader.data.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class KuwaitIdentityCard {

    /**
     * The name line starts about 34.5% across and 54% down and reaches about 86.6% across (0.3452
     * + 0.5208), with a height of about 6.1% of the card.
     */
    private static final float FLN_X = 0.34523810f;
    private static final float FLN_Y = 0.53990610f;
    private static final float FLN_W = 0.52083330f;
    private static final float FLN_H = 0.061032865f;


    /**
     * Serves as region name, parser group name and parser name, and the classifier reads the
     * result with the same pair.
     */
    private static final String FIRST_LINE_NAME = "FIRSTLINENAME";

    // card side parser names
    private static final String FRONT_ID_1 = "FRONT";
    /**
     * Returned by the back classifier and used as the key in the back builder's
     * setParserDecodingInfos, so both must match.
     */
    private static final String BACK_ID_1 = "BACK";


    private static final String ID_DOCUMENT_IMAGE_FRONT = "FrontDocument";
    private static final String ID_DOCUMENT_IMAGE_BACK = "BackDocument";



    /**
     * Appends the name region and registers its parser. The pattern accepts uppercase letters each
     * followed by at most one space, so "ABC DEF" matches, while a lowercase letter or two spaces
     * in a row stops the match there. Only uppercase is whitelisted.
     */
    private static void setFirstLineName (DetectorRecognizerSettings settings, List<DecodingInfo> decodingInfos) {
        decodingInfos.add(new DecodingInfo(
                new Rectangle(FLN_X, FLN_Y, FLN_W, FLN_H), 100, FIRST_LINE_NAME));

        RegexParserSettings regexParserSettings = new RegexParserSettings(
                "([A-Z] ?)+");

        BlinkOCREngineOptions engineOptions = new BlinkOCREngineOptions();
        engineOptions.addUppercaseCharsToWhitelist(OcrFont.OCR_FONT_ANY);
        regexParserSettings.setOcrEngineOptions(engineOptions);
        regexParserSettings.setRequired(false);
        settings.addParserToParserGroup(FIRST_LINE_NAME, FIRST_LINE_NAME, regexParserSettings);
    }


    /**
     * ROI for whole ID.
     */
    private static void setDocument(List<DecodingInfo> decodingInfos, String name) {
        // region with high priority
        decodingInfos.add(new DecodingInfo(new Rectangle(0.f, 0.f, 1.f, 1.f), 700, name));
    }

    /**
     * The helpers fill decodingInfos before the list is converted; an array cannot grow, so
     * anything appended later would be missed by both the specification and the parser decoding
     * infos.
     */
    public static DetectorRecognizerSettings buildKuwaitIdentityCardFront () {
        DocumentSpecification documentSpecification = DocumentSpecification.createFromPreset(DocumentSpecificationPreset.DOCUMENT_SPECIFICATION_PRESET_ID1_CARD);
        DocumentDetectorSettings detectorSettings = new DocumentDetectorSettings(new DocumentSpecification[]{documentSpecification});

        DetectorRecognizerSettings settings = new DetectorRecognizerSettings(detectorSettings);
        List<DecodingInfo> decodingInfos = new ArrayList<>();

        setFirstLineName(settings, decodingInfos);
        setDocument(decodingInfos, ID_DOCUMENT_IMAGE_FRONT);
        documentSpecification.setDecodingInfos(TemplatingUtils.listToArray(decodingInfos));
        // Set on detectorSettings after it was given to the constructor, and then attached again
        // through setDetectorSettings.
        detectorSettings.setNumStableDetectionsThreshold(5);
        settings.setDetectorSettings(detectorSettings);

        // Its "FRONT" answer must equal the FRONT_ID_1 key passed to setParserDecodingInfos on the
        // following lines.
        KuwaitIdentityCardFrontClassifier classifier = new KuwaitIdentityCardFrontClassifier();
        settings.setDocumentClassifier(classifier);
        settings.setParserDecodingInfos(TemplatingUtils.listToArray(decodingInfos), FRONT_ID_1);

        return settings;
    }

    /**
     * No parsers are registered for the back; the only region is the whole card named BackDocument
     * under BACK_ID_1.
     */
    public static MRTDRecognizerSettings buildKuwaitIdentityCardBack () {
        MRTDRecognizerSettings mrtdSettings = new MRTDRecognizerSettings();
        List<DecodingInfo> list = new ArrayList<>();
        setDocument(list, ID_DOCUMENT_IMAGE_BACK);

        KuwaitIdentityCardBackClassifier classifier = new KuwaitIdentityCardBackClassifier();
        mrtdSettings.setDocumentClassifier(classifier);

        mrtdSettings.setParserDecodingInfos(TemplatingUtils.listToArray(list), BACK_ID_1);

        return mrtdSettings;
    }


    private static class KuwaitIdentityCardBackClassifier implements MRTDDocumentClassifier {


        @Override
        public String classifyDocument(MRTDRecognitionResult rr) {
            // Because the constant comes first, a null issuer returns null safely; only "KWT" maps
            // to BACK_ID_1.
            if ("KWT".equals(rr.getIssuer())) {
                return BACK_ID_1;
            }
            // issuer does not match, document was not recognized
            return null;
        }


        public KuwaitIdentityCardBackClassifier() {
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        /**
         * The class has no fields and writeToParcel writes nothing, so creating a fresh instance
         * is a full restore.
         */
        public static final Parcelable.Creator<KuwaitIdentityCardBackClassifier> CREATOR = new Parcelable.Creator<KuwaitIdentityCardBackClassifier>() {
            @Override
            public KuwaitIdentityCardBackClassifier createFromParcel(Parcel source) {
                return new KuwaitIdentityCardBackClassifier();
            }

            @Override
            public KuwaitIdentityCardBackClassifier[] newArray(int size) {
                return new KuwaitIdentityCardBackClassifier[size];
            }
        };
    }

    private static class KuwaitIdentityCardFrontClassifier implements DocumentClassifier {


        @Override
        public String classifyDocument(DetectorRecognitionResult res) {
            // A null or empty name returns null, meaning not recognized; any parsed text marks the
            // frame as FRONT.
            String firstLineName = res.getParsedResult(FIRST_LINE_NAME, FIRST_LINE_NAME);
            DeviceInfo.printLog("FIRST_LINE_NAME:" + firstLineName);
            if (!(firstLineName == null || "".equals(firstLineName))) {
                return FRONT_ID_1;
            }

            return null; // document front/back was not recognized
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        /**
         * Delegates to the Parcel constructor, which reads nothing, matching the empty
         * writeToParcel.
         */
        public static final Parcelable.Creator<KuwaitIdentityCardFrontClassifier> CREATOR = new Parcelable.Creator<KuwaitIdentityCardFrontClassifier>() {
            @Override
            public KuwaitIdentityCardFrontClassifier createFromParcel(Parcel source) {
                return new KuwaitIdentityCardFrontClassifier(source);
            }

            @Override
            public KuwaitIdentityCardFrontClassifier[] newArray(int size) {
                return new KuwaitIdentityCardFrontClassifier[size];
            }
        };

        protected KuwaitIdentityCardFrontClassifier(Parcel in) {
        }

        public KuwaitIdentityCardFrontClassifier() {
        }
    }

}
