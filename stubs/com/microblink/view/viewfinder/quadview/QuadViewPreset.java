/*
 * Stand-in for com.microblink.view.viewfinder.quadview.QuadViewPreset of the Microblink BlinkID
 * SDK (closed, not served): a look of the viewfinder quad.
 */
package com.microblink.view.viewfinder.quadview;

public enum QuadViewPreset {
    DEFAULT_FROM_SCAN_CARD_ACTIVITY
}
