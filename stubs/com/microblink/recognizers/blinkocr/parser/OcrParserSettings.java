/*
 * Stand-in for the parser settings base of the Microblink BlinkID SDK (closed, not served; the
 * project never names this type): a parser of a template's parser group. Parsers are required
 * unless told otherwise.
 */
package com.microblink.recognizers.blinkocr.parser;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkocr.engine.BlinkOCREngineOptions;

public abstract class OcrParserSettings implements Parcelable {
    private boolean required = true;
    protected BlinkOCREngineOptions ocrEngineOptions;

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isRequired() {
        return required;
    }

    /** Stand-in internal: the region's text as this parser's OCR options read it. */
    public String read(String text) {
        return ocrEngineOptions == null ? text : ocrEngineOptions.read(text);
    }

    /** Stand-in internal: what the parser takes from the text it read (a String or a DateResult), or null. */
    public abstract Object parse(String text);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(required ? 1 : 0);
        dest.writeParcelable(ocrEngineOptions, flags);
    }

    protected void readFromParcel(Parcel in) {
        required = in.readInt() != 0;
        ocrEngineOptions = in.readParcelable(BlinkOCREngineOptions.class.getClassLoader());
    }
}
