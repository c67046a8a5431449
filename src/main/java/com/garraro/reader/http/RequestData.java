/*
 * Sends the SDK's HTTP calls through a shared Volley queue: a token request, subscription and user
 * lookups, ID, IC-scan, face-match, image, billing and OCR uploads, and crash and face-detail
 * logs. Each public method turns its input map into form parameters or a JSON body, adds the
 * access token saved under DeviceInfo.XTOKEN, sets a single-attempt retry policy and a shared tag,
 * and enqueues the request. Replies go to private listener factories. These read the server's
 * success flag and data, store settings through DeviceInfo, and report to a CompletedDataProcess
 * or CompleteOCRProcess callback. Many failure paths also reach
 * GarraroScanner.secureData.onFailed. Requests sent before the token call has saved a token carry
 * whatever XTOKEN holds at that moment, because getHeaders reads it when Volley performs each
 * request.
 */
package com.garraro.reader.http;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.garraro.reader.XenTools;
import com.garraro.reader.GarraroScanner;
import com.garraro.reader.data.DeviceInfo;
import com.garraro.reader.dialog.LoadingLandmarkDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Each call builds its own request and listener objects, so calls can overlap and their replies
 * arrive in whatever order the server answers them.
 */
public class RequestData {
    /**
     * Lazily created instance handed out by getInstance; it stays null until the first getInstance
     * call.
     */
    private static RequestData requestData;
    /**
     * Static, so the queue stored by the most recent constructor call is the one every instance
     * uses.
     */
    private static RequestQueue queue;

    private Map<String, String> orderListResponseHeader = new HashMap<>();

    /**
     * Needs GarraroScanner.activity to be set already, since it is passed to MyVolley to obtain
     * the queue. Calling this constructor directly also re-points the shared static queue.
     */
    public RequestData() {
        queue = MyVolley.getRequestQueue(GarraroScanner.activity);
    }

    /**
     * Creates the instance on first use and returns that same object on later calls.
     */
    public static RequestData getInstance() {
        if (requestData == null) {
            requestData = new RequestData();
        }
        return requestData;
    }

    /**
     * Posts the given parameters as a form body to /v1/log/check, with an "access_token"
     * authorization header. A false flag or an unparsable reply fails through both the callback
     * and secureData.
     */
    public void crashAnalytics(Map<String, String> inputParams, CompletedDataProcess dataProcess) {

        DeviceInfo.printLog(DeviceInfo.SERVER + "/v1/log/check" + DeviceInfo.getAllParams(inputParams));

        StringRequest jr = new StringRequest(Request.Method.POST, DeviceInfo.SERVER + "/v1/log/check", initializeCrashSuccessListener(dataProcess), reqErrorListener(dataProcess)) {

            @Override
            protected Map<String, String> getParams() {
                // Volley encodes this returned map as the form body of the POST, so the map
                // checkParams returns is exactly what is sent.
                return DeviceInfo.checkParams(inputParams);
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("authorization", "access_token " + DeviceInfo.loadData(DeviceInfo.XTOKEN, GarraroScanner.activity));

                // checkParams receives the header map and its result replaces it, so whatever it
                // adds or removes decides the headers Volley sends.
                headers = DeviceInfo.checkParams(headers);
                return headers;
            }


        };
        // A retry count of 0 means Volley sends the request once and fails after
        // SERVER_TIMEOUT_MS. The backoff multiplier has no effect when there are no retries.
        jr.setRetryPolicy(new DefaultRetryPolicy(
                DeviceInfo.SERVER_TIMEOUT_MS,
                0,
                1.0f));
        // Every request in this class carries this same tag, so one RequestQueue.cancelAll call
        // with it cancels all of them that are still pending.
        jr.setTag("harlow");
        queue.add(jr);

    }

    /**
     * Fetches the access token with a form POST and a 60000 ms timeout. Its error listener has no
     * callback, so a transport failure is only logged and dataProcess hears nothing. A server
     * reply goes to initializeTokenSuccessListener, which stores the token.
     */
    public void initializeToken(Map<String, String> inputParams, CompletedDataProcess dataProcess) {

        DeviceInfo.printLog(DeviceInfo.SERVER + "/index.php/v1/auth/get-token" + DeviceInfo.getAllParams(inputParams));

        StringRequest jr = new StringRequest(Request.Method.POST, DeviceInfo.SERVER + "/index.php/v1/auth/get-token", initializeTokenSuccessListener(dataProcess), reqErrorListener()) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return DeviceInfo.checkParams(inputParams);
            }

        };
        // Clears Volley's entire response cache, not only entries for this URL, before queueing;
        // most calls in this class do the same.
        queue.getCache().clear();
        jr.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                1.0f));
        jr.setTag("harlow");
        queue.add(jr);
    }

    /**
     * Sends the map to id-info as JSON shaped {"data": {...}, "api_key": ..., "package_name": ...}
     * with a Bearer header. An exception while building the body is reported to
     * XenTools.crashAnalytics, and then no request is sent and dataProcess is not called.
     */
    public void sendIDData(Map<String, String> inputParams, CompletedDataProcess dataProcess) {
        try {
            DeviceInfo.printLog(DeviceInfo.SERVER + "/index.php/v1/webservices/id-info" + DeviceInfo.getAllParams(inputParams));
            JSONObject json = new JSONObject();


            Set<String> keys = inputParams.keySet();
            for (String key : keys) {
                // Appending "" turns each value into a string, so a null map value is sent as the
                // text "null" rather than as JSON null.
                json.put(key, inputParams.get(key) + "");

            }


            JSONObject jsonFinal = new JSONObject();
            jsonFinal.put("data", json);
            // The same conversion applies here: if getMetaData returns null, api_key is sent as
            // the text "null" instead of being left out.
            jsonFinal.put("api_key", DeviceInfo.getMetaData(GarraroScanner.activity, DeviceInfo.GARRARO_KEY) + "");
            jsonFinal.put("package_name", GarraroScanner.activity.getPackageName() + "");

            DeviceInfo.printLog(jsonFinal.toString());

            JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, DeviceInfo.SERVER + "/index.php/v1/webservices/id-info", jsonFinal, sendIDServerSuccessListener(dataProcess), reqErrorListener(dataProcess)) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    // Bearer scheme, unlike the "access_token" scheme used by the crash, billing,
                    // face-match2 and face-detail calls.
                    headers.put("Authorization", "Bearer " + DeviceInfo.loadData(DeviceInfo.XTOKEN, GarraroScanner.activity));
                    headers = DeviceInfo.checkParams(headers);
                    return headers;
                }
            };
            queue.getCache().clear();
            jr.setRetryPolicy(new DefaultRetryPolicy(
                    DeviceInfo.SERVER_TIMEOUT_MS,
                    0,
                    1.0f));
            jr.setTag("harlow");
            queue.add(jr);
        } catch (Throwable e) {
            XenTools.crashAnalytics(this.getClass().getName(), e);
        }

    }

    /**
     * Loads subscription settings with a Bearer-authorized form POST and a 60000 ms timeout.
     * initializeSuccessListener2 saves the scanner key, the countries and the feature statuses. As
     * with initializeToken, a transport failure is only logged and dataProcess is not called.
     */
    public void initialize2(Map<String, String> inputParams, CompletedDataProcess dataProcess) {

        DeviceInfo.printLog(DeviceInfo.SERVER + "/index.php/v1/subscription/view" + DeviceInfo.getAllParams(inputParams));

        StringRequest jr = new StringRequest(Request.Method.POST, DeviceInfo.SERVER + "/index.php/v1/subscription/view", initializeSuccessListener2(dataProcess), reqErrorListener()) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return DeviceInfo.checkParams(inputParams);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + DeviceInfo.loadData(DeviceInfo.XTOKEN, GarraroScanner.activity));
                headers = DeviceInfo.checkParams(headers);
                return headers;
            }
        };
        queue.getCache().clear();
        jr.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                1.0f));
        jr.setTag("harlow");
        queue.add(jr);
    }

    /**
     * Loads user settings with a GET whose parameters DeviceInfo.getAllParams appends to the URL;
     * no authorization header is added. initializeSuccessListener stores the scanner key and
     * countries, but it calls dataProcess on no path, so the caller never learns the outcome.
     */
    public void initialize(Map<String, String> inputParams, CompletedDataProcess dataProcess) {

        DeviceInfo.printLog(DeviceInfo.SERVER + "/index.php/v1/users/view/1" + DeviceInfo.getAllParams(inputParams));

        StringRequest jr = new StringRequest(Request.Method.GET, DeviceInfo.SERVER + "/index.php/v1/users/view/1" + DeviceInfo.getAllParams(inputParams), initializeSuccessListener(dataProcess), reqErrorListener()) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return DeviceInfo.checkParams(inputParams);
            }

        };
        queue.getCache().clear();
        jr.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                1.0f));
        jr.setTag("harlow");
        queue.add(jr);
    }

    /**
     * Posts the map as a flat JSON object to EPF_SERVER with no authorization header.
     * epfSuccessListener passes the whole reply on without checking any success flag.
     */
    public void uploadEPF(Map<String, String> inputParams, CompletedDataProcess dataProcess) {
        try {
            DeviceInfo.printLog(DeviceInfo.EPF_SERVER + "/epf/upload");
            JSONObject json = new JSONObject();


            Set<String> keys = inputParams.keySet();
            for (String key : keys) {
                // A null value makes the replaceAll below throw; the outer catch reports it and
                // nothing is sent.
                String value = inputParams.get(key);
                value = value.replaceAll("\\/", "/");
                json.put(key, value + "");
                DeviceInfo.printLog(value.replaceAll("\\/", "/"));
            }

            DeviceInfo.printLog(json.toString());


            JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, DeviceInfo.EPF_SERVER + "/epf/upload", json, epfSuccessListener(dataProcess), reqErrorListener(dataProcess)) {};
            queue.getCache().clear();
            jr.setRetryPolicy(new DefaultRetryPolicy(
                    DeviceInfo.SERVER_TIMEOUT_MS,
                    0,
                    1.0f));
            jr.setTag("harlow");
            queue.add(jr);
        } catch (Throwable e) {
            XenTools.crashAnalytics(this.getClass().getName(), e);
        }

    }

    /**
     * Unless GarraroScanner.isScanOcr is true, this does nothing, not even call dataProcess.
     * Otherwise it posts {"icScanner": {"references": {...}, "api_key": ...}} with a Bearer
     * header, and the whole reply goes to the callback.
     */
    public void sendIcScan(Map<String, String> inputParams, CompletedDataProcess dataProcess) {

        if (!GarraroScanner.isScanOcr) {
            return;
        }
        try {
            DeviceInfo.printLog(DeviceInfo.SERVER + "/index.php/v1/webservices/ic-scan" + DeviceInfo.getAllParams(inputParams));
            JSONObject json = new JSONObject();


            Set<String> keys = inputParams.keySet();
            for (String key : keys) {
                json.put(key, inputParams.get(key) + "");

            }


            JSONObject json2 = new JSONObject();

            json2.put("references", json);
            // This value is not turned into a string. Android's JSONObject.put removes the name
            // when the value is null, so a null api_key leaves the field out rather than sending
            // "null".
            json2.put("api_key", DeviceInfo.getMetaData(GarraroScanner.activity, DeviceInfo.GARRARO_KEY));

            JSONObject jsonFinal = new JSONObject();
            jsonFinal.put("icScanner", json2);

            JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, DeviceInfo.SERVER + "/index.php/v1/webservices/ic-scan", jsonFinal, icScannerSuccessListener(dataProcess), reqErrorListener(dataProcess)) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + DeviceInfo.loadData(DeviceInfo.XTOKEN, GarraroScanner.activity));

                    headers = DeviceInfo.checkParams(headers);
                    return headers;
                }
            };
            queue.getCache().clear();
            jr.setRetryPolicy(new DefaultRetryPolicy(
                    DeviceInfo.SERVER_TIMEOUT_MS,
                    0,
                    1.0f));
            jr.setTag("harlow");
            queue.add(jr);
        } catch (Throwable e) {
            XenTools.crashAnalytics(this.getClass().getName(), e);
        }

    }

    /**
     * Posts {"WebserviceForm": {"references": {...}, "api_key": ...}} to face-match with a Bearer
     * header. faceMatchSuccessListener parses the reply's "data" as a JSON object and hands it
     * over as a one-item list.
     */
    public void FaceMatch(Map<String, String> inputParams, CompletedDataProcess dataProcess) {

        try {
            DeviceInfo.printLog(DeviceInfo.SERVER + "/index.php/v1/webservices/face-match" + DeviceInfo.getAllParams(inputParams));
            JSONObject json = new JSONObject();


            Set<String> keys = inputParams.keySet();
            for (String key : keys) {
                json.put(key, inputParams.get(key) + "");

            }


            JSONObject json2 = new JSONObject();

            json2.put("references", json);
            json2.put("api_key", DeviceInfo.getMetaData(GarraroScanner.activity, DeviceInfo.GARRARO_KEY));

            JSONObject jsonFinal = new JSONObject();
            jsonFinal.put("WebserviceForm", json2);

            JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, DeviceInfo.SERVER + "/index.php/v1/webservices/face-match", jsonFinal, faceMatchSuccessListener(dataProcess), reqErrorListener(dataProcess)) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + DeviceInfo.loadData(DeviceInfo.XTOKEN, GarraroScanner.activity));

                    headers = DeviceInfo.checkParams(headers);
                    return headers;
                }
            };
            queue.getCache().clear();
            jr.setRetryPolicy(new DefaultRetryPolicy(
                    DeviceInfo.SERVER_TIMEOUT_MS,
                    0,
                    1.0f));
            jr.setTag("harlow");
            queue.add(jr);
        } catch (Throwable e) {
            XenTools.crashAnalytics(this.getClass().getName(), e);
        }

    }

    /**
     * Posts {"Image": {...}} to images/create with a Bearer header. Its listener is shared with
     * the landmark upload, so this call also sets the landmark dialog's progress to 50 when a
     * reply arrives.
     */
    public void uploadImages(Map<String, String> inputParams, CompletedDataProcess dataProcess) {

        try {
            DeviceInfo.printLog(DeviceInfo.SERVER + "/index.php/v1/images/create" + DeviceInfo.getAllParams(inputParams));
            JSONObject json = new JSONObject();


            Set<String> keys = inputParams.keySet();
            for (String key : keys) {
                json.put(key, inputParams.get(key) + "");

            }

            JSONObject jsonFinal = new JSONObject();
            jsonFinal.put("Image", json);

            JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, DeviceInfo.SERVER + "/index.php/v1/images/create", jsonFinal, uploadImagesSuccessListener(dataProcess), reqErrorListener(dataProcess)) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + DeviceInfo.loadData(DeviceInfo.XTOKEN, GarraroScanner.activity));

                    headers = DeviceInfo.checkParams(headers);
                    return headers;
                }
            };
            jr.setRetryPolicy(new DefaultRetryPolicy(
                    DeviceInfo.SERVER_TIMEOUT_MS,
                    0,
                    1.0f));
            jr.setTag("harlow");
            queue.add(jr);
        } catch (Throwable e) {
            XenTools.crashAnalytics(this.getClass().getName(), e);
        }

    }



    /**
     * Works like uploadImages but posts to images/landmatch and puts the Object values in
     * unconverted, so numbers, booleans and JSONObject values keep their JSON types. Progress
     * moves to 25 here and to 50 when a reply arrives; a transport error leaves it at 25.
     */
    public void uploadImagesForLandmarkChecking(Map<String, Object> inputParams, CompletedDataProcess dataProcess) {

        try {
            LoadingLandmarkDialog.SetProgress(25);
            DeviceInfo.printLog(DeviceInfo.SERVER + "/index.php/v1/images/landmatch" + DeviceInfo.getAllParams(inputParams));
            JSONObject json = new JSONObject();

            Set<String> keys = inputParams.keySet();
            for (String key : keys) {
                json.put(key, inputParams.get(key) );

            }

            JSONObject jsonFinal = new JSONObject();
            jsonFinal.put("Image", json);

            JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, DeviceInfo.SERVER + "/index.php/v1/images/landmatch", jsonFinal, uploadImagesSuccessListener(dataProcess), reqErrorListener(dataProcess)) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + DeviceInfo.loadData(DeviceInfo.XTOKEN, GarraroScanner.activity));

                    headers = DeviceInfo.checkParams(headers);
                    return headers;
                }
            };
            queue.getCache().clear();
            jr.setRetryPolicy(new DefaultRetryPolicy(
                    DeviceInfo.SERVER_TIMEOUT_MS,
                    0,
                    1.0f));
            jr.setTag("harlow");
            queue.add(jr);
        } catch (Throwable e) {
            XenTools.crashAnalytics(this.getClass().getName(), e);
        }
    }

    /**
     * Opens a billing transaction. The map goes under "references" inside "ocrtran", along with
     * the API key, onboarding ID, device MAC, IMEI, brand and model, platform "Android",
     * billing_version "1" and the local request time. It authorizes with an access_token header
     * and reports through submitTransactionSuccessListener.
     */
    public void initOCRTransaction(Map<String, String> inputParams, CompletedDataProcess dataProcess) {
        try {
            DeviceInfo.printLog(DeviceInfo.SERVER + "/index.php/v1/billing/initial" + DeviceInfo.getAllParams(inputParams));
            JSONObject json = new JSONObject();


            Set<String> keys = inputParams.keySet();
            for (String key : keys) {
                json.put(key, inputParams.get(key) + "");
            }

            JSONObject json2 = new JSONObject();

            json2.put("references", json);
            json2.put("api_key", DeviceInfo.getMetaData(GarraroScanner.activity, DeviceInfo.GARRARO_KEY));
            // onBoardingID is put as it is, so a null value leaves the field out of the body.
            json2.put("onboarding_id", GarraroScanner.onBoardingID);
            // The leading "" makes a null MAC or IMEI arrive as the text "null" instead of being
            // dropped.
            json2.put("device_mac", "" + DeviceInfo.getMac(GarraroScanner.activity));
            json2.put("device_imei", "" + DeviceInfo.getIMEI(GarraroScanner.activity));
            json2.put("device_brand", android.os.Build.BRAND);
            json2.put("device_model", android.os.Build.MODEL);
            json2.put("platform", "Android");
            json2.put("billing_version", "1");
            // The pattern gives a 24-hour time in the device's default time zone, with no zone
            // offset in the string.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
            Date currentTime = new Date();
            json2.put("request_time", sdf.format(currentTime));
            JSONObject jsonFinal = new JSONObject();
            jsonFinal.put("ocrtran", json2);
            DeviceInfo.printLog(jsonFinal.toString());

            JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, DeviceInfo.SERVER + "/index.php/v1/billing/initial", jsonFinal, submitTransactionSuccessListener(dataProcess), reqErrorListener(dataProcess)) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("authorization", "access_token " + DeviceInfo.loadData(DeviceInfo.XTOKEN, GarraroScanner.activity));

                    headers = DeviceInfo.checkParams(headers);
                    return headers;
                }


            };
            queue.getCache().clear();
            jr.setRetryPolicy(new DefaultRetryPolicy(
                    DeviceInfo.SERVER_TIMEOUT_MS,
                    0,
                    1.0f));
            jr.setTag("harlow");
            queue.add(jr);
        } catch (Throwable e) {
            XenTools.crashAnalytics(this.getClass().getName(), e);
        }

    }

    /**
     * Uses the same body as initOCRTransaction minus billing_version and posts it to
     * billing/ocr-transaction. Its header map also sets an explicit JSON Content-Type, and the
     * reply goes through the same listener.
     */
    public void submitOCRTransaction(Map<String, String> inputParams, CompletedDataProcess dataProcess) {
        try {
            DeviceInfo.printLog(DeviceInfo.SERVER + "/index.php/v1/billing/ocr-transaction" + DeviceInfo.getAllParams(inputParams));
            JSONObject json = new JSONObject();


            Set<String> keys = inputParams.keySet();
            for (String key : keys) {
                json.put(key, inputParams.get(key) + "");
            }

            JSONObject json2 = new JSONObject();

            json2.put("references", json);
            json2.put("api_key", DeviceInfo.getMetaData(GarraroScanner.activity, DeviceInfo.GARRARO_KEY));
            json2.put("onboarding_id", GarraroScanner.onBoardingID);
            json2.put("device_mac", "" + DeviceInfo.getMac(GarraroScanner.activity));
            json2.put("device_imei", "" + DeviceInfo.getIMEI(GarraroScanner.activity));
            json2.put("device_brand", android.os.Build.BRAND);
            json2.put("device_model", android.os.Build.MODEL);
            json2.put("platform", "Android");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
            Date currentTime = new Date();
            json2.put("request_time", sdf.format(currentTime));
            JSONObject jsonFinal = new JSONObject();
            jsonFinal.put("ocrtran", json2);
            DeviceInfo.printLog(jsonFinal.toString());

            JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, DeviceInfo.SERVER + "/index.php/v1/billing/ocr-transaction", jsonFinal, submitTransactionSuccessListener(dataProcess), reqErrorListener(dataProcess)) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("authorization", "access_token " + DeviceInfo.loadData(DeviceInfo.XTOKEN, GarraroScanner.activity));
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers = DeviceInfo.checkParams(headers);
                    return headers;
                }


            };
            queue.getCache().clear();
            jr.setRetryPolicy(new DefaultRetryPolicy(
                    DeviceInfo.SERVER_TIMEOUT_MS,
                    0,
                    1.0f));
            jr.setTag("harlow");
            queue.add(jr);
        } catch (Throwable e) {
            XenTools.crashAnalytics(this.getClass().getName(), e);
        }

    }

    /**
     * When GarraroScanner.isScanOcr is false, this hands off to FaceMatch and totalAttempt is not
     * sent. Otherwise it posts an "ocrtran" body like the billing calls to face-match2, adds
     * "counter" as a JSON number, and handles the reply the way FaceMatch does.
     */
    public void FaceMatchV2(Map<String, String> inputParams, int totalAttempt, CompletedDataProcess dataProcess) {
        try {

            if (!GarraroScanner.isScanOcr) {
                FaceMatch(inputParams, dataProcess);
                return;
            }

            DeviceInfo.printLog(DeviceInfo.SERVER + "/index.php/v1/webservices/face-match2" + DeviceInfo.getAllParams(inputParams));
            JSONObject json = new JSONObject();


            Set<String> keys = inputParams.keySet();
            for (String key : keys) {
                json.put(key, inputParams.get(key) + "");
            }

            JSONObject json2 = new JSONObject();

            json2.put("references", json);
            json2.put("api_key", DeviceInfo.getMetaData(GarraroScanner.activity, DeviceInfo.GARRARO_KEY));
            json2.put("onboarding_id", GarraroScanner.onBoardingID);
            json2.put("device_mac", "" + DeviceInfo.getMac(GarraroScanner.activity));
            json2.put("device_imei", "" + DeviceInfo.getIMEI(GarraroScanner.activity));
            json2.put("device_brand", android.os.Build.BRAND);
            json2.put("device_model", android.os.Build.MODEL);
            json2.put("platform", "Android");
            json2.put("counter", totalAttempt);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
            Date currentTime = new Date();
            json2.put("request_time", sdf.format(currentTime));
            JSONObject jsonFinal = new JSONObject();
            jsonFinal.put("ocrtran", json2);


            JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, DeviceInfo.SERVER + "/index.php/v1/webservices/face-match2", jsonFinal, faceMatchSuccessListener(dataProcess), reqErrorListener(dataProcess)) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    // The header name is capitalized but uses the "access_token" scheme. HTTP
                    // header names are case-insensitive, so this matches the lowercase form used
                    // by the billing calls.
                    headers.put("Authorization", "access_token " + DeviceInfo.loadData(DeviceInfo.XTOKEN, GarraroScanner.activity));

                    headers = DeviceInfo.checkParams(headers);
                    return headers;
                }
            };
            queue.getCache().clear();
            jr.setRetryPolicy(new DefaultRetryPolicy(
                    DeviceInfo.SERVER_TIMEOUT_MS,
                    0,
                    1.0f));
            jr.setTag("harlow");
            queue.add(jr);
        } catch (Throwable e) {
            XenTools.crashAnalytics(this.getClass().getName(), e);
        }

    }

    /**
     * face_detail must be the text of a JSON object. Otherwise the JSONObject constructor throws,
     * the catch reports it, and nothing is sent. No callback exists: a reply is only logged and an
     * error only printed.
     */
    public void logFaceDetails(String face_detail) {
        try {
            // The full face_detail text is written to the log, attached directly after the URL.
            DeviceInfo.printLog(DeviceInfo.SERVER + "/index.php/v1/log/log-face-detail" + face_detail);

            JSONObject jsonObj = new JSONObject(face_detail);


            JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, DeviceInfo.SERVER + "/index.php/v1/log/log-face-detail", jsonObj, logFaceDetailsSuccessListener(), reqErrorListener()) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "access_token " + DeviceInfo.loadData(DeviceInfo.XTOKEN, GarraroScanner.activity));
                    return DeviceInfo.checkParams(headers);
                }

            };
            queue.getCache().clear();
            jr.setRetryPolicy(new DefaultRetryPolicy(
                    DeviceInfo.SERVER_TIMEOUT_MS,
                    0,
                    1.0f));
            jr.setTag("harlow");
            queue.add(jr);
        } catch (Throwable e) {
            XenTools.crashAnalytics(this.getClass().getName(), e);
        }

    }

    /**
     * Copies the map into a JSONObject and posts it to OCR_SERVER with a trailing slash and no
     * authorization header. A reply whose status is "OK" yields its "content" string. Any other
     * status, a parse failure or a transport error ends in completedWithFailed with a message.
     */
    public void AbbyyOCRUpload(Map<String, Object> inputParams, CompleteOCRProcess dataProcess) {
        try {
            DeviceInfo.printLog(DeviceInfo.OCR_SERVER + "/" + DeviceInfo.getAllParams(inputParams));

            // The JSONObject(Map) constructor copies the entries, so changes made to inputParams
            // after this line do not alter the body.
            JSONObject jsonObj = new JSONObject(inputParams);

            JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, DeviceInfo.OCR_SERVER + "/", jsonObj, abbyyOCRUploadSuccessListener(dataProcess), reqErrorListener(dataProcess)) {};
            queue.getCache().clear();
            jr.setRetryPolicy(new DefaultRetryPolicy(
                    DeviceInfo.SERVER_TIMEOUT_MS,
                    0,
                    1.0f));
            jr.setTag("harlow");
            queue.add(jr);
        } catch (Throwable e) {
            XenTools.crashAnalytics(this.getClass().getName(), e);
        }

    }

    /**
     * Reads the server's "success" field as text and compares it with "true" ignoring case. A
     * false flag or an unparsable body calls both completedWithFailed("Failed") and
     * secureData.onFailed("Failed").
     */
    private Response.Listener<String> initializeCrashSuccessListener(final CompletedDataProcess dataProcess) {

        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    DeviceInfo.printLog("Crash Response " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    String success = DeviceInfo.getJsonData(jsonObject, "success");

                    if (success.equalsIgnoreCase("true")) {   // success is returned from the server
                        String data = DeviceInfo.getJsonData(jsonObject, "data");

                        // Both branches hand the callback an empty list, so the "data" value does
                        // not affect the outcome.
                        if (!data.equalsIgnoreCase("ok")) {

                            dataProcess.completedSuccessData(new ArrayList<JSONObject>());
                        } else {

                            dataProcess.completedSuccessData(new ArrayList<JSONObject>());
                        }
                    } else {

                        dataProcess.completedWithFailed("Failed");
                        GarraroScanner.secureData.onFailed("Failed");
                    }


                } catch (Exception e1) {
                    XenTools.crashAnalytics(this.getClass().getName(), e1);
                    dataProcess.completedWithFailed("Failed");
                    GarraroScanner.secureData.onFailed("Failed");
                }
            }
        };
    }



    /**
     * Passes the whole reply on as a one-item list without checking any flag. If the callback
     * itself throws, the exception is only reported and dataProcess gets no failure call.
     */
    private Response.Listener<JSONObject> icScannerSuccessListener(final CompletedDataProcess dataProcess) {

        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    DeviceInfo.printLog("ic-Scan " + response.toString());
                    ArrayList<JSONObject> listOfJson = new ArrayList<JSONObject>();
                    listOfJson.add(response);
                    dataProcess.completedSuccessData(listOfJson);

                } catch (Exception e1) {
                    XenTools.crashAnalytics(this.getClass().getName(), e1);

                }
            }
        };
    }

    /**
     * The Boolean is unboxed in the if, so a null from getJsonDataBoolean would throw and take the
     * "Unknow Error" catch path. On success, "data" is read as text and parsed again; if it is not
     * a JSON object, the parse throws and the same catch path runs.
     */
    private Response.Listener<JSONObject> submitTransactionSuccessListener(final CompletedDataProcess dataProcess) {

        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Boolean success = DeviceInfo.getJsonDataBoolean(response, "success");
                    DeviceInfo.printLog("OCR Transaction " + response.toString());

                    if (success) {   // success is returned from the server
                        String data = DeviceInfo.getJsonData(response, "data");


                        JSONObject json = new JSONObject(data);
                        ArrayList<JSONObject> listOfJson = new ArrayList<JSONObject>();
                        listOfJson.add(json);
                        dataProcess.completedSuccessData(listOfJson);

                    } else {
                        dataProcess.completedWithFailed("Invalid Request");
                        GarraroScanner.secureData.onFailed("Invalid Request");
                    }


                } catch (Exception e1) {
                    XenTools.crashAnalytics(this.getClass().getName(), e1);
                    dataProcess.completedWithFailed("Unknow Error");
                    GarraroScanner.secureData.onFailed("Unknow Error");
                }
            }
        };
    }

    /**
     * Serves both FaceMatch and FaceMatchV2. A true flag yields the parsed "data" object as a
     * one-item list. A false flag or any exception fails through both the callback and secureData.
     */
    private Response.Listener<JSONObject> faceMatchSuccessListener(final CompletedDataProcess dataProcess) {

        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Boolean success = DeviceInfo.getJsonDataBoolean(response, "success");
                    DeviceInfo.printLog("Face Match " + response.toString());

                    if (success) {   // success is returned from the server
                        String data = DeviceInfo.getJsonData(response, "data");


                        JSONObject json = new JSONObject(data);
                        ArrayList<JSONObject> listOfJson = new ArrayList<JSONObject>();
                        listOfJson.add(json);
                        dataProcess.completedSuccessData(listOfJson);

                    } else {
                        dataProcess.completedWithFailed("Invalid Request");
                        GarraroScanner.secureData.onFailed("Invalid Request");
                    }


                } catch (Exception e1) {
                    XenTools.crashAnalytics(this.getClass().getName(), e1);
                    dataProcess.completedWithFailed("Unknow Error");
                    GarraroScanner.secureData.onFailed("Unknow Error");
                }
            }
        };
    }

    /**
     * Only logs the reply; the face-detail call has no caller callback to notify.
     */
    private Response.Listener<JSONObject> logFaceDetailsSuccessListener() {

        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                DeviceInfo.printLog("Log Face Details " + response.toString());

            }
        };
    }

    /**
     * Stops the loading indicator before parsing, so it closes on failure paths too. A true flag
     * gives the callback an empty list, because none of id-info's reply data is passed on.
     */
    private Response.Listener<JSONObject> sendIDServerSuccessListener(final CompletedDataProcess dataProcess) {

        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    DeviceInfo.StopLoading(GarraroScanner.activity);
                    Boolean success = DeviceInfo.getJsonDataBoolean(response, "success");
                    DeviceInfo.printLog("images " + response.toString());

                    if (success) {   // success is returned from the server
                        ArrayList<JSONObject> listOfJson = new ArrayList<JSONObject>();
                        dataProcess.completedSuccessData(listOfJson);

                    } else {
                        dataProcess.completedWithFailed("Invalid Request");
                        GarraroScanner.secureData.onFailed("Invalid Request");
                    }


                } catch (Exception e1) {
                    XenTools.crashAnalytics(this.getClass().getName(), e1);
                    dataProcess.completedWithFailed("Unknow Error");
                    GarraroScanner.secureData.onFailed("Unknow Error");
                }
            }
        };
    }



    /**
     * Moves the landmark dialog to 50 before anything else, so progress advances even when parsing
     * then fails. The rest follows faceMatchSuccessListener, apart from also stopping the loading
     * indicator.
     */
    private Response.Listener<JSONObject> uploadImagesSuccessListener(final CompletedDataProcess dataProcess) {

        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LoadingLandmarkDialog.SetProgress(50);
                try {
                    DeviceInfo.StopLoading(GarraroScanner.activity);
                    Boolean success = DeviceInfo.getJsonDataBoolean(response, "success");
                    DeviceInfo.printLog("images " + response.toString());

                    if (success) {   // success is returned from the server
                        String data = DeviceInfo.getJsonData(response, "data");


                        JSONObject json = new JSONObject(data);
                        ArrayList<JSONObject> listOfJson = new ArrayList<JSONObject>();
                        listOfJson.add(json);
                        dataProcess.completedSuccessData(listOfJson);

                    } else {
                        dataProcess.completedWithFailed("Invalid Request");
                        GarraroScanner.secureData.onFailed("Invalid Request");
                    }


                } catch (Exception e1) {
                    XenTools.crashAnalytics(this.getClass().getName(), e1);
                    dataProcess.completedWithFailed("Unknow Error");
                    GarraroScanner.secureData.onFailed("Unknow Error");
                }
            }
        };
    }

    /**
     * Reads "status" and "content" with getJsonString, and counts only a status that
     * XenTools.stringCompare matches to "OK" as success. No path here calls secureData.onFailed.
     */
    private Response.Listener<JSONObject> abbyyOCRUploadSuccessListener(final CompleteOCRProcess dataProcess) {

        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    DeviceInfo.printLog("Abby OCR Upload Response => " + response.toString());

                    String status = DeviceInfo.getJsonString(response, "status");

                    if (XenTools.stringCompare(status, "OK")) {

                        String content = DeviceInfo.getJsonString(response, "content");

                        dataProcess.completedSuccessData(content);
                    } else {
                        dataProcess.completedWithFailed("Invalid Request");

                    }


                } catch (Exception e1) {
                    XenTools.crashAnalytics(this.getClass().getName(), e1);
                    dataProcess.completedWithFailed("Failed");
                }
            }
        };
    }

    /**
     * Logs the Referer header of an error reply when the server sent one, then prints the stack
     * trace. It notifies no callback; the two overloads below call it before they report.
     */
    private Response.ErrorListener reqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // networkResponse is null when no HTTP reply arrived, for example on a timeout or
                // with no connection.
                if (volleyError.networkResponse != null) {
                    DeviceInfo.printLog(volleyError.networkResponse.headers.get("Referer"));
                }

                volleyError.printStackTrace();
            }
        };
    }

    /**
     * A request that gets no answer (no connection, a timeout, an error status) reaches its
     * callback as completedWithFailed(JSONObject).
     */
    private Response.ErrorListener reqErrorListener(final CompletedDataProcess dataProcess) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                reqErrorListener().onErrorResponse(volleyError);
                // The JSONObject passed is always empty, so the status code and error body are not
                // forwarded to the caller.
                dataProcess.completedWithFailed(new JSONObject());
            }
        };
    }

    /**
     * A transport failure of the OCR upload reaches completedWithFailed("Failed"), the same text
     * as a parse failure in abbyyOCRUploadSuccessListener, so the two cases cannot be told apart.
     */
    private Response.ErrorListener reqErrorListener(final CompleteOCRProcess dataProcess) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                reqErrorListener().onErrorResponse(volleyError);
                dataProcess.completedWithFailed("Failed");
            }
        };
    }

    /**
     * Stops the loading indicator and forwards the whole reply as a one-item list. No field is
     * inspected, so a failure the server declares in its body still reaches completedSuccessData.
     */
    private Response.Listener<JSONObject> epfSuccessListener(final CompletedDataProcess dataProcess) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    DeviceInfo.printLog("images " + response.toString());
                    DeviceInfo.StopLoading(GarraroScanner.activity);
                    ArrayList<JSONObject> listOfJson = new ArrayList<JSONObject>();
                    listOfJson.add(response);
                    dataProcess.completedSuccessData(listOfJson);

                } catch (Exception e1) {
                    XenTools.crashAnalytics(this.getClass().getName(), e1);
                    dataProcess.completedWithFailed("Unknow Error");
                    GarraroScanner.secureData.onFailed("Unknow Error");
                }
            }
        };
    }

    /**
     * If "success" is "true" and "data" is not "ok", then "data" holds an object whose
     * "access_token" is saved under XTOKEN for later headers. "true" with "data" equal to "ok"
     * succeeds without touching the stored token. Any other success value overwrites the token
     * with "0" and fails. A parse error fails and leaves the token unchanged.
     */
    private Response.Listener<String> initializeTokenSuccessListener(final CompletedDataProcess dataProcess) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    // the response carries the access token, so only its arrival is logged
                    DeviceInfo.printLog("get token response received");
                    JSONObject jsonObject = new JSONObject(response);
                    String success = DeviceInfo.getJsonData(jsonObject, "success");

                    if (success.equalsIgnoreCase("true")) {   // success is returned from the server
                        String data = DeviceInfo.getJsonData(jsonObject, "data");

                        if (!data.equalsIgnoreCase("ok")) {
                            JSONObject jsonData = new JSONObject(DeviceInfo.getJsonData(jsonObject, "data"));


                            // The "" prefix stores the text "null" if getJsonData returns null for
                            // a missing access_token.
                            String Xtoken = "" + DeviceInfo.getJsonData(jsonData, "access_token");

                            DeviceInfo.saveData(DeviceInfo.XTOKEN, Xtoken, GarraroScanner.activity);


                            dataProcess.completedSuccessData(new ArrayList<JSONObject>());
                        } else {
                            dataProcess.completedSuccessData(new ArrayList<JSONObject>());
                        }
                    } else {
                        DeviceInfo.saveData(DeviceInfo.XTOKEN, "0", GarraroScanner.activity);
                        dataProcess.completedWithFailed("Failed");
                        GarraroScanner.secureData.onFailed("Failed");
                    }


                } catch (Exception e1) {
                    XenTools.crashAnalytics(this.getClass().getName(), e1);
                    dataProcess.completedWithFailed("Failed");
                    GarraroScanner.secureData.onFailed("Failed");
                }
            }
        };
    }

    /**
     * On success it stores the scanner key, the raw available-countries text and three feature
     * statuses, then parses the countries into DeviceInfo. The saves come before that parse, so a
     * countries value that is not a JSON object leaves them stored while the callback gets the
     * exception's message, which may be null. A false flag clears all five values to empty
     * strings.
     */
    private Response.Listener<String> initializeSuccessListener2(final CompletedDataProcess dataProcess) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    DeviceInfo.printLog(response);
                    JSONObject jsonObject = new JSONObject(response);
                    String success = DeviceInfo.getJsonData(jsonObject, "success");

                    if (success.equalsIgnoreCase("true")) {   // success is returned from the server

                        JSONObject jsonData = new JSONObject(DeviceInfo.getJsonData(jsonObject, "data"));


                        String microblinkkey = "" + DeviceInfo.getJsonData(jsonData, "microblink_key");
                        DeviceInfo.saveData(DeviceInfo.CARD_SCANNER_KEY, microblinkkey, GarraroScanner.activity);

                        DeviceInfo.saveData(DeviceInfo.CARD_COUNTRIES, DeviceInfo.getJsonData(jsonData, "microblink_available_countries") + "", GarraroScanner.activity);


                        DeviceInfo.saveData(DeviceInfo.microblink_status, DeviceInfo.getJsonData(jsonData, "microblink_status") + "", GarraroScanner.activity);
                        DeviceInfo.saveData(DeviceInfo.facematch_status, DeviceInfo.getJsonData(jsonData, "facematch_status") + "", GarraroScanner.activity);
                        DeviceInfo.saveData(DeviceInfo.assesment_status, DeviceInfo.getJsonData(jsonData, "assesment_status") + "", GarraroScanner.activity);

                        // In test mode, TEST_KEY replaces the server's key right after that key
                        // was saved, so the server key does not stay stored.
                        if (DeviceInfo.TEST_MODE) {
                            DeviceInfo.printLog("Test license key in use");
                            microblinkkey = DeviceInfo.TEST_KEY;
                            DeviceInfo.saveData(DeviceInfo.CARD_SCANNER_KEY, microblinkkey, GarraroScanner.activity);
                        }

                        JSONObject objectCountry = new JSONObject("" + DeviceInfo.getJsonData(jsonData, "microblink_available_countries"));
                        DeviceInfo.parserSupportedCountries(objectCountry);

                        dataProcess.completedSuccessData(new ArrayList<JSONObject>());
                    } else {
                        DeviceInfo.saveData(DeviceInfo.CARD_SCANNER_KEY, "", GarraroScanner.activity);
                        DeviceInfo.saveData(DeviceInfo.CARD_COUNTRIES, "", GarraroScanner.activity);

                        DeviceInfo.saveData(DeviceInfo.microblink_status, "", GarraroScanner.activity);
                        DeviceInfo.saveData(DeviceInfo.facematch_status, "", GarraroScanner.activity);
                        DeviceInfo.saveData(DeviceInfo.assesment_status, "", GarraroScanner.activity);

                        dataProcess.completedWithFailed("Fail");
                        GarraroScanner.secureData.onFailed("Fail");
                    }


                } catch (Exception e1) {
                    // Unlike the false-flag branch above, this catch does not call
                    // secureData.onFailed.
                    dataProcess.completedWithFailed(e1.getMessage());
                    XenTools.crashAnalytics(this.getClass().getName(), e1);
                }
            }
        };
    }

    /**
     * Like initializeSuccessListener2, but it reads "countries" instead of
     * "microblink_available_countries" and saves no statuses. A false flag changes nothing, and a
     * parse error keeps whatever was saved before it; neither path notifies the caller.
     */
    private Response.Listener<String> initializeSuccessListener(final CompletedDataProcess dataProcess) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    DeviceInfo.printLog(response);
                    JSONObject jsonObject = new JSONObject(response);
                    String success = DeviceInfo.getJsonData(jsonObject, "success");

                    if (success.equalsIgnoreCase("true")) {   // success is returned from the server

                        JSONObject jsonData = new JSONObject(DeviceInfo.getJsonData(jsonObject, "data"));


                        String microblinkkey = "" + DeviceInfo.getJsonData(jsonData, "microblink_key");
                        DeviceInfo.saveData(DeviceInfo.CARD_SCANNER_KEY, microblinkkey, GarraroScanner.activity);

                        DeviceInfo.saveData(DeviceInfo.CARD_COUNTRIES, DeviceInfo.getJsonData(jsonData, "countries") + "", GarraroScanner.activity);

                        if (DeviceInfo.TEST_MODE) {
                            DeviceInfo.printLog("Test license key in use");
                            microblinkkey = DeviceInfo.TEST_KEY;
                            DeviceInfo.saveData(DeviceInfo.CARD_SCANNER_KEY, microblinkkey, GarraroScanner.activity);
                        }
                        JSONObject objectCountry = new JSONObject("" + DeviceInfo.getJsonData(jsonData, "countries"));
                        DeviceInfo.parserSupportedCountries(objectCountry);
                    }


                } catch (Exception e1) {
                    XenTools.crashAnalytics(this.getClass().getName(), e1);
                }
            }
        };
    }


    /**
     * Hashes the string's bytes in the platform default charset (UTF-8 on Android) with MD5. It
     * returns the 16-byte digest as Base64 without line breaks, which is always 24 characters
     * ending in "==". If MD5 is unavailable it reports the error and returns ""; a null s throws
     * NullPointerException to the caller.
     */
    public String md5(final String s) {

        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            return Base64.encodeToString(messageDigest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            XenTools.crashAnalytics(this.getClass().getName(), e);
        }
        return "";

    }
    

    /**
     * Callback for most calls here. completedWithFailed(String) carries a failure the server
     * declared or a parse error. completedWithFailed(JSONObject) is used only by the
     * transport-error listener, always with an empty object.
     */
    public interface CompletedDataProcess {
        /**
         * The list is empty for calls whose reply has nothing to pass on; otherwise it holds a
         * single object.
         */
        void completedSuccessData(ArrayList<JSONObject> listOfData);

        void completedWithFailed(String msg);

        void completedWithFailed(JSONObject json);
    }

    /**
     * The OCR transaction's callback; it adds the case of a failure whose data was still saved.
     */
    public interface IDocrCallback extends CompletedDataProcess {
        void completedWithFailedAndSaved();
    }

    /**
     * Callback for AbbyyOCRUpload: success delivers the reply's "content" string, and every
     * failure delivers a short message.
     */
    public interface CompleteOCRProcess {
        void completedSuccessData(String content);

        void completedWithFailed(String msg);


    }
}
