/*
 * Provides static helpers for logging a throwable's details, comparing two strings with a
 * version-dependent path, and setting the two-digit year window of a date format.
 */
package com.garraro.reader;

import android.os.Build;

import com.garraro.reader.data.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class XenTools {
    public static void crashAnalytics(String className,Throwable throwable) {
        // Logs the class name, message and stack trace through DeviceInfo.printLog. The "" prefix
        // makes a missing message appear as "null".
        DeviceInfo.printLog("className:" + className);
        DeviceInfo.printLog("errorTitle:" + "" + throwable.getMessage());
        DeviceInfo.printLog("stackTrace:" + "" + Arrays.toString(throwable.getStackTrace()));
        Map<String, String> params = new HashMap<String, String>();
        params.put("className", className);
        params.put("errorTitle","" + throwable.getMessage());
        params.put("stackTrace", "" + Arrays.toString(throwable.getStackTrace()));
    }

    public static Boolean stringCompare(String first, String second){
        // From KitKat on, Objects.equals treats two nulls as equal and a single null as unequal.
        // Below KitKat, first must be non-null or equals throws.
        if((Build.VERSION.SDK_INT) >= Build.VERSION_CODES.KITKAT) {
            return Objects.equals(first, second);
        }else{
            return first.equals(second);
        }
    }

    /** Two-digit years of a birth date fall in the hundred years up to today. */
    public static SimpleDateFormat birthDateFormat(SimpleDateFormat dateFormat) {
        // Setting the window start to exactly 100 years ago puts every parsed two-digit year
        // within the last century. The given format is changed in place and returned, not copied.
        Calendar bornSince = Calendar.getInstance();
        bornSince.add(Calendar.YEAR, -100);
        dateFormat.set2DigitYearStart(bornSince.getTime());
        return dateFormat;
    }
}
