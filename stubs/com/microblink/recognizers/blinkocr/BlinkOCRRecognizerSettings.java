/*
 * Stand-in for com.microblink.recognizers.blinkocr.BlinkOCRRecognizerSettings of the Microblink
 * BlinkID SDK (closed, not served): a template without a classifier. The work is in
 * TemplatingRecognizerSettings.
 */
package com.microblink.recognizers.blinkocr;

import com.microblink.recognizers.templating.TemplatingRecognizerSettings;

public class BlinkOCRRecognizerSettings extends TemplatingRecognizerSettings {
    public static final Creator<BlinkOCRRecognizerSettings> CREATOR =
            creator(BlinkOCRRecognizerSettings.class, BlinkOCRRecognizerSettings::new);

    public BlinkOCRRecognizerSettings() {
    }
}
