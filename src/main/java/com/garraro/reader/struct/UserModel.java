package com.garraro.reader.struct;

import com.garraro.reader.data.XDataInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * What the on-device OCR capture has read so far (OcrDetectorProcessor fills it block by block),
 * with a sts_ flag per field telling whether it was found. One capture at a time: reset() starts
 * over.
 */
public class UserModel {

    public static String ocrType, ocrIC, ocrFullName, ocrDOB, ocrGender, ocrAddress, ocrCity, ocrState, ocrPostcode, ocrCountry;
    public static boolean sts_ocrType, sts_ocrIC, sts_ocrFullName, sts_ocrDOB, sts_ocrGender, sts_ocrAddress, sts_ocrCity, sts_ocrState, sts_ocrCountry;
    /** Whether the card's front (or back) picture has been taken. */
    public static boolean sts_ocrFront, sts_ocrBack;
    /** The vertical band (frame y) the name is looked for in, and where the MyKad IC was seen. */
    public static int ocrStartName, ocrEndName, kadTop, kadLeft;

    /** Month as printed on a passport (JAN) to its number (01). */
    public static final Map<String, String> MonthStr = new HashMap<>();
    /** ISO 3166 alpha-3 code to the country's name. */
    public static final Map<String, String> countryCode = new HashMap<>();

    /** Cities and towns as printed on a MyKad address, after the postcode. */
    private static final String[] CITIES = {"KUALA LUMPUR", "PETALING JAYA", "SHAH ALAM", "SUBANG JAYA", "KLANG", "PUCHONG",
            "KAJANG", "AMPANG", "CHERAS", "SERI KEMBANGAN", "RAWANG", "PUTRAJAYA", "CYBERJAYA", "SEREMBAN", "NILAI", "MELAKA",
            "JOHOR BAHRU", "BATU PAHAT", "MUAR", "KLUANG", "IPOH", "TAIPING", "TELUK INTAN", "GEORGE TOWN", "BUTTERWORTH",
            "BUKIT MERTAJAM", "ALOR SETAR", "SUNGAI PETANI", "KANGAR", "KOTA BHARU", "KUALA TERENGGANU", "KUANTAN",
            "TEMERLOH", "KOTA KINABALU", "SANDAKAN", "TAWAU", "KUCHING", "MIRI", "SIBU", "BINTULU", "LABUAN"};
    /** States as printed on a MyKad address, in the order of their place-of-birth codes 01 to 16. */
    private static final String[] STATES = {"JOHOR", "KEDAH", "KELANTAN", "MELAKA", "NEGERI SEMBILAN", "PAHANG", "PULAU PINANG",
            "PERAK", "PERLIS", "SELANGOR", "TERENGGANU", "SABAH", "SARAWAK", "KUALA LUMPUR", "LABUAN", "PUTRAJAYA"};

    static {
        String[] months = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
        for (int i = 0; i < months.length; i++) {
            MonthStr.put(months[i], String.format(Locale.US, "%02d", i + 1));
        }
        XDataInfo names = new XDataInfo();
        for (String alpha2 : Locale.getISOCountries()) {
            String alpha3 = new Locale("", alpha2).getISO3Country();
            countryCode.put(alpha3, names.getCountryByISOAlpha3Code(alpha3));
        }
        reset();
    }

    private UserModel() {
    }

    /** Forgets everything read, for a new capture. */
    public static void reset() {
        ocrType = ocrIC = ocrFullName = ocrDOB = ocrGender = ocrAddress = ocrCity = ocrState = ocrPostcode = ocrCountry = "";
        sts_ocrType = sts_ocrIC = sts_ocrFullName = sts_ocrDOB = sts_ocrGender = sts_ocrAddress = sts_ocrCity = sts_ocrState = sts_ocrCountry = false;
        sts_ocrFront = sts_ocrBack = false;
        ocrStartName = ocrEndName = kadTop = kadLeft = 0;
    }

    /** The first known city named in the address, "" when none is. */
    public static String checkCityList(String address) {
        String upper = address.toUpperCase(Locale.US);
        for (String city : CITIES) {
            if (upper.contains(city)) {
                return city;
            }
        }
        return "";
    }

    /** The state named last in the address (its last line), by the name of its place-of-birth code; "" when none is. */
    public static String checkStateList(String address) {
        String upper = address.toUpperCase(Locale.US);
        int found = -1, at = -1;
        for (int i = 0; i < STATES.length; i++) {
            if (upper.lastIndexOf(STATES[i]) > at) {
                at = upper.lastIndexOf(STATES[i]);
                found = i;
            }
        }
        return found < 0 ? "" : XDataInfo.getPlaceOfBirthByCode(String.format(Locale.US, "%02d", found + 1));
    }
}
