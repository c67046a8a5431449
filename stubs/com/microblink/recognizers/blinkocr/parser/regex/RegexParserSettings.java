/*
 * Stand-in for com.microblink.recognizers.blinkocr.parser.regex.RegexParserSettings of the
 * Microblink BlinkID SDK (closed, not served): takes the first match of a regular expression in
 * the text read; an empty expression takes the whole text.
 */
package com.microblink.recognizers.blinkocr.parser.regex;

import android.os.Parcel;

import com.microblink.recognizers.blinkocr.engine.BlinkOCREngineOptions;
import com.microblink.recognizers.blinkocr.parser.OcrParserSettings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * parse trims the first match, or the whole text when the expression is empty, and gives null when
 * nothing is left. The sieve flag is only stored and parcelled, and the one-argument constructor
 * supplies empty engine options.
 */
public class RegexParserSettings extends OcrParserSettings {
    private final String regex;
    private boolean useSieve;

    public RegexParserSettings(String regex) {
        this(regex, new BlinkOCREngineOptions());
    }

    public RegexParserSettings(String regex, BlinkOCREngineOptions options) {
        this.regex = regex;
        this.ocrEngineOptions = options;
    }

    public BlinkOCREngineOptions getOcrEngineOptions() {
        return ocrEngineOptions;
    }

    public void setOcrEngineOptions(BlinkOCREngineOptions options) {
        ocrEngineOptions = options;
    }

    public void setUseSieve(boolean useSieve) {
        this.useSieve = useSieve;
    }

    @Override
    public Object parse(String text) {
        String found = text;
        if (!regex.isEmpty()) {
            Matcher m = Pattern.compile(regex).matcher(text);
            found = m.find() ? m.group() : "";
        }
        found = found.trim();
        return found.isEmpty() ? null : found;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(regex);
        dest.writeInt(useSieve ? 1 : 0);
        super.writeToParcel(dest, flags);
    }

    public static final Creator<RegexParserSettings> CREATOR = new Creator<RegexParserSettings>() {
        @Override
        public RegexParserSettings createFromParcel(Parcel in) {
            RegexParserSettings s = new RegexParserSettings(in.readString(), null);
            s.useSieve = in.readInt() != 0;
            s.readFromParcel(in);
            return s;
        }

        @Override
        public RegexParserSettings[] newArray(int size) {
            return new RegexParserSettings[size];
        }
    };
}
