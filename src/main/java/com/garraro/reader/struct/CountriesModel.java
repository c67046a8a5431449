/*
 * Plain holder pairing a country code with its name, both empty by default.
 */
package com.garraro.reader.struct;

public class CountriesModel {

    public CountriesModel() {

    }


    public String country_code = "";
    public String country_name = "";

}
