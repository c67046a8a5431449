/*
 * Holds the text fields and two Base64 image strings of one scanned identity document, each set
 * and read through package-private accessors that do no checks, so any field is null until its
 * setter runs. A static helper turns a two-digit code into a state or federal territory name and
 * falls back to "Foreign Born" for any code it does not list.
 */
package com.example.livenessproject;

import java.util.HashMap;
import java.util.Map;

public class BlinkInformation {
    private String documentType;
    private String documentNumber;
    private String name;
    private String address;
    private String placeOfBirth;
    private String dateOfBirth;
    private String gender;
    /**
     * Both images are kept as Base64 text rather than bitmaps, and the setters store whatever
     * string they are given.
     */
    private String base64Face;
    private String base64Document;

    String getDocumentType() {
        return documentType;
    }

    void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    String getDocumentNumber() {
        return documentNumber;
    }

    void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    String getAddress() {
        return address;
    }

    void setAddress(String address) {
        this.address = address;
    }

    String getPlaceOfBirth() {
        return placeOfBirth;
    }

    void setPlaceOfBirth(String placeOfBirth) {
        this.placeOfBirth = placeOfBirth;
    }

    String getDateOfBirth() {
        return dateOfBirth;
    }

    void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    String getGender() {
        return gender;
    }

    void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Builds the lookup table again on every call. Codes 01 to 16 each name one place, and 21 to
     * 59 repeat those names in groups; for example, 21 to 24 all give Johor. The key must match
     * exactly, so "1" (no leading zero) or "17" returns "Foreign Born".
     */
    static String getPlaceOfBirthByCode(String number) {

        Map<String,String> map = new HashMap<String,String>();
        map.put("01", "Johor");
        map.put("02",  "Kedah");
        map.put("03",  "Kelantan");
        map.put("04","Malacca");
        map.put("05",  "Negeri Sembilan");
        map.put("06",  "Pahang");
        map.put("07",  "Penang");
        map.put("08",  "Perak");
        map.put("09",  "Perlis");
        map.put("10",  "Selangor");
        map.put("11",  "Terengganu");
        map.put("12",  "Sabah");
        map.put("13",  "Sarawak");
        map.put("14",  "Federal Territory of Kuala Lumpur");
        map.put("15",  "Federal Territory of Labuan");
        map.put("16",  "Federal Territory of Putrajaya");
        map.put("21",  "Johor");
        map.put("22",  "Johor");
        map.put("23",  "Johor");
        map.put("24",  "Johor");
        map.put("25",  "Kedah");
        map.put("26",  "Kedah");
        map.put("27",  "Kedah");
        map.put("28",  "Kelantan");
        map.put("29",  "Kelantan");
        map.put("30",  "Malacca");
        map.put("31",  "Negeri Sembilan");
        map.put("32",  "Pahang");
        map.put("33",  "Pahang");
        map.put("34",  "Penang");
        map.put("35",  "Penang");
        map.put("36",  "Perak");
        map.put("37",  "Perak");
        map.put("38",  "Perak");
        map.put("39",  "Perak");
        map.put("40",  "Perlis");
        map.put("41",  "Selangor");
        map.put("42",  "Selangor");
        map.put("43",  "Selangor");
        map.put("44",  "Selangor");
        map.put("45",  "Terengganu");
        map.put("46",  "Terengganu");
        map.put("47",  "Sabah");
        map.put("48",  "Sabah");
        map.put("49",  "Sabah");
        map.put("50",  "Sarawak");
        map.put("51",  "Sarawak");
        map.put("52",  "Sarawak");
        map.put("53",  "Sarawak");
        map.put("54",  "Federal Territory of Kuala Lumpur");
        map.put("55",  "Federal Territory of Kuala Lumpur");
        map.put("56",  "Federal Territory of Kuala Lumpur");
        map.put("57",  "Federal Territory of Kuala Lumpur");
        map.put("58",  "Federal Territory of Labuan");
        map.put("59",  "Negeri Sembilan");

        // A null number also takes the "Foreign Born" branch, because HashMap.containsKey(null) is
        // false when no null key was put.
        if(map.containsKey(number)){
            return map.get(number);
        }else{
            return "Foreign Born";
        }
    }

    /**
     * Returns the string exactly as last set, or null if setBase64Face was never called.
     */
    String getBase64Face() {
        return base64Face;
    }

    void setBase64Face(String base64Face) {
        this.base64Face = base64Face;
    }

    String getBase64Document() {
        return base64Document;
    }

    void setBase64Document(String base64Document) {
        this.base64Document = base64Document;
    }
}
