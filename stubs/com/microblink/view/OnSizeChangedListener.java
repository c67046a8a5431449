/*
 * Stand-in for com.microblink.view.OnSizeChangedListener of the Microblink BlinkID SDK (closed,
 * not served): told when the recognizer view changes size.
 */
package com.microblink.view;

public interface OnSizeChangedListener {
    void onSizeChanged(int width, int height);
}
