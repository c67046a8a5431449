/*
 * Stand-in for com.microblink.recognizers.IResultHolder of the Microblink BlinkID SDK (closed, not
 * served): the named values of a recognition result.
 */
package com.microblink.recognizers;

import java.util.Set;

public interface IResultHolder {
    Set<String> keySet();

    Object getObject(String key);
}
