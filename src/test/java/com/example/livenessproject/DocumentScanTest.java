/*
 * Runs each document type end to end. A CameraScene is given a card picture, a face and recognizer
 * texts or MRZ lines. The scan is then started from the page (page, fromPage, then pageGets on the
 * scanResult call and the upload types) or by a host activity through GarraroScanner (host, a
 * proxy callback, then hostGets). Another group hands recognizer results built in the test
 * straight to submitOCRResult, fixing the parser rules: birth date and sex from ID numbers, the
 * Malaysian passport check, key cleaning and number grouping. The last group covers the result
 * dialog, failures, upload retries and the alternative page. reports and card are filled by the
 * host callback, and submit clears both before each call.
 */
package com.example.livenessproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garraro.reader.GarraroScanner;
import com.garraro.reader.ScanImages;
import com.garraro.reader.activities.ScanActivityFrontAndBack2;
import com.garraro.reader.activities.TutorialActivity;
import com.garraro.reader.callback.XSecureInfoCallback;
import com.garraro.reader.data.DeviceInfo;
import com.garraro.reader.data.XDataInfo;
import com.garraro.reader.dialog.LoadingUploadDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.RecognitionResults;
import com.microblink.results.date.DateResult;
import com.microblink.results.ocr.OcrResult;
import com.microblink.view.recognition.RecognitionType;

import net.sf.scuba.data.Gender;

import org.jmrtd.lds.MRZInfo;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import ekyc.bnm.sandbox.R;

import standin.CameraScene;
import standin.EkycServer;
import support.RecordingWebView;
import support.TestSupport;

/** Every document from its start (the page, or a host's GarraroScanner.scan) to its result. */
@RunWith(RobolectricTestRunner.class)
public class DocumentScanTest {

    private EkycServer server;
    /** What the library reported to a host: method names, with the message of onFailed. */
    private final List<String> reports = new ArrayList<>();
    /**
     * The last card given to the callback's getCardInfo; it stays null until a card is reported,
     * which hostGets and submit wait for.
     */
    private XDataInfo card;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    // ---- scenes ----

    /** The camera sees a card with a face; fields are "REGION=text", or "MRZ=" with the zone's lines. */
    static void show(String... fields) {
        // The scene is cleared first, so fields from an earlier show are not carried over.
        CameraScene.clear();
        // The card is 856x540 and light blue, with a brown oval drawn where the face is
        // registered, so the picture and the face rect agree.
        Bitmap picture = Bitmap.createBitmap(856, 540, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 220, 240));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(120, 80, 60));
        new Canvas(picture).drawOval(new RectF(600, 160, 780, 420), paint);
        CameraScene.picture = picture;
        CameraScene.faces.add(new CameraScene.Face(new RectF(600, 160, 780, 420), 0.1f, 0.9f, 0.9f));
        for (String field : fields) {
            // The key is the text before the first '=', so "=WORK PERMIT" is stored under the
            // empty key, and the text may itself hold '=' or line breaks.
            String key = field.substring(0, field.indexOf('='));
            String text = field.substring(key.length() + 1);
            if (key.equals("MRZ")) {
                // An MRZ value is trimmed and split at line breaks, one entry per zone line.
                CameraScene.mrz.addAll(Arrays.asList(text.trim().split("\n")));
            } else {
                CameraScene.texts.put(key, text);
            }
        }
    }

    /** A passport's zone (TD3), check digits computed. */
    static String td3(String issuer, String surname, String given, String number, String dob, String sex, String expiry, String personal) {
        // MRZInfo builds the TD3 zone with its check digits, and its string form is the zone's
        // lines; "F" gives female and any other sex male, and the issuer also serves as
        // nationality.
        return "MRZ=" + new MRZInfo("P", issuer, surname, given, number, issuer, dob, sex.equals("F") ? Gender.FEMALE : Gender.MALE, expiry, personal);
    }

    /** An ID card's zone (TD1), check digits computed. */
    static String td1(String issuer, String number, String opt1, String dob, String sex, String expiry, String surname, String given) {
        // opt1 is padded with '<' and cut to exactly 15 characters; for example "9851012345" gets
        // five '<' added. The issuer is repeated as nationality, and the second optional field is
        // empty.
        return "MRZ=" + new MRZInfo("ID", issuer, number, (opt1 + "<<<<<<<<<<<<<<<").substring(0, 15), dob, sex.equals("F") ? Gender.FEMALE : Gender.MALE, expiry, issuer, "", surname, given);
    }

    // ---- driving the screens ----

    /** Opens the scan screen the host just started; it reads the scene when the main looper runs. */
    @SuppressWarnings("unchecked")
    static Activity open(Activity host) throws Exception {
        // Takes the next activity the host started for a result and builds that class with the
        // same intent; setup() runs create, start and resume, and the screen reads the scene once
        // the main looper runs.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** The front is read, then the card is turned over: the screen reads the back on its next passes, for two seconds. */
    static void turn(String... back) {
        // Idling first lets the screen's pending passes read the front, before the scene is
        // replaced by the back.
        shadowOf(Looper.getMainLooper()).idle();
        show(back);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    /** The page's startScan → the tutorial → Start Scan → the scan screen, reading the front. */
    static Activity fromPage(MainActivity main, String type, String... front) throws Exception {
        // The scene is set before startScan, so whatever reads first sees the front.
        show(front);
        AppStartTest.js(main, "startScan", "user-1", type);
        // A one-element array holds the intent, because the lambda can only capture effectively
        // final variables; since getNextStartedActivity consumes intents, any start other than the
        // tutorial is skipped until the tutorial's intent appears.
        Intent[] started = new Intent[1];
        TestSupport.idleUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(TutorialActivity.class.getName()), 10000);
        Activity tutorial = Robolectric.buildActivity(TutorialActivity.class, started[0]).setup().get();
        AppStartTest.findButton((ViewGroup) tutorial.findViewById(android.R.id.content)).performClick();
        // The tutorial's button starts the scan screen for a result from MainActivity, so it is
        // taken from there.
        return open(main);
    }

    static MainActivity page() throws Exception {
        // Licensed, and with the supported countries in place, as after a successful handshake.
        MainActivity main = AppStartTest.startMain();
        TestSupport.grantLicenceAfterHandshake(main);
        supportedCountries();
        return main;
    }

    /** The page's scanResult, checked against "field=value" (null: not sent), and the types of the images posted. */
    private void pageGets(String types, String... expected) {
        TestSupport.idleUntil(() -> !RecordingWebView.calls("scanResult").isEmpty(), 20000);
        String call = RecordingWebView.calls("scanResult").get(0);
        // Strips "javascript:scanResult('" and the closing "')" (two characters), then unescapes
        // each backslash pair, so \' becomes ' and \\ becomes \.
        String json = call.substring("javascript:scanResult('".length(), call.length() - 2).replaceAll("\\\\(.)", "$1");
        expect(JsonParser.parseString(json).getAsJsonObject(), expected);
        // The wait lasts until there are as many imageResult calls as expected types; "6,1,5"
        // gives 3.
        TestSupport.idleUntil(() -> RecordingWebView.calls("imageResult").size() == types.split(",").length, 20000);
        List<String> posted = new ArrayList<>();
        for (EkycServer.Received r : server.received("/app/image/create")) {
            posted.add(r.json().getAsJsonObject("Image").get("type").getAsString());
        }
        // The posted types must match in the order the server received them.
        assertEquals(types, String.join(",", posted));
    }

    static void expect(JsonObject json, String... expected) {
        for (String e : expected) {
            String key = e.substring(0, e.indexOf('='));
            // A missing key is written as "key=null", so an expectation such as "address=null"
            // asserts that the field is absent; present values are compared through getAsString.
            assertEquals(e, key + "=" + (json.has(key) ? json.get(key).getAsString() : null));
        }
    }

    /** What a successful licence handshake also gives: the countries whose cards may be scanned. */
    static void supportedCountries() throws Exception {
        DeviceInfo.parserSupportedCountries(new JSONObject("{\"MYS\":\"Malaysia\",\"IDN\":\"Indonesia\"}"));
    }

    /** A host of the library: a plain activity, the scanner and a callback that records. */
    private Activity host(boolean skipDialog) throws Exception {
        // A plain activity acts as host; the callback is a dynamic proxy that records each method
        // called by name, adds onFailed's first argument, and keeps the card given to getCardInfo.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        XSecureInfoCallback callback = (XSecureInfoCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{XSecureInfoCallback.class}, (proxy, method, args) -> {
                    reports.add(method.getName() + (method.getName().equals("onFailed") ? ":" + args[0] : ""));
                    if (method.getName().equals("getCardInfo")) {
                        card = (XDataInfo) args[0];
                    }
                    // Every callback method returns null through the proxy.
                    return null;
                });
        // Built with the host, the callback, the server's base URL and the skipDialog flag; the
        // tests then reach the scanner and its screens through GarraroScanner's static scanner and
        // activity fields.
        new GarraroScanner(host, callback, server.baseUrl(), skipDialog, false, false, "");
        TestSupport.grantLicenceAfterHandshake(host);
        supportedCountries();
        return host;
    }

    /** The card the host received, checked against "field=value". */
    private void hostGets(String... expected) {
        // Waits for getCardInfo, then compares the card's JSON form.
        TestSupport.idleUntil(() -> card != null, 20000);
        expect(JsonParser.parseString(card.toJSON()).getAsJsonObject(), expected);
    }

    // ---- jobs from the page ----

    @Test
    public void pspt() throws Exception {
        MainActivity main = page();
        DeviceInfo.saveData(DeviceInfo.assesment_status, "1", main); // what the licence handshake stores for an assessed account
        // The personal number starts with the birth date 851203 and ends in an even digit, so it
        // passes the passport check that theMalaysianPassportCheckAndCountryNames pins down.
        fromPage(main, "pspt", td3("MYS", "TAN", "MEI LING", "A12345678", "851203", "F", "300101", "851203105432"));
        // placeOfBirth comes from the digits "10" after the birth date in the personal number, as
        // with a MyKad IC.
        pageGets("1,5", "documentNumber=A12345678", "fullName=MEI LING TAN", "nationality=Malaysia", "gender=F",
                "dateOfBirth=1985-12-03", "expiryDate=2030-01-01", "cardNumber=851203105432", "placeOfBirth=Selangor");
        // A passport has no address: the identity fields carry an empty one.
        expect(server.received("/index.php/v1/webservices/id-info").get(0).json().getAsJsonObject("data"), "name=MEI LING TAN", "address=");
        // The transaction opened for this scan is completed, and its reference reaches the callback.
        String reference = server.transactions.keySet().iterator().next();
        assertTrue(logged("Service Reference ID => " + reference));
        assertEquals("completed", server.transactions.get(reference).get("status").getAsString());
    }

    @Test
    public void sgpNric() throws Exception {
        MainActivity main = page();
        fromPage(main, "sgp_nric", "FRONTCARDNUMBER=S8512345D", "NEWSEX=F", "FIRSTLINENAME=TAN MEI LING",
                "RACE=CHINESE", "OLDDATEOFBIRTH=12-03-1985", "COUNTRYOFBIRTH=SINGAPORE");
        // The front is read first, then the back; the address lines come back joined with ", ",
        // and dd-MM-yyyy dates come back as yyyy-MM-dd, so "12-03-1985" gives 1985-03-12.
        turn("BACKCARDNUMBER=S8512345D", "DATEOFISSUE=01-02-2015", "ADDRESS=BLK 123 ANG MO KIO AVE 3\n#12-345\nSINGAPORE 560123");
        pageGets("6,1,5", "documentNumber=S8512345D", "givenName=TAN MEI LING", "gender=F", "race=CHINESE",
                "placeOfBirth=SINGAPORE", "dateOfBirth=1985-03-12", "dateOfIssue=2015-02-01",
                "address=BLK 123 ANG MO KIO AVE 3, #12-345, SINGAPORE 560123");
    }

    @Test
    public void sgpWorkPermitAlsoEmploymentAndSPass() throws Exception {
        MainActivity main = page();
        // "=WORK PERMIT" puts that text under the empty key; both documentNumber and
        // workPermitNumber come from OLDWORKPERMITNUMBER.
        fromPage(main, "sgp_wp", "=WORK PERMIT", "DATEOFAPPLICATION=05-06-2019", "EMPLOYERNAME=ABC BUILDERS PTE. LTD.",
                "OLDSECTOR=CONSTRUCTION", "OLDNAME=KUMAR RAJ", "OCCUPATION=WORKER", "OLDWORKPERMITNUMBER=012345678");
        turn("=VISIT PASS", "OLDSEX=M", "OLDNATIONALITY=INDIAN", "OLDFIN=G1234567X", "OLDDATEOFBIRTH=12-03-1985",
                "DATEOFISSUE=01-02-2020", "DATEOFEXPIRY=01-02-2022");
        pageGets("6,1,5", "documentNumber=012345678", "workPermitNumber=012345678", "givenName=KUMAR RAJ",
                "employerName=ABC BUILDERS PTE. LTD.", "occupation=WORKER", "occupationSector=CONSTRUCTION",
                "dateOfApplication=2019-06-05", "gender=M", "nationality=INDIAN", "foreignIdentificationNumber=G1234567X",
                "dateOfBirth=1985-03-12", "dateOfIssue=2020-02-01", "expiryDate=2022-02-01");
    }

    @Test
    public void sgpVisitPass() throws Exception {
        MainActivity main = page();
        // The FIN on the back gives both documentNumber and foreignIdentificationNumber.
        fromPage(main, "sgp_vp", "PASSTYPE=EMPLOYMENT PASS", "PASSNAME=JOHN SMITH");
        turn("PASSFIN=G1234567N", "PASSDATEOFBIRTH=12-03-1985", "PASSSEX=M", "PASSNATIONALITY=BRITISH",
                "PASSDATEOFISSUE=01-02-2020", "PASSDATEOFEXPIRY=01-02-2023");
        pageGets("6,1,5", "documentNumber=G1234567N", "foreignIdentificationNumber=G1234567N", "givenName=JOHN SMITH",
                "gender=M", "nationality=BRITISH", "dateOfBirth=1985-03-12", "dateOfIssue=2020-02-01", "expiryDate=2023-02-01");
    }

    @Test
    public void idid() throws Exception {
        MainActivity main = page();
        // In the number 3171065203850001, digits 7 to 12 are 520385; the day 52 is over 40, so the
        // card is female with day 52 - 40 = 12, which gives 1985-03-12.
        fromPage(main, "idid", "IDNIDDOCUMENTNUMBER.DOCUMENTNUMBER=3171065203850001", "IDNIDSEX.SEX=PEREMPUAN",
                "IDNIDNAME.NAME=SITI RAHAYU", "IDNIDADDRESS.ADDRESS=JL. MERDEKA NO. 5", "IDNIDRTRW.RT=003", "IDNIDRTRW.RW=007",
                "IDNIDPLACEOFBIRTHANDDATEOFBIRTH.PLACEOFBIRTH=JAKARTA", "IDNIDRELIGION.RELIGION=ISLAM", "IDNIDKELDESA.KELDESA=MENTENG");
        // areaCode joins RT and RW with a space: "003 007".
        pageGets("1,5", "documentNumber=3171065203850001", "gender=F", "dateOfBirth=1985-03-12", "givenName=SITI RAHAYU",
                "address=JL. MERDEKA NO. 5", "areaCode=003 007", "placeOfBirth=JAKARTA", "religion=ISLAM", "village=MENTENG");
    }

    @Test
    public void uae() throws Exception {
        MainActivity main = page();
        // The front only carries the name line; the number and dates come from the TD1 zone turned
        // over to.
        fromPage(main, "uae", "FIRSTLINENAME=Ahmed Ali");
        turn(td1("ARE", "123456789", "784198512345671", "850312", "M", "300101", "AL MANSOORI", "AHMED ALI HASSAN"));
        // The 15-digit optional data 784198512345671 is grouped 3-4-7-1 into 784-1985-1234567-1,
        // the MRZ document number becomes cardNumber, and of three given names the last is cut to
        // its initial.
        pageGets("6,1,5", "documentNumber=784-1985-1234567-1", "cardNumber=123456789", "givenName=AHMED ALI H.",
                "surname=AL MANSOORI", "nationality=United Arab Emirates", "gender=M", "dateOfBirth=1985-03-12", "expiryDate=2030-01-01");
    }

    @Test
    public void hkj() throws Exception {
        MainActivity main = page();
        fromPage(main, "hkj", "FIDN=9851012345");
        // documentNumber is taken from the optional data, cardNumber from the MRZ number, and a
        // single given name is cut to its initial.
        turn(td1("JOR", "AB1234567", "9851012345", "850312", "F", "300101", "HADDAD", "RANA"));
        pageGets("6,1,5", "documentNumber=9851012345", "cardNumber=AB1234567", "givenName=R.", "surname=HADDAD",
                "nationality=Jordan", "gender=F", "dateOfBirth=1985-03-12");
    }

    @Test
    public void hkj2() throws Exception {
        MainActivity main = page();
        // The same card read from the front alone, under the recognizer's MRZ field names with
        // yyMMdd dates, yields the same fields, but only two uploads since there is no back.
        fromPage(main, "hkj2", "DOCUMENTNUMBER=AB1234567", "OPT1=9851012345", "NATIONALITY=JOR", "DATEOFEXPIRY=300101",
                "PRIMARYID=HADDAD", "SECONDARYID=RANA", "SEX=F", "DATEOFBIRTH=850312");
        pageGets("1,5", "documentNumber=9851012345", "cardNumber=AB1234567", "givenName=R.", "surname=HADDAD",
                "nationality=Jordan", "gender=F", "dateOfBirth=1985-03-12");
    }

    @Test
    public void sok() throws Exception {
        MainActivity main = page();
        fromPage(main, "sok", "FIRSTLINENAME=MOHAMMED AL SABAH");
        // As with hkj, documentNumber comes from the optional data and the single given name
        // becomes an initial.
        turn(td1("KWT", "123456789", "285031212345", "850312", "M", "300101", "AL SABAH", "MOHAMMED"));
        pageGets("6,1,5", "documentNumber=285031212345", "cardNumber=123456789", "givenName=M.", "surname=AL SABAH",
                "nationality=Kuwait", "gender=M", "expiryDate=2030-01-01");
    }

    @Test
    public void thaNidc() throws Exception {
        MainActivity main = page();
        // The spaces in the ID number are removed, and dates such as "12 Mar. 1985" come back as
        // yyyy-MM-dd.
        Activity screen = fromPage(main, "tha_nidc", "IDENTIFICATIONNUMBER=1 2345 67890 12 1", "DATEOFBIRTH=12 Mar. 1985",
                "DATEOFISSUE=1 Feb. 2020", "DATEOFEXPIRY=11 Mar. 2029", "FIRSTLINENAME1=Mr. Somchai", "FIRSTLINENAME2=Mr. Somchai",
                "SECONDLINENAME1=Jaidee", "SECONDLINENAME2=Jaidee");
        pageGets("1,5", "documentNumber=1234567890121", "dateOfBirth=1985-03-12", "dateOfIssue=2020-02-01", "expiryDate=2029-03-11");
        // Both readings of the second name line are parsed for the classifier to compare.
        screenRead(screen, "SECONDLINENAME1.SECONDLINENAME1=Jaidee", "SECONDLINENAME2.SECONDLINENAME2=Jaidee");
    }

    @Test
    public void phlSss() throws Exception {
        MainActivity main = page();
        // fullName is the given name and the surname joined with a space.
        fromPage(main, "phl_sss", "IDNUM=34-1234567-8", "FIRSTLINENAME=JUAN", "SECONDLINENAME=DELA CRUZ");
        pageGets("1,5", "documentNumber=34-1234567-8", "givenName=JUAN", "surname=DELA CRUZ", "fullName=JUAN DELA CRUZ");
    }

    @Test
    public void phlUmp() throws Exception {
        MainActivity main = page();
        // fullName joins given, middle and surname; a yyyy/MM/dd birth date is converted, and the
        // gender text comes back unchanged as "MALE".
        Activity screen = fromPage(main, "phl_ump", "CRN=CRN-0111-1234567-8", "SURNAME=DELA CRUZ", "GIVENNAME=JUAN", "MIDDLENAME=SANTOS",
                "GENDER=MALE", "DOB=1985/03/12", "FIRSTLINEADDRESS=123 RIZAL AVENUE", "SECONDLINEADDRESS=MANILA 1000");
        pageGets("1,5", "documentNumber=CRN-0111-1234567-8", "givenName=JUAN", "middleName=SANTOS", "surname=DELA CRUZ",
                "fullName=JUAN SANTOS DELA CRUZ", "gender=MALE", "dateOfBirth=1985-03-12");
        // The two address lines are read by the template, though the page's result is not checked
        // for them.
        screenRead(screen, "FIRSTLINEADDRESS.FIRSTLINEADDRESS=123 RIZAL AVENUE", "SECONDLINEADDRESS.SECONDLINEADDRESS=MANILA 1000");
    }

    /** What the scan screen's template read from the card, checked against "GROUP.PARSER=value". */
    private static void screenRead(Activity screen, String... expected) {
        // Reads the first recognition result the scan screen put into its result intent; the value
        // is joined into a string, so a missing key compares as "null".
        RecognitionResults results = shadowOf(screen).getResultIntent().getParcelableExtra("EXTRAS_RECOGNITION_RESULTS");
        BaseRecognitionResult read = results.getRecognitionResults()[0];
        for (String e : expected) {
            String key = e.substring(0, e.indexOf('='));
            assertEquals(e, key + "=" + read.getObject(key));
        }
    }

    // ---- jobs of a host ----

    @Test
    public void myid1() throws Exception {
        host(true);
        show("NRICNUMBER=850312-10-5432", "OWNERFULLNAME=SITI BINTI AHMAD", "OWNERADDRESS=NO 1 JALAN 2\n43000 KAJANG\nSELANGOR", "OWNERSEX=PEREMPUAN");
        // The host scans by document name; the screen it starts is opened from
        // GarraroScanner.activity.
        GarraroScanner.scanner.scan("myid1");
        open(GarraroScanner.activity);
        // For a MyKad the address lines are joined with spaces, not with the ", " used for
        // Singapore.
        hostGets("documentNumber=850312-10-5432", "fullName=SITI BINTI AHMAD", "gender=F", "dateOfBirth=1985-03-12",
                "placeOfBirth=Selangor", "address=NO 1 JALAN 2 43000 KAJANG SELANGOR");
    }

    @Test
    public void myid2() throws Exception {
        host(true);
        // A name split over two lines is joined with a space.
        show("ID=850312-10-5432", "NAME=SITI BINTI\nAHMAD");
        GarraroScanner.scanner.scan("myid2");
        open(GarraroScanner.activity);
        hostGets("documentNumber=850312-10-5432", "fullName=SITI BINTI AHMAD", "gender=F", "dateOfBirth=1985-03-12", "placeOfBirth=Selangor");
    }

    @Test
    public void myidBackside() throws Exception {
        host(true);
        show("ID=850312-10-5432", "NAME=SITI BINTI AHMAD", "ADDRESS=NO 1 JALAN 2\n43000 KAJANG\nSELANGOR");
        GarraroScanner.scanner.scan("myidbackside");
        open(GarraroScanner.activity);
        // The back's number, with its trailing "-01" group, is reported as backDocumentNumber in
        // the front number's form.
        turn("BACK_ID_NUMBER_1=850312-10-5432-01");
        hostGets("documentNumber=850312-10-5432", "backDocumentNumber=850312-10-5432", "fullName=SITI BINTI AHMAD",
                "address=NO 1 JALAN 2 43000 KAJANG SELANGOR", "gender=F");
        // The host also receives the back's picture.
        assertTrue(reports.contains("getBackCardBitmap"));
    }

    @Test
    public void ikad() throws Exception {
        host(true);
        show("OWNERFULLNAME=JOHN SMITH", "PASSPORTNUMBER=A1234567", "OWNERSEX=LELAKI", "OWNERADDRESS=JALAN AMPANG\n50450 KUALA LUMPUR");
        GarraroScanner.scanner.scan("ikad");
        open(GarraroScanner.activity);
        // documentNumber comes from the passport number, and LELAKI gives M.
        hostGets("documentNumber=A1234567", "fullName=JOHN SMITH", "gender=M");
    }

    @Test
    public void mytentera() throws Exception {
        host(true);
        // The IC ends in the odd digit 1, which gives M; religion is read from the
        // RELIGION1.RELIGION1 key.
        show("NRICNUMBER=850312-10-5431", "OWNERSEX=LELAKI", "OWNERFULLNAME=AHMAD BIN ALI",
                "OWNERADDRESS=KEM SUNGAI BESI\n57000 KUALA LUMPUR", "RELIGION1.RELIGION1=ISLAM");
        GarraroScanner.scanner.scan("mytentera");
        open(GarraroScanner.activity);
        hostGets("documentNumber=850312-10-5431", "fullName=AHMAD BIN ALI", "gender=M", "religion=ISLAM",
                "address=KEM SUNGAI BESI 57000 KUALA LUMPUR");
    }

    @Test
    public void anUnknownNameScansInScanCardAsMyKad() throws Exception {
        Activity host = host(true);
        GarraroScanner.scanActivity = null; // the host's first scan: no scan screen has opened
        show("NRICNUMBER=850312-10-5432", "OWNERFULLNAME=SITI BINTI AHMAD", "OWNERSEX=PEREMPUAN");
        GarraroScanner.scanner.scan("passport-or-card");
        // An unknown name starts the scan screen from the host itself.
        Activity scanCard = open(host);
        // Idling lets the screen finish and set its result.
        shadowOf(Looper.getMainLooper()).idle();
        // The screen's result is handed to onActivityResult with request code 100, as the host
        // would do.
        GarraroScanner.scanner.onActivityResult(100, shadowOf(scanCard).getResultCode(), shadowOf(scanCard).getResultIntent());
        hostGets("documentNumber=850312-10-5432", "fullName=SITI BINTI AHMAD", "gender=F");
    }

    @Test
    public void aFrontAndBackScreenTakesEachResultForItsOwnSide() throws Exception {
        host(true);
        show();
        GarraroScanner.scanner.scan("uaeid");
        ScanActivityFrontAndBack2 screen = (ScanActivityFrontAndBack2) open(GarraroScanner.activity);
        // A pass that delivers no results at all leaves the screen scanning.
        screen.onScanningDone(null);
        BaseRecognitionResult front = new BaseRecognitionResult(), back = new BaseRecognitionResult();
        front.put("documentClassification", "FRONT");
        back.put("documentClassification", "BACK");
        // The first result is marked FRONT and the second BACK; assertSame checks that the screen
        // passes on the very objects, each in its side's slot.
        screen.onScanningDone(new RecognitionResults(new BaseRecognitionResult[]{front, back}, RecognitionType.SUCCESSFUL));
        BaseRecognitionResult[] sides = ((RecognitionResults) shadowOf(screen).getResultIntent()
                .getParcelableExtra("EXTRAS_RECOGNITION_RESULTS")).getRecognitionResults();
        assertEquals(2, sides.length);
        assertSame(front, sides[0]);
        assertSame(back, sides[1]);
    }

    // ---- the rules the parsers apply, through submitOCRResult as a scan screen calls it ----

    /** A host with a scan screen open, ready to take results. */
    private void screenOpen() throws Exception {
        host(true);
        show();
        GarraroScanner.scanner.scan("myid2");
        open(GarraroScanner.activity);
    }

    /**
     * Hands the parser of a request code recognizer results ("KEY=value"; "KEY=@yyMMdd" a date; "|"
     * starts the next result) with the captured images, and returns the card reported, or
     * {"onFailed": message}.
     */
    private JsonObject submit(int requestCode, String... fields) {
        // Starts with one empty result; each "|" opens the next one. For ("A=1", "|", "B=@850312")
        // the second result holds a DateResult under B.
        List<BaseRecognitionResult> results = new ArrayList<>(Arrays.asList(new BaseRecognitionResult()));
        for (String field : fields) {
            if (field.equals("|")) {
                results.add(new BaseRecognitionResult());
                continue;
            }
            String key = field.substring(0, field.indexOf('='));
            String value = field.substring(key.length() + 1);
            // Values written "@yyMMdd" become DateResult, keys ending in ".OcrResult" get an
            // OcrResult, and anything else stays a string.
            results.get(results.size() - 1).put(key, value.startsWith("@") ? new DateResult(value.substring(1))
                    : key.endsWith(".OcrResult") ? new OcrResult(value) : value);
        }
        // card and reports are cleared, so the wait below sees only this call's outcome.
        card = null;
        reports.clear();
        // The front and face images are set to the scene picture and the back to null, so the
        // parser has images to attach.
        ScanImages.frontDocument = ScanImages.bitmapFace = CameraScene.picture;
        ScanImages.backDocument = null;
        GarraroScanner.scanner.submitOCRResult(requestCode, Activity.RESULT_OK, new Intent().putExtra("EXTRAS_RECOGNITION_RESULTS",
                new RecognitionResults(results.toArray(new BaseRecognitionResult[0]), RecognitionType.SUCCESSFUL)));
        // Ends on a reported card or on any onFailed report, within 20 s.
        TestSupport.idleUntil(() -> card != null || reports.stream().anyMatch(r -> r.startsWith("onFailed")), 20000);
        if (card != null) {
            return JsonParser.parseString(card.toJSON()).getAsJsonObject();
        }
        JsonObject failed = new JsonObject();
        // The last report with its "onFailed:" prefix removed becomes the failure message.
        failed.addProperty("onFailed", reports.get(reports.size() - 1).substring("onFailed:".length()));
        return failed;
    }

    @Test
    public void theNikRule() throws Exception {
        screenOpen();
        String number = "IDNIDDOCUMENTNUMBER.DOCUMENTNUMBER=";
        expect(submit(102, number + "3171065203850001"), "gender=F", "dateOfBirth=1985-03-12");
        // Day 12 is not over 40, so the card is male with day 12.
        expect(submit(102, number + "3171061203850002"), "gender=M", "dateOfBirth=1985-03-12");
        // Day 45 gives female with day 45 - 40 = 05.
        expect(submit(102, number + "3171064503850003"), "gender=F", "dateOfBirth=1985-03-05");
        // The digits 120340 give the year 40, which comes back as 1940.
        expect(submit(102, number + "3171061203400004"), "dateOfBirth=1940-03-12"); // born over 80 years ago
    }

    @Test
    public void theMyKadIcRuleAndPlacesOfBirth() throws Exception {
        screenOpen();
        // 850312-10-5432: the birth date is the first six digits, "10" gives Selangor, and the
        // even last digit gives F.
        expect(submit(100, "NRICNUMBER=850312-10-5432"), "dateOfBirth=1985-03-12", "placeOfBirth=Selangor", "gender=F");
        expect(submit(100, "NRICNUMBER=400312-10-5432"), "dateOfBirth=1940-03-12"); // born over 80 years ago
        // The IC's parity wins over the sex printed on the card; 59 is one of the later state codes.
        expect(submit(100, "NRICNUMBER=900101-59-5431", "OWNERSEX=PEREMPUAN"), "gender=M", "placeOfBirth=Negeri Sembilan");
        // State code 35 gives Penang.
        expect(submit(100, "NRICNUMBER=900101-35-5431"), "placeOfBirth=Penang");
        // When both ID fields are read, documentNumber takes ID.ID; code 71 gives Foreign Born,
        // and its even last digit gives F.
        expect(submit(100, "ID.ID=850312-71-5434", "ID2.ID2=900101-14-5431"), "documentNumber=850312-71-5434",
                "placeOfBirth=Foreign Born", "gender=F");
    }

    @Test
    public void theMalaysianPassportCheckAndCountryNames() throws Exception {
        screenOpen();
        String[] malaysian = {"DOCUMENTNUMBER=A12345678", "NATIONALITY=MYS", "DATEOFBIRTH=@851203", "SEX=F"};
        String unverified = "onFailed=Scanner was unable to verify the Passport.";
        // The personal number's date part 851204 differs from the birth date 851203, so the check
        // fails.
        expect(submit(103, concat(malaysian, "OPT1=851204105432")), unverified);
        // The date part matches, but the odd last digit 1 conflicts with SEX F, so the check
        // fails.
        expect(submit(103, concat(malaysian, "OPT1=851203105431")), unverified);
        // Matching date and an even last digit pass; "10" then gives Selangor.
        expect(submit(103, concat(malaysian, "OPT1=851203105432")), "nationality=Malaysia", "placeOfBirth=Selangor");
        // A lower-case code is still named, no personal-number check applies to it, and OPT1 "1"
        // is kept as cardNumber.
        expect(submit(103, "DOCUMENTNUMBER=123456789", "NATIONALITY=gbr", "DATEOFBIRTH=@851203", "SEX=M", "OPT1=1"),
                "nationality=United Kingdom", "cardNumber=1");
        // An unknown code comes back upper-cased.
        expect(submit(103, "DOCUMENTNUMBER=123456789", "NATIONALITY=xyz"), "nationality=XYZ");
    }

    @Test
    public void keysAndValuesAreCleanedBeforeParsing() throws Exception {
        screenOpen();
        // Underscores and line breaks leave the keys (DOCUMENT_NUMBER is read as DOCUMENTNUMBER);
        // trailing '<' leave values, a leading "I_" goes and other underscores become spaces
        // ("I_DOE_SMITH<" gives "DOE SMITH"), a leading space is trimmed, and "I PASSPORT" gives
        // "PASSPORT".
        expect(submit(103, "DOCUMENT_NUMBER=X1234567<<", "PRIMARY_ID=I_DOE_SMITH<", "SECONDARY\nID= JOHN", "TITLE=I PASSPORT",
                "NATIONALITY=GBR"), "documentNumber=X1234567", "surname=DOE SMITH", "givenName=JOHN", "documentType=PASSPORT");
        // Only a leading "I_" goes: a name ending in I keeps it before the next one.
        expect(submit(103, "DOCUMENT_NUMBER=X1234567", "PRIMARY_ID=ALI_DOE", "NATIONALITY=GBR"), "surname=ALI DOE");
        // The "SN: " prefix is dropped from the serial number.
        expect(submit(100, "NRICNUMBER=850312-10-5432", "SERIAL_NUMBER_1.SERIAL_NUMBER_1=SN: A12345"), "serialNumber=A12345");
    }

    @Test
    public void numbersAreGrouped3471AndTheLastGivenNameInitialled() throws Exception {
        screenOpen();
        for (int code : new int[]{104, 105, 106}) {
            // The 16 digits 7841985123456719 are grouped into 3+4+7+1 = 15 digits,
            // 784-1985-1234567-1, and the final 9 is dropped; the last given name becomes "C.";
            // the three request codes all give the same result.
            expect(submit(code, "DOCUMENTNUMBER=AB12345", "OPT1=7841985123456719", "SECONDARYID=AAA BBB CCC"),
                    "cardNumber=AB12345", "documentNumber=784-1985-1234567-1", "givenName=AAA BBB C.");
        }
    }

    @Test
    public void aSingaporeAddressNeedsAUnitAndPostcode() throws Exception {
        screenOpen();
        // Empty lines are dropped and the rest joined with ", "; the unit line's letter O is kept
        // as printed.
        expect(submit(109, "FRONTCARDNUMBER.FRONTCARDNUMBER=S8512345D", "ADDRESS.OcrResult=\nBLK 5 JURONG WEST ST 41\n\n#O5-12\nSINGAPORE 640005\n"),
                "address=BLK 5 JURONG WEST ST 41, #O5-12, SINGAPORE 640005");
        // Without a '#' unit line the address is not set at all.
        expect(submit(109, "FRONTCARDNUMBER.FRONTCARDNUMBER=S8512345D", "ADDRESS.OcrResult=BLK 5 JURONG WEST ST 41\nSINGAPORE 640005"),
                "address=null");
    }

    @Test
    public void aWorkPermitIsReadAsOldOrNewAndFrontOrBack() throws Exception {
        screenOpen();
        String[] fields = {"OLDNAME.OLDNAME=OLD NAME", "NEWNAME.NEWNAME=NEW NAME", "OLDWORKPERMITNUMBER.OLDWORKPERMITNUMBER=111",
                "NEWWORKPERMITNUMBER.NEWWORKPERMITNUMBER=222", "OLDSECTOR.OLDSECTOR=MARINE", "NEWSECTOR.NEWSECTOR=SERVICES",
                "OLDFIN.OLDFIN=G12O45O7X", "NEWFIN.NEWFIN=FO99O999Z", "OLDSEX.OLDSEX=M", "NEWSEX.NEWSEX=F"};
        // The front's classification picks the OLD or NEW field set; in the FIN "G12O45O7X" each
        // letter O after the first character becomes 0, giving G1204507X.
        expect(submit(110, concat(fields, "documentClassification=OLD_FRONT_ID_CARD", "|", "documentClassification=OLD_BACK_ID_CARD")),
                "givenName=OLD NAME", "documentNumber=111", "occupationSector=MARINE", "foreignIdentificationNumber=G1204507X", "gender=M");
        // The NEW set with a back gives no occupationSector, though NEWSECTOR was read, and
        // FO99O999Z becomes F0990999Z.
        expect(submit(110, concat(fields, "documentClassification=NEW_FRONT_ID_CARD", "|", "documentClassification=NEW_BACK_ID_CARD")),
                "givenName=NEW NAME", "documentNumber=222", "occupationSector=null", "foreignIdentificationNumber=F0990999Z", "gender=F");
        // The NEW front alone gives the sector but no FIN.
        expect(submit(110, concat(fields, "documentClassification=NEW_FRONT_ID_CARD")),
                "documentNumber=222", "occupationSector=SERVICES", "foreignIdentificationNumber=null");
    }

    @Test
    public void aThaiIdNumberLosesItsSpacesAndDatesNeedTheirDot() throws Exception {
        screenOpen();
        // Tabs and repeated spaces are removed as well; a month written without its dot ("31 Jan
        // 2029") leaves expiryDate unset.
        expect(submit(112, "IDENTIFICATIONNUMBER.IDENTIFICATIONNUMBER=1 2345\t67890  12 1", "DATEOFBIRTH.DATEOFBIRTH=12 Mar. 1985",
                "DATEOFISSUE.DATEOFISSUE=1 Feb. 2020", "DATEOFEXPIRY.DATEOFEXPIRY=31 Jan 2029"),
                "documentNumber=1234567890121", "dateOfBirth=1985-03-12", "dateOfIssue=2020-02-01", "expiryDate=null");
        // On a device set to French the months are still read in English.
        Locale.setDefault(Locale.FRANCE);
        expect(submit(112, "IDENTIFICATIONNUMBER.IDENTIFICATIONNUMBER=1234567890121", "DATEOFBIRTH.DATEOFBIRTH=12 Mar. 1985",
                "DATEOFISSUE.DATEOFISSUE=1 Feb. 2020", "DATEOFEXPIRY.DATEOFEXPIRY=11 Mar. 2029"),
                "dateOfBirth=1985-03-12", "dateOfIssue=2020-02-01", "expiryDate=2029-03-11");
    }

    static String[] concat(String[] a, String... b) {
        // The result is a new array with a's items followed by b's.
        List<String> all = new ArrayList<>(Arrays.asList(a));
        all.addAll(Arrays.asList(b));
        return all.toArray(new String[0]);
    }

    // ---- the result dialog and the error paths ----

    /** The first view under a shown dialog whose text is this; null when there is none. */
    static TextView shown(String text) {
        // getShownDialogs also returns dialogs dismissed since, so only those still showing are
        // searched.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView view = dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    static TextView find(View view, String text) {
        // Depth-first search for the first TextView whose whole text equals the given text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theResultDialogContinuesOrRescans() throws Exception {
        // skipDialog is false here, so the scan ends in the result dialog instead of being
        // reported at once.
        host(false);
        show("ID=850312-10-5432", "NAME=SITI BINTI AHMAD");
        GarraroScanner.scanner.scan("myid2");
        Activity screen = open(GarraroScanner.activity);
        // The dialog shows the name, a blank line and the sex in words.
        TestSupport.idleUntil(() -> shown("SITI BINTI AHMAD\n\nFemale") != null, 20000);
        assertTrue(shown("850312-10-5432") != null);

        // The scene is changed before RESCAN, so the rescan reads the second card.
        show("ID=900101-14-5431", "NAME=AHMAD BIN ALI");
        shown("RESCAN").performClick();
        // RESCAN clears the stored front image and keeps the screen open, and nothing reaches the
        // host yet.
        assertEquals(null, GarraroScanner.IMG_FRONT_ID);
        assertFalse(screen.isFinishing());
        TestSupport.idleUntil(() -> shown("AHMAD BIN ALI\n\nMale") != null, 20000);
        assertFalse(reports.contains("getCardInfo"));

        shown("CONTINUE").performClick();
        // CONTINUE reports the card from the second pass.
        hostGets("documentNumber=900101-14-5431", "fullName=AHMAD BIN ALI", "gender=M");
        TestSupport.idleUntil(() -> reports.contains("getServiceReferenceID"), 20000);
        assertTrue(screen.isFinishing());
        // Each pass opened a transaction, and only one of the two was completed.
        assertEquals(2, server.transactions.size());
        assertEquals(1, server.transactions.values().stream().filter(t -> t.get("status").getAsString().equals("completed")).count());
    }

    @Test
    public void theUploadDialogClosesAfterAGarbageCollection() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingUploadDialog.StartLoading(screen);
        assertTrue(shown("Uploading Images") != null);
        // The loop runs until a weakly held object is collected, so at least one collection
        // happens before StopLoading.
        WeakReference<Object> probe = new WeakReference<>(new Object());
        while (probe.get() != null) {
            System.gc();
        }
        LoadingUploadDialog.StopLoading();
        // The dialog shown before the collection is closed after it.
        assertEquals(null, shown("Uploading Images"));
    }

    @Test
    public void aScanWithoutNumberACancelledScreenAndRefusedUploadsFail() throws Exception {
        Activity host = host(true);
        // A passport zone with an empty document number fails with "Scan Incompleted" and finishes
        // the screen.
        show(td3("GBR", "DOE", "JOHN", "", "850312", "M", "300101", ""));
        GarraroScanner.scanner.scan("pspt");
        Activity screen = open(host);
        TestSupport.idleUntil(() -> !reports.isEmpty() && reports.get(reports.size() - 1).startsWith("onFailed"), 20000);
        assertEquals("onFailed:Scan Incompleted, please try again...", reports.get(reports.size() - 1));
        assertTrue(screen.isFinishing());
        // The screen submitted its result itself: handing its activity result on reports nothing more.
        int reported = reports.size();
        // Request code 103 with the finished screen's result.
        GarraroScanner.scanner.onActivityResult(103, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(reported, reports.size());

        show();
        GarraroScanner.scanner.scan("myid2");
        screen = open(host);
        // The recognizer's back button ends the screen, and forwarding its result with code 100
        // reports "Unable to scan".
        screen.findViewById(com.microblink.library.R.id.defaultBackButton).performClick();
        GarraroScanner.scanner.onActivityResult(100, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("onFailed:Unable to scan", reports.get(reports.size() - 1));

        // A server that refuses every upload: the face image is tried three times.
        server.stop();
        AtomicInteger uploads = new AtomicInteger();
        AtomicInteger status = new AtomicInteger(200);
        // On the server's default port, answers every request with success false; the status is
        // read from an AtomicInteger, so the second round can switch to 503 without a restart.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), EkycServer.DEFAULT_PORT), 0);
        refusing.createContext("/", exchange -> {
            uploads.incrementAndGet();
            byte[] answer = "{\"success\":false,\"message\":\"No space left\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status.get(), answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        refusing.start();
        try {
            show("ID=850312-10-5432", "NAME=SITI BINTI AHMAD");
            GarraroScanner.scanner.scan("myid2");
            open(host);
            TestSupport.idleUntil(() -> reports.contains("onFailed:OCR Failed"), 20000);
            // For one scan, three requests arrive.
            assertEquals(3, uploads.get());

            // An error status instead of an answer fails the same way.
            status.set(503);
            reports.clear();
            GarraroScanner.scanner.scan("myid2");
            open(host);
            TestSupport.idleUntil(() -> reports.contains("onFailed:OCR Failed"), 20000);
            // The count is cumulative: three more requests for the second scan.
            assertEquals(6, uploads.get());
        } finally {
            refusing.stop(0);
            // Runs even on failure, so later tests get a normal server back.
            server = TestSupport.server();
        }
    }

    @Test
    public void theAppShowsScanErrorsAndAfterTheThirdTheAlternativePage() throws Exception {
        MainActivity main = page();
        for (int i = 0; i < 2; i++) {
            // Each of the first two scans is backed out of and its result handed to MainActivity
            // as an activity result, which shows the scan error toast.
            Activity screen = fromPage(main, "phl_sss");
            screen.findViewById(com.microblink.library.R.id.defaultBackButton).performClick();
            shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            assertEquals("Scanning Error. Please try again.", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(logged("onFailed: Unable to scan"));

        fromPage(main, "pspt", td3("GBR", "DOE", "JOHN", "X12345678", "850312", "M", "300101", ""));
        // Runs one task at a time, so the uploads are cleared right after the first one lands,
        // before later steps run.
        stepUntil(() -> !server.images.isEmpty());
        server.images.clear(); // the server lost the uploads (as after a restart): the transaction's references are unknown
        // The alternative page's address adds the onboarding id and device type to alt_page_url;
        // it is loaded once initiating the transaction fails.
        String alt = main.getString(R.string.alt_page_url) + "&onboarding_id=" + GarraroScanner.onBoardingID + "&device_type=Android";
        TestSupport.idleUntil(() -> RecordingWebView.loaded.contains(alt), 20000);
        assertTrue(logged("onFailed: Initiating transaction failed"));
        // The onboarding id is still set after the fallback.
        assertFalse(GarraroScanner.onBoardingID.isEmpty());
    }

    static boolean logged(String message) {
        // Only an exact message under the MainActivity tag counts.
        return ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.equals(message));
    }

    /** Runs the main looper one task at a time until the condition holds, checked before every task. */
    static void stepUntil(BooleanSupplier condition) throws InterruptedException {
        // Fails after 20 s; when the looper is idle it sleeps 5 ms, giving background threads time
        // to post more tasks.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }
}
