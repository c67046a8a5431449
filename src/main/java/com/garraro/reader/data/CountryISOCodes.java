/*
 * Holds a country name and its alpha-2, alpha-3 and numeric codes as strings; only this package
 * can construct one.
 */
package com.garraro.reader.data;

public class CountryISOCodes {

    protected String countryName;
    protected String alpha2;
    protected String alpha3;
    protected String numeric;

    CountryISOCodes(String countryName, String alpha2, String alpha3, String numeric) {
        this.countryName = countryName;
        this.alpha2 = alpha2;
        this.alpha3 = alpha3;
        this.numeric = numeric;
    }
}
