package com.example.livenessproject.util;

import com.microblink.detectors.DecodingInfo;

import java.util.List;

public class TemplatingUtils {

    /**
     * Util method which is used to transform list into array
     * @param decodingInfoList - list which will be transformed
     * @return array of DecodingInfo elements
     */
    public static DecodingInfo[] listToArray(List<DecodingInfo> decodingInfoList) {
        // The array is sized to the list, so toArray fills this same array and returns nothing
        // new.
        DecodingInfo[] decodingInfos = new DecodingInfo[decodingInfoList.size()];
        decodingInfoList.toArray(decodingInfos);
        return decodingInfos;
    }
}
