/*
 * Holds default scan options; only scanType is protected, the other fields are public.
 */
package com.garraro.reader.Models;

public class CardConfig {
    public boolean scanDefaultConfig = true;
    public boolean scanFrontBack = true;
    public boolean scanLandmark = false;
    protected String scanType = "pspt";
    public int stableFrame = 2;
}
