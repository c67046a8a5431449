/*
 * Stand-in for com.microblink.recognizers.detector.DetectorRecognizerSettings of the Microblink
 * BlinkID SDK (closed, not served): a template on a detected document, with the project's
 * DocumentClassifier. The work is in TemplatingRecognizerSettings.
 */
package com.microblink.recognizers.detector;

import com.microblink.detectors.document.DocumentDetectorSettings;
import com.microblink.recognizers.templating.TemplatingRecognizerSettings;

public class DetectorRecognizerSettings extends TemplatingRecognizerSettings {
    public static final Creator<DetectorRecognizerSettings> CREATOR =
            creator(DetectorRecognizerSettings.class, () -> new DetectorRecognizerSettings(null));

    public DetectorRecognizerSettings(DocumentDetectorSettings detectorSettings) {
        setDetectorSettings(detectorSettings);
    }

    public void setDocumentClassifier(DocumentClassifier classifier) {
        this.classifier = classifier;
    }
}
