/*
 * Stand-in for com.microblink.recognizers.templating.TemplatingRecognizerSettings of the
 * Microblink BlinkID SDK (closed, not served): a template of named regions (parser groups) read
 * on a detected document. A run reads every group's region text from the scene and runs its
 * parsers; the project's classifier (if any) names the class from those results. The class's
 * regions (setParserDecodingInfos) must parse (a required parser that read nothing means no
 * result) and give the images (regions no parser reads); the regions of the document
 * specification are kept too when they parsed. Without a classifier the one registered class is
 * taken.
 */
package com.microblink.recognizers.templating;

import android.os.Parcel;

import com.microblink.detectors.DecodingInfo;
import com.microblink.detectors.document.DocumentDetectorSettings;
import com.microblink.detectors.document.DocumentSpecification;
import com.microblink.recognition.RecognitionEngine;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.blinkocr.parser.OcrParserSettings;
import com.microblink.recognizers.detector.DetectorRecognitionResult;
import com.microblink.recognizers.detector.DocumentClassifier;
import com.microblink.recognizers.settings.RecognizerSettings;
import com.microblink.results.ocr.OcrResult;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class TemplatingRecognizerSettings extends RecognizerSettings {
    public static final String CLASSIFICATION = "documentClassification";
    private static final String OCR_RESULT = ".OcrResult";

    private final Map<String, Map<String, OcrParserSettings>> parserGroups = new LinkedHashMap<>();
    private DocumentDetectorSettings detectorSettings;

    public void addParserToParserGroup(String group, String name, OcrParserSettings parser) {
        Map<String, OcrParserSettings> parsers = parserGroups.get(group);
        if (parsers == null) {
            parsers = new LinkedHashMap<>();
            parserGroups.put(group, parsers);
        }
        parsers.put(name, parser);
    }

    public void setDetectorSettings(DocumentDetectorSettings detectorSettings) {
        this.detectorSettings = detectorSettings;
    }

    public void setParserDecodingInfos(DecodingInfo[] infos, String className) {
        classDecodingInfos.put(className, infos);
    }

    @Override
    public BaseRecognitionResult recognize(RecognitionEngine.Frame frame) {
        DetectorRecognitionResult read = new DetectorRecognitionResult();
        for (Map.Entry<String, Map<String, OcrParserSettings>> group : parserGroups.entrySet()) {
            String text = RecognitionEngine.text(group.getKey());
            if (text == null) {
                continue;
            }
            for (Map.Entry<String, OcrParserSettings> parser : group.getValue().entrySet()) {
                String seen = parser.getValue().read(text);
                if (read.getObject(group.getKey() + OCR_RESULT) == null) {
                    OcrResult ocr = new OcrResult(seen);
                    frame.ocrResults.add(ocr);
                    read.put(group.getKey() + OCR_RESULT, ocr);
                }
                Object value = parser.getValue().parse(seen);
                if (value != null) {
                    read.put(group.getKey() + "." + parser.getKey(), value);
                }
            }
        }

        String className = null;
        DecodingInfo[] infos = null;
        if (classifier instanceof DocumentClassifier) {
            className = ((DocumentClassifier) classifier).classifyDocument(read);
            if (className == null || className.isEmpty()) {
                return null;
            }
            infos = classDecodingInfos.get(className);
        } else if (classDecodingInfos.size() == 1) {
            infos = classDecodingInfos.values().iterator().next();
        }

        // A class's regions are required to parse; the regions of the document specification
        // (read for every document, e.g. for classifying) come along when they parsed.
        Set<String> required = new LinkedHashSet<>(parserGroups.keySet());
        Set<String> groups = new LinkedHashSet<>(parserGroups.keySet());
        if (infos != null) {
            required.retainAll(names(infos));
            Set<String> regions = names(infos);
            if (detectorSettings != null) {
                for (DocumentSpecification spec : detectorSettings.getDocumentSpecifications()) {
                    regions.addAll(names(spec.getDecodingInfos()));
                }
            }
            groups.retainAll(regions);
        }
        DetectorRecognitionResult result = new DetectorRecognitionResult();
        boolean parsed = false;
        for (String group : groups) {
            if (read.getObject(group + OCR_RESULT) != null) {
                result.put(group + OCR_RESULT, read.getObject(group + OCR_RESULT));
            }
            for (Map.Entry<String, OcrParserSettings> parser : parserGroups.get(group).entrySet()) {
                Object value = read.getObject(group + "." + parser.getKey());
                if (value == null && parser.getValue().isRequired() && required.contains(group)) {
                    return null;
                }
                if (value != null) {
                    result.put(group + "." + parser.getKey(), value);
                    parsed = true;
                }
            }
        }
        if (!parsed) {
            return null;
        }
        if (className != null) {
            result.put(CLASSIFICATION, className);
        }
        if (infos != null) {
            regionImages(result, infos, parserGroups.keySet());
        }
        return result;
    }

    private static Set<String> names(DecodingInfo[] infos) {
        Set<String> names = new LinkedHashSet<>();
        for (DecodingInfo info : infos) {
            names.add(info.getName());
        }
        return names;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(detectorSettings, flags);
        dest.writeInt(parserGroups.size());
        for (Map.Entry<String, Map<String, OcrParserSettings>> group : parserGroups.entrySet()) {
            dest.writeString(group.getKey());
            dest.writeInt(group.getValue().size());
            for (Map.Entry<String, OcrParserSettings> parser : group.getValue().entrySet()) {
                dest.writeString(parser.getKey());
                dest.writeParcelable(parser.getValue(), flags);
            }
        }
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        ClassLoader loader = TemplatingRecognizerSettings.class.getClassLoader();
        detectorSettings = in.readParcelable(loader);
        for (int groups = in.readInt(); groups > 0; groups--) {
            String group = in.readString();
            for (int parsers = in.readInt(); parsers > 0; parsers--) {
                addParserToParserGroup(group, in.readString(), in.readParcelable(loader));
            }
        }
    }
}
