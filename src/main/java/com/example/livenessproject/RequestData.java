/*
 * Posts one picture at a time as JSON to a fixed URL through the shared Volley queue, then reports
 * the returned link to a WebView by running JavaScript functions in it. Links for document fronts,
 * backs and face crops are kept in static MainActivity fields, so each response can be combined
 * with links from earlier uploads. On API 23 and up, connections trust only a certificate bundled
 * in the assets. Errors notify the page, may show a toast and stop both loading indicators.
 */
package com.example.livenessproject;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.livenessproject.util.WebLoadingDialog;
import com.garraro.reader.data.DeviceInfo;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public class RequestData {
    private static RequestQueue queue;
    /**
     * Holds the most recently built instance; getInstance always creates a new instance rather
     * than reusing this one.
     */
    private static RequestData requestData;
    private WebView asw_view;
    private Context context;
    private String url;

    public RequestData(WebView view, Context mContext, String sUrl) {
        asw_view = view;
        context = mContext;
        url = sUrl;

        // context and url are assigned above because setupSocketFactory reads the certificate
        // through context, and its host check reads url.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first queue creation in the process chooses the stack, so if a default
            // queue was built earlier, Volley never uses this socket factory.
            queue = MyVolley.getRequestQueue(MainApplication.getInstance(), new HurlStack(null, setupSocketFactory()));

        }else {
            queue = MyVolley.getRequestQueue(MainApplication.getInstance());
        }
    }

    public static RequestData getInstance(WebView view, Context mContext, String sUrl) {
        requestData = new RequestData(view, mContext, sUrl);

        return requestData;
    }

    /**
     * Sends a POST whose body has the shape {"Image": {"picture", "user_id", "type",
     * "application_type": "1"}}. The type chooses which MainActivity link the response fills ("1",
     * "5" or "6") or marks a POA upload ("8"). If building the JSON throws, nothing is sent and
     * listener is not called.
     */
    public void postImages(final String picture, final String userID, final String type, final CompletedDataProcess listener) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject dataObject = new JSONObject();
            dataObject.put("picture", picture);
            dataObject.put("user_id", userID);
            dataObject.put("type", type);
            dataObject.put("application_type", "1");

            jsonObject.put("Image", dataObject);
            String jsonText = jsonObject.toString();

            int maxLogSize = 1000;
            for                (int i = 0; i <= jsonText.length() / maxLogSize; i++) {
                int start = i * maxLogSize;
                int end = (i+1) * maxLogSize;
                end = end > jsonText.length() ? jsonText.length() : end;
            }

            JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, postImageListener(type, listener), reqErrorListener()){
            };

            // Uses a 60-second timeout with zero retries, so a slow upload fails once instead of
            // being sent again.
            objectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
            objectRequest.setTag("hlloan");
            queue.add(objectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any failure inside the handler, such as a response without data.link, is caught: the page is
     * told through imageFailed, and a toast appears unless MainActivity.isProcessing is true.
     * listener.completedPostSuccess runs afterwards in both cases.
     */
    private Response.Listener<JSONObject> postImageListener(final String type, final CompletedDataProcess listener) {
        return response -> {
            try {
                Log.e("ServerResponse", response.toString());
                // Built before the type checks, so imageResult runs with the new link whatever the
                // type.
                String scanResult = String.format("javascript:imageResult('%s')", escapeJsString(response.getJSONObject("data").getString("link")));
                String scanResultWithBothImages = null;
                if(type.equals("1")){
                    MainActivity.frontDocumentLink = response.getJSONObject("data").getString("link");
                }

                if(type.equals("5")){
                    MainActivity.faceCropLink = response.getJSONObject("data").getString("link");
                }

                if(type.equals("6")){
                    MainActivity.backDocumentLink = response.getJSONObject("data").getString("link");
                }

                String POA = "";
                if(type.equals("8")){
                    POA = response.getJSONObject("data").getString("link");
                }

                System.out.println("scanResult -> "+scanResult);
                asw_view.loadUrl(scanResult);
                // The MainActivity links are static and are not cleared here, so once front and
                // face are both set, every later upload repeats this call. After uploads of types
                // 1, 5 and 6, the page gets imageResultWithFaceCrop with all three escaped links
                // inside one quoted string, separated by ", ".
                if((MainActivity.frontDocumentLink != null) && (MainActivity.faceCropLink != null) && (MainActivity.backDocumentLink != null))
                {
                    scanResultWithBothImages = String.format("javascript:imageResultWithFaceCrop('%s, %s, %s')",  escapeJsString(MainActivity.frontDocumentLink),  escapeJsString(MainActivity.faceCropLink),  escapeJsString(MainActivity.backDocumentLink));
                    DeviceInfo.printLog("scanResultWithBothImages -> "+scanResultWithBothImages);
                    asw_view.loadUrl(scanResultWithBothImages);
                }
                else if((MainActivity.frontDocumentLink != null) && (MainActivity.faceCropLink != null))
                {
                    scanResultWithBothImages = String.format("javascript:imageResultWithFaceCrop('%s, %s')",  escapeJsString(MainActivity.frontDocumentLink),  escapeJsString(MainActivity.faceCropLink));
                    DeviceInfo.printLog("scanResultWithBothImages -> "+scanResultWithBothImages);
                    asw_view.loadUrl(scanResultWithBothImages);
                }
                // POA stays empty for every other type, so this second imageResult call runs only
                // for type "8".
                if(!POA.isEmpty())
                {
                    scanResult = String.format("javascript:imageResult('%s')", escapeJsString(POA));
                    DeviceInfo.printLog("imageResult -> "+scanResult);
                    asw_view.loadUrl(scanResult);
                }
            } catch (Exception e) {
                String scanFailed = MainActivity.webviewFuncCall("imageFailed", new String[] {"An error occurred reading document, please scan again"});
                asw_view.loadUrl(scanFailed);
                if(!MainActivity.isProcessing) {
                    Toast.makeText(context, "Unable to upload image at this moment, please try again", Toast.LENGTH_SHORT).show();
                }
            }
            listener.completedPostSuccess("");
        };
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '/' || c == ':' || c == '.' || c == '-' || c == '_') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private Response.ErrorListener reqErrorListener() {
        return error -> {
            Log.e("Error Response", error.getMessage() == null ? "Empty Response":error.getMessage());
            Log.e("Error Stack", error.getStackTrace().toString());

            String resetCounter = MainActivity.webviewFuncCall("resetCheckCounter", new String[] {});
            asw_view.loadUrl(resetCounter);

            String scanFailed = MainActivity.webviewFuncCall("imageFailed", new String[] {"An error occurred reading document, please scan again"});
            asw_view.loadUrl(scanFailed);

            // The toast uses the application context rather than the stored context, and it is
            // suppressed while MainActivity.isProcessing is true.
            if(!MainActivity.isProcessing) {
                Toast.makeText(MainApplication.getInstance(), "Unable to communicate with server.\nPlease try again later.", Toast.LENGTH_SHORT).show();
            }

            // Unlike the success path, the error path also closes the shared progress dialog and
            // the web loading dialog.
            MainApplication.getInstance().dismissProgressDialog();
            WebLoadingDialog.StopLoading();
        };
    }

    /**
     * Builds a TLS socket factory whose only trust anchor is the certificate in the assets. It
     * also installs that factory and a host-name check as process-wide HttpsURLConnection
     * defaults, which affect every such connection, not only Volley's. Any failure is logged, and
     * null is returned and handed to HurlStack.
     */
    private SSLSocketFactory setupSocketFactory(){
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = new BufferedInputStream(context.getAssets().open("STAR_garraro_com.crt"));
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                Log.e("CERT", "ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream creates an empty store, so the bundled certificate
            // becomes its only entry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession sslSession) {
                    Log.e("CipherUsed", sslSession.getCipherSuite());
                    // Accepts only the host of this instance's url, ignoring case, and logs the
                    // handshake's cipher suite on each check.
                    return hostname.equalsIgnoreCase(Uri.parse(url).getHost());
                }
            });

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);

            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

            return sslContext.getSocketFactory();

        }catch (Exception e){
            Log.e("setUpHttpsConnection", "Failed to establish SSL connection to server: " + e.toString());
        }

        return null;
    }

    /**
     * Callback for postImages; within this file only completedPostSuccess is invoked, and always
     * with an empty string.
     */
    public interface CompletedDataProcess {
        void completedPostSuccess(String result);
        void completedPostFail(String errorMsg);
    }

}
