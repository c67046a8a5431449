/*
 * Captures and checks identity documents for a host activity. It launches a camera scan screen set
 * up with recognizer settings for the requested document, turns the returned recognition fields
 * into an XDataInfo, and uploads the face crop and front image before opening an OCR transaction
 * on the server. Control runs scan() → buildIntent() → onActivityResult() → submitOCRResult() → a
 * per-document parser → resultDataProcess() → uploadFaceImage() → uploadICImage() →
 * initTransaction(), then completeOCRScanning() or the landmark upload, and every outcome is
 * reported through the XSecureInfoCallback. Most state is static and shared by all instances and
 * screens: the host activity, the open scan screen, the callback, per-scan flags and images, and
 * the retry counter; scan() resets the per-scan part before each launch. scan() and faceMatch()
 * refuse to start without a stored token, and buildIntent() passes the stored scanner key as the
 * license.
 */
package com.garraro.reader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.microblink.activity.ScanCard;
import com.microblink.activity.ShowOcrResultMode;
import com.microblink.library.R;
import com.microblink.metadata.MetadataSettings;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.IResultHolder;
import com.microblink.recognizers.RecognitionResults;
import com.microblink.recognizers.blinkid.indonesia.front.IndonesianIDFrontRecognizerSettings;
import com.microblink.recognizers.blinkid.jordan.combined.JordanIDCombinedRecognizerSettings;
import com.microblink.recognizers.blinkid.malaysia.ikad.IKadRecognizerSettings;
import com.microblink.recognizers.blinkid.malaysia.mykad.front.MyKadFrontSideRecognizerSettings;
import com.microblink.recognizers.blinkid.malaysia.tentera.MyTenteraRecognizerSettings;
import com.microblink.recognizers.blinkid.mrtd.MRTDRecognizerSettings;
import com.microblink.recognizers.blinkid.singapore.front.SingaporeIDFrontRecognizerSettings;
import com.microblink.recognizers.detector.DetectorRecognizerSettings;
import com.microblink.recognizers.settings.RecognitionSettings;
import com.microblink.recognizers.settings.RecognizerSettings;
import com.microblink.results.date.DateResult;
import com.microblink.util.RecognizerCompatibility;
import com.microblink.util.RecognizerCompatibilityStatus;
import com.garraro.reader.Models.FrameModel;
import com.garraro.reader.activities.BaseScanActivity;
import com.garraro.reader.activities.MyMetadataListener;
import com.garraro.reader.activities.ScanActivityFront;
import com.garraro.reader.activities.ScanActivityFrontAndBack1;
import com.garraro.reader.activities.ScanActivityFrontAndBack2;
import com.garraro.reader.activities.TutorialActivity;
import com.garraro.reader.barcode.MyCaptureActivity;
import com.garraro.reader.barcode.SignatureActivity;
import com.garraro.reader.callback.XSecureInfoCallback;
import com.garraro.reader.data.DeviceInfo;
import com.garraro.reader.data.XDataInfo;
import com.garraro.reader.data.ResultField;
import com.garraro.reader.dialog.LoadingDialog;
import com.garraro.reader.dialog.LoadingLandmarkDialog;
import com.garraro.reader.dialog.LoadingUploadDialog;
import com.garraro.reader.facematch.FaceTrackerActivity;
import com.garraro.reader.http.RequestData;
import com.garraro.reader.http.RequestDataCallback;
import com.garraro.reader.struct.ConvertImagesToOcr;
import com.garraro.reader.struct.OcrImages;
import com.garraro.reader.templating.EmiratesIdentityCard;
import com.garraro.reader.templating.JordanIdentityCard;
import com.garraro.reader.templating.KuwaitIdentityCard;
import com.garraro.reader.templating.MyKadIDFrontSide;
import com.garraro.reader.templating.ThailandIdentityCard;
import com.garraro.reader.templating.indonesia.IndonesianIDBackSide;
import com.garraro.reader.templating.philippines.PhilippinesSocialSecuritySystemCard;
import com.garraro.reader.templating.philippines.PhilippinesUnifiedMultiPurposeCard;
import com.garraro.reader.templating.singapore.SingaporeIdentityCardFrontAndBack;
import com.garraro.reader.templating.singapore.SingaporePassPermitFront;
import com.garraro.reader.templating.singapore.SingaporeWorkPermitFront;
import com.garraro.reader.tools.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class GarraroScanner {

    /**
     * The most recently constructed instance; each constructor overwrites it.
     */
    public static GarraroScanner scanner;
    /**
     * Request code for FaceTrackerActivity, launched by faceMatch(). It lies outside the 100–112
     * range that onActivityResult forwards, so face-match results are not parsed here.
     */
    public static final int FACE_MATCH_RESULT_CODE = 1;
    public static final int EPF_RESULT_CODE = 2;
    /**
     * Besides selecting the MyKad parser, this code makes uploadICImage add the ghost-face upload
     * and match, and makes completeOCRScanning run the landmark upload when a back image exists.
     */
    public static final int MYS_MYKAD_LANDMARK_RESULT_CODE = 101;

    private static int SUCCESS_CODE = 888;

    /**
     * Shared by the five Malaysian scans other than the landmark one and by unknown document
     * names; all of them are parsed by onMYS_MyKadResult.
     */
    private static final int MYS_MYKAD_RESULT_CODE = 100;
    private static final int IDN_EKTP_RESULT_CODE = 102;
    public static final int PSP_MRTD_RESULT_CODE = 103;
    private static final int UAE_RID_RESULT_CODE = 104;
    /**
     * Used by both hkjid (front detector plus back MRTD) and hkjid2 (combined recognizer);
     * onHKJ_JIDResult parses both.
     */
    private static final int HKJ_JID_RESULT_CODE = 105;
    private static final int SOK_KID_RESULT_CODE = 106;
    private static final int PHL_UMP_RESULT_CODE = 107;
    private static final int PHL_SSS_RESULT_CODE = 108;
    private static final int SGP_NRIC_RESULT_CODE = 109;
    private static final int SGP_WP_RESULT_CODE = 110;
    private static final int SGP_VP_RESULT_CODE = 111;
    /**
     * The document codes run from 100 to 112 with no gaps, and onActivityResult forwards exactly
     * this range. A new document code must stay inside it, or that range check must change with
     * it.
     */
    private static final int THA_NIDC_RESULT_CODE = 112;
    /**
     * The result being shown or submitted. ScanThaiIDCard replaces it before its OCR run and
     * initTransaction replaces it on success; completeOCRScanning and uploadImagesForLandmark read
     * it afterwards.
     */
    XDataInfo dataInfo = new XDataInfo();

    private String documentType = "";

    /**
     * Host activity used for stored data, toasts and screen launches. Each constructor replaces
     * it, so every instance works against the latest host.
     */
    public static Activity activity;
    /**
     * The scan screen currently open. Most uses here are null-checked, since flows such as
     * detectFaceFromBitmap can end while no scan screen exists.
     */
    public static BaseScanActivity scanActivity;
    /**
     * Request code of the last launched document scan. scan() sets it before each
     * startActivityForResult, except for barcode, signature and unknown names, which leave the
     * previous value.
     */
    public static int REQUEST_CODE;

    /**
     * When a result comes back with this code, onActivityResult re-runs initialize().
     */
    private static final int PERMISSION_READPHONE = 999;

    /**
     * Set by the constructors. These flags choose face matching after a transaction, skipping of
     * the result dialog (ScanCompletionProcess) in initTransaction, and recording during face
     * tracking.
     */
    static boolean enableFaceMatch = false;
    static boolean skipDialog = false;
    public static boolean enableRecord = false;

    /**
     * Per-scan onboarding identifier. scan() clears it and resultDataProcess fills it once, so the
     * later uploads of the same scan reuse one value.
     */
    public static String onBoardingID = "";
    public static String videoLocation = "";

    /**
     * Receives every result and failure. scan(idName, callback) and the first constructor replace
     * it for all later flows.
     */
    public static XSecureInfoCallback secureData;


    public static int dialogButtonColor = R.color.dialog_button_color;

    public static int loadingImage = R.drawable.xenchain_logo_white;

    /**
     * Flow flags. scan() sets isScanOcr and clears the other two; both selfie methods clear all
     * three.
     */
    public static boolean isScanOcr = false, isSmiled = false, isBlinked = false;
    /**
     * Set by detectFaceFromBitmap from its argument and cleared again by scan().
     */
    public static boolean byPassEKYC = false;
    /**
     * Per-scan landmark state, reset by scan(). hologramResults, hologramImageID and isRealIC are
     * sent with the landmark upload.
     */
    public static boolean hasCompleteHologram = false;
    public static boolean hasCompleteFontSize = false;
    public static ArrayList<FrameModel> hologramResults = new ArrayList<>();
    public static ArrayList<String> hologramImageID = new ArrayList<>();
    public static boolean isRealIC = true;


    /**
     * Stores every argument in static fields, so a new instance replaces the host, callback and
     * flags for all callers, then starts the initialization handshake. Enabling recording without
     * a video location only logs an error; the flags keep their values.
     */
    public GarraroScanner(Activity _this, XSecureInfoCallback callBackData, String server, boolean skipTutorial, boolean faceMatch, boolean isEnableRecord, String location){
        scanner = this;
        activity = _this;
        secureData = callBackData;
        skipDialog = skipTutorial;
        enableFaceMatch = faceMatch;
        enableRecord = isEnableRecord;
        videoLocation = location;

        if (enableRecord && videoLocation.isEmpty()){
            Log.e(TAG, "Enable Record is Activated but no Video Location is provided. Please provide video location.");
        }

        Log.e(TAG, "Initialise... " + DeviceInfo.printLog);

        DeviceInfo.SERVER = server;
        initialize();

    }



    /**
     * Works like the other constructor but leaves secureData unchanged, so the handshake reports
     * through whichever callback was set earlier.
     */
    public GarraroScanner(Activity _this, String server, boolean skipTutorial, boolean faceMatch, boolean isEnableRecord, String location){
        scanner = this;
        activity = _this;
        skipDialog = skipTutorial;
        enableFaceMatch = faceMatch;
        enableRecord = isEnableRecord;
        videoLocation = location;

        if (enableRecord && videoLocation.isEmpty()){
            Log.e(TAG, "Enable Record is Activated but no Video Location is provided. Please provide video location.");
        }

        Log.e(TAG, "Initialise... " + DeviceInfo.printLog);

        DeviceInfo.SERVER = server;
        initialize();

    }

    /**
     * Holds the image references plus service_reference_id. initTransaction rebuilds it, and
     * completeOCRScanning and completeScanning submit it, so both must follow a successful
     * initTransaction.
     */
    Map<String, String> ocrTransactionParams = new HashMap<>();

    /**
     * Runs a two-step handshake: initializeToken with device details, then initialize2 with the
     * key and device identifiers. Only the second step's success reports
     * initiliazeSDKStatus(true). With no stored API key, nothing is sent and the callback is never
     * called.
     */
    public void initialize(){


        try {
            // The API key read through DeviceInfo.getMetaData; both handshake requests carry it.
            final String api_key = "" + DeviceInfo.getMetaData(activity, DeviceInfo.GARRARO_KEY);
            if (!api_key.equalsIgnoreCase("")) {
                Map paramsMap = new HashMap();
                paramsMap.put("api_key", api_key);
                paramsMap.put("package_name", "" + activity.getPackageName());
                paramsMap.put("device_id", "" + DeviceInfo.getIMEI(activity));
                paramsMap.put("device_mac", "" + DeviceInfo.getMac(activity));
                paramsMap.put("device_name", "" + Build.MODEL);
                paramsMap.put("sdk_version", "1.0.11");
                paramsMap.put("android_version", "" + Build.VERSION.SDK_INT);
                paramsMap.put("imsi", "" + DeviceInfo.getIMSI(activity));
                paramsMap.put("platform", "Android");

                // The whole parameter map is reported through crashAnalytics as the message of a
                // Throwable.
                XenTools.crashAnalytics(getClass().getName(), new Throwable(paramsMap.toString()));


                RequestData.getInstance().initializeToken(paramsMap, new RequestDataCallback() {
                    @Override
                    public void completedSuccessData(ArrayList<JSONObject> array) {
                        // The second step sends imei, imsi and mac under different key names from
                        // the first step's device_id and device_mac.
                        Map paramsMap = new HashMap();
                        paramsMap.put("api_key", api_key);
                        paramsMap.put("package_name", "" + activity.getPackageName());
                        paramsMap.put("imei", "" + DeviceInfo.getIMEI(activity));
                        paramsMap.put("imsi", "" + DeviceInfo.getIMSI(activity));
                        paramsMap.put("mac", "" + DeviceInfo.getMac(activity));
                        RequestData.getInstance().initialize2(paramsMap, new RequestDataCallback() {
                            @Override
                            public void completedSuccessData(ArrayList<JSONObject> array) {
                                secureData.initiliazeSDKStatus(true, "");
                            }

                            @Override
                            public void completedWithFailed(String message) {
                                secureData.initiliazeSDKStatus(false, message);
                            }

                            @Override
                            public void completedWithFailed(JSONObject result) {
                                secureData.initiliazeSDKStatus(false, result.toString());
                            }
                        });
                    }

                    @Override
                    public void completedWithFailed(JSONObject result) {
                        secureData.initiliazeSDKStatus(false, result.toString());
                    }

                    // A failure message from the first step clears the stored scanner key, country
                    // list and three service statuses. buildIntent then passes an empty license,
                    // and faceMatch refuses with Invalid Access. A JSON failure, or any failure of
                    // the second step, leaves the stored values as they were.
                    @Override
                    public void completedWithFailed(String data) {
                        secureData.initiliazeSDKStatus(false, data);
                        DeviceInfo.saveData(DeviceInfo.CARD_SCANNER_KEY, "", activity);
                        DeviceInfo.saveData(DeviceInfo.CARD_COUNTRIES, "", activity);
                        DeviceInfo.saveData(DeviceInfo.microblink_status, "", activity);
                        DeviceInfo.saveData(DeviceInfo.facematch_status, "", activity);
                        DeviceInfo.saveData(DeviceInfo.assesment_status, "", activity);
                    }

                });
            }
        }catch (Exception e){
            // Any exception while building the requests is reported as a failed initialization,
            // carrying the exception's message.
            secureData.initiliazeSDKStatus(false, e.getMessage());
            XenTools.crashAnalytics(getClass().getName(), e);
        }


    }

    /**
     * Checks the stored token and facematch_status, then launches FaceTrackerActivity for
     * FACE_MATCH_RESULT_CODE with the recording settings. The toasts and the launch use _this,
     * while the stored values are read through the static activity.
     */
    public void faceMatch(Activity _this){
        // Resets the upload retry counter that the face and front uploads share.
        retryAttempts = 0;

        String xToken = DeviceInfo.loadData(DeviceInfo.XTOKEN, activity);
        String passYesNo = DeviceInfo.loadData(DeviceInfo.facematch_status, activity);

        // A value of 0, an empty string or null, in any letter case, counts as missing; the same
        // test is then applied to the face-match service status.
        if (xToken.equalsIgnoreCase("0") || xToken.equalsIgnoreCase("") || xToken.equalsIgnoreCase("null")) {

            Toast.makeText(_this, "Invalid Access", Toast.LENGTH_LONG).show();
            secureData.onFailed("Invalid Access");
            return;

        }else if(passYesNo.equalsIgnoreCase("0") || passYesNo.equalsIgnoreCase("") || passYesNo.equalsIgnoreCase("null")){

            Toast.makeText(_this, "Invalid Access", Toast.LENGTH_LONG).show();
            secureData.onFailed("Invalid Access");
            return;

        }

        Intent intent = new Intent(_this, FaceTrackerActivity.class);
        intent.putExtra("VideoLocation", videoLocation);
        intent.putExtra("EnableRecord", enableRecord);
        // The result comes back under request code 1, which onActivityResult does not forward to
        // submitOCRResult.
        _this.startActivityForResult(intent, FACE_MATCH_RESULT_CODE);

    }








    /**
     * Selfie path. It crops the face from the given bitmap, uploads it as type 1, saves the
     * returned ref_id as XPIC1, reports the crop, and launches faceMatch() when face match is
     * enabled. A failed upload ends the flow at once, without the three attempts uploadFaceImage
     * allows.
     */
    public void detectFaceFromBitmap(Bitmap bitmap, boolean byPassEKYC){
        isScanOcr = false;
        isBlinked = false;
        isSmiled = false;
        // Assigns the static field through the instance; scan() clears it again.
        this.byPassEKYC = byPassEKYC;

        ScanImages.bitmapFace = ScanImages.cropSelfieFromBitmap(bitmap);
        // The crop is captured once, so the callback reports this face even if ScanImages.bitmapFace is
        // replaced before the upload returns.
        final Bitmap myface = ScanImages.bitmapFace;


        Map paramsMap = new HashMap();
        paramsMap.put("api_key", DeviceInfo.getMetaData(activity, DeviceInfo.GARRARO_KEY));
        paramsMap.put("file", "" + DeviceInfo.bitmapToBase64String(ScanImages.bitmapFace));
        paramsMap.put("type", "1");
        RequestData.getInstance().uploadImages(paramsMap, new RequestData.CompletedDataProcess() {
            @Override
            public void completedSuccessData(ArrayList<JSONObject> array) {

                // Only the first JSON object of the response is read, for its ref_id.
                JSONObject result = array.get(0);
                DeviceInfo.saveData(DeviceInfo.XPIC1, DeviceInfo.getJsonData(result, "ref_id"), activity);
                secureData.getIDFacePhotoBitmap(myface);
                if(enableFaceMatch){
                    faceMatch(activity);
                }

            }

            @Override
            public void completedWithFailed(String data) {
                // The selfie path has no scan screen unless one is still open.
                if (scanActivity != null)
                    scanActivity.finish();
                LoadingDialog.StopLoading();
                secureData.onFailed("OCR Failed");
            }

            @Override
            public void completedWithFailed(JSONObject result) {
                if (scanActivity != null)
                    scanActivity.finish();
                LoadingDialog.StopLoading();
                secureData.onFailed("OCR Failed");
            }

        });

    }

    /**
     * Crops the face and resets the flow flags like detectFaceFromBitmap, but uploads nothing and
     * returns the crop to the caller.
     */
    public Bitmap detectFaceFromBitmap2(Bitmap bitmap){
        isScanOcr = false;
        isBlinked = false;
        isSmiled = false;
        return ScanImages.cropSelfieFromBitmap(bitmap);
    }



    /**
     * Replaces the shared callback for this flow and all later ones, then scans.
     */
    public void scan(String idName, XSecureInfoCallback callBackData){
        secureData = callBackData;
        scan(idName);
    }

    /**
     * With skipTutorial false, only TutorialActivity starts, receiving the document name as
     * DocumentType. No scan screen is launched and no per-scan state is reset here.
     */
    public void scan(String idName, boolean skipTutorial){

        if(skipTutorial){
            scan(idName);
        }else{
            Intent intent = new Intent(activity, TutorialActivity.class);
            intent.putExtra("DocumentType", idName);
            activity.startActivity(intent);
        }

    }

    /**
     * Resets all per-scan state before any check, so a refused scan still leaves the previous
     * scan's images and flags cleared. It then checks the token and device compatibility, maps the
     * name to a builder, and launches the scan screen under a request code from 100 to 112;
     * barcode and signature screens launch without one.
     */
    public void scan(String idName){
        onBoardingID = "";
        hasCompleteHologram = false;
        hasCompleteFontSize = false;
        hologramResults = new ArrayList<>();
        hologramImageID = new ArrayList<>();
        isRealIC = true;

        // resultDataProcess and the uploads read whatever remains in ScanImages, so the previous
        // scan's names and bitmaps must be cleared here.
        ScanImages.frontImageName = "";
        ScanImages.backImageName = "";
        ScanImages.lastImageName = "";

        ScanImages.frontDocument = null;
        ScanImages.backDocument = null;
        ScanImages.bitmapFace = null;

        ScanImages.scanType = idName;
        ScanImages.ocrImages = new ArrayList<>();
        // Lets onActivityResult forward this scan's result exactly once.
        resultSubmitted = false;

        String xToken = DeviceInfo.loadData(DeviceInfo.XTOKEN, activity);
        DeviceInfo.loadData(DeviceInfo.microblink_status, activity);

        isScanOcr = true;
        byPassEKYC = false;
        isBlinked = false;
        isSmiled = false;


        // A token of 0, an empty string or null, in any case, means initialization has not
        // succeeded; the scan is refused with Invalid Access.
        if (xToken.equalsIgnoreCase("0") || xToken.equalsIgnoreCase("") || xToken.equalsIgnoreCase("null")) {

            Toast.makeText(activity, "Invalid Access", Toast.LENGTH_LONG).show();
            secureData.onFailed("Invalid Access");
            return;

        }

        documentType = idName;

        // Scanning stops here on devices the recognizer library reports as unsupported, with the
        // status written to the log.
        RecognizerCompatibilityStatus rcs = RecognizerCompatibility.getRecognizerCompatibilityStatus(activity);
        if (rcs != RecognizerCompatibilityStatus.RECOGNIZER_SUPPORTED) {
            DeviceInfo.printLog("IDScannerLibraryFailedToInitialise:");
            secureData.onFailed("Unable to initialise scanner");
            DeviceInfo.printLog(rcs.toString());
            return;
        }



        // The name is mapped to an index and the index to a launch. A new document type therefore
        // needs an entry in both switches, a result code inside the forwarded range and a case in
        // submitOCRResult. For example, sgpvp maps to 16, which launches buildSingaporePassElement
        // under code 111, and onSGP_VPResult parses the result.
        int scanId = 0;
        switch (idName){
            case "myid1":
                scanId = 0;
                break;
            case "myid2":
                scanId = 1;
                break;
            case "myidbackside":
                scanId = 2;
                break;
            case "myidlandmark":
                scanId = 3;
                break;
            case "mytentera":
                scanId = 4;
                break;
            case "ikad":
                scanId = 5;
                break;
            case "idn":
                scanId = 6;
                break;
            case "pspt":
                scanId = 7;
                break;
            case "uaeid":
                scanId = 8;
                break;
            case "hkjid":
                scanId = 9;
                break;
            case "hkjid2":
                scanId = 10;
                break;
            case "sokid":
                scanId = 11;
                break;
            case "phlump":
                scanId = 12;
                break;
            case "phlsss":
                scanId = 13;
                break;
            case "sgpnric":
                scanId = 14;
                break;
            case "sgpwp":
                scanId = 15;
                break;
            case "sgpvp":
                scanId = 16;
                break;
            case "thanidc":
                scanId = 17;
                break;
            case "barcode":
                scanId = 18;
                break;
            case "signature":
                scanId = 19;
                break;
            // Unknown names get -1 and fall through to the combined recognizer screen in the
            // default branch below.
            default:
                scanId = -1;
                break;
        }


        switch (scanId){
            case 0:
                // The Malaysian types are gated on DeviceInfo.isSupported("MYS") and the
                // Indonesian one on "IDN"; the remaining document types launch without a country
                // check.
                if (DeviceInfo.isSupported("MYS")){
                    REQUEST_CODE = MYS_MYKAD_RESULT_CODE;
                    activity.startActivityForResult(buildMyKad1Element().getScanIntent(), MYS_MYKAD_RESULT_CODE);
                }else{
                    Toast.makeText(activity, "Services Not Supported", Toast.LENGTH_LONG).show();
                    secureData.onFailed("Services Not Supported");
                }

                break;
            case 1:
                if (DeviceInfo.isSupported("MYS")){
                    REQUEST_CODE = MYS_MYKAD_RESULT_CODE;
                    activity.startActivityForResult(buildMyKad2Element().getScanIntent(), MYS_MYKAD_RESULT_CODE);
                }else{
                    Toast.makeText(activity, "Services Not Supported", Toast.LENGTH_LONG).show();
                    secureData.onFailed("Services Not Supported");
                }

                break;
            case 2:
                if (DeviceInfo.isSupported("MYS")){
                    REQUEST_CODE = MYS_MYKAD_RESULT_CODE;
                    activity.startActivityForResult(buildMyKadWithBackSideElement().getScanIntent(), MYS_MYKAD_RESULT_CODE);
                }else{
                    Toast.makeText(activity, "Services Not Supported", Toast.LENGTH_LONG).show();
                    secureData.onFailed("Services Not Supported");
                }

                break;
            case 3:
                if (DeviceInfo.isSupported("MYS")){
                    // Only myidlandmark uses the landmark code, which later adds the ghost-face
                    // match and the landmark upload.
                    REQUEST_CODE = MYS_MYKAD_LANDMARK_RESULT_CODE;
                    activity.startActivityForResult(buildMyKadWithLandmarkElement().getScanIntent(), MYS_MYKAD_LANDMARK_RESULT_CODE);
                }else{
                    Toast.makeText(activity, "Services Not Supported", Toast.LENGTH_LONG).show();
                    secureData.onFailed("Services Not Supported");
                }
                break;
            case 4:
                if (DeviceInfo.isSupported("MYS")){
                    REQUEST_CODE = MYS_MYKAD_RESULT_CODE;
                    activity.startActivityForResult(buildMyTenteraElement().getScanIntent(), MYS_MYKAD_RESULT_CODE);
                }else{
                    Toast.makeText(activity, "Services Not Supported", Toast.LENGTH_LONG).show();
                    secureData.onFailed("Services Not Supported");
                }

                break;
            case 5:
                if (DeviceInfo.isSupported("MYS")){
                    REQUEST_CODE = MYS_MYKAD_RESULT_CODE;
                    activity.startActivityForResult(buildIKadElement().getScanIntent(), MYS_MYKAD_RESULT_CODE);
                }else{
                    Toast.makeText(activity, "Services Not Supported", Toast.LENGTH_LONG).show();
                    secureData.onFailed("Services Not Supported");
                }
                break;
            case 6:
                if (DeviceInfo.isSupported("IDN")){
                    REQUEST_CODE = IDN_EKTP_RESULT_CODE;
                    activity.startActivityForResult(buildIndonesiaIDFrontSideElement().getScanIntent(), IDN_EKTP_RESULT_CODE);
                }else{
                    Toast.makeText(activity, "Services Not Supported", Toast.LENGTH_LONG).show();
                    secureData.onFailed("Services Not Supported");
                }
                break;
            case 7:
                // Passports launch without a country check, and onPSP_MRTDResult parses them.
                REQUEST_CODE = PSP_MRTD_RESULT_CODE;
                activity.startActivityForResult(buildMrtdElement().getScanIntent(), PSP_MRTD_RESULT_CODE);
                break;
            case 8:
                REQUEST_CODE = UAE_RID_RESULT_CODE;
                activity.startActivityForResult(buildUAEElements(activity).getScanIntent(), UAE_RID_RESULT_CODE);
                break;
            case 9:
                REQUEST_CODE = HKJ_JID_RESULT_CODE;
                activity.startActivityForResult(buildHKJElements(activity).getScanIntent(), HKJ_JID_RESULT_CODE);
                break;
            case 10:
                REQUEST_CODE = HKJ_JID_RESULT_CODE;
                activity.startActivityForResult(buildHKJ2Elements(activity).getScanIntent(), HKJ_JID_RESULT_CODE);
                break;
            case 11:
                REQUEST_CODE = SOK_KID_RESULT_CODE;
                activity.startActivityForResult(buildSOKElements(activity).getScanIntent(), SOK_KID_RESULT_CODE);
                break;
            case 12:
                REQUEST_CODE = PHL_UMP_RESULT_CODE;
                activity.startActivityForResult(buildPHIUMPElements(activity).getScanIntent(), PHL_UMP_RESULT_CODE);
                break;
            case 13:
                REQUEST_CODE = PHL_SSS_RESULT_CODE;
                activity.startActivityForResult(buildPHISSSElements(activity).getScanIntent(), PHL_SSS_RESULT_CODE);
                break;
            case 14:
                REQUEST_CODE = SGP_NRIC_RESULT_CODE;
                activity.startActivityForResult(buildSingaporeNRICElement(activity).getScanIntent(), SGP_NRIC_RESULT_CODE);
                break;
            case 15:
                REQUEST_CODE = SGP_WP_RESULT_CODE;
                activity.startActivityForResult(buildSingaporeWPElement(activity).getScanIntent(), SGP_WP_RESULT_CODE);
                break;
            case 16:
                REQUEST_CODE = SGP_VP_RESULT_CODE;
                activity.startActivityForResult(buildSingaporePassElement(activity).getScanIntent(), SGP_VP_RESULT_CODE);
                break;
            case 17:
                REQUEST_CODE = THA_NIDC_RESULT_CODE;
                activity.startActivityForResult(buildThailandNationalIDCardElement(activity).getScanIntent(), THA_NIDC_RESULT_CODE);
                break;
            case 18:
                // Barcode and signature screens use startActivity, so no result comes back through
                // onActivityResult and REQUEST_CODE keeps its previous value.
                Intent barcodeIntent = new Intent(activity, MyCaptureActivity.class);
                activity.startActivity(barcodeIntent);
                break;
            case 19:
                Intent sigIntent = new Intent(activity, SignatureActivity.class);
                activity.startActivity(sigIntent);
                break;
            default:
                // The combined screen returns under the MyKad code, so onMYS_MyKadResult parses
                // its result whichever card was read.
                activity.startActivityForResult(buildAllElements(activity).getScanIntent(), MYS_MYKAD_RESULT_CODE);
                break;

        }


    }

    /**
     * Pairs a title with the scan Intent. scan() reads only the Intent, so the titles affect
     * nothing there.
     */
    private class ListElement {

        public String getTitle() {
            return mTitle;
        }

        private String mTitle;
        private Intent mScanIntent;

        Intent getScanIntent() {
            return mScanIntent;
        }

        ListElement(String title, Intent scanIntent) {
            mTitle = title;
            mScanIntent = scanIntent;
        }

        @Override
        public String toString() {
            return getTitle();
        }
    }

    /**
     * Library MyKad front recognizer that returns the face image, the full-document image and the
     * army number, shown on the front-only screen.
     */
    private ListElement buildMyKad1Element() {
        MyKadFrontSideRecognizerSettings settings = new MyKadFrontSideRecognizerSettings();
        settings.setShowFaceImage(true);
        settings.setShowFullDocument(true);
        settings.setExtractArmyNumber(true);
        return new ListElement("Malaysian MyKad document",
                buildIntent(activity, new RecognizerSettings[] {
                        settings
                }, ScanActivityFront.class));
    }

    /**
     * Same screen, but with the detector template from MyKadIDFrontSide in place of the library
     * recognizer.
     */
    private ListElement buildMyKad2Element() {
        DetectorRecognizerSettings detResSettings = MyKadIDFrontSide.buildMyKadIDFrontSideRecognizerSettings();

        return new ListElement("Malaysian MyKad document",
                buildIntent(activity, new RecognizerSettings[] {
                        detResSettings
                }, ScanActivityFront.class));
    }

    /**
     * Front-and-back template on ScanActivityFrontAndBack2. The false argument is its only
     * difference from the landmark builder below.
     */
    private ListElement buildMyKadWithBackSideElement() {
        DetectorRecognizerSettings detResSettings = MyKadIDFrontSide.buildMyKadIDFrontBackSideRecognizerSettings(false);

        return new ListElement("Malaysian MyKad document",
                buildIntent(activity, new RecognizerSettings[] {
                        detResSettings
                }, ScanActivityFrontAndBack2.class));
    }

    /**
     * Passes true to the shared front-and-back template builder, and is launched under the
     * landmark request code.
     */
    private ListElement buildMyKadWithLandmarkElement() {
        DetectorRecognizerSettings detResSettings = MyKadIDFrontSide.buildMyKadIDFrontBackSideRecognizerSettings(true);

        return new ListElement("Malaysian MyKad document",
                buildIntent(activity, new RecognizerSettings[] {
                        detResSettings
                }, ScanActivityFrontAndBack2.class));
    }

    /**
     * Library Tentera recognizer with face, full document, full name, address and religion, on the
     * front-only screen.
     */
    private ListElement buildMyTenteraElement() {
        MyTenteraRecognizerSettings settings = new MyTenteraRecognizerSettings();
        settings.setShowFaceImage(true);
        settings.setShowFullDocument(true);
        settings.setExtractFullNameAndAddress(true);
        settings.setExtractReligion(true);

        return new ListElement("Malaysian MyKad document",
                buildIntent(activity, new RecognizerSettings[] {
                        settings
                }, ScanActivityFront.class));
    }

    /**
     * Library iKad recognizer with face, full document, address, employer, expiry date,
     * nationality, passport number and sex enabled.
     */
    private ListElement buildIKadElement() {
        IKadRecognizerSettings settings = new IKadRecognizerSettings();
        settings.setShowFaceImage(true);
        settings.setShowFullDocumentImage(true);
        settings.setExtractAddress(true);

        settings.setExtractEmployer(true);
        settings.setExtractExpiryDate(true);
        settings.setExtractNationality(true);
        settings.setExtractPassportNumber(true);
        settings.setExtractSex(true);

        return new ListElement("Malaysian MyKad document",
                buildIntent(activity, new RecognizerSettings[] {
                        settings
                }, ScanActivityFront.class));
    }

    /**
     * The three Singapore builders put their templates on the two-sided screen, including the
     * front-only work-permit and pass templates.
     */
    private ListElement buildSingaporeNRICElement(Activity _this) {

        return new ListElement("SGPNRIC",
                buildIntent(_this, new RecognizerSettings[] {
                        SingaporeIdentityCardFrontAndBack.buildSingaporeIdentityCardFrontAndBack()
                }, ScanActivityFrontAndBack2.class));
    }

    private ListElement buildSingaporeWPElement(Activity _this) {

        return new ListElement("SGPWP",
                buildIntent(_this, new RecognizerSettings[] {
                        SingaporeWorkPermitFront.buildSingaporeWorkPermitFront()
                }, ScanActivityFrontAndBack2.class));
    }

    private ListElement buildSingaporePassElement(Activity _this) {

        return new ListElement("SGPWP",
                buildIntent(_this, new RecognizerSettings[] {
                        SingaporePassPermitFront.buildSingaporePassFront()
                }, ScanActivityFrontAndBack2.class));
    }

    /**
     * Thai front template on the front-only screen. Its result goes to onTHA_NIDCResult, or the
     * card is read through ScanThaiIDCard instead.
     */
    private ListElement buildThailandNationalIDCardElement(Activity _this) {

        return new ListElement("THANIDC",
                buildIntent(_this, new RecognizerSettings[] {
                        ThailandIdentityCard.buildThaiIdentityCardFront()
                }, ScanActivityFront.class));
    }

    /**
     * Library Indonesian front recognizer with face, full document and every listed field enabled;
     * onIDN_eKTPResult parses its result.
     */
    private ListElement buildIndonesiaIDFrontSideElement() {
        IndonesianIDFrontRecognizerSettings indonesianIDFrontRecognizerSettings = new IndonesianIDFrontRecognizerSettings();

        indonesianIDFrontRecognizerSettings.setDisplayFaceImage(true);
        indonesianIDFrontRecognizerSettings.setDisplayFullDocumentImage(true);

        indonesianIDFrontRecognizerSettings.setExtractName(true);
        indonesianIDFrontRecognizerSettings.setExtractAddress(true);
        indonesianIDFrontRecognizerSettings.setExtractBloodType(true);
        indonesianIDFrontRecognizerSettings.setExtractCitizenship(true);
        indonesianIDFrontRecognizerSettings.setExtractCity(true);
        indonesianIDFrontRecognizerSettings.setExtractDistrict(true);
        indonesianIDFrontRecognizerSettings.setExtractKelDesa(true);
        indonesianIDFrontRecognizerSettings.setExtractMaritalStatus(true);
        indonesianIDFrontRecognizerSettings.setExtractOccupation(true);
        indonesianIDFrontRecognizerSettings.setExtractPlaceOfBirth(true);
        indonesianIDFrontRecognizerSettings.setExtractRT(true);
        indonesianIDFrontRecognizerSettings.setExtractRW(true);
        indonesianIDFrontRecognizerSettings.setExtractReligion(true);
        indonesianIDFrontRecognizerSettings.setExtractValidUntil(true);
        indonesianIDFrontRecognizerSettings.setExtractValidUntilPermanent(true);
        return new ListElement("Indonesian eKTP document",
                buildIntent(activity, new RecognizerSettings[] {
                        indonesianIDFrontRecognizerSettings
                }, ScanActivityFront.class));
    }

    /**
     * Library MRTD recognizer that returns the full-document image; onPSP_MRTDResult parses its
     * result.
     */
    private ListElement buildMrtdElement() {
        MRTDRecognizerSettings settings = new MRTDRecognizerSettings();
        settings.setShowFullDocument(true);

        return new ListElement("ID document or Passport",
                buildIntent(activity, new RecognizerSettings[] {
                        settings
                }, ScanActivityFront.class));
    }

    /**
     * Front detector template and back MRTD settings from EmiratesIdentityCard, both on the first
     * front-and-back screen; their fields reach onUAE_RIDResult together. The parameter shadows
     * the static activity field.
     */
    private ListElement buildUAEElements(Activity activity){
        DetectorRecognizerSettings mFront = EmiratesIdentityCard.buildEmiratesIdentityCardFront();
        MRTDRecognizerSettings mBack = EmiratesIdentityCard.buildEmiratesIdentityCardBack();

        return new ListElement("Document",
                buildIntent(activity, new RecognizerSettings[] {
                        mFront,
                        mBack
                }, ScanActivityFrontAndBack1.class));
    }

    /**
     * Jordan front template and back MRTD settings on the first front-and-back screen;
     * onHKJ_JIDResult parses the combined fields.
     */
    private ListElement buildHKJElements(Activity activity){
        DetectorRecognizerSettings mFront = JordanIdentityCard.buildJordanIdentityCardFront();
        MRTDRecognizerSettings mBack = JordanIdentityCard.buildJordanIdentityCardBack();

        return new ListElement("Document",
                buildIntent(activity, new RecognizerSettings[] {
                        mFront,
                        mBack
                }, ScanActivityFrontAndBack1.class));
    }

    /**
     * A single combined Jordan recognizer on the front-only screen, returning face, full document,
     * name, sex and date of birth.
     */
    private ListElement buildHKJ2Elements(Activity activity){
        JordanIDCombinedRecognizerSettings joSettings = new JordanIDCombinedRecognizerSettings();
        joSettings.setReturnFaceImage(true);
        joSettings.setReturnFullDocumentImage(true);
        joSettings.setExtractName(true);
        joSettings.setExtractSex(true);
        joSettings.setExtractDateOfBirth(true);

        return new ListElement("Document",
                buildIntent(activity, new RecognizerSettings[] {
                        joSettings
                }, ScanActivityFront.class));
    }

    /**
     * Kuwait front template and back MRTD settings on the first front-and-back screen;
     * onSOK_KIDResult parses the combined fields.
     */
    private ListElement buildSOKElements(Activity activity){
        DetectorRecognizerSettings mFront = KuwaitIdentityCard.buildKuwaitIdentityCardFront();
        MRTDRecognizerSettings mBack = KuwaitIdentityCard.buildKuwaitIdentityCardBack();

        return new ListElement("Document",
                buildIntent(activity, new RecognizerSettings[] {
                        mFront,
                        mBack
                }, ScanActivityFrontAndBack1.class));
    }

    /**
     * Philippine multi-purpose card template on the front-only screen; onPHL_UMPResult parses its
     * result.
     */
    private ListElement buildPHIUMPElements(Activity activity){

        return new ListElement("PHIUMP",
                buildIntent(activity, new RecognizerSettings[] {
                        PhilippinesUnifiedMultiPurposeCard.buildPhilippinesUnifiedMultiPurposeIdentityCard()
                }, ScanActivityFront.class));
    }

    /**
     * Philippine social security card template on the front-only screen; onPHL_SSSResult parses
     * its result.
     */
    private ListElement buildPHISSSElements(Activity activity){

        return new ListElement("PHISSS",
                buildIntent(activity, new RecognizerSettings[] {
                        PhilippinesSocialSecuritySystemCard.buildPhilippinesSocialSecuritySystemCard()
                }, ScanActivityFront.class));
    }

    /**
     * Runs four recognizers together on the library's own ScanCard screen rather than this
     * package's scan screens. The Indonesian entry comes from
     * IndonesianIDBackSide.buildIndonesianIDFrontSideRecognizerSettings.
     */
    private ListElement buildAllElements(Activity activity){
        MyKadFrontSideRecognizerSettings mykadFront = new MyKadFrontSideRecognizerSettings();
        mykadFront.setShowFaceImage(true);
        mykadFront.setShowFullDocument(true);

        MRTDRecognizerSettings pasport = new MRTDRecognizerSettings();
        pasport.setShowFullDocument(true);

        SingaporeIDFrontRecognizerSettings singaporeFront = new SingaporeIDFrontRecognizerSettings();
        singaporeFront.setDisplayFullDocumentImage(true);
        singaporeFront.setDisplayPortraitImage(true);
        singaporeFront.setExtractCountryOfBirth(true);
        singaporeFront.setExtractDateOfBirth(true);
        singaporeFront.setExtractRace(true);
        singaporeFront.setExtractSex(true);

        DetectorRecognizerSettings indonesian = IndonesianIDBackSide.buildIndonesianIDFrontSideRecognizerSettings();

        return new ListElement("Document",
                buildIntent(activity, new RecognizerSettings[] {
                        mykadFront,
                        indonesian,
                        singaporeFront,
                        pasport
                }, ScanCard.class));
    }

    /**
     * Parses like onIDN_eKTPResult, but instead of returning the result it starts a loading dialog
     * and runs ConvertImagesToOcr over ScanImages.ocrImages.
     */
    private void onIDN_eKTPResult2(List<ResultField> dataInfo){
        XDataInfo d = new XDataInfo();
        for (ResultField n : dataInfo) {
            switch (n.getKey()) {
                case "TITLE":
                case "PAYMENTDATATYPE":
                    d.setDocumentType(n.getValue());
                    break;
                case "NIK.OCRRESULT":
                case "NIK.NIK":
                case "IDNIDDOCUMENTNUMBER.DOCUMENTNUMBER":
                    d.setDocumentNumber(n.getValue());
                    // Female NIK numbers carry the birth day plus 40
                    SimpleDateFormat dateFormat = XenTools.birthDateFormat(new SimpleDateFormat("ddMMyy", Locale.getDefault()));
                    // Characters 6 to 11 of the NIK are read as ddMMyy. A value shorter than 12
                    // characters, or with non-digits there, throws out of this parser.
                    String dateAsString = n.getValue().substring(6, 12);
                    boolean isMale = Integer.parseInt(dateAsString.substring(0, 2)) <= 31;
                    if (!isMale) {
                        // For the digits 450390, the day 45 is over 31, so the gender becomes F
                        // and the string becomes 05 plus 0390, which is 050390. It is then parsed
                        // with the format returned by XenTools.birthDateFormat.
                        dateAsString = String.format(Locale.US, "%02d", Integer.parseInt(dateAsString.substring(0, 2)) - 40) + n.getValue().substring(8, 12);
                        d.setGender("F");
                    } else {
                        d.setGender("M");
                    }
                    try {
                        DeviceInfo.printLog("dateAsString -> "+dateAsString);
                        d.setDateOfBirth(dateFormat.parse(dateAsString));
                    } catch (ParseException e) {
                        XenTools.crashAnalytics(getClass().getName(), e);
                    }
                    break;
                case "IDNIDNAME.NAME":
                case "NAMA.NAMA":
                    d.setGivenName(n.getValue());
                    break;
                case "IDNIDCITY.CITY":
                    d.setCity(n.getValue());
                    break;
                case "TEMPAT.TEMPAT":
                case "IDNIDPLACEOFBIRTHANDDATEOFBIRTH.PLACEOFBIRTH":
                    d.setPlaceOfBirth(n.getValue());
                    break;
                case "ALAMAT.ALAMAT":
                case "IDNIDADDRESS.ADDRESS":
                    d.setAddress(n.getValue());
                    break;
                case "IDNIDRTRW.RT":
                    // RT is prepended and RW appended. Starting from an empty code, RT 003 and RW
                    // 005 give "003 005" in either order, and the trim below removes the leading
                    // space a lone RW leaves.
                    d.setAreaCode(n.getValue() + d.getAreaCode());
                    break;
                case "IDNIDRTRW.RW":
                    d.setAreaCode(d.getAreaCode() + " " + n.getValue());
                    break;
                case "IDNIDPLACEOFBIRTHANDDATEOFBIRTH.DATEOFBIRTH":
                    d.setDateOfBirth(n.getDate());
                    break;
                case "IDNIDKELDESA.KELDESA":
                case "KELDESA.KELDESA":
                    d.setVillage(n.getValue());
                    break;
                case "IDNIDDISTRICT.DISTRICT":
                case "KECAMATAN.KECAMATAN":
                    d.setDistrict(n.getValue());
                    break;
                case "IDNIDBLOODTYPE.BLOODTYPE":
                    d.setBloodType(n.getValue());
                    break;
                case "IDNIDSEX.SEX":
                    // Whichever sex source is read last wins: this field or the gender derived
                    // from the NIK.
                    d.setGender(XenTools.stringCompare(n.getValue(), "LAKI-LAKI") ? "M" : "F");
                    break;
                case "IDNIDRELIGION.RELIGION":
                case "AGAMA.AGAMA":
                    d.setReligion(n.getValue());
                    break;
                case "IDNIDMARITALSTATUS.MARITALSTATUS":
                case "STATUSPERKAWINAN.STATUSPERKAWINAN":
                    d.setRelationshipStatus(n.getValue());
                    break;
                case "IDNIDOCCUPATION.OCCUPATION":
                case "PEKERJAAN.PEKERJAAN":
                    d.setOccupation(n.getValue());
                    break;
                case "IDNIDCITIZENSHIP.CITIZENSHIP":
                case "KEWARGANEGARAAN.KEWARGANEGARAAN":
                    d.setCitizenship(n.getValue());
                    break;
                case "IDNIDVALIDUNTIL.VALIDUNTIL":
                case "BERLAKUHINGGA.BERLAKUHINGGA":
                    d.setExpiryDate(n.getDate());
                    break;
            }
        }
        d.setAreaCode(d.getAreaCode().trim());
        // Starts the loading dialog on the host activity. The filled XDataInfo goes to
        // ConvertImagesToOcr instead of resultDataProcess, with the full-document image tagged as
        // Indonesian text.
        DeviceInfo.StartLoading(activity);
        LinkedHashMap<String, String> languageType = new LinkedHashMap<String, String>();
        languageType.put("IndonesianIDFront.FullDocument", "Indonesia");
        new ConvertImagesToOcr(ScanImages.ocrImages, languageType, d, false).imageToOcr();
    }

    /**
     * Maps Indonesian ID fields onto an XDataInfo. For the same field it accepts both the library
     * recognizer's keys and the template's Indonesian-language keys; when several keys for one
     * field arrive, the last one read wins.
     */
    private XDataInfo onIDN_eKTPResult(List<ResultField> dataInfo){
        XDataInfo d = new XDataInfo();
        for (ResultField n : dataInfo) {
            switch (n.getKey()) {
                case "TITLE":
                case "PAYMENTDATATYPE":
                    d.setDocumentType(n.getValue());
                    break;
                case "NIK.OCRRESULT":
                case "NIK.NIK":
                case "IDNIDDOCUMENTNUMBER.DOCUMENTNUMBER":
                    d.setDocumentNumber(n.getValue());
                    // Female NIK numbers carry the birth day plus 40
                    SimpleDateFormat dateFormat = XenTools.birthDateFormat(new SimpleDateFormat("ddMMyy", Locale.getDefault()));
                    // Same NIK derivation as in onIDN_eKTPResult2: a day above 31 marks a female
                    // holder, and 40 is subtracted before the ddMMyy parse.
                    String dateAsString = n.getValue().substring(6, 12);
                    boolean isMale = Integer.parseInt(dateAsString.substring(0, 2)) <= 31;
                    if (!isMale) {
                        dateAsString = String.format(Locale.US, "%02d", Integer.parseInt(dateAsString.substring(0, 2)) - 40) + n.getValue().substring(8, 12);
                        d.setGender("F");
                    } else {
                        d.setGender("M");
                    }
                    try {
                        DeviceInfo.printLog("dateAsString -> "+dateAsString);
                        d.setDateOfBirth(dateFormat.parse(dateAsString));
                    } catch (ParseException e) {
                        XenTools.crashAnalytics(getClass().getName(), e);
                    }
                    break;
                case "IDNIDNAME.NAME":
                case "NAMA.NAMA":
                    d.setGivenName(n.getValue());
                    break;
                case "IDNIDCITY.CITY":
                    d.setCity(n.getValue());
                    break;
                case "TEMPAT.TEMPAT":
                case "IDNIDPLACEOFBIRTHANDDATEOFBIRTH.PLACEOFBIRTH":
                    d.setPlaceOfBirth(n.getValue());
                    break;
                case "ALAMAT.ALAMAT":
                case "IDNIDADDRESS.ADDRESS":
                    d.setAddress(n.getValue());
                    break;

                case "IDNIDRTRW.RT":
                    // Prepending RT and appending RW gives the same area code whatever order the
                    // two fields arrive in.
                    d.setAreaCode(n.getValue() + d.getAreaCode());
                    break;

                case "IDNIDRTRW.RW":
                    d.setAreaCode(d.getAreaCode() + " " + n.getValue());
                    break;


                case "IDNIDPLACEOFBIRTHANDDATEOFBIRTH.DATEOFBIRTH":
                    d.setDateOfBirth(n.getDate());
                    break;
                case "IDNIDKELDESA.KELDESA":
                case "KELDESA.KELDESA":
                    d.setVillage(n.getValue());
                    break;
                case "IDNIDDISTRICT.DISTRICT":
                case "KECAMATAN.KECAMATAN":
                    d.setDistrict(n.getValue());
                    break;
                case "IDNIDBLOODTYPE.BLOODTYPE":
                    d.setBloodType(n.getValue());
                    break;
                case "IDNIDRELIGION.RELIGION":
                case "AGAMA.AGAMA":
                    d.setReligion(n.getValue());
                    break;
                case "IDNIDMARITALSTATUS.MARITALSTATUS":
                case "STATUSPERKAWINAN.STATUSPERKAWINAN":
                    d.setRelationshipStatus(n.getValue());
                    break;
                case "IDNIDOCCUPATION.OCCUPATION":
                case "PEKERJAAN.PEKERJAAN":
                    d.setOccupation(n.getValue());
                    break;
                case "IDNIDCITIZENSHIP.CITIZENSHIP":
                case "KEWARGANEGARAAN.KEWARGANEGARAAN":
                    d.setCitizenship(n.getValue());
                    break;
                case "IDNIDVALIDUNTIL.VALIDUNTIL":
                case "BERLAKUHINGGA.BERLAKUHINGGA":
                    d.setExpiryDate(n.getDate());
                    break;
                case "IDNIDSEX.SEX":
                    d.setGender(XenTools.stringCompare(n.getValue(), "LAKI-LAKI") ? "M" : "F");
                    break;

            }
        }
        // Trims the single space a lone RW value leaves at the front.
        d.setAreaCode(d.getAreaCode().trim());
        return d;
    }

    /**
     * Maps MRTD fields: secondary ID to given name, primary ID to surname and OPT1 to card number.
     * For Malaysian nationality the card number is cross-checked against the MRTD fields. Any
     * mismatch or unreadable value throws IllegalStateException, which submitOCRResult turns into
     * a failure toast and callback.
     */
    private XDataInfo onPSP_MRTDResult(List<ResultField> dataInfo ){
        final String SECONDARYID = "SECONDARYID";
        final String PRIMARYID = "PRIMARYID";
        final String DATEOFBIRTH = "DATEOFBIRTH";
        final String SEX = "SEX";
        final String NATIONALITY = "NATIONALITY";
        final String OPT1 = "OPT1";
        final String TITLE = "TITLE";
        final String DOCUMENTNUMBER = "DOCUMENTNUMBER";
        final String DATEOFEXPIRY = "DATEOFEXPIRY";

        XDataInfo d = new XDataInfo();
        for (ResultField n : dataInfo){
            switch (n.getKey()){
                case SECONDARYID:
                    d.setGivenName( n.getValue() );
                    break;

                case PRIMARYID:
                    d.setSurname( n.getValue() );
                    break;

                case DATEOFBIRTH:
                    d.setDateOfBirth(n.getDate());
                    break;
                case DATEOFEXPIRY:
                    d.setExpiryDate(n.getDate());
                    break;
                case SEX:
                    d.setGender( n.getValue() );
                    break;

                case NATIONALITY:
                    // The three-letter nationality code becomes a country name, and the MALAYSIA
                    // comparison below depends on that name.
                    d.setNationality(d.getCountryByISOAlpha3Code(n.getValue()));
                    break;
                case DOCUMENTNUMBER:
                    d.setDocumentNumber( n.getValue() );
                    break;
                case OPT1:
                    d.setCardNumber(n.getValue());
                    break;
                case TITLE:
                    d.setDocumentType( n.getValue() );
                    break;
            }
        }

        if (XenTools.stringCompare(d.getNationality().toUpperCase(), "MALAYSIA")){
            try {
                // With card number 900315145678, the first six characters 900315 are parsed as
                // yyMMdd and must equal the MRTD date of birth exactly. Characters 6 and 7 (14)
                // give the place of birth, and the last digit 8, being even, requires gender F.
                String dobAsString = d.getCardNumber().substring(0, 6).replaceAll(" ", "");

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd", Locale.getDefault());
                Date convertedCurrentDate = dateFormat.parse(dobAsString);

                if (convertedCurrentDate.compareTo(d.getDateOfBirth()) != 0) {
                    throw new Exception("Error Date of Birth");
                }

                DeviceInfo.printLog("Place Of Birth => "+d.getCardNumber().substring(6, 8));
                d.setPlaceOfBirth(XDataInfo.getPlaceOfBirthByCode(d.getCardNumber().substring(6, 8)));

                // An even last digit means F and an odd one M; the result must equal the SEX field
                // exactly as it was read.
                String gender = (Integer.parseInt(d.getCardNumber().substring(d.getCardNumber().length() - 1)) % 2) == 0 ? "F" : "M";

                if (!d.getGender().equals(gender)) {
                    throw new Exception("Error Gender");
                }


            }catch (Exception e){
                DeviceInfo.printLog("Scanner was unable to verify the Passport.");
                throw new IllegalStateException("Scanner was unable to verify the Passport.", e);
            }

        }

        return d;
    }

    /**
     * Parser for the Emirates card. DOCUMENTNUMBER becomes the card number and OPT1 the document
     * number, so the non-empty check in resultDataProcess depends on OPT1.
     */
    private XDataInfo onUAE_RIDResult(List<ResultField> dataInfo ){
        final String SECONDARYID = "SECONDARYID";
        final String PRIMARYID = "PRIMARYID";
        final String DATEOFBIRTH = "DATEOFBIRTH";
        final String SEX = "SEX";
        final String NATIONALITY = "NATIONALITY";
        final String OPT1 = "OPT1";
        final String TITLE = "TITLE";
        final String DOCUMENTNUMBER = "DOCUMENTNUMBER";
        final String DATEOFEXPIRY = "DATEOFEXPIRY";

        XDataInfo d = new XDataInfo();
        for (ResultField n : dataInfo){
            switch (n.getKey()){
                case SECONDARYID:
                    // Keeps every given name but the last and cuts the last to its initial: "AAA
                    // BBB CCC" becomes "AAA BBB C." and a single word "ABC" becomes "A.". An empty
                    // value makes charAt(0) throw out of the parser.
                    String name[] = n.getValue().split(" ");
                    String f_name = "";
                    for (int i = 0; i < name.length; i++) {
                        if (i==name.length-1){
                            f_name += name[i].charAt(0)+".";
                            break;
                        }
                        f_name += name[i]+" ";

                    }
                    d.setGivenName( f_name );
                    break;

                case PRIMARYID:
                    d.setSurname( n.getValue() );
                    break;

                case DATEOFBIRTH:
                    d.setDateOfBirth(n.getDate());
                    break;
                case DATEOFEXPIRY:
                    d.setExpiryDate(n.getDate());
                    break;
                case SEX:
                    d.setGender( n.getValue() );
                    break;

                case NATIONALITY:
                    d.setNationality(d.getCountryByISOAlpha3Code(n.getValue()));
                    break;
                case DOCUMENTNUMBER:
                    try {
                        String card1 = "";
                        card1 += n.getValue();
                        // Splits a 15-character number into groups of 3, 4, 7 and 1:
                        // 123456789012345 becomes 123-4567-8901234-5. A shorter value throws
                        // inside the try and is kept as read; characters past the fifteenth are
                        // dropped.
                        card1 = card1.substring(0,3) + "-"+
                                card1.substring(3,7) + "-"+
                                card1.substring(7,14) + "-"+
                                card1.substring(14,15);
                        d.setCardNumber( card1 );

                    } catch (Throwable th){
                        XenTools.crashAnalytics(getClass().getName(), th);

                        d.setCardNumber( n.getValue() + "" );
                    }
                    break;
                case OPT1:
                    try {
                        String card2 = "";
                        card2 += n.getValue();
                        card2 = card2.substring(0,3) + "-"+
                                card2.substring(3,7) + "-"+
                                card2.substring(7,14) + "-"+
                                card2.substring(14,15);
                        // OPT1 gets the same 3-4-7-1 grouping, and the result becomes the document
                        // number that resultDataProcess requires.
                        d.setDocumentNumber( card2 );

                    } catch (Throwable th){
                        XenTools.crashAnalytics(getClass().getName(), th);
                        d.setDocumentNumber( n.getValue() );

                    }
                    break;
                case TITLE:
                    d.setDocumentType( n.getValue() );
                    break;
            }
        }

        return d;
    }

    /**
     * Same mapping as onUAE_RIDResult, applied to both Jordan scans: the given-name initial, the
     * 3-4-7-1 number grouping and OPT1 as the document number.
     */
    private XDataInfo onHKJ_JIDResult(List<ResultField> dataInfo ){
        final String SECONDARYID = "SECONDARYID";
        final String PRIMARYID = "PRIMARYID";
        final String DATEOFBIRTH = "DATEOFBIRTH";
        final String SEX = "SEX";
        final String NATIONALITY = "NATIONALITY";
        final String OPT1 = "OPT1";
        final String TITLE = "TITLE";
        final String DOCUMENTNUMBER = "DOCUMENTNUMBER";
        final String DATEOFEXPIRY = "DATEOFEXPIRY";

        XDataInfo d = new XDataInfo();
        for (ResultField n : dataInfo){
            switch (n.getKey()){
                case SECONDARYID:
                    String name[] = n.getValue().split(" ");
                    String f_name = "";
                    for (int i = 0; i < name.length; i++) {
                        if (i==name.length-1){
                            f_name += name[i].charAt(0)+".";
                            break;
                        }
                        f_name += name[i]+" ";

                    }
                    d.setGivenName( f_name );
                    break;

                case PRIMARYID:
                    d.setSurname( n.getValue() );
                    break;

                case DATEOFBIRTH:
                    d.setDateOfBirth(n.getDate());
                    break;
                case DATEOFEXPIRY:
                    d.setExpiryDate(n.getDate());
                    break;
                case SEX:
                    d.setGender( n.getValue() );
                    break;

                case NATIONALITY:
                    d.setNationality(d.getCountryByISOAlpha3Code(n.getValue()));
                    break;
                case DOCUMENTNUMBER:
                    try {
                        String card1 = "";
                        card1 += n.getValue();
                        card1 = card1.substring(0,3) + "-"+
                                card1.substring(3,7) + "-"+
                                card1.substring(7,14) + "-"+
                                card1.substring(14,15);
                        d.setCardNumber( card1 );

                    } catch (Throwable th){
                        XenTools.crashAnalytics(getClass().getName(), th);

                        d.setCardNumber( n.getValue() + "" );
                    }
                    break;
                case OPT1:
                    try {
                        String card2 = "";
                        card2 += n.getValue();
                        card2 = card2.substring(0,3) + "-"+
                                card2.substring(3,7) + "-"+
                                card2.substring(7,14) + "-"+
                                card2.substring(14,15);
                        d.setDocumentNumber( card2 );

                    } catch (Throwable th){
                        XenTools.crashAnalytics(getClass().getName(), th);
                        d.setDocumentNumber( n.getValue());

                    }
                    break;
                case TITLE:
                    d.setDocumentType( n.getValue() );
                    break;
            }
        }

        return d;
    }

    /**
     * Same mapping as onUAE_RIDResult, applied to the Kuwait card.
     */
    private XDataInfo onSOK_KIDResult(List<ResultField> dataInfo ){
        final String SECONDARYID = "SECONDARYID";
        final String PRIMARYID = "PRIMARYID";
        final String DATEOFBIRTH = "DATEOFBIRTH";
        final String SEX = "SEX";
        final String NATIONALITY = "NATIONALITY";
        final String OPT1 = "OPT1";
        final String TITLE = "TITLE";
        final String DOCUMENTNUMBER = "DOCUMENTNUMBER";
        final String DATEOFEXPIRY = "DATEOFEXPIRY";

        XDataInfo d = new XDataInfo();
        for (ResultField n : dataInfo){
            switch (n.getKey()){
                case SECONDARYID:
                    String name[] = n.getValue().split(" ");
                    String f_name = "";
                    for (int i = 0; i < name.length; i++) {
                        if (i==name.length-1){
                            f_name += name[i].charAt(0)+".";
                            break;
                        }
                        f_name += name[i]+" ";

                    }
                    d.setGivenName( f_name );
                    break;

                case PRIMARYID:
                    d.setSurname( n.getValue() );
                    break;

                case DATEOFBIRTH:
                    d.setDateOfBirth(n.getDate());
                    break;
                case DATEOFEXPIRY:
                    d.setExpiryDate(n.getDate());
                    break;
                case SEX:
                    d.setGender( n.getValue() );
                    break;

                case NATIONALITY:
                    d.setNationality(d.getCountryByISOAlpha3Code(n.getValue()));
                    break;
                case DOCUMENTNUMBER:
                    try {
                        String card1 = "";
                        card1 += n.getValue();
                        card1 = card1.substring(0,3) + "-"+
                                card1.substring(3,7) + "-"+
                                card1.substring(7,14) + "-"+
                                card1.substring(14,15);
                        d.setCardNumber( card1 );

                    } catch (Throwable th){
                        XenTools.crashAnalytics(getClass().getName(), th);

                        d.setCardNumber( n.getValue() + "" );
                    }
                    break;
                case OPT1:
                    try {
                        String card2 = "";
                        card2 += n.getValue();
                        card2 = card2.substring(0,3) + "-"+
                                card2.substring(3,7) + "-"+
                                card2.substring(7,14) + "-"+
                                card2.substring(14,15);
                        d.setDocumentNumber( card2 );

                    } catch (Throwable th){
                        XenTools.crashAnalytics(getClass().getName(), th);
                        d.setDocumentNumber( n.getValue());

                    }
                    break;
                case TITLE:
                    d.setDocumentType( n.getValue() );
                    break;
            }
        }

        return d;
    }

    /**
     * Maps CRN to the document number. The date of birth is parsed as yyyy/MM/dd, so 1990/03/05
     * becomes 5 March 1990; a parse failure is logged and leaves it unset.
     */
    private XDataInfo onPHL_UMPResult(List<ResultField> dataInfo ){
        final String TITLE = "TITLE";
        final String CRN = "CRN.CRN";
        final String GIVENNAME = "GIVENNAME.GIVENNAME";
        final String MIDDLENAME = "MIDDLENAME.MIDDLENAME";
        final String SURNAME = "SURNAME.SURNAME";
        final String GENDER = "GENDER.GENDER";
        final String DOB = "DOB.DOB";

        XDataInfo d = new XDataInfo();
        for (ResultField n : dataInfo){
            switch (n.getKey()){
                case TITLE:
                    d.setDocumentType(n.getValue());
                    break;
                case CRN:
                    d.setDocumentNumber( n.getValue() );
                    break;

                case GIVENNAME:
                    d.setGivenName( n.getValue() );
                    break;

                case MIDDLENAME:
                    d.setMiddleName(n.getValue());
                    break;

                case SURNAME:
                    d.setSurname( n.getValue() );
                    break;
                case GENDER:
                    d.setGender( n.getValue() );
                    break;
                case DOB:
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                    try {
                        d.setDateOfBirth(dateFormat.parse(n.getValue()));
                    } catch (ParseException e) {
                        XenTools.crashAnalytics(getClass().getName(), e);
                    }
                    break;
            }
        }

        return d;
    }

    /**
     * Reads only four fields. The document number comes solely from IDNUM, so a card read without
     * it fails the check in resultDataProcess.
     */
    private XDataInfo onPHL_SSSResult(List<ResultField> dataInfo ){
        final String TITLE = "TITLE";
        final String ID = "IDNUM.IDNUM";
        final String GIVENNAME = "FIRSTLINENAME.FIRSTLINENAME";
        final String SURNAME = "SECONDLINENAME.SECONDLINENAME";

        XDataInfo d = new XDataInfo();
        for (ResultField n : dataInfo){
            switch (n.getKey()){
                case TITLE:
                    d.setDocumentType(n.getValue());
                    break;
                case ID:
                    d.setDocumentNumber( n.getValue() );
                    break;

                case GIVENNAME:
                    d.setGivenName( n.getValue() );
                    break;


                case SURNAME:
                    d.setSurname( n.getValue() );
                    break;

            }
        }

        return d;
    }

    /**
     * Maps the NRIC front and back fields. The date of issue can come from either of two keys, and
     * the one read later wins.
     */
    private XDataInfo onSGP_NRICResult(List<ResultField> dataInfo ){
        final String SGP_TITLE = "TITLE";
        final String SGP_FCNUM = "FRONTCARDNUMBER.FRONTCARDNUMBER";
        final String SGP_DOB = "OLDDATEOFBIRTH.OLDDATEOFBIRTH";
        final String SGP_GN = "FIRSTLINENAME.FIRSTLINENAME";
        final String SGP_SN = "SECONDLINENAME.SECONDLINENAME";
        final String SGP_GENDER = "NEWSEX.NEWSEX";
        final String SGP_GENDER2 = "OLDSEX.OLDSEX";
        final String SGP_POB = "COUNTRYOFBIRTH.COUNTRYOFBIRTH";
        final String SGP_RACE = "RACE.RACE";
        final String SGP_DOI = "SINGAPOREIDBLOODGROUPDOI.DATEOFISSUE";
        final String SGP_ADDRESS = "ADDRESS.OCRRESULT";
        final String SGP_DATEOFISSUE = "DATEOFISSUE.DATEOFISSUE";

        XDataInfo d = new XDataInfo();
        for (ResultField n : dataInfo){
            switch (n.getKey()){
                case SGP_TITLE:
                    d.setDocumentType(n.getValue());
                    break;
                case SGP_FCNUM:
                    d.setDocumentNumber( n.getValue() );
                    break;

                case SGP_DOB:
                    d.setDateOfBirth( n.getDate() );
                    break;

                case SGP_GN:
                    d.setGivenName( n.getValue() );
                    break;

                case SGP_SN:
                    d.setSurname( n.getValue() );
                    break;

                case SGP_GENDER:
                case SGP_GENDER2:
                    // Empty gender values are skipped, so a blank second gender key cannot erase
                    // the first.
                    if (!"".equals(n.getValue())) {
                        d.setGender(n.getValue());
                    }
                    break;

                case SGP_POB:
                    d.setPlaceOfBirth( n.getValue() );
                    break;

                case SGP_RACE:
                    d.setRace( n.getValue() );
                    break;

                case SGP_DOI:
                    d.setDateOfIssue( n.getDate() );
                    break;

                case SGP_ADDRESS:
                    // The address is kept only if it contains a block line followed by #unit-unit,
                    // SINGAPORE and six digits, with the letter O accepted in place of zero;
                    // otherwise it stays unset.
                    Pattern mPattern = Pattern.compile("([A-Z\\d\\-\\s]+#[O\\d]{1,3}-[O\\d]{1,3}[\\s]*SINGAPORE\\s[O\\d]{6})", Pattern.CASE_INSENSITIVE);
                    Matcher matcher = mPattern.matcher(n.getValue());
                    if (matcher.find()) {
                        // Each run of newlines becomes ", ", and a leading or trailing comma pair
                        // is cut: "\nBLK 1 STREET #05-12\nSINGAPORE 123456\n" becomes "BLK 1
                        // STREET #05-12, SINGAPORE 123456".
                        String addressString = n.getValue().replaceAll("\\n+", ", ");
                        if (addressString.endsWith(", ")){
                            addressString = addressString.substring(0, addressString.length() - 2);
                        }
                        if (addressString.startsWith(", ")){
                            addressString = addressString.substring(2);
                        }
                        d.setAddress(addressString);
                    }
                    break;

                case SGP_DATEOFISSUE:
                    d.setDateOfIssue( n.getDate() );
                    break;

            }
        }

        return d;
    }

    /**
     * Works in two passes. The first reads DOCUMENTCLASSIFICATION to learn the card generation and
     * side; the second maps only the fields allowed for that combination. Old cards take the OLD
     * keys plus occupation, date of application and sector; new cards take the NEW keys, with the
     * FIN only from the back and the sector only from the front.
     */
    private XDataInfo onSGP_WPResult(List<ResultField> dataInfo ){
        XDataInfo d = new XDataInfo();

        boolean isOldCard = true;
        boolean isFrontSide = true;

        // Check Front And Back Side. Print All

        DeviceInfo.printLog("print all info");
        for (ResultField n : dataInfo){
            if (n.getKey().equals("DOCUMENTCLASSIFICATION")) {
                DeviceInfo.printLog("->" + n.getValue());
                // A classification containing NEW clears isOldCard: the NEW* keys are then used
                // and the OLD* keys ignored, and the reverse while isOldCard stays true.
                if (n.getValue().contains("NEW")) {
                    isOldCard = false;
                }
                // A classification containing both NEW and BACK clears both flags; with no
                // classification field, the card counts as old and front.
                if (n.getValue().contains("BACK")) {
                    isFrontSide = false;
                }
            }
        }

        DeviceInfo.printLog("print all info, finish");

        for (ResultField n : dataInfo){
            DeviceInfo.printLog("->" + n.getKey());
            switch (n.getKey()){
                case "OLDFIN.OLDFIN":
                    if (isOldCard) {
                        // Only the middle characters are rewritten: G12O4567N keeps G and N, and
                        // its middle 12O4567 becomes 1204567, giving G1204567N. Values shorter
                        // than two characters are skipped.
                        if ( n.getValue().length() >= 2){
                            String fin = n.getValue().substring(1, n.getValue().length() - 1);
                            fin = fin.replaceAll("O", "0");
                            d.setForeignIdentificationNumber( n.getValue().substring(0, 1) + fin +n.getValue().substring(n.getValue().length() - 1, n.getValue().length()) );
                        }
                    }
                    break;

                case "NEWFIN.NEWFIN":
                    if (!isOldCard && !isFrontSide) {
                        if ( n.getValue().length() >= 2){
                            String fin = n.getValue().substring(1, n.getValue().length() - 1);
                            fin = fin.replaceAll("O", "0");
                            d.setForeignIdentificationNumber( n.getValue().substring(0, 1) + fin +n.getValue().substring(n.getValue().length() - 1, n.getValue().length()) );
                        }
                    }
                    break;

                case "OLDDATEOFBIRTH.OLDDATEOFBIRTH":
                    if (isOldCard) {
                        d.setDateOfBirth(n.getDate());
                    }
                    break;

                case "NEWDATEOFBIRTH.NEWDATEOFBIRTH":
                    if (!isOldCard) {
                        d.setDateOfBirth(n.getDate());
                    }
                    break;

                case "DATEOFISSUE.DATEOFISSUE":
                    d.setDateOfIssue(n.getDate());
                    break;

                case "DATEOFEXPIRY.DATEOFEXPIRY":
                    d.setExpiryDate(n.getDate());
                    break;

                case "OLDNAME.OLDNAME":
                    if (isOldCard) {
                        d.setGivenName(n.getValue());
                    }
                    break;

                case "NEWNAME.NEWNAME":
                    if (!isOldCard) {
                        d.setGivenName(n.getValue());
                    }
                    break;

                case "OCCUPATION.OCCUPATION":
                    if (isOldCard) {
                        d.setOccupation(n.getValue());
                    }
                    break;

                case "OLDWORKPERMITNUMBER.OLDWORKPERMITNUMBER":
                    if (isOldCard) {
                        d.setWorkPermitNumber(n.getValue());
                        // The permit number also becomes the document number, which
                        // resultDataProcess requires to be non-empty.
                        d.setDocumentNumber(n.getValue());
                    }
                    break;

                case "NEWWORKPERMITNUMBER.NEWWORKPERMITNUMBER":
                    if (!isOldCard) {
                        d.setWorkPermitNumber(n.getValue());
                        d.setDocumentNumber(n.getValue());
                    }
                    break;

                case "DATEOFAPPLICATION.DATEOFAPPLICATION":
                    if (isOldCard) {
                        d.setDateOfApplication(n.getDate());
                    }
                    break;

                case "OLDSECTOR.OLDSECTOR":
                    if (isOldCard) {
                        d.setOccupationSector(n.getValue());
                    }
                    break;

                case "NEWSECTOR.NEWSECTOR":
                    if (!isOldCard && isFrontSide) {
                        d.setOccupationSector(n.getValue());
                    }
                    break;

                case "OLDSEX.OLDSEX":
                    if (isOldCard) {
                        d.setGender(n.getValue());
                    }
                    break;

                case "NEWSEX.NEWSEX":
                    if (!isOldCard) {
                        d.setGender(n.getValue());
                    }
                    break;

                case "OLDNATIONALITY.OLDNATIONALITY":
                    if (isOldCard) {
                        d.setNationality(n.getValue());
                    }
                    break;
                case "NEWNATIONALITY.NEWNATIONALITY":
                    if (!isOldCard) {
                        d.setNationality(n.getValue());
                    }
                    break;

                case "EMPLOYERNAME.EMPLOYERNAME":
                    d.setEmployerName( n.getValue() );
                    break;

            }
        }

        return d;
    }

    /**
     * Maps the pass fields one to one, and logs each key as it is read.
     */
    private XDataInfo onSGP_VPResult(List<ResultField> dataInfo ){
        final String SGP_NAME = "PASSNAME.PASSNAME";
        final String SGP_GENDER = "PASSSEX.PASSSEX";
        final String SGP_NATIONALITY = "PASSNATIONALITY.PASSNATIONALITY";
        final String SGP_FIN = "PASSFIN.PASSFIN";
        final String SGP_DOB = "PASSDATEOFBIRTH.PASSDATEOFBIRTH";
        final String SGP_DOI = "PASSDATEOFISSUE.PASSDATEOFISSUE";
        final String SGP_DOEXP = "PASSDATEOFEXPIRY.PASSDATEOFEXPIRY";

        XDataInfo d = new XDataInfo();
        for (ResultField n : dataInfo){
            DeviceInfo.printLog("->"+n.getKey());
            switch (n.getKey()){
                case SGP_NAME:
                    d.setGivenName( n.getValue() );
                    break;

                case SGP_GENDER:
                    d.setGender( n.getValue() );
                    break;

                case SGP_NATIONALITY:
                    d.setNationality( n.getValue() );
                    break;

                case SGP_FIN:
                    d.setForeignIdentificationNumber( n.getValue() );
                    // The FIN doubles as the document number, so the pass passes the non-empty
                    // check in resultDataProcess.
                    d.setDocumentNumber(n.getValue());
                    break;

                case SGP_DOB:
                    d.setDateOfBirth( n.getDate() );
                    break;

                case SGP_DOI:
                    d.setDateOfIssue( n.getDate() );
                    break;

                case SGP_DOEXP:
                    d.setExpiryDate( n.getDate() );
                    break;

            }
        }

        return d;
    }

    private static final String TAG = GarraroScanner.class.getName();

    /**
     * Thai path that skips the recognizer fields. It crops five fixed regions of the given card
     * bitmap, using the fractions in ThailandIdentityCard, and hands them to ConvertImagesToOcr,
     * which fills the dataInfo field. The Thai name line is read as Thai and the other regions as
     * English.
     */
    public void ScanThaiIDCard(Bitmap bitmap){

        String THA_ID = "IDENTIFICATIONNUMBER";
        String THA_LineName = "THAILINENAME";
        String THA_eName = "FIRSTLINENAME2";
        String THA_lName = "SECONDLINENAME2";
        String THA_DOB = "DATEOFBIRTH";

        dataInfo = new XDataInfo();
        // Marks the result as submitted, so onActivityResult does not also parse the scan screen's
        // result.
        resultSubmitted = true;
        ScanImages.frontDocument = bitmap;
        ScanImages.bitmapFace = ScanImages.cropSelfieFromBitmap(bitmap);

        final ArrayList<OcrImages> convertImages = new ArrayList<OcrImages>();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Each region is a fraction of the bitmap size, truncated to whole pixels; a region
        // reaching past an edge makes createBitmap throw.
        convertImages.add(new OcrImages(THA_ID, Bitmap.createBitmap(bitmap , (int) (w * ThailandIdentityCard.IN_X), (int) (h * ThailandIdentityCard.IN_Y), (int) (w * ThailandIdentityCard.IN_W), (int) (h * ThailandIdentityCard.IN_H))));
        convertImages.add(new OcrImages(THA_LineName, Bitmap.createBitmap(bitmap , (int) (w * ThailandIdentityCard.TLN_X), (int) (h * ThailandIdentityCard.TLN_Y), (int) (w * ThailandIdentityCard.TLN_W), (int) (h * ThailandIdentityCard.TLN_H))));
        convertImages.add(new OcrImages(THA_eName, Bitmap.createBitmap(bitmap , (int) (w * ThailandIdentityCard.FLN_X), (int) (h * ThailandIdentityCard.FLN_Y), (int) (w * ThailandIdentityCard.FLN_W), (int) (h * ThailandIdentityCard.FLN_H))));
        convertImages.add(new OcrImages(THA_lName, Bitmap.createBitmap(bitmap , (int) (w * ThailandIdentityCard.SLN_X), (int) (h * ThailandIdentityCard.SLN_Y), (int) (w * ThailandIdentityCard.SLN_W), (int) (h * ThailandIdentityCard.SLN_H))));
        convertImages.add(new OcrImages(THA_DOB, Bitmap.createBitmap(bitmap , (int) (w * ThailandIdentityCard.DOB_X), (int) (h * ThailandIdentityCard.DOB_Y), (int) (w * ThailandIdentityCard.DOB_W), (int) (h * ThailandIdentityCard.DOB_H))));

        LoadingDialog.StartLoading(scanActivity);
        // The language map keeps insertion order, matching the order of the crops above.
        LinkedHashMap<String, String> languageType = new LinkedHashMap<String, String>();
        languageType.put(THA_ID, "English");
        languageType.put(THA_LineName, "Thai");
        languageType.put(THA_eName, "English");
        languageType.put(THA_lName, "English");
        languageType.put(THA_DOB, "English");
        new ConvertImagesToOcr(convertImages, languageType, dataInfo, false).imageToOcr();
    }

    /**
     * Unlike the other parsers, it calls resultDataProcess itself instead of returning the
     * XDataInfo.
     */
    private void onTHA_NIDCResult(List<ResultField> dataInfo ){
        final String THA_ID = "IDENTIFICATIONNUMBER.IDENTIFICATIONNUMBER";
        final String THA_DOB = "DATEOFBIRTH.DATEOFBIRTH";
        final String THA_DOE = "DATEOFEXPIRY.DATEOFEXPIRY";
        final String THA_DOI = "DATEOFISSUE.DATEOFISSUE";

        XDataInfo d = new XDataInfo();
        for (ResultField n : dataInfo){
            DeviceInfo.printLog(n.getKey()+":"+n.getValue());
            switch (n.getKey()){
                case THA_ID:
                    // All whitespace is removed from the number: "1 2345 67890 12 3" becomes
                    // 1234567890123.
                    d.setDocumentNumber( n.getValue().replaceAll("\\s+","") );
                    break;

                case THA_DOB:
                    if (!XenTools.stringCompare(n.getValue(), "")) {
                        // Month abbreviations are matched in English, whatever the device's
                        // locale. On a failed parse, the date stays unset.
                        DateFormat date = new SimpleDateFormat("dd MMM. yyyy", Locale.ENGLISH);
                        try {
                            d.setDateOfBirth(date.parse(n.getValue()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case THA_DOE:
                    if (!XenTools.stringCompare(n.getValue(), "")) {
                        DateFormat date = new SimpleDateFormat("dd MMM. yyyy", Locale.ENGLISH);
                        try {
                            d.setExpiryDate(date.parse(n.getValue()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case THA_DOI:
                    if (!XenTools.stringCompare(n.getValue(), "")) {
                        DateFormat date = new SimpleDateFormat("dd MMM. yyyy", Locale.ENGLISH);
                        try {
                            d.setDateOfIssue(date.parse(n.getValue()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

            }
        }
        resultDataProcess(d);
    }

    /**
     * Maps every MyKad variant onto one XDataInfo: library front recognizer, templates,
     * front-and-back, Tentera, iKad and the combined screen. Its key set is therefore the union of
     * their keys.
     */
    private XDataInfo onMYS_MyKadResult(List<ResultField> dataInfo )
    {
        final String MYS_TITLE = "TITLE";
        final String MYS_GEN = "GENDER1.GENDER1";
        final String MYS_CTZ = "CITIZENSHIP1.CITIZENSHIP1";
        final String MYS_REL = "RELIGION1.RELIGION1";
        final String BACKDOCUMENTNUM = "BACKIDNUMBER1.BACKIDNUMBER1";
        final String CHIPNUMBER = "CHIPNUMBER1.CHIPNUMBER1";
        final String LEADREGISTRATION = "LEADREGISTRATION1.LEADREGISTRATION1";
        final String SERIALNUMBER = "SERIALNUMBER1.SERIALNUMBER1";
        final String ATM = "ATM1.ATM1";
        final String ADR = "ADDRESS.OCRRESULT";
        final String ADR2 = "ADDRESS2.OCRRESULT";
        final String ADR3 = "ADDRESS3.OCRRESULT";
        final String ID = "ID.ID";
        final String ID2 = "ID2.ID2";
        final String ID3 = "ID3.ID3";
        final String BACKDOCUMENTNUM2 = "BACK_ID_NUMBER_1.BACK_ID_NUMBER_1";
        final String iID = "NRICNUMBER";
        final String iPASSPORT = "PASSPORTNUMBER";

        final String iNAME = "OWNERFULLNAME";
        final String iNAME1 = "NAME.NAME";
        final String iNAME2 = "NAME2.NAME2";
        final String iNAME3 = "NAME3.NAME3";
        final String iNAME4 = "NAME4.NAME4";

        final String iADD = "OWNERADDRESS";
        final String iGENDER = "OWNERSEX";

        XDataInfo d = new XDataInfo();
        for (ResultField n : dataInfo){
            Log.d(TAG, "onMYS_MyKadResult: "+n.getKey()+" => "+n.getValue());

            switch (n.getKey()){
                case MYS_TITLE:
                    d.setDocumentType(n.getValue());
                    break;
                case BACKDOCUMENTNUM2:
                case BACKDOCUMENTNUM:
                    d.setBackDocumentNumber( n.getValue() );
                    break;
                case CHIPNUMBER:
                    d.setChipNumber( n.getValue() );
                    break;
                case LEADREGISTRATION:
                    d.setLeadRegistration( n.getValue() );
                    break;
                case SERIALNUMBER:
                    // Only the first SN is removed, so SN12345 becomes 12345.
                    d.setSerialNumber(n.getValue().replaceFirst("SN", "") );
                    break;
                case ATM:
                    d.setATM( n.getValue() );
                    break;
                case iID:
                case ID:
                case ID2:
                case ID3:
                    // Only the first ID key read sets the number, date of birth, place of birth
                    // and gender; later ID keys are ignored. A passport number, by contrast,
                    // overwrites the document number whenever it arrives.
                    if (d.getDocumentNumber() == null) {
                        d.setDocumentNumber(n.getValue());

                        try {
                            // For 900315-14-5678, the part before the first dash, 900315, is
                            // parsed as yyMMdd, 14 selects the place of birth, and the last digit
                            // 8, being even, gives F. A number with no dash throws at
                            // split("-")[1]; the catch keeps the date but leaves place of birth
                            // and gender unset.
                            String dobAsString = n.getValue().split("-")[0].replaceAll(" ", "");

                            SimpleDateFormat dateFormat = XenTools.birthDateFormat(new SimpleDateFormat("yyMMdd", Locale.getDefault()));
                            try {
                                Date convertedCurrentDate = dateFormat.parse(dobAsString);

                                d.setDateOfBirth(convertedCurrentDate);
                            } catch (ParseException e) {
                                XenTools.crashAnalytics(getClass().getName(), e);
                            }

                            String birthCode = n.getValue().split("-")[1];
                            d.setPlaceOfBirth(XDataInfo.getPlaceOfBirthByCode(birthCode));

                            // An ID read this far sets the gender from its last digit in any key
                            // order, while the sex fields below fill the gender only when it is
                            // still unset.
                            d.setGender((Integer.parseInt(n.getValue().substring(n.getValue().length() - 1)) % 2) == 0 ? "F" : "M");

                        } catch (Throwable th) {
                            XenTools.crashAnalytics(getClass().getName(), th);
                        }
                    }
                    break;
                case iPASSPORT:
                    d.setDocumentNumber(n.getValue());
                    break;
                case iNAME:
                    d.setGivenName(n.getValue());
                    break;
                case iNAME1:
                case iNAME2:
                case iNAME3:
                case iNAME4:
                    d.setGivenName(n.getValue().replaceAll("\\n+", " "));
                    break;
                case iGENDER:
                    if (d.getGender() == null) {
                        // PEREMPUAN maps to F and any other value to M.
                        d.setGender(n.getValue().equals("PEREMPUAN") ? "F" : "M");
                    }
                    break;
                case ADR:
                case ADR2:
                case ADR3:
                case iADD:
                    // Newlines in any of the address keys become spaces before trimming, and the
                    // last address key read wins.
                    String address = n.getValue().replaceAll("\\n+", " ");
                    address = address.trim();
                    d.setAddress(address);
                    d.setAddress(address);
                    break;
                case MYS_GEN:
                    if ( d.getGender() == null) {
                        d.setGender(n.getValue().equals("PEREMPUAN") ? "F" : "M");
                    }
                    break;
                case MYS_CTZ:
                    d.setCitizenship(n.getValue());
                    break;
                case MYS_REL:
                    d.setReligion(n.getValue());
                    break;
            }
        }

        return d;
    }

    /**
     * Flattens every recognizer result in the Intent into ResultField entries. It returns an empty
     * list when the Intent holds no results.
     */
    private List<ResultField> intentDataSplit(Intent data){
        List<ResultField> dataInfo = new ArrayList<>();
        try {
            RecognitionResults results = data.getParcelableExtra("EXTRAS_RECOGNITION_RESULTS");
            BaseRecognitionResult[] dataArray = null;

            if (results != null) {
                dataArray = results.getRecognitionResults();
            }
            if (dataArray != null && dataArray.length > 0) {

                for (BaseRecognitionResult dataResult : dataArray) {

                    IResultHolder listResult = dataResult.getResultHolder();
                    Set<String> keys = listResult.keySet();
                    for (String key : keys) {
                        Object object = listResult.getObject(key);
                        if (object instanceof String) {
                            try {
                                // MRTDRaw is the only string stored with the flag false instead of
                                // true.
                                if (XenTools.stringCompare(key, "MRTDRaw")) {
                                    dataInfo.add(new ResultField(key, (String) object, false));
                                } else {
                                    dataInfo.add(new ResultField(key, (String) object, true));

                                }
                            } catch (Exception e) {
                                XenTools.crashAnalytics(getClass().getName(), e);
                            }
                        } else if (object instanceof DateResult) {
                            try {
                                // These date keys are stored with the format dd-MM-yyyy; every
                                // other date gets an empty format string.
                                if (XenTools.stringCompare(key, "DATEOFAPPLICATION.DATEOFAPPLICATION") ||
                                        XenTools.stringCompare(key, "DATEOFEXPIRY.DATEOFEXPIRY") ||
                                        XenTools.stringCompare(key, "DATEOFISSUE.DATEOFISSUE") ||
                                        XenTools.stringCompare(key, "OLDDATEOFBIRTH.OLDDATEOFBIRTH") ||
                                        XenTools.stringCompare(key, "NEWDATEOFBIRTH.NEWDATEOFBIRTH") ||
                                        XenTools.stringCompare(key, "BERLAKUHINGGA.BERLAKUHINGGA") ||
                                        XenTools.stringCompare(key, "PASSDATEOFBIRTH.PASSDATEOFBIRTH") ||
                                        XenTools.stringCompare(key, "PASSDATEOFISSUE.PASSDATEOFISSUE") ||
                                        XenTools.stringCompare(key, "PASSDATEOFEXPIRY.PASSDATEOFEXPIRY")) {
                                    dataInfo.add(new ResultField(key, (DateResult) object, "dd-MM-yyyy"));
                                } else {
                                    dataInfo.add(new ResultField(key, (DateResult) object, ""));
                                }
                            } catch (Exception e) {
                                XenTools.crashAnalytics(getClass().getName(), e);
                            }

                        } else if (key.toLowerCase().contains("address") && key.toLowerCase().contains("ocrresult")) {
                            dataInfo.add(new ResultField(key, object.toString(), false));
                        }
                    }
                }
            }
        } catch (Throwable th){
            XenTools.crashAnalytics(getClass().getName(), th);
        }
        return dataInfo;
    }

    /**
     * Scales both sides by the same factor before Base64 encoding: a 1000x600 bitmap at 0.5 is
     * stored as 500x300.
     */
    private void addImg(Map<String, String> images, String key, Bitmap bitmap, double percentage){
        double currentWidth = bitmap.getWidth();
        double currentHeight = bitmap.getHeight();

        DeviceInfo.printLog(currentWidth+"x"+currentHeight);

        images.put(key, "" + DeviceInfo.bitmapToBase64String( DeviceInfo.getResizedBitmap(bitmap, (int)(currentWidth*percentage), (int)(currentHeight*percentage) ) ) );

    }

    /**
     * Crops a region given as fractions of the bitmap size and stores it Base64-encoded. On a
     * 1000x630 bitmap, 0.05, 0.03, 0.54, 0.19 gives x 50, y 18, width 540 and height 119.
     * createBitmap throws if x plus width or y plus height exceeds the bitmap.
     */
    private void addImg(Map<String, Object> images, String key, Bitmap bitmap, double x, double y, double width, double height){
        double currentWidth = bitmap.getWidth();
        double currentHeight = bitmap.getHeight();

        double newX = currentWidth*x;
        double newY = currentHeight*y;
        double newWidth = currentWidth*width;
        double newHeight = currentHeight*height;

        images.put(key, "" + DeviceInfo.bitmapToBase64String( Bitmap.createBitmap(bitmap, (int)newX, (int)newY, (int)newWidth, (int)newHeight) ) );

    }

    /**
     * Writes the bitmap as name.png in the external storage root. PNG is lossless, so the quality
     * 90 has no effect, and any exception is only printed.
     */
    private void saveToFile(String name, Bitmap bm) {
        String fileName = name + ".png";
        File imageFile = new File(Environment.getExternalStorageDirectory(), fileName);
        DeviceInfo.printLog(""+imageFile.getAbsolutePath());

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(imageFile);
            bm.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Images handed to the callback and the landmark upload. They are static, so they keep earlier
     * scans' values until replaced.
     */
    public static Bitmap IMG_FRONT_ID = null, IMG_BACK_ID = null, IMG_FACE = null;
    /**
     * Crop of IMG_FRONT_ID that is uploaded and face-matched in landmark mode.
     */
    static Bitmap IMG_GHOST = null;

    /**
     * Receives every parsed result. It rejects a result without a document number, fixes the
     * onboarding ID, exposes the images, starts the face-then-front upload chain when a face was
     * cropped, and sends the read fields for assessment when that service is enabled.
     */
    public void resultDataProcess(XDataInfo dataInfo){
        final XDataInfo d = dataInfo;

        try {
            // A missing or empty document number ends the flow: the screen closes, loading stops,
            // and onFailed asks the user to scan again.
            if (d.getDocumentNumber() == null || d.getDocumentNumber().equalsIgnoreCase("")){

                secureData.onFailed("Scan Incompleted, please try again...");
                if (scanActivity != null)
                    scanActivity.finish();
                LoadingDialog.StopLoading();
                return;

            }
        } catch (Throwable th){
        }

        DeviceInfo.printLog( new Gson().toJson(d));

        if (ScanImages.frontDocument != null ){
            IMG_FRONT_ID = ScanImages.frontDocument;
        }

        DeviceInfo.printLog("scannedDocumentType:"+scannedDocumentType);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        if (onBoardingID.equals("")) {
            // The onboarding ID is the md5 of the document number joined to the current time in
            // yyyy-MM-dd HH:mm:ss. It is made only once per scan, since scan() clears it.
            onBoardingID = RequestData.getInstance().md5(dataInfo.getDocumentNumber() + sdf.format(new Date()));
        }

        d.onBoardingID = onBoardingID;

        if (ScanImages.backDocument != null ){
            IMG_BACK_ID = ScanImages.backDocument;
            secureData.getBackCardBitmap(ScanImages.backDocument);
        }

        if (ScanImages.bitmapFace != null ){
            IMG_FACE = ScanImages.bitmapFace;
            // IMG_FRONT_ID must be non-null here. It is this scan's front image when one was
            // captured, or else the value from an earlier call. For a 1000x630 front, the crop is
            // x 470, y 126, 180 wide and 239 high.
            IMG_GHOST = Bitmap.createBitmap(IMG_FRONT_ID, (int)(IMG_FRONT_ID.getWidth()*.47),(int)(IMG_FRONT_ID.getHeight()*.20),(int)(IMG_FRONT_ID.getWidth()*.18),(int)(IMG_FRONT_ID.getHeight()*.38));
            retryAttempts = 0;
            // Without a face crop the upload chain does not start, so this method begins no
            // transaction.
            uploadFaceImage(dataInfo);
        }

        try {
            String passYesNo = DeviceInfo.loadData(DeviceInfo.assesment_status, activity);
            // Only a stored assessment status of exactly 1 sends the ID fields; the date of birth
            // is sent as Date.toString text.
            if (passYesNo.equalsIgnoreCase("1")){
                Map paramsMap = new HashMap();
                paramsMap.put("ic", "" + dataInfo.getDocumentNumber());
                paramsMap.put("name", "" + dataInfo.getFullName());
                paramsMap.put("address", "" + dataInfo.getAddress());
                paramsMap.put("gender", "" + dataInfo.getGender());
                paramsMap.put("dob", "" + dataInfo.getDateOfBirth());

                // The empty callback ignores the response.
                RequestData.getInstance().sendIDData(paramsMap, new RequestDataCallback() {});
            }
        }catch (Throwable th){
            XenTools.crashAnalytics(getClass().getName(), th);
        }


    }

    /**
     * Shared by the face and front uploads. Each failure increments it and the third failure ends
     * the flow; it is reset when a chain starts and after the face upload succeeds, so the front
     * upload gets three attempts of its own.
     */
    public static int retryAttempts;

    /**
     * Uploads ScanImages.bitmapFace as type 1 and saves its ref_id as XPIC1 before moving on to
     * the front image.
     */
    private void uploadFaceImage(final XDataInfo dataInfo){
        Map paramsMap = new HashMap();
        paramsMap.put("api_key", DeviceInfo.getMetaData(activity, DeviceInfo.GARRARO_KEY));
        paramsMap.put("file", "" + DeviceInfo.bitmapToBase64String(ScanImages.bitmapFace));
        paramsMap.put("type", "1");

        // The upload dialog opens on the scan screen when one exists, otherwise on the host
        // activity.
        LoadingUploadDialog.StartLoading(scanActivity != null ? scanActivity : activity);

        RequestData.getInstance().uploadImages(paramsMap, new RequestData.CompletedDataProcess() {
            @Override
            public void completedSuccessData(ArrayList<JSONObject> array) {

                LoadingUploadDialog.SetProgress(50);

                JSONObject result = array.get(0);

                DeviceInfo.saveData(DeviceInfo.XPIC1, DeviceInfo.getJsonData(result, "ref_id"), activity);
                retryAttempts = 0;

                uploadICImage(dataInfo);

            }

            @Override
            public void completedWithFailed(String data) {

                // Failures 1 and 2 call this method again; the third closes the screen and the
                // dialog and reports OCR Failed.
                retryAttempts++;

                if (retryAttempts >= 3) {

                    retryAttempts = 0;
                    if (scanActivity != null)
                        scanActivity.finish();
                    LoadingUploadDialog.StopLoading();
                    secureData.onFailed("OCR Failed");
                    return;
                }

                uploadFaceImage(dataInfo);
            }

            @Override
            public void completedWithFailed(JSONObject result) {

                retryAttempts++;

                if (retryAttempts >= 3) {

                    retryAttempts = 0;
                    if (scanActivity != null)
                        scanActivity.finish();
                    LoadingUploadDialog.StopLoading();
                    secureData.onFailed("OCR Failed");
                    return;
                }

                uploadFaceImage(dataInfo);

            }

        });

    }

    /**
     * Uploads the front image and passes the face and front references to initTransaction. In
     * landmark mode it first sends the ghost crop and face-matches it against the saved face
     * reference.
     */
    private void uploadICImage(final XDataInfo dataInfo){

        // The ghost branch stores nothing and ignores the face-match response, and the front
        // upload below starts without waiting for it. Each retry of this method repeats the ghost
        // branch.
        if (scannedDocumentType == MYS_MYKAD_LANDMARK_RESULT_CODE) {
            Map ghostParamsMap = new HashMap();
            ghostParamsMap.put("api_key", DeviceInfo.getMetaData(activity, DeviceInfo.GARRARO_KEY));
            ghostParamsMap.put("file", "" + DeviceInfo.bitmapToBase64String(IMG_GHOST));
            ghostParamsMap.put("type", "1");

            RequestData.getInstance().uploadImages(ghostParamsMap, new RequestData.CompletedDataProcess() {
                @Override
                public void completedSuccessData(ArrayList<JSONObject> array) {

                    JSONObject result = array.get(0);

                    String xpic3 = DeviceInfo.getJsonData(result, "ref_id");
                    Map paramsMap = new HashMap();
                    paramsMap.put("api_key", DeviceInfo.getMetaData(activity, DeviceInfo.GARRARO_KEY));
                    paramsMap.put("ref1", "" + DeviceInfo.loadData(DeviceInfo.XPIC1, activity));
                    paramsMap.put("ref2", "" + xpic3);

                    RequestData.getInstance().FaceMatch(paramsMap, new RequestData.CompletedDataProcess() {
                        @Override
                        public void completedSuccessData(ArrayList<JSONObject> array) {

                        }

                        @Override
                        public void completedWithFailed(String data) {

                        }

                        @Override
                        public void completedWithFailed(JSONObject result) {

                        }

                    });
                }

                @Override
                public void completedWithFailed(String data) {

                }

                @Override
                public void completedWithFailed(JSONObject result) {

                }

            });
        }

        // The front image is sent whole, as type 1, like the face.
        Map paramsMap = new HashMap();
        paramsMap.put("api_key", DeviceInfo.getMetaData(activity, DeviceInfo.GARRARO_KEY));
        paramsMap.put("file", "" + DeviceInfo.bitmapToBase64String(ScanImages.frontDocument));
        paramsMap.put("type", "1");
        RequestData.getInstance().uploadImages(paramsMap, new RequestData.CompletedDataProcess() {
            @Override
            public void completedSuccessData(ArrayList<JSONObject> array) {

                // The dialog reaches 100 here, after being set to 50 when the face upload
                // succeeded.
                LoadingUploadDialog.SetProgress(100);

                JSONObject result = array.get(0);

                String xpic2 = DeviceInfo.getJsonData(result, "ref_id");

                // ref1 is the face reference saved by uploadFaceImage and ref2 is the front
                // image's reference; initTransaction sends this pair.
                Map ref = new HashMap();
                ref.put("ref1", DeviceInfo.loadData(DeviceInfo.XPIC1, activity) );
                ref.put("ref2", xpic2 );

                // The timer and upload dialog are stopped before initTransaction opens its own
                // loading dialog on scanActivity (without a scan screen, on the caller's activity).
                if (scanActivity != null)
                    scanActivity.stopTimer();
                LoadingUploadDialog.StopLoading();
                initTransaction(dataInfo, ref);

            }

            @Override
            public void completedWithFailed(String data) {

                // Same three-failure rule as the face upload; the counter starts from 0 after the
                // face upload succeeds.
                retryAttempts++;

                if (retryAttempts >= 3) {

                    retryAttempts = 0;
                    if (scanActivity != null)
                        scanActivity.finish();
                    LoadingUploadDialog.StopLoading();
                    secureData.onFailed("OCR Failed");
                    return;
                }

                uploadICImage(dataInfo);
            }

            @Override
            public void completedWithFailed(JSONObject result) {

                retryAttempts++;

                if (retryAttempts >= 3) {

                    retryAttempts = 0;
                    if (scanActivity != null)
                        scanActivity.finish();
                    LoadingUploadDialog.StopLoading();
                    secureData.onFailed("OCR Failed");
                    return;
                }

                uploadICImage(dataInfo);
            }

        });

    }

    /**
     * Opens the OCR transaction for the two image references. On success it stores the parameters
     * and the result, then shows the completion dialog, launches face match, or submits straight
     * away, depending on the flags.
     */
    private void initTransaction(final XDataInfo dataInfo, final Map<String, String> xpicMap){
        LoadingDialog.StartLoading(scanActivity != null ? scanActivity : activity);
        RequestData.getInstance().initOCRTransaction(xpicMap, new RequestData.IDocrCallback() {
            @Override
            public void completedSuccessData(ArrayList<JSONObject> array) {
                LoadingDialog.StopLoading();
                JSONObject result = array.get(0);
                try {

                    // A fresh map is built, so references from an earlier transaction never remain
                    // in it.
                    ocrTransactionParams = new HashMap<>();
                    for (Map.Entry<String, String> entry : xpicMap.entrySet()) {
                        ocrTransactionParams.put(entry.getKey(), entry.getValue());
                    }
                    ocrTransactionParams.put("service_reference_id", result.getString("service_reference_id") );

                    // The field now holds this result for completeOCRScanning and the landmark
                    // upload.
                    GarraroScanner.this.dataInfo = dataInfo;

                    // With the result dialog shown, ScanCompletionProcess asks the user to
                    // continue or rescan.
                    if (!skipDialog) {
                        new ScanCompletionProcess(GarraroScanner.this, dataInfo, ocrTransactionParams).completedSuccessData(array);
                    }
                    else if (enableFaceMatch) {

                        faceMatch(activity);
                    } else {
                        completeOCRScanning();
                    }



                } catch (JSONException e) {
                    // A response without service_reference_id is only logged; the loading dialog
                    // is already closed and no callback is made.
                    XenTools.crashAnalytics(getClass().getName(), e);
                }
            }

            @Override
            public void completedWithFailed(String data) {
                // All three failure kinds, including completedWithFailedAndSaved, close the dialog
                // and report the same message.
                LoadingDialog.StopLoading();
                secureData.onFailed("Initiating transaction failed");
            }

            @Override
            public void completedWithFailed(JSONObject result) {
                LoadingDialog.StopLoading();
                secureData.onFailed("Initiating transaction failed");
            }

            @Override
            public void completedWithFailedAndSaved() {
                LoadingDialog.StopLoading();
                secureData.onFailed("Initiating transaction failed");
            }

        });
    }

    /**
     * The landmark check sends fixed crops of both card sides, named f1 to f18 and f20 to f25,
     * plus flags for which fields were read and grey-scale scores for both sides.
     * ScanImages.frontDocument, ScanImages.backDocument, IMG_FRONT_ID and IMG_BACK_ID must all be set, and the
     * full name and document number must be non-null.
     */
    final void uploadImagesForLandmark(final XDataInfo dataInfo, final String service_reference_id) {
        Map<String, Object> paramsMap2 = new HashMap<>();
        paramsMap2.put("api_key", DeviceInfo.getMetaData(activity, DeviceInfo.GARRARO_KEY));
        // The onboarding ID ties this upload to the uploads resultDataProcess started for the same
        // scan.
        paramsMap2.put("onboarding_id", onBoardingID);

        // Each crop must keep x plus width and y plus height within 1, or createBitmap throws; f6
        // already reaches 1.00 in height.
        addImg(paramsMap2, "f1", ScanImages.frontDocument, .05, .03, .54, .19);
        addImg(paramsMap2, "f2", ScanImages.frontDocument, .59, .02, .16, .23);
        addImg(paramsMap2, "f3", ScanImages.frontDocument, .75, .02, .21, .17);
        addImg(paramsMap2, "f4", ScanImages.frontDocument, .10, .34, .15, .22);
        addImg(paramsMap2, "f5", ScanImages.frontDocument, .35, .21, .14, .29);
        addImg(paramsMap2, "f6", ScanImages.frontDocument, .44, .70, .21, .30);
        addImg(paramsMap2, "f7", ScanImages.backDocument, .03, .04, .20, .26);
        addImg(paramsMap2, "f8", ScanImages.backDocument, .15, .30, .09, .37);
        addImg(paramsMap2, "f9", ScanImages.backDocument, .34, .30, .36, .31);
        addImg(paramsMap2, "f10", ScanImages.backDocument, .81, .42, .14, .37);
        addImg(paramsMap2, "f11", ScanImages.backDocument, .05, .76, .16, .17);
        addImg(paramsMap2, "f12", ScanImages.backDocument, .23, .76, .10, .13);
        addImg(paramsMap2, "f13", ScanImages.backDocument, .16, .81, .53, .15);
        addImg(paramsMap2, "f14", ScanImages.backDocument, .67, .77, .11, .15);
        addImg(paramsMap2, "f15", ScanImages.frontDocument, .46, .22, .23, .38);
        addImg(paramsMap2, "f16", ScanImages.backDocument, .28, .60, .42, .08);
        addImg(paramsMap2, "f17", ScanImages.backDocument, .6699762573, .90, .23, .10);
        addImg(paramsMap2, "f18", ScanImages.backDocument, .66997625728, .76635670685, .11223829052, .15239382999);

        addImg(paramsMap2, "f20", ScanImages.frontDocument, .690, .8661870504, .2282608696, .03741007194);
        addImg(paramsMap2, "f21", ScanImages.frontDocument, .655, .8975, .1, .03741007194);
        addImg(paramsMap2, "f22", ScanImages.frontDocument, .79, .8975, .12, .0375);
        addImg(paramsMap2, "f23", ScanImages.frontDocument, .80, .8975, .18, .0375);
        addImg(paramsMap2, "f24", ScanImages.backDocument, .28, .59, .42, .04);
        addImg(paramsMap2, "f25", ScanImages.backDocument, .28, .63, .42, .04);

        // ocr1 to ocr7 send True or False for whether each field was read: full name, document
        // number, address, religion, citizenship, gender and back document number.
        paramsMap2.put("ocr1", "" + (dataInfo.getFullName().isEmpty() ? "False" : "True"));
        paramsMap2.put("ocr2", "" + (dataInfo.getDocumentNumber().isEmpty() ? "False" : "True"));
        paramsMap2.put("ocr3", "" + ((dataInfo.getAddress() == null || dataInfo.getAddress().isEmpty()) ? "False" : "True"));
        paramsMap2.put("ocr4", "" + ((dataInfo.getReligion() == null || dataInfo.getReligion().isEmpty()) ? "False" : "True"));
        paramsMap2.put("ocr5", "" + ((dataInfo.getCitizenship() == null || dataInfo.getCitizenship().isEmpty()) ? "False" : "True"));
        paramsMap2.put("ocr6", "" + ((dataInfo.getGender() == null || dataInfo.getGender().isEmpty()) ? "False" : "True"));
        paramsMap2.put("ocr7", "" + ((dataInfo.getBackDocumentNumber() == null || dataInfo.getBackDocumentNumber().isEmpty()) ? "False" : "True"));
        // fd is True when a face rectangle can be found on the front image.
        paramsMap2.put("fd", "" + (MyMetadataListener.getRectCropSelfieFromBitmap(ScanImages.frontDocument) == null ? "False" : "True"));

        // Grey-scale scores of the front and back images are sent as decimal strings in rbg1 and
        // rbg2.
        float greyDegreeFront = ImageUtil.checkGreyScale(IMG_FRONT_ID);
        float greyDegreeBack = ImageUtil.checkGreyScale(IMG_BACK_ID);

        paramsMap2.put("rbg1", Float.toString(greyDegreeFront));
        paramsMap2.put("rbg2", Float.toString(greyDegreeBack));

        DeviceInfo.printLog("Front Gray => "+Float.toString(greyDegreeFront));
        DeviceInfo.printLog("BackGray Gray => "+Float.toString(greyDegreeBack));

        Gson gson = new Gson();
        // The hologram lists filled during this scan, and reset by scan(), are sent as JSON
        // arrays.
        paramsMap2.put("hologram_score", gson.toJson(hologramResults));
        paramsMap2.put("hologramImageID", gson.toJson(hologramImageID));

        // realIC is the only non-string value; it goes into the map as a Boolean.
        paramsMap2.put("realIC", isRealIC);

        // Type 4 marks this landmark request, unlike the type 1 single-image uploads.
        paramsMap2.put("type", "4");
        paramsMap2.put("version", "l-v0.0.3");

        LoadingLandmarkDialog.StartLoading(scanActivity);
        RequestData.getInstance().uploadImagesForLandmarkChecking(paramsMap2, new RequestData.CompletedDataProcess() {
            @Override
            public void completedSuccessData(ArrayList<JSONObject> array) {
                LoadingLandmarkDialog.SetProgress(100);
                DeviceInfo.printLog("LandmarkVerification completed.");
                if (scanActivity != null)
                    scanActivity.finish();
                JSONObject result = array.get(0);
                // A missing total_score is reported as 0.0.
                DeviceInfo.printLog("Landmark Check => "+result.optDouble("total_score", 0.0d));
                secureData.getLandmarkCheckInfo(result.optDouble("total_score", 0.0d));

                LoadingLandmarkDialog.StopLoading();
                // An empty reference reports the dataInfo passed in. Otherwise the stored field is
                // reported along with the reference, and face match follows if enabled;
                // completeOCRScanning passes that same field.
                if (service_reference_id.equalsIgnoreCase("")){

                    secureData.getCardInfo(dataInfo);
                    secureData.getCardBitmap(ScanImages.frontDocument);
                    secureData.getIDFacePhotoBitmap(ScanImages.bitmapFace);

                }else {
                    secureData.getCardInfo(GarraroScanner.this.dataInfo);
                    secureData.getCardBitmap(ScanImages.frontDocument);
                    secureData.getIDFacePhotoBitmap(ScanImages.bitmapFace);
                    secureData.getServiceReferenceID(service_reference_id);

                    if (enableFaceMatch) {
                        faceMatch(activity);
                    }
                }

            }

            @Override
            public void completedWithFailed(String data) {
                DeviceInfo.printLog("landmark -> "+data);

                if (scanActivity != null)
                    scanActivity.finish();

                LoadingLandmarkDialog.StopLoading();
                secureData.onFailed("Landmark Failed");
            }

            @Override
            public void completedWithFailed(JSONObject result) {
                DeviceInfo.printLog("landmark -> "+result.toString());

                if (scanActivity != null)
                    scanActivity.finish();

                LoadingLandmarkDialog.StopLoading();
                secureData.onFailed("Landmark Failed");
            }

        });
    }

    /**
     * Submits the stored transaction parameters. In landmark mode with a back image it hands over
     * to the landmark upload; otherwise it reports the card data, images and reference ID, closes
     * the screen and starts face match if enabled.
     */
    final void completeOCRScanning(){

        Log.e("jdoe", "completeOCRScanning....");

        RequestData.getInstance().submitOCRTransaction(ocrTransactionParams, new RequestData.CompletedDataProcess() {
                @Override
                public void completedSuccessData(ArrayList<JSONObject> array) {
                    LoadingDialog.StopLoading();
                    JSONObject result = array.get(0);
                    try {
                        // The landmark branch reports nothing itself; uploadImagesForLandmark
                        // reports once its own request finishes.
                        if (scannedDocumentType == MYS_MYKAD_LANDMARK_RESULT_CODE && ScanImages.backDocument != null) {
                            uploadImagesForLandmark(dataInfo, "" + result.getString("service_reference_id"));
                        } else {
                            secureData.getCardInfo(dataInfo);
                            secureData.getCardBitmap(ScanImages.frontDocument);
                            secureData.getIDFacePhotoBitmap(ScanImages.bitmapFace);
                            secureData.getServiceReferenceID(result.getString("service_reference_id"));

                            if (scanActivity != null)
                                scanActivity.finish();

                            if (enableFaceMatch) {
                                faceMatch(activity);
                            }

                        }
                    } catch (JSONException e) {
                        // A response without service_reference_id closes the screen and reports a
                        // network error.
                        if (scanActivity != null)
                            scanActivity.finish();
                        secureData.onFailed("Network Error on Server Call. Please try again later.");
                        XenTools.crashAnalytics(getClass().getName(), e);
                    }
                }

                @Override
                public void completedWithFailed(String data) {
                    if (scanActivity != null)
                        scanActivity.finish();
                    LoadingDialog.StopLoading();
                    secureData.onFailed("OCR Scanning Failed");
                }

                @Override
                public void completedWithFailed(JSONObject result) {
                    if (scanActivity != null)
                        scanActivity.finish();
                    LoadingDialog.StopLoading();
                    secureData.onFailed("OCR Scanning Failed");
                }

            });

    }


    /**
     * Submits the same stored transaction but reports only the reference ID, with no card data or
     * images.
     */
    public void completeScanning(){

        Log.e("jdoe", "completeScanning....");

        RequestData.getInstance().submitOCRTransaction(ocrTransactionParams, new RequestData.CompletedDataProcess() {
            @Override
            public void completedSuccessData(ArrayList<JSONObject> array) {
                if (scanActivity != null)
                    scanActivity.finish();
                LoadingDialog.StopLoading();
                JSONObject result = array.get(0);
                try {

                    secureData.getServiceReferenceID(result.getString("service_reference_id"));

                } catch (JSONException e) {
                    XenTools.crashAnalytics(getClass().getName(), e);
                }
            }

            @Override
            public void completedWithFailed(String data) {
                if (scanActivity != null)
                    scanActivity.finish();
                LoadingDialog.StopLoading();
                secureData.onFailed("Unable to Communicate with Server");
            }

            @Override
            public void completedWithFailed(JSONObject result) {
                if (scanActivity != null)
                    scanActivity.finish();
                LoadingDialog.StopLoading();
                secureData.onFailed("Unable to Communicate with Server");
            }

        });

    }

    /**
     * Request code of the last result seen; it selects the landmark behaviour in uploadICImage and
     * completeOCRScanning.
     */
    int scannedDocumentType;
    /** Set once this scan's result reached submitOCRResult, so it is processed only once. */
    boolean resultSubmitted;

    /**
     * Parses a scan screen's result and dispatches it to the parser for its request code. Results
     * with no recognition fields go to the barcode integrator, and a result that is not OK reports
     * Unable to scan.
     */
    public void submitOCRResult(int requestCode, int resultCode, Intent data){
        scannedDocumentType = requestCode;
        // Marked before parsing, so onActivityResult does not submit a failing result a second
        // time.
        resultSubmitted = true;

        if (resultCode == Activity.RESULT_OK && data != null) {

            List<ResultField> dataList = intentDataSplit(data);

            if (dataList.size() > 0){

                try {

                    // Unknown codes reach the MyKad parser through default, matching the combined
                    // screen that scan() launches under the MyKad code.
                    switch (requestCode){
                        case MYS_MYKAD_RESULT_CODE:
                        case MYS_MYKAD_LANDMARK_RESULT_CODE:
                        default:
                            resultDataProcess(onMYS_MyKadResult(dataList));
                            break;

                        case IDN_EKTP_RESULT_CODE:
                            resultDataProcess(onIDN_eKTPResult(dataList));
                            break;
                        case PSP_MRTD_RESULT_CODE:
                            resultDataProcess(onPSP_MRTDResult(dataList));
                            break;
                        case UAE_RID_RESULT_CODE:
                            resultDataProcess(onUAE_RIDResult(dataList));
                            break;
                        case HKJ_JID_RESULT_CODE:
                            resultDataProcess(onHKJ_JIDResult(dataList));
                            break;
                        case SOK_KID_RESULT_CODE:
                            resultDataProcess(onSOK_KIDResult(dataList));
                            break;
                        case PHL_UMP_RESULT_CODE:
                            resultDataProcess(onPHL_UMPResult(dataList));
                            break;
                        case PHL_SSS_RESULT_CODE:
                            resultDataProcess(onPHL_SSSResult(dataList));
                            break;
                        case SGP_NRIC_RESULT_CODE:
                            resultDataProcess(onSGP_NRICResult(dataList));
                            break;
                        case SGP_WP_RESULT_CODE:
                            resultDataProcess(onSGP_WPResult(dataList));
                            break;
                        case SGP_VP_RESULT_CODE:
                            resultDataProcess(onSGP_VPResult(dataList));
                            break;
                        case THA_NIDC_RESULT_CODE:
                            // The Thai parser calls resultDataProcess itself, so it is not wrapped
                            // here.
                            onTHA_NIDCResult(dataList);
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    XenTools.crashAnalytics(getClass().getName(), e);

                    if (scanActivity != null)
                        scanActivity.finish();
                    Toast.makeText(activity, "An error occurred reading document, please scan again", Toast.LENGTH_SHORT).show();
                    secureData.onFailed(e.getMessage());
                }
            }else{
                try {
                    // parseActivityResult yields a result only for the integrator's own request
                    // code. Null contents then mean the user cancelled, while scanned contents are
                    // only shown in a toast.
                    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

                    if (result != null) {
                        if (result.getContents() == null) {

                            Toast.makeText(activity, "Cancelled", Toast.LENGTH_LONG).show();
                            secureData.onFailed("Cancelled");

                        } else {
                            Toast.makeText(activity, "Scanned: " + result.getContents(), Toast.LENGTH_LONG).show();
                        }

                    }

                } catch (Throwable th){
                    XenTools.crashAnalytics(getClass().getName(), th);
                }
            }
        }else{
            secureData.onFailed("Unable to scan");
        }

    }


    /**
     * Only PERMISSION_READPHONE triggers a retry of the initialization handshake. A scan result
     * that its screen has not submitted itself (ScanCard's, a cancelled screen's) goes to
     * submitOCRResult. Every call still records requestCode in scannedDocumentType.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Recorded before either branch runs, whatever the code.
        scannedDocumentType = requestCode;
        if (requestCode == PERMISSION_READPHONE) {
            initialize();
        } else if (requestCode >= MYS_MYKAD_RESULT_CODE && requestCode <= THA_NIDC_RESULT_CODE && !resultSubmitted) {
            submitOCRResult(requestCode, resultCode, data);
        }

    }


    /**
     * screen is the class of the scan screen to launch. The license
     * key is the stored CARD_SCANNER_KEY and is empty after a failed initialization. Recognition
     * settings use a 2000 ms (2 s) timeout.
     */
    private Intent buildIntent(Activity _this, RecognizerSettings[] rs, Class<?> screen) {
        Intent intent = new Intent(_this, screen);

        MetadataSettings.ImageMetadataSettings ims = new MetadataSettings.ImageMetadataSettings();
        // Dewarped images are requested, and the frame of the successful scan is not.
        ims.setDewarpedImageEnabled(true);
        ims.setSuccessfulScanFrameEnabled(false);

        intent.putExtra("EXTRAS_SHOW_OCR_RESULT_MODE", (Parcelable) ShowOcrResultMode.STATIC_CHARS);
        intent.putExtra("EXTRAS_SHOW_TIME_LIMITED_LICENSE_KEY_WARNING", false);
        intent.putExtra("EXTRAS_IMAGE_METADATA_SETTINGS", ims);
        // A new ScanImages is passed as the image listener; scan() clears the static ScanImages
        // fields before each launch.
        intent.putExtra("EXTRAS_IMAGE_LISTENER", new ScanImages());
        intent.putExtra("EXTRAS_BEEP_RESOURCE", R.raw.beep);



        RecognitionSettings recognitionSettings = new RecognitionSettings();

        // The 2000 ms timeout applies to all recognizers in the array together, since they share
        // one RecognitionSettings.
        recognitionSettings.setNumMsBeforeTimeout(2000);

        // The array order is the order in which the builders listed the recognizers, front before
        // back for the two-sided cards.
        recognitionSettings.setRecognizerSettingsArray(rs);

        intent.putExtra("EXTRAS_RECOGNITION_SETTINGS", recognitionSettings);

        DeviceInfo.printLog("Initialise scanner...");
        intent.putExtra("EXTRAS_LICENSE_KEY", ""+ DeviceInfo.loadData(DeviceInfo.CARD_SCANNER_KEY, _this));
        intent.putExtra("EXTRAS_SHOW_FOCUS_RECTANGLE", true);

        intent.putExtra("EXTRAS_ALLOW_PINCH_TO_ZOOM", true);
        return intent;
    }
}
