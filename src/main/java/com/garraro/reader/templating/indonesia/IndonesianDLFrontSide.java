/*
 * Declares an empty class with no fields or methods, so it configures nothing.
 */
package com.garraro.reader.templating.indonesia;

public class IndonesianDLFrontSide {}
