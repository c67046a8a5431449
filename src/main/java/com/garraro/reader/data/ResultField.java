/*
 * Turns one scanned field into a normalized key plus either cleaned text or a parsed date. The
 * text constructor uppercases the key after stripping line breaks and underscores, then cleans the
 * value. The date constructor parses with yyMMdd unless a different pattern is passed, leaving
 * value null. Only one of value and date is set per instance.
 */
package com.garraro.reader.data;

import com.microblink.results.date.DateResult;
import com.garraro.reader.XenTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ResultField {

    private String key;
    private String value;
    private Date date;

    public ResultField(String key, String value, boolean isRemoveAngle) throws Exception {
        this.key = keyFormatter(key);
        this.value = valueFormatter(value, isRemoveAngle);
    }

    /**
     * The value's original string, not its parsed fields, is reparsed; a string that does not
     * match the pattern throws ParseException to the caller.
     */
    public ResultField(String key, DateResult value, String knowDateFormat) throws ParseException {
        String parseDateFormat = "yyMMdd";
        if (!XenTools.stringCompare(knowDateFormat, "")) {
            parseDateFormat = knowDateFormat;
        }
        this.key = keyFormatter(key);
        String originalDate = value.getOriginalDateString();

        SimpleDateFormat dateFormat = new SimpleDateFormat(parseDateFormat, Locale.ENGLISH);
        this.date = dateFormat.parse(originalDate);
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Example: "date_of\nbirth" becomes "DATEOFBIRTH".
     */
    private String keyFormatter(String key) {
        return key.replace("\n", "").replace("\r", "").replace("_", "").toUpperCase();
    }

    /**
     * Errors in the prefix and leading-space steps are reported and skipped; for example, a
     * one-character value makes substring throw. Any other failure, such as a null value, is
     * reported and rethrown as a bare Exception. The colon rule drops each colon with the spaces
     * after it, so "NO: 123" becomes "NO123".
     */
    private String valueFormatter(String value, boolean isRemoveAngle) throws Exception {

        try {
            try {
                if (XenTools.stringCompare(value.substring(0, 2), "I ")) {
                    value = value.substring(2);
                } else if (XenTools.stringCompare(value.substring(0, 2), "I ")) {
                    value = value.substring(2);
                }
            } catch (Throwable th) {
                XenTools.crashAnalytics(this.getClass().getName(), th);
            }
            // A leading "I_" must be removed before underscores become spaces, or it would survive
            // as "I ". Example: "I_DOE_JOHN" becomes "DOE JOHN", and "ALI_AHMAD" "ALI AHMAD".
            String result = value.replaceAll("^I_", "").replaceAll("_", " ").replaceAll(":\\s*", "");

            // Removes every <, so "DOE<<JOHN" becomes "DOEJOHN".
            if (isRemoveAngle) {
                result = result.replaceAll("<", "");
            }

            try {

                // Only one leading space is removed; an empty result makes charAt throw, which is
                // reported, and the empty string is returned.
                if (result.charAt(0) == ' ') {
                    result = result.substring(1);
                }

            } catch (Throwable th) {
                XenTools.crashAnalytics(this.getClass().getName(), th);
            }

            return result;

        } catch (Exception ex) {
            XenTools.crashAnalytics(this.getClass().getName(), ex);

            throw new Exception();
        }
    }

}
