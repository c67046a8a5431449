/*
 * Stand-in for com.microblink.recognizers.settings.RecognizerSettingsUtils of the Microblink
 * BlinkID SDK (closed, not served).
 */
package com.microblink.recognizers.settings;

public final class RecognizerSettingsUtils {
    private RecognizerSettingsUtils() {
    }

    /** The stand-in reads the scene, not a focused image, so no recognizer needs autofocus: all stay. */
    public static RecognizerSettings[] filterOutRecognizersThatRequireAutofocus(RecognizerSettings[] settings) {
        return settings == null ? new RecognizerSettings[0] : settings.clone();
    }
}
