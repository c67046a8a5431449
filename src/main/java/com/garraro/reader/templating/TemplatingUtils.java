/*
 * Copies a DecodingInfo list into a new array of the same size, because the settings setters take
 * arrays.
 */
package com.garraro.reader.templating;

import com.microblink.detectors.DecodingInfo;

import java.util.List;

public class TemplatingUtils {

    public static DecodingInfo[] listToArray(List<DecodingInfo> list) {
        DecodingInfo[] array = new DecodingInfo[list.size()];
        list.toArray(array);
        return array;
    }

}
