/*
 * Holds personal and document fields read from a scan, such as names, numbers, address parts,
 * dates and optional Base64 images, and serializes them to pretty-printed JSON with Gson. Most
 * String setters remove the lowercase text "null" before storing a value. setDocumentNumber,
 * setAddress and the three name setters also append each value to a transient history and keep the
 * most frequent value so far, chosen by getLikeliestFromList with a length tie-break. The name
 * setters go through updateFullName, which rebuilds fullName from the given, middle and surname
 * fields before that vote. Two lookup helpers map a two-character code to a state name and an ISO
 * alpha-3 code to a country name, each from a table built on every call.
 */
package com.garraro.reader.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.garraro.reader.GarraroScanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * String setters other than setBarcodeResult, setBase64Face and setBase64Document call replaceAll
 * on their argument, so passing null to them throws NullPointerException; pass an empty string to
 * blank a value instead.
 */
public class XDataInfo {
    /**
     * Stays null, and so absent from toJSON output under Gson's default of skipping nulls, until
     * setBase64Face is called.
     */
    private String base64Face;
    private String base64Document;
    /**
     * Sets documentType to "barcode" through setDocumentType first, replacing any earlier type.
     * The result itself is stored without the "null" removal the other setters apply, so a null
     * result is accepted here.
     */
    public void setBarcodeResult(String barcodeResult) {
        this.setDocumentType("barcode");
        this.barcodeResult = barcodeResult;
    }
    public String getBarcodeResult() {
        return this.barcodeResult;
    }
    private String barcodeResult;

    /**
     * Each of these holds the cleaned value last passed to its setter. The exceptions are
     * documentNumber, fullName and address, which hold the winner of a vote across every value
     * passed so far.
     */
    private String gender;
    private String cardNumber;
    private String nationality;
    private String bloodType;
    private String address;
    private String areaCode;
    private String village;
    private String district;
    private String city;
    private String province;
    private String religion;
    private String relationshipStatus;
    private String middleName;
    private String givenName;
    private String surname;
    private String nonAlphaName;
    private String fullName;
    private String employerName;
    private String employerLocation;
    private String race;
    private String documentNumber;
    private String documentType;
    private String occupation;
    private String occupationSector;
    private String citizenship;
    private String workPermitNumber;
    private String foreignIdentificationNumber;
    /**
     * Stored exactly as given, with no cleaning. toJSON writes them with the pattern yyyy-MM-dd,
     * so any time of day is not written.
     */
    private Date dateOfApplication;
    private String placeOfBirth;
    private Date dateOfBirth;
    private Date dateOfIssue;
    private Date expiryDate;
    private String backDocumentNumber;
    private String chipNumber;
    private String serialNumber;
    private String leadRegistration;
    private String ATM;

    /**
     * Append-only histories of each cleaned value from setDocumentNumber, from the name setters
     * through updateFullName, and from setAddress. Nothing in the class clears them, so votes
     * build up for the life of the instance. Being transient, Gson leaves them out of toJSON.
     */
    private transient List<String> allDocumentNumbersDetected = new ArrayList<>();
    private transient List<String> allFullnamesDetected = new ArrayList<>();
    private transient List<String> allAddressesDetected = new ArrayList<>();

    @SerializedName("onboarding_id")
    public String onBoardingID;

    /**
     * Set at construction and written into every toJSON result; no method in this class changes
     * it.
     */
    private String sdkVersion = "1.0.11";

    public void setBase64Face(String base) {
        this.base64Face = base;
    }

    public void setBase64Document(String base) {
        this.base64Document = base;
    }

    /**
     * setBarcodeResult also calls this with "barcode", and a later call here replaces that type.
     */
    public void setDocumentType(String documentType) {
        // replaceAll reads "null" as a regular expression that matches that literal lowercase
        // text, so every occurrence is removed, also inside a longer value: "nullID" becomes "ID",
        // while "NULL" and "Null" are kept. The other String setters clean their input the same
        // way.
        this.documentType = documentType.replaceAll("null", "");
    }

    /**
     * Each call is a vote rather than a plain overwrite. Example: "A123", "A1234", "A123" in turn
     * give "A123", then "A1234" (both counted once, and the longer wins the tie), then "A123" (now
     * counted twice).
     */
    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber.replaceAll("null", "");
        allDocumentNumbersDetected.add(this.documentNumber);
        // The field holds the raw reading only long enough to be added to the history. This line
        // replaces it with the vote winner, which may be an earlier value than the one just
        // passed.
        this.documentNumber = this.getLikeliestDocumentNumber();
    }

    /**
     * Like most setters without a history, this one keeps only the last cleaned value, so each
     * call overwrites the previous reading whatever it was.
     */
    public void setOccupation(String occupation) {
        this.occupation = occupation.replaceAll("null", "");
    }

    public void setOccupationSector(String occupationSector) {
        this.occupationSector = occupationSector.replaceAll("null", "");
    }

    public void setCitizenship(String citizenship) {
        this.citizenship = citizenship.replaceAll("null", "");
    }

    public void setWorkPermitNumber(String workPermitNumber) {
        this.workPermitNumber = workPermitNumber.replaceAll("null", "");
    }

    public void setForeignIdentificationNumber(String foreignIdentificationNumber) {
        this.foreignIdentificationNumber = foreignIdentificationNumber.replaceAll("null", "");
    }

    /**
     * Each of the three name setters rebuilds fullName and records the rebuilt name, so setting
     * the parts one after another records partial names along the way. Example:
     * setGivenName("Ali") records "Ali"; setSurname("Tan") then records "Ali Tan", both counted
     * once, and the longer "Ali Tan" wins the tie.
     */
    public void setGivenName(String givenName) {
        this.givenName = givenName.replaceAll("null", "");
        updateFullName();
    }
    public void setMiddleName(String middleName) {
        this.middleName = middleName.replaceAll("null", "");
        updateFullName();
    }
    public void setSurname(String surname) {
        this.surname = surname.replaceAll("null", "");
        updateFullName();
    }
    /**
     * Not part of fullName, since updateFullName reads only the given, middle and surname fields.
     */
    public void setNonAlphaName(String nonAlphaName) {
        this.nonAlphaName = nonAlphaName.replaceAll("null", "");
    }

    public void setEmployerName(String employerName) {
        this.employerName = employerName.replaceAll("null", "");
    }

    public void setEmployerLocation(String employerLocation) {
        this.employerLocation = employerLocation.replaceAll("null", "");
    }

    public void setRace(String race) {
        this.race = race.replaceAll("null", "");
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber.replaceAll("null", "");
    }

    public void setNationality(String nationality) {
        this.nationality = nationality.replaceAll("null", "");
    }

    public void setBloodType(String bloodType) {
        this.bloodType = bloodType.replaceAll("null", "");
    }

    /**
     * Votes like setDocumentNumber, and a single call sets the address to that value. An empty
     * string counts as a vote too. setAddress("12 Main St") followed by setAddress("") leaves both
     * counted once, and the longer "12 Main St" stays.
     */
    public void setAddress(String address) {
        this.address = address.replaceAll("null", "");
        this.allAddressesDetected.add(this.address);
        this.address = this.getLikeliestAddress();
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode.replaceAll("null", "");
    }

    public void setVillage(String village) {
        this.village = village.replaceAll("null", "");
    }

    public void setDistrict(String district) {
        this.district = district.replaceAll("null", "");
    }

    public void setCity(String city) {
        this.city = city.replaceAll("null", "");
    }

    public void setProvince(String province) {
        this.province = province.replaceAll("null", "");
    }

    public void setReligion(String religion) {
        this.religion = religion.replaceAll("null", "");
    }

    public void setRelationshipStatus(String relationshipStatus) {
        this.relationshipStatus = relationshipStatus.replaceAll("null", "");
    }

    public void setPlaceOfBirth(String placeOfBirth) {
        this.placeOfBirth = placeOfBirth.replaceAll("null", "");
    }

    /**
     * Stores the given Date reference. Null is accepted and clears the field, unlike the String
     * setters, which throw on null.
     */
    public void setDateOfBirth(Date dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setDateOfIssue(Date dateOfIssue) {
        this.dateOfIssue = dateOfIssue;
    }

    public void setDateOfApplication(Date dateOfApplication) {
        this.dateOfApplication = dateOfApplication;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setGender(String gender) {
        this.gender = gender.replaceAll("null", "");
    }

    /**
     * Kept apart from documentNumber; it adds nothing to the document number history and is not
     * voted on.
     */
    public void setBackDocumentNumber(String backDocumentNumber) {
        this.backDocumentNumber = backDocumentNumber.replaceAll("null", "");
    }

    public void setChipNumber(String chipNumber) {
        this.chipNumber = chipNumber.replaceAll("null", "");
    }
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber.replaceAll("null", "");
    }
    public void setLeadRegistration(String leadRegistration) {
        this.leadRegistration = leadRegistration.replaceAll("null", "");
    }
    public void setATM(String ATM) {
        this.ATM = ATM.replaceAll("null", "");
    }

    /**
     * Only the name setters call this, and each has just set one part to a non-null value. The
     * rebuilt name therefore always has at least that part, though a part cleaned down to an empty
     * string still counts as present.
     */
    private void updateFullName () {
        String newFullName = "";
        if (this.givenName != null)
            newFullName += this.givenName + " ";
        if (this.middleName != null)
            newFullName += this.middleName + " ";
        if (this.surname != null)
            newFullName += this.surname;
        // Removes the trailing space left when surname is null: given "Ali" and middle "Bin" build
        // "Ali Bin " and end as "Ali Bin".
        newFullName = newFullName.trim();
        this.fullName = newFullName;
        this.allFullnamesDetected.add(this.fullName);
        // With a single entry the rebuilt name stands as it is. From the second entry on, the vote
        // can return an earlier name instead of the one just built.
        if (allFullnamesDetected.size() >= 2) {
            this.fullName = this.getLikeliestFullname();
        }
    }

    /**
     * These three helpers share getLikeliestFromList, so document numbers, names and addresses all
     * follow the same count-then-length rule.
     */
    private String getLikeliestDocumentNumber() {
        return this.getLikeliestFromList(this.allDocumentNumbersDetected);
    }

    private String getLikeliestFullname() {
        return this.getLikeliestFromList(this.allFullnamesDetected);
    }

    private String getLikeliestAddress() {
        return this.getLikeliestFromList(this.allAddressesDetected);
    }

    public String getBase64Face() {
        // An image held in GarraroScanner.IMG_FACE takes precedence over the value from
        // setBase64Face and is re-encoded on each call. toJSON reads the field, not this getter,
        // so the JSON carries only the value that was set.
        if (GarraroScanner.IMG_FACE != null) {
            return DeviceInfo.bitmapToBase64String(GarraroScanner.IMG_FACE);
        } else {
            return this.base64Face;
        }
    }

    public String getBase64Document() {
        // Same precedence as getBase64Face, using GarraroScanner.IMG_FRONT_ID. toJSON does not use
        // this getter.
        if (GarraroScanner.IMG_FRONT_ID != null) {
            return DeviceInfo.bitmapToBase64String(GarraroScanner.IMG_FRONT_ID);
        } else {
            return this.base64Document;
        }
    }

    /**
     * The plain getters return the stored field, which is null if its setter was never called.
     * Among the field getters, only getAddress and getAreaCode return an empty string for null.
     */
    public String getGender() { return this.gender; }
    public String getCardNumber() { return this.cardNumber; }
    public String getNationality() { return this.nationality; }
    public String getBloodType() { return this.bloodType; }
    /**
     * Returns "" rather than null when no address was set. The removal is case-sensitive and
     * targets "Null", which the setters' lowercase cleaning leaves in place.
     */
    public String getAddress() { String safeAddress = this.address == null ? "" : this.address; return safeAddress.replaceAll("Null", ""); }
    public String getAreaCode() { return this.areaCode == null ? "" : this.areaCode; }
    public String getVillage() { return this.village; }
    public String getDistrict() { return this.district; }
    public String getCity() { return this.city; }
    public String getProvince() { return this.province; }
    public String getReligion() { return this.religion; }
    public String getRelationshipStatus() { return this.relationshipStatus; }
    public String getMiddleName() { return this.middleName; }
    public String getGivenName() { return this.givenName; }
    /**
     * Returns the winner kept by updateFullName. This is not always the join of the current given,
     * middle and surname values.
     */
    public String getFullName() { return this.fullName; }
    public String getNonAlphaName() { return this.nonAlphaName; }
    public String getEmployerName() { return this.employerName; }
    public String getEmployerLocation() { return this.employerLocation; }
    public String getRace() { return this.race; }
    public String getDocumentNumber() { return this.documentNumber; }
    public String getDocumentType() { return this.documentType; }
    public String getOccupation() { return this.occupation; }
    public String getOccupationSector() { return this.occupationSector; }
    public String getCitizenship() { return this.citizenship; }
    public String getWorkPermitNumber() { return this.workPermitNumber; }
    public String getForeignIdentificationNumber() { return this.foreignIdentificationNumber; }
    public Date getDateOfApplication() { return this.dateOfApplication; }
    public String getPlaceOfBirth() { return this.placeOfBirth; }
    public Date getDateOfBirth() { return this.dateOfBirth; }
    public Date getDateOfIssue() { return this.dateOfIssue; }
    public Date getExpiryDate() { return this.expiryDate; }
    public String getBackDocumentNumber() { return this.backDocumentNumber; }
    public String getChipNumber() { return this.chipNumber; }
    public String getSerialNumber() { return this.serialNumber; }
    public String getLeadRegistration() { return this.leadRegistration; }
    public String getATM() { return this.ATM; }

    /**
     * Returns the most frequent entry; on a tie, the longest of the entries that share the top
     * count (among equal lengths, the later one in the sorted order).
     */
    public static String getLikeliestFromList(List<String> list) {
        // An empty list returns the empty string. A null list throws NullPointerException at
        // size(). The three private helpers call this only after adding an entry, so they never
        // take the empty path.
        if (list.size() > 0) {
            // Counts occurrences per distinct value, with equal strings sharing one key: ["A",
            // "A", "B"] gives A=2 and B=1.
            HashMap<String, Integer> map = new HashMap<String, Integer>();
            for(String s : list) {
                Integer count = map.get(s);
                map.put(s, count == null ? 1 : (1 + count));
            }
            // A single distinct value, however often it repeats, wins outright. The map cannot be
            // empty here because the list has at least one entry.
            if (map.size() < 2) {
                // With exactly one key, the first element of the key array is that key.
                return map.keySet().toArray()[0].toString();
            } else {
                // Entries come back ordered by count, highest first. Collections.sort is stable,
                // so the order among equal counts follows the HashMap's iteration order and
                // carries no meaning; the tie-break below looks at lengths instead.
                List<Map.Entry<String, Integer>> entries = MyComparator.entriesSortedByValues(map);
                String firstPlace = entries.get(0).getKey();
                String secondPlace = entries.get(1).getKey();
                Integer firstPlaceValue = entries.get(0).getValue();
                Integer secondPlaceValue = entries.get(1).getValue();
                // Comparing intValue() results instead of the Integer objects with == keeps counts
                // outside the Integer cache range (-128 to 127) compared by value. A strict lead
                // wins whatever the length: ["X", "X", "YYY"] gives X=2 and YYY=1 and returns "X".
                if (firstPlaceValue.intValue() == secondPlaceValue.intValue()) {
                    // Every entry with the top count takes part, not only the first two, so for
                    // ["A1", "B22", "C333"], all with count 1, the longest value "C333" is
                    // returned whatever the HashMap iteration order.
                    for (Map.Entry<String, Integer> entry : entries.subList(2, entries.size())) {
                        // Entries with a lower count are passed over. The list is sorted, so once
                        // the counts drop no later entry can qualify, though the loop still visits
                        // them.
                        if (entry.getValue().intValue() == firstPlaceValue.intValue() && entry.getKey().length() >= secondPlace.length()) {
                            secondPlace = entry.getKey();
                        }
                    }
                    // firstPlace must be strictly longer to win. For ["AB", "CD"], both counted
                    // once and of equal length, whichever sits second in the sorted list is
                    // returned.
                    return firstPlace.length() > secondPlace.length() ? firstPlace : secondPlace;
                }
                // Reached only when the top count is strictly greater than the second count.
                return firstPlace;
            }
        }
        return "";
    }

    /**
     * Compares two keys by the Integer values they map to, larger value first. With the raw Map
     * and Comparator types the casts are unchecked, so a key missing from the map makes map.get
     * return null and compare throw NullPointerException.
     */
    private static class MyComparator implements Comparator {
        Map map;
        public MyComparator(Map map) {
            this.map = map;
        }
        @Override
        public int compare(Object o1, Object o2) {
            return ((Integer) map.get(o2)).compareTo((Integer) map.get(o1));
        }

        /**
         * Sorts a new list built from the map's entries, so the map itself is not reordered. The
         * caller gets the entries in descending value order, with equal values kept in the map's
         * iteration order because the sort is stable.
         */
        static <K,V extends Comparable<? super V>> List<Map.Entry<K, V>>
        entriesSortedByValues(Map<K,V> map) {

            List<Map.Entry<K,V>> sortedEntries = new ArrayList<Map.Entry<K,V>>(map.entrySet());

            // Descending by value
            Collections.sort(sortedEntries,
                    new Comparator<Map.Entry<K,V>>() {
                        @Override
                        public int compare(Map.Entry<K,V> e1, Map.Entry<K,V> e2) {
                            // Comparing e2 to e1 reverses natural order: counts 1, 3, 2 come out
                            // as 3, 2, 1.
                            return e2.getValue().compareTo(e1.getValue());
                        }
                    }
            );

            return sortedEntries;
        }
    }

    /**
     * Matches the code as an exact string, so "1" or " 01" misses and yields "Foreign Born", as do
     * codes absent from the table such as "17". Several codes name the same state: "10" and "43"
     * both give "Selangor". The map is rebuilt on every call. HashMap accepts null in containsKey,
     * so a null code also gives "Foreign Born".
     */
    public static String getPlaceOfBirthByCode(String code) {
        Map<String, String> map = new HashMap<String,String>();
        map.put("01", "Johor");
        map.put("02", "Kedah");
        map.put("03", "Kelantan");
        map.put("04", "Malacca");
        map.put("05", "Negeri Sembilan");
        map.put("06", "Pahang");
        map.put("07", "Penang");
        map.put("08", "Perak");
        map.put("09", "Perlis");
        map.put("10", "Selangor");
        map.put("11", "Terengganu");
        map.put("12", "Sabah");
        map.put("13", "Sarawak");
        map.put("14", "Federal Territory of Kuala Lumpur");
        map.put("15", "Federal Territory of Labuan");
        map.put("16", "Federal Territory of Putrajaya");
        map.put("21", "Johor");
        map.put("22", "Johor");
        map.put("23", "Johor");
        map.put("24", "Johor");
        map.put("25", "Kedah");
        map.put("26", "Kedah");
        map.put("27", "Kedah");
        map.put("28", "Kelantan");
        map.put("29", "Kelantan");
        map.put("30", "Malacca");
        map.put("31", "Negeri Sembilan");
        map.put("32", "Pahang");
        map.put("33", "Pahang");
        map.put("34", "Penang");
        map.put("35", "Penang");
        map.put("36", "Perak");
        map.put("37", "Perak");
        map.put("38", "Perak");
        map.put("39", "Perak");
        map.put("40", "Perlis");
        map.put("41", "Selangor");
        map.put("42", "Selangor");
        map.put("43", "Selangor");
        map.put("44", "Selangor");
        map.put("45", "Terengganu");
        map.put("46", "Terengganu");
        map.put("47", "Sabah");
        map.put("48", "Sabah");
        map.put("49", "Sabah");
        map.put("50", "Sarawak");
        map.put("51", "Sarawak");
        map.put("52", "Sarawak");
        map.put("53", "Sarawak");
        map.put("54", "Federal Territory of Kuala Lumpur");
        map.put("55", "Federal Territory of Kuala Lumpur");
        map.put("56", "Federal Territory of Kuala Lumpur");
        map.put("57", "Federal Territory of Kuala Lumpur");
        map.put("58", "Federal Territory of Labuan");
        map.put("59", "Negeri Sembilan");
        if (map.containsKey(code)) {
            return map.get(code);
        }
        return "Foreign Born";
    }

    /**
     * Gson writes every non-transient field by reflection, private ones without getters included,
     * under its field name, except onBoardingID, which appears as onboarding_id. Under Gson's
     * defaults, null fields are left out. Because fields are read directly, the empty-string and
     * "Null" handling in getAddress and getAreaCode does not reach the JSON.
     */
    public String toJSON() {
        // A new Gson is built on each call. The date pattern applies to all four Date fields, and
        // pretty printing spreads the output over indented lines.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd")
                .setPrettyPrinting()
                .create();
        return gson.toJson(this);
    }

    /**
     * Rebuilds the table on each call and scans it in order, comparing case-insensitively, so
     * "mys" returns "Malaysia". A miss returns the code itself upper-cased, e.g. "xyz" gives
     * "XYZ", rather than null. A null argument throws NullPointerException at equalsIgnoreCase. No
     * instance state is read.
     */
    public String getCountryByISOAlpha3Code(String alpha3) {
        List<CountryISOCodes> list = new ArrayList<>();
        list.add(new CountryISOCodes("Afghanistan", "AF", "AFG", "004"));
        list.add(new CountryISOCodes("Aland Islands", "AX", "ALA", "248"));
        list.add(new CountryISOCodes("Albania", "AL", "ALB", "008"));
        list.add(new CountryISOCodes("Algeria", "DZ", "DZA", "012"));
        list.add(new CountryISOCodes("American Samoa", "AS", "ASM", "016"));
        list.add(new CountryISOCodes("Andorra", "AD", "AND", "020"));
        list.add(new CountryISOCodes("Angola", "AO", "AGO", "024"));
        list.add(new CountryISOCodes("Anguilla", "AI", "AIA", "660"));
        list.add(new CountryISOCodes("Antarctica", "AQ", "ATA", "010"));
        list.add(new CountryISOCodes("Antigua and Barbuda", "AG", "ATG", "028"));
        list.add(new CountryISOCodes("Argentina", "AR", "ARG", "032"));
        list.add(new CountryISOCodes("Armenia", "AM", "ARM", "051"));
        list.add(new CountryISOCodes("Aruba", "AW", "ABW", "533"));
        list.add(new CountryISOCodes("Australia", "AU", "AUS", "036"));
        list.add(new CountryISOCodes("Austria", "AT", "AUT", "040"));
        list.add(new CountryISOCodes("Azerbaijan", "AZ", "AZE", "031"));
        list.add(new CountryISOCodes("Bahamas", "BS", "BHS", "044"));
        list.add(new CountryISOCodes("Bahrain", "BH", "BHR", "048"));
        list.add(new CountryISOCodes("Bangladesh", "BD", "BGD", "050"));
        list.add(new CountryISOCodes("Barbados", "BB", "BRB", "052"));
        list.add(new CountryISOCodes("Belarus", "BY", "BLR", "112"));
        list.add(new CountryISOCodes("Belgium", "BE", "BEL", "056"));
        list.add(new CountryISOCodes("Belize", "BZ", "BLZ", "084"));
        list.add(new CountryISOCodes("Benin", "BJ", "BEN", "204"));
        list.add(new CountryISOCodes("Bermuda", "BM", "BMU", "060"));
        list.add(new CountryISOCodes("Bhutan", "BT", "BTN", "064"));
        list.add(new CountryISOCodes("Bolivia", "BO", "BOL", "068"));
        list.add(new CountryISOCodes("Bosnia and Herzegovina", "BA", "BIH", "070"));
        list.add(new CountryISOCodes("Botswana", "BW", "BWA", "072"));
        list.add(new CountryISOCodes("Bouvet Island", "BV", "BVT", "074"));
        list.add(new CountryISOCodes("Brazil", "BR", "BRA", "076"));
        list.add(new CountryISOCodes("British Virgin Islands", "VG", "VGB", "092"));
        list.add(new CountryISOCodes("British Indian Ocean Territory", "IO", "IOT", "086"));
        list.add(new CountryISOCodes("Brunei Darussalam", "BN", "BRN", "096"));
        list.add(new CountryISOCodes("Bulgaria", "BG", "BGR", "100"));
        list.add(new CountryISOCodes("Burkina Faso", "BF", "BFA", "854"));
        list.add(new CountryISOCodes("Burundi", "BI", "BDI", "108"));
        list.add(new CountryISOCodes("Cambodia", "KH", "KHM", "116"));
        list.add(new CountryISOCodes("Cameroon", "CM", "CMR", "120"));
        list.add(new CountryISOCodes("Canada", "CA", "CAN", "124"));
        list.add(new CountryISOCodes("Cape Verde", "CV", "CPV", "132"));
        list.add(new CountryISOCodes("Cayman Islands", "KY", "CYM", "136"));
        list.add(new CountryISOCodes("Central African Republic", "CF", "CAF", "140"));
        list.add(new CountryISOCodes("Chad", "TD", "TCD", "148"));
        list.add(new CountryISOCodes("Chile", "CL", "CHL", "152"));
        list.add(new CountryISOCodes("China", "CN", "CHN", "156"));
        list.add(new CountryISOCodes("Hong Kong, SAR China", "HK", "HKG", "344"));
        list.add(new CountryISOCodes("Macao, SAR China", "MO", "MAC", "446"));
        list.add(new CountryISOCodes("Christmas Island", "CX", "CXR", "162"));
        list.add(new CountryISOCodes("Cocos (Keeling) Islands", "CC", "CCK", "166"));
        list.add(new CountryISOCodes("Colombia", "CO", "COL", "170"));
        list.add(new CountryISOCodes("Comoros", "KM", "COM", "174"));
        list.add(new CountryISOCodes("Congo (Brazzaville)", "CG", "COG", "178"));
        list.add(new CountryISOCodes("Congo, (Kinshasa)", "CD", "COD", "180"));
        list.add(new CountryISOCodes("Cook Islands", "CK", "COK", "184"));
        list.add(new CountryISOCodes("Costa Rica", "CR", "CRI", "188"));
        list.add(new CountryISOCodes("Côte d'Ivoire", "CI", "CIV", "384"));
        list.add(new CountryISOCodes("Croatia", "HR", "HRV", "191"));
        list.add(new CountryISOCodes("Cuba", "CU", "CUB", "192"));
        list.add(new CountryISOCodes("Cyprus", "CY", "CYP", "196"));
        list.add(new CountryISOCodes("Czech Republic", "CZ", "CZE", "203"));
        list.add(new CountryISOCodes("Denmark", "DK", "DNK", "208"));
        list.add(new CountryISOCodes("Djibouti", "DJ", "DJI", "262"));
        list.add(new CountryISOCodes("Dominica", "DM", "DMA", "212"));
        list.add(new CountryISOCodes("Dominican Republic", "DO", "DOM", "214"));
        list.add(new CountryISOCodes("Ecuador", "EC", "ECU", "218"));
        list.add(new CountryISOCodes("Egypt", "EG", "EGY", "818"));
        list.add(new CountryISOCodes("El Salvador", "SV", "SLV", "222"));
        list.add(new CountryISOCodes("Equatorial Guinea", "GQ", "GNQ", "226"));
        list.add(new CountryISOCodes("Eritrea", "ER", "ERI", "232"));
        list.add(new CountryISOCodes("Estonia", "EE", "EST", "233"));
        list.add(new CountryISOCodes("Ethiopia", "ET", "ETH", "231"));
        list.add(new CountryISOCodes("Falkland Islands (Malvinas)", "FK", "FLK", "238"));
        list.add(new CountryISOCodes("Faroe Islands", "FO", "FRO", "234"));
        list.add(new CountryISOCodes("Fiji", "FJ", "FJI", "242"));
        list.add(new CountryISOCodes("Finland", "FI", "FIN", "246"));
        list.add(new CountryISOCodes("France", "FR", "FRA", "250"));
        list.add(new CountryISOCodes("French Guiana", "GF", "GUF", "254"));
        list.add(new CountryISOCodes("French Polynesia", "PF", "PYF", "258"));
        list.add(new CountryISOCodes("French Southern Territories", "TF", "ATF", "260"));
        list.add(new CountryISOCodes("Gabon", "GA", "GAB", "266"));
        list.add(new CountryISOCodes("Gambia", "GM", "GMB", "270"));
        list.add(new CountryISOCodes("Georgia", "GE", "GEO", "268"));
        list.add(new CountryISOCodes("Germany", "DE", "DEU", "276"));
        list.add(new CountryISOCodes("Ghana", "GH", "GHA", "288"));
        list.add(new CountryISOCodes("Gibraltar", "GI", "GIB", "292"));
        list.add(new CountryISOCodes("Greece", "GR", "GRC", "300"));
        list.add(new CountryISOCodes("Greenland", "GL", "GRL", "304"));
        list.add(new CountryISOCodes("Grenada", "GD", "GRD", "308"));
        list.add(new CountryISOCodes("Guadeloupe", "GP", "GLP", "312"));
        list.add(new CountryISOCodes("Guam", "GU", "GUM", "316"));
        list.add(new CountryISOCodes("Guatemala", "GT", "GTM", "320"));
        list.add(new CountryISOCodes("Guernsey", "GG", "GGY", "831"));
        list.add(new CountryISOCodes("Guinea", "GN", "GIN", "324"));
        list.add(new CountryISOCodes("Guinea-Bissau", "GW", "GNB", "624"));
        list.add(new CountryISOCodes("Guyana", "GY", "GUY", "328"));
        list.add(new CountryISOCodes("Haiti", "HT", "HTI", "332"));
        list.add(new CountryISOCodes("Heard and Mcdonald Islands", "HM", "HMD", "334"));
        list.add(new CountryISOCodes("Holy See (Vatican City State)", "VA", "VAT", "336"));
        list.add(new CountryISOCodes("Honduras", "HN", "HND", "340"));
        list.add(new CountryISOCodes("Hungary", "HU", "HUN", "348"));
        list.add(new CountryISOCodes("Iceland", "IS", "ISL", "352"));
        list.add(new CountryISOCodes("India", "IN", "IND", "356"));
        list.add(new CountryISOCodes("Indonesia", "ID", "IDN", "360"));
        list.add(new CountryISOCodes("Iran, Islamic Republic of", "IR", "IRN", "364"));
        list.add(new CountryISOCodes("Iraq", "IQ", "IRQ", "368"));
        list.add(new CountryISOCodes("Ireland", "IE", "IRL", "372"));
        list.add(new CountryISOCodes("Isle of Man", "IM", "IMN", "833"));
        list.add(new CountryISOCodes("Israel", "IL", "ISR", "376"));
        list.add(new CountryISOCodes("Italy", "IT", "ITA", "380"));
        list.add(new CountryISOCodes("Jamaica", "JM", "JAM", "388"));
        list.add(new CountryISOCodes("Japan", "JP", "JPN", "392"));
        list.add(new CountryISOCodes("Jersey", "JE", "JEY", "832"));
        list.add(new CountryISOCodes("Jordan", "JO", "JOR", "400"));
        list.add(new CountryISOCodes("Kazakhstan", "KZ", "KAZ", "398"));
        list.add(new CountryISOCodes("Kenya", "KE", "KEN", "404"));
        list.add(new CountryISOCodes("Kiribati", "KI", "KIR", "296"));
        list.add(new CountryISOCodes("Korea (North)", "KP", "PRK", "408"));
        list.add(new CountryISOCodes("Korea (South)", "KR", "KOR", "410"));
        list.add(new CountryISOCodes("Kuwait", "KW", "KWT", "414"));
        list.add(new CountryISOCodes("Kyrgyzstan", "KG", "KGZ", "417"));
        list.add(new CountryISOCodes("Lao PDR", "LA", "LAO", "418"));
        list.add(new CountryISOCodes("Latvia", "LV", "LVA", "428"));
        list.add(new CountryISOCodes("Lebanon", "LB", "LBN", "422"));
        list.add(new CountryISOCodes("Lesotho", "LS", "LSO", "426"));
        list.add(new CountryISOCodes("Liberia", "LR", "LBR", "430"));
        list.add(new CountryISOCodes("Libya", "LY", "LBY", "434"));
        list.add(new CountryISOCodes("Liechtenstein", "LI", "LIE", "438"));
        list.add(new CountryISOCodes("Lithuania", "LT", "LTU", "440"));
        list.add(new CountryISOCodes("Luxembourg", "LU", "LUX", "442"));
        list.add(new CountryISOCodes("Macedonia, Republic of", "MK", "MKD", "807"));
        list.add(new CountryISOCodes("Madagascar", "MG", "MDG", "450"));
        list.add(new CountryISOCodes("Malawi", "MW", "MWI", "454"));
        list.add(new CountryISOCodes("Malaysia", "MY", "MYS", "458"));
        list.add(new CountryISOCodes("Maldives", "MV", "MDV", "462"));
        list.add(new CountryISOCodes("Mali", "ML", "MLI", "466"));
        list.add(new CountryISOCodes("Malta", "MT", "MLT", "470"));
        list.add(new CountryISOCodes("Marshall Islands", "MH", "MHL", "584"));
        list.add(new CountryISOCodes("Martinique", "MQ", "MTQ", "474"));
        list.add(new CountryISOCodes("Mauritania", "MR", "MRT", "478"));
        list.add(new CountryISOCodes("Mauritius", "MU", "MUS", "480"));
        list.add(new CountryISOCodes("Mayotte", "YT", "MYT", "175"));
        list.add(new CountryISOCodes("Mexico", "MX", "MEX", "484"));
        list.add(new CountryISOCodes("Micronesia, Federated States of", "FM", "FSM", "583"));
        list.add(new CountryISOCodes("Moldova", "MD", "MDA", "498"));
        list.add(new CountryISOCodes("Monaco", "MC", "MCO", "492"));
        list.add(new CountryISOCodes("Mongolia", "MN", "MNG", "496"));
        list.add(new CountryISOCodes("Montenegro", "ME", "MNE", "499"));
        list.add(new CountryISOCodes("Montserrat", "MS", "MSR", "500"));
        list.add(new CountryISOCodes("Morocco", "MA", "MAR", "504"));
        list.add(new CountryISOCodes("Mozambique", "MZ", "MOZ", "508"));
        list.add(new CountryISOCodes("Myanmar", "MM", "MMR", "104"));
        list.add(new CountryISOCodes("Namibia", "NA", "NAM", "516"));
        list.add(new CountryISOCodes("Nauru", "NR", "NRU", "520"));
        list.add(new CountryISOCodes("Nepal", "NP", "NPL", "524"));
        list.add(new CountryISOCodes("Netherlands", "NL", "NLD", "528"));
        list.add(new CountryISOCodes("Netherlands Antilles", "AN", "ANT", "530"));
        list.add(new CountryISOCodes("New Caledonia", "NC", "NCL", "540"));
        list.add(new CountryISOCodes("New Zealand", "NZ", "NZL", "554"));
        list.add(new CountryISOCodes("Nicaragua", "NI", "NIC", "558"));
        list.add(new CountryISOCodes("Niger", "NE", "NER", "562"));
        list.add(new CountryISOCodes("Nigeria", "NG", "NGA", "566"));
        list.add(new CountryISOCodes("Niue", "NU", "NIU", "570"));
        list.add(new CountryISOCodes("Norfolk Island", "NF", "NFK", "574"));
        list.add(new CountryISOCodes("Northern Mariana Islands", "MP", "MNP", "580"));
        list.add(new CountryISOCodes("Norway", "NO", "NOR", "578"));
        list.add(new CountryISOCodes("Oman", "OM", "OMN", "512"));
        list.add(new CountryISOCodes("Pakistan", "PK", "PAK", "586"));
        list.add(new CountryISOCodes("Palau", "PW", "PLW", "585"));
        list.add(new CountryISOCodes("Palestinian Territory", "PS", "PSE", "275"));
        list.add(new CountryISOCodes("Panama", "PA", "PAN", "591"));
        list.add(new CountryISOCodes("Papua New Guinea", "PG", "PNG", "598"));
        list.add(new CountryISOCodes("Paraguay", "PY", "PRY", "600"));
        list.add(new CountryISOCodes("Peru", "PE", "PER", "604"));
        list.add(new CountryISOCodes("Philippines", "PH", "PHL", "608"));
        list.add(new CountryISOCodes("Pitcairn", "PN", "PCN", "612"));
        list.add(new CountryISOCodes("Poland", "PL", "POL", "616"));
        list.add(new CountryISOCodes("Portugal", "PT", "PRT", "620"));
        list.add(new CountryISOCodes("Puerto Rico", "PR", "PRI", "630"));
        list.add(new CountryISOCodes("Qatar", "QA", "QAT", "634"));
        list.add(new CountryISOCodes("Réunion", "RE", "REU", "638"));
        list.add(new CountryISOCodes("Romania", "RO", "ROU", "642"));
        list.add(new CountryISOCodes("Russian Federation", "RU", "RUS", "643"));
        list.add(new CountryISOCodes("Rwanda", "RW", "RWA", "646"));
        list.add(new CountryISOCodes("Saint-Barthélemy", "BL", "BLM", "652"));
        list.add(new CountryISOCodes("Saint Helena", "SH", "SHN", "654"));
        list.add(new CountryISOCodes("Saint Kitts and Nevis", "KN", "KNA", "659"));
        list.add(new CountryISOCodes("Saint Lucia", "LC", "LCA", "662"));
        list.add(new CountryISOCodes("Saint-Martin (French part)", "MF", "MAF", "663"));
        list.add(new CountryISOCodes("Saint Pierre and Miquelon", "PM", "SPM", "666"));
        list.add(new CountryISOCodes("Saint Vincent and Grenadines", "VC", "VCT", "670"));
        list.add(new CountryISOCodes("Samoa", "WS", "WSM", "882"));
        list.add(new CountryISOCodes("San Marino", "SM", "SMR", "674"));
        list.add(new CountryISOCodes("Sao Tome and Principe", "ST", "STP", "678"));
        list.add(new CountryISOCodes("Saudi Arabia", "SA", "SAU", "682"));
        list.add(new CountryISOCodes("Senegal", "SN", "SEN", "686"));
        list.add(new CountryISOCodes("Serbia", "RS", "SRB", "688"));
        list.add(new CountryISOCodes("Seychelles", "SC", "SYC", "690"));
        list.add(new CountryISOCodes("Sierra Leone", "SL", "SLE", "694"));
        list.add(new CountryISOCodes("Singapore", "SG", "SGP", "702"));
        list.add(new CountryISOCodes("Slovakia", "SK", "SVK", "703"));
        list.add(new CountryISOCodes("Slovenia", "SI", "SVN", "705"));
        list.add(new CountryISOCodes("Solomon Islands", "SB", "SLB", "090"));
        list.add(new CountryISOCodes("Somalia", "SO", "SOM", "706"));
        list.add(new CountryISOCodes("South Africa", "ZA", "ZAF", "710"));
        list.add(new CountryISOCodes("South Georgia and the South Sandwich Islands", "GS", "SGS", "239"));
        list.add(new CountryISOCodes("South Sudan", "SS", "SSD", "728"));
        list.add(new CountryISOCodes("Spain", "ES", "ESP", "724"));
        list.add(new CountryISOCodes("Sri Lanka", "LK", "LKA", "144"));
        list.add(new CountryISOCodes("Sudan", "SD", "SDN", "736"));
        list.add(new CountryISOCodes("Suriname", "SR", "SUR", "740"));
        list.add(new CountryISOCodes("Svalbard and Jan Mayen Islands", "SJ", "SJM", "744"));
        list.add(new CountryISOCodes("Swaziland", "SZ", "SWZ", "748"));
        list.add(new CountryISOCodes("Sweden", "SE", "SWE", "752"));
        list.add(new CountryISOCodes("Switzerland", "CH", "CHE", "756"));
        list.add(new CountryISOCodes("Syrian Arab Republic (Syria)", "SY", "SYR", "760"));
        list.add(new CountryISOCodes("Taiwan, Republic of China", "TW", "TWN", "158"));
        list.add(new CountryISOCodes("Tajikistan", "TJ", "TJK", "762"));
        list.add(new CountryISOCodes("Tanzania, United Republic of", "TZ", "TZA", "834"));
        list.add(new CountryISOCodes("Thailand", "TH", "THA", "764"));
        list.add(new CountryISOCodes("Timor-Leste", "TL", "TLS", "626"));
        list.add(new CountryISOCodes("Togo", "TG", "TGO", "768"));
        list.add(new CountryISOCodes("Tokelau", "TK", "TKL", "772"));
        list.add(new CountryISOCodes("Tonga", "TO", "TON", "776"));
        list.add(new CountryISOCodes("Trinidad and Tobago", "TT", "TTO", "780"));
        list.add(new CountryISOCodes("Tunisia", "TN", "TUN", "788"));
        list.add(new CountryISOCodes("Turkey", "TR", "TUR", "792"));
        list.add(new CountryISOCodes("Turkmenistan", "TM", "TKM", "795"));
        list.add(new CountryISOCodes("Turks and Caicos Islands", "TC", "TCA", "796"));
        list.add(new CountryISOCodes("Tuvalu", "TV", "TUV", "798"));
        list.add(new CountryISOCodes("Uganda", "UG", "UGA", "800"));
        list.add(new CountryISOCodes("Ukraine", "UA", "UKR", "804"));
        list.add(new CountryISOCodes("United Arab Emirates", "AE", "ARE", "784"));
        list.add(new CountryISOCodes("United Kingdom", "GB", "GBR", "826"));
        list.add(new CountryISOCodes("United States of America", "US", "USA", "840"));
        list.add(new CountryISOCodes("US Minor Outlying Islands", "UM", "UMI", "581"));
        list.add(new CountryISOCodes("Uruguay", "UY", "URY", "858"));
        list.add(new CountryISOCodes("Uzbekistan", "UZ", "UZB", "860"));
        list.add(new CountryISOCodes("Vanuatu", "VU", "VUT", "548"));
        list.add(new CountryISOCodes("Venezuela (Bolivarian Republic)", "VE", "VEN", "862"));
        list.add(new CountryISOCodes("Viet Nam", "VN", "VNM", "704"));
        list.add(new CountryISOCodes("Virgin Islands, US", "VI", "VIR", "850"));
        list.add(new CountryISOCodes("Wallis and Futuna Islands", "WF", "WLF", "876"));
        list.add(new CountryISOCodes("Western Sahara", "EH", "ESH", "732"));
        list.add(new CountryISOCodes("Yemen", "YE", "YEM", "887"));
        list.add(new CountryISOCodes("Zambia", "ZM", "ZMB", "894"));
        list.add(new CountryISOCodes("Zimbabwe", "ZW", "ZWE", "716"));
        // The first matching entry wins. Only the alpha3 and countryName members of each entry are
        // read.
        for (CountryISOCodes cc : list) {
            if (alpha3.equalsIgnoreCase(cc.alpha3)) {
                return cc.countryName;
            }
        }
        return alpha3.toUpperCase();
    }


}
