/*
 * Stand-in for com.microblink.recognizers.blinkocr.parser.generic.DateParserSettings of the
 * Microblink BlinkID SDK (closed, not served): finds a valid date written in one of the formats,
 * the same separator between its parts; with no separators given, any of . - / and space. The
 * result keeps the date as written.
 */
package com.microblink.recognizers.blinkocr.parser.generic;

import android.os.Parcel;

import com.microblink.recognizers.blinkocr.parser.OcrParserSettings;
import com.microblink.results.date.DateResult;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * parse escapes each separator into a regex character class. For each format it then looks for
 * day, separator, month, that same separator and a four-digit year not bordered by further digits,
 * and returns the first match a non-lenient Calendar accepts. For example, in "31.02.2020 or
 * 28.02.2020" the first date is rejected and "28.02.2020" is returned.
 */
public class DateParserSettings extends OcrParserSettings {

    public enum DateFormat {
        DATE_FORMAT_DDMMYYYY
    }

    private DateFormat[] dateFormats = {DateFormat.DATE_FORMAT_DDMMYYYY};
    private char[] separators = {};

    public DateParserSettings() {
    }

    public void setDateFormats(DateFormat[] formats) {
        dateFormats = formats;
    }

    public void setDateSeparatorChars(char[] separators) {
        this.separators = separators;
    }

    @Override
    public Object parse(String text) {
        StringBuilder chars = new StringBuilder();
        for (char c : separators == null || separators.length == 0 ? ".-/ ".toCharArray() : separators) {
            chars.append('\\').append(c);
        }
        for (DateFormat format : dateFormats) {
            // DATE_FORMAT_DDMMYYYY is the only format the project uses.
            Matcher m = Pattern.compile("(?<!\\d)(\\d{1,2})([" + chars + "])(\\d{1,2})\\2(\\d{4})(?!\\d)").matcher(text);
            while (m.find()) {
                if (isDate(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)))) {
                    return new DateResult(m.group());
                }
            }
        }
        return null;
    }

    private static boolean isDate(int day, int month, int year) {
        Calendar c = Calendar.getInstance();
        c.setLenient(false);
        c.clear();
        c.set(year, month - 1, day);
        try {
            c.getTime();
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String[] formats = new String[dateFormats.length];
        for (int i = 0; i < formats.length; i++) {
            formats[i] = dateFormats[i].name();
        }
        dest.writeStringArray(formats);
        dest.writeCharArray(separators == null ? new char[0] : separators);
        super.writeToParcel(dest, flags);
    }

    public static final Creator<DateParserSettings> CREATOR = new Creator<DateParserSettings>() {
        @Override
        public DateParserSettings createFromParcel(Parcel in) {
            DateParserSettings s = new DateParserSettings();
            String[] formats = in.createStringArray();
            s.dateFormats = new DateFormat[formats.length];
            for (int i = 0; i < formats.length; i++) {
                s.dateFormats[i] = DateFormat.valueOf(formats[i]);
            }
            s.separators = in.createCharArray();
            s.readFromParcel(in);
            return s;
        }

        @Override
        public DateParserSettings[] newArray(int size) {
            return new DateParserSettings[size];
        }
    };
}
