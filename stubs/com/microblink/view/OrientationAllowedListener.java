/*
 * Stand-in for the orientation-allowed listener of the Microblink BlinkID SDK (closed, not served;
 * the project only writes it as a lambda): asked whether the UI may turn to an orientation.
 */
package com.microblink.view;

import com.microblink.hardware.orientation.Orientation;

public interface OrientationAllowedListener {
    boolean isOrientationAllowed(Orientation orientation);
}
