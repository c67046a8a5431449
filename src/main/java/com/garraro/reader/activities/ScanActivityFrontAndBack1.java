package com.garraro.reader.activities;

/**
 * Front and back read by two recognizers (a template for the front, the MRZ for the back). Their
 * classifiers answer FRONT and BACK, so the front-then-back flow of ScanActivityFrontAndBack2
 * applies unchanged.
 */
public class ScanActivityFrontAndBack1 extends ScanActivityFrontAndBack2 {
}
