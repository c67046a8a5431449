/*
 * Static helpers shared by the reader. They keep process-wide settings (server addresses, string
 * constants, debug and test flags, screen size) and the supported-country list, and provide
 * helpers for bitmaps, dialogs, the loading screen, JSON fields, SharedPreferences and device
 * identifiers. The country path runs in order: parserSupportedCountries rebuilds the static
 * countries list from a JSON object's keys, and isSupported then searches it, so while the list is
 * still empty isSupported gives false. The loading screen is driven through LoadingActivity's
 * static loading reference, which StartLoading and StopLoading finish. Many helpers catch every
 * Throwable, report it through XenTools.crashAnalytics and return a fallback such as an empty
 * string, zero, false or null, so callers see defaults rather than exceptions.
 */
package com.garraro.reader.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.microblink.library.R;
import com.garraro.reader.XenTools;
import com.garraro.reader.GarraroScanner;
import com.garraro.reader.activities.LoadingActivity;
import com.garraro.reader.struct.CountriesModel;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceInfo {

    public static final String APP_TAG = "rowan";
    public static final int SERVER_TIMEOUT_MS = 60000;
    /**
     * The log tag is the scanner class's full name, not this class's, so printLog output is
     * grouped under that class.
     */
    private static final String TAG = GarraroScanner.class.getName();
    /**
     * These constants and flags are public and non-final, so any code can reassign them while the
     * app runs; the values written here are only the starting ones.
     */
    public static String CARD_SCANNER_KEY = "MICROBLINK_KEY";
    public static String XTOKEN = "XTOKEN";
    public static String XPIC1 = "XPIC1";
    public static String XPIC2 = "XPIC2";
    public static String CARD_COUNTRIES = "MICROBLINK_CTRY";
    public static String microblink_status = "microblink_status";
    public static String facematch_status = "facematch_status";
    public static String assesment_status = "assesment_status";
    public static String GARRARO_KEY = "api.garraro.key";
    public static String TEST_KEY = "YOUR_TEST_LICENSE_KEY";
    public static boolean TEST_MODE = false;
    public static boolean printLog = false;
    public static String SERVER = "https://api.vendor.example";
    public static String EPF_SERVER = "http://ekyc.partner.example";
    public static String OCR_SERVER = "http://127.0.0.1:8765/readOCR";
    /**
     * Replaced as a whole by parserSupportedCountries and read by isSupported; it starts empty.
     */
    public static ArrayList<CountriesModel> countries = new ArrayList<>();
    public static int SCREEN_WIDTH = 0;
    public static int SCREEN_HEIGHT = 0;

    /**
     * Writes at error level, and only when the printLog flag is set and the text is neither null
     * nor empty; otherwise the call does nothing.
     */
    public static void printLog(String data) {
        if (printLog && data != null && !data.isEmpty()) {
            Log.e(TAG, data);
        }
    }

    /**
     * Compresses to JPEG at quality 75 and prefixes a data URI header. Flag 0 is Base64.DEFAULT,
     * which inserts line breaks into long output.
     */
    public static String bitmapToBase64String(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
        byte[] jpegBytes = stream.toByteArray();

        return "data:image/jpeg;base64," + Base64.encodeToString(jpegBytes, 0);
    }

    /**
     * Derives one side of the output from the image's own width-to-height ratio. A zero or
     * negative width or height returns the same input object, with no copy made.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int width, int height) {
        printLog(width + "x" + height);
        int widthShifted = width;
        int heightShifted = height;


        if (heightShifted > 0 && widthShifted > 0) {
            float ratio = (float) image.getWidth() / (float) image.getHeight();

            // Only the shape of the box matters here: a landscape box keeps the requested height
            // and derives the width, and any other box keeps the width and derives the height.
            // Example: a 1000x500 image (ratio 2) into 300x600 gives ratioScreen 0.5, so the
            // height becomes 300 / 2 = 150 and the result is 300x150.
            float ratioScreen = ((float) width) / ((float) height);

            // keep the image's aspect ratio, fitting it to the requested box
            if (ratioScreen > 1) {
                // Example: 1000x500 into 600x200 gives ratioScreen 3, keeps height 200 and makes
                // the width 200 * 2 = 400.
                widthShifted = (int) ((float) height * ratio);
            } else {
                heightShifted = (int) ((float) width / ratio);
            }

            // Filter true smooths the scaled pixels; this method does not recycle the input,
            // unlike getStretchedBitmap.
            return Bitmap.createScaledBitmap(image,
                    widthShifted, heightShifted, true);
        } else {
            return image;
        }
    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept. Recycles the input, so callers
     * must not use it afterwards, unless it comes back itself (an immutable bitmap at its own size).
     */
    public static Bitmap getStretchedBitmap(Bitmap image, int newWidth, int newHeight) {
        int width = image.getWidth();
        int height = image.getHeight();
        Matrix matrix = new Matrix();
        // Example: 400x200 to 100x100 scales by 0.25 horizontally and 0.5 vertically.
        matrix.postScale((float) newWidth / width, (float) newHeight / height);
        // Filter false samples the nearest pixel without smoothing.
        Bitmap resizedImage = Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
        if (resizedImage != image) {
            image.recycle();
        }
        return resizedImage;
    }

    /**
     * Shows a dialog with the message and the tick or wrong image, chosen by isSuccess; the close
     * button only dismisses it. rcontext must be able to host a dialog, and any failure is
     * reported, after which the dialog is simply not shown.
     */
    public static void showAlertDialog(Context rcontext, String messageData, boolean isSuccess) {
        try {
            final Dialog dialog = new Dialog(rcontext, R.style.Theme_Dialog);
            dialog.setContentView(R.layout.alert_dialog2);

            TextView textView = (TextView) dialog.findViewById(R.id.txt_result);
            textView.setText(messageData);
            if (isSuccess) {
                ((ImageView) dialog.findViewById(R.id.img_result)).setImageResource(R.drawable.tick);
            } else {
                ((ImageView) dialog.findViewById(R.id.img_result)).setImageResource(R.drawable.wrong);
            }
            dialog.findViewById(R.id.btn_dialog_close).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });


            // Layout and gravity are set after setContentView and before show, so the window wraps
            // its content and sits in the middle of the screen.
            Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);

            dialog.show();

        } catch (Throwable th) {
            XenTools.crashAnalytics(DeviceInfo.class.getName(), th);
        }
    }

    /**
     * Closes any loading screen already recorded before launching a new LoadingActivity. The two
     * steps sit in separate try blocks, so a failure finishing the old screen does not stop the
     * new one from starting.
     */
    public static void StartLoading(Activity context) {

        try {
            if (LoadingActivity.loading != null) {
                LoadingActivity.loading.finish();
            }
        } catch (Throwable th) {
            XenTools.crashAnalytics(DeviceInfo.class.getName(), th);
        }

        try {
            Intent loadingIntent = new Intent(context, LoadingActivity.class);
            context.startActivity(loadingIntent);
        } catch (Throwable th) {
            XenTools.crashAnalytics(DeviceInfo.class.getName(), th);
        }
    }

    /**
     * Finishes the screen held in LoadingActivity.loading, if any; nothing happens when that
     * reference is null.
     */
    public static void StopLoading(Activity context) {
        try {
            if (LoadingActivity.loading != null) {
                LoadingActivity.loading.finish();
            }
        } catch (Throwable th) {
            XenTools.crashAnalytics(DeviceInfo.class.getName(), th);
        }
    }

    /**
     * Each key of the object becomes a country code and its string value the country name, e.g.
     * {"MY":"Malaysia"} gives one entry with code MY and name Malaysia. The list is replaced
     * before parsing, so a failure part way leaves only the entries read so far, and a null
     * argument leaves it empty; such errors are ignored without reporting.
     */
    public static void parserSupportedCountries(JSONObject supported_countries_json) {
        try {

            countries = new ArrayList<>();

            Iterator<String> iter = supported_countries_json.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = getJsonData(supported_countries_json, key);

                CountriesModel cm = new CountriesModel();
                cm.country_code = key;
                cm.country_name = value;
                countries.add(cm);
            }

        } catch (Throwable th) {
            // ignored
        }
    }

    /**
     * Case-insensitive linear search over the loaded codes, so "my" matches "MY"; it gives false
     * for a null argument or while the list is empty.
     */
    public static boolean isSupported(String microb_ctry) {
        for (int s = 0; s < countries.size(); s++) {

            CountriesModel cm = countries.get(s);
            String cty_code = cm.country_code;

            if (cty_code.equalsIgnoreCase(microb_ctry)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces each null value with an empty string in the caller's own map and returns that same
     * map. Only existing keys are overwritten, so no entry is added while the map is being
     * iterated.
     */
    public static Map<String, String> checkParams(Map<String, String> params) {

        for (Map.Entry<String, String> entry : params.entrySet()) {

            if (entry.getValue() == null) {
                params.put(entry.getKey(), "");
            }
        }

        return params;
    }

    /**
     * Builds a query string that starts with ? and ends each pair with &, in the map's iteration
     * order. Pairs whose value prints as an empty string are left out, and only values are
     * URL-encoded as UTF-8. Example: iterating a=1, b="", c="x y" gives "?a=1&c=x+y&", and an
     * empty map gives "?". On an error the string built so far is returned.
     */
    public static String getAllParams(Map map) {

        String param = "?";

        try {
            for (Object object : map.entrySet()) {
                Map.Entry mEntry = (Map.Entry) object;
                Object key = mEntry.getKey();
                Object val = mEntry.getValue();

                if (!("" + val).equalsIgnoreCase("")) {
                    param = param + key + "=" + URLEncoder.encode(val + "", "UTF-8") + "&";
                }
            }
        } catch (Throwable th) {
            XenTools.crashAnalytics(DeviceInfo.class.getName(), th);
        }
        return param;
    }

    /**
     * Returns the key's value as text, or an empty string when the key is missing or the object is
     * null; the failure is still passed to XenTools.crashAnalytics, so an absent optional key is
     * reported too.
     */
    public static String getJsonString(JSONObject json_data, String key) {

        String data = "";

        try {
            data = json_data.getString(key);
            return data;
        } catch (Throwable th) {
            XenTools.crashAnalytics(DeviceInfo.class.getName(), th);
            return data;
        }
    }

    /**
     * Gives 0.0 when the key is missing or the value cannot be read as a number, so a real zero
     * and a failure look the same to the caller.
     */
    public static double getJsonDouble(JSONObject json_data, String key) {

        double data = 0.0d;

        try {
            data = json_data.getDouble(key);
            return data;
        } catch (Throwable th) {

            XenTools.crashAnalytics(DeviceInfo.class.getName(), th);
            return data;
        }
    }

    /**
     * Same lookup as getJsonString, with the result concatenated onto an empty string;
     * parserSupportedCountries relies on it returning an empty name rather than throwing for a bad
     * entry.
     */
    public static String getJsonData(JSONObject json_data, String key) {

        String data = "";

        try {
            data = "" + json_data.getString(key);
            return data;
        } catch (Throwable th) {

            XenTools.crashAnalytics(DeviceInfo.class.getName(), th);
            return "";
        }
    }

    /**
     * Unlike the other getters, this one falls back to null, so callers must check the result
     * before iterating it.
     */
    public static JSONArray getJsonArray(JSONObject json_data, String key) {

        JSONArray data = null;

        try {

            data = json_data.getJSONArray(key);
            return data;
        } catch (Throwable th) {
            XenTools.crashAnalytics(DeviceInfo.class.getName(), th);
            return data;
        }
    }

    /**
     * The result is boxed, but it falls back to false, not null, when the key is missing or the
     * value is not a boolean.
     */
    public static Boolean getJsonDataBoolean(JSONObject json_data, String key) {

        Boolean data = false;

        try {

            data = json_data.getBoolean(key);
            return data;

        } catch (Throwable th) {
            XenTools.crashAnalytics(DeviceInfo.class.getName(), th);

            return false;
        }
    }

    /**
     * Uses the system display density and truncates toward zero: with density 2.75, 10 dp gives
     * 27.5 and returns 27.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Each fileName gets its own private preferences file holding one string, and the file and the
     * key are both named packageName_fileName, e.g. com.app_token for file token in package
     * com.app. commit writes synchronously before returning; unlike loadData, failures here are
     * not caught.
     */
    public static void saveData(String fileName, String text, Context context) {
        SharedPreferences sharedPrefer = context.getSharedPreferences(context.getPackageName() + "_" + fileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit_pref = sharedPrefer.edit();
        edit_pref.putString(context.getPackageName() + "_" + fileName, text);
        edit_pref.commit();

    }

    /**
     * Reads the value saveData stored under the same file and key name and trims it, so any
     * surrounding whitespace saved with it is lost; gives an empty string when nothing was saved
     * or reading fails.
     */
    public static String loadData(String fileName, Context context) {
        SharedPreferences sharedPrefer;
        String value = "";

        try {

            sharedPrefer = context.getSharedPreferences(context.getPackageName() + "_" + fileName,
                    Context.MODE_PRIVATE);
            value = sharedPrefer.getString(context.getPackageName() + "_" + fileName, "");
            value = value.trim();
        } catch (Throwable e) {
            e.printStackTrace();
            value = "";
        }

        return value;
    }

    /**
     * Returns whatever the Wi-Fi service reports for the current connection, or an empty string if
     * the lookup throws.
     */
    public static String getMac(Context rcontext) {
        try {
            WifiManager wm = (WifiManager) rcontext
                    .getSystemService(Context.WIFI_SERVICE);
            return wm.getConnectionInfo().getMacAddress();
        } catch (Throwable th) {
            XenTools.crashAnalytics(DeviceInfo.class.getName(), th);
        }
        return "";
    }

    /**
     * Gives "NA" when the telephony lookup throws, for example when the phone-state permission is
     * missing; a null from the service is passed through unchanged.
     */
    public static String getIMEI(Context rcontext) {
        try {
            TelephonyManager mTelephonyManager = (TelephonyManager) rcontext.getSystemService(Context.TELEPHONY_SERVICE);
            return mTelephonyManager.getDeviceId();
        } catch (Throwable th) {
            XenTools.crashAnalytics(DeviceInfo.class.getName(), th);
        }
        return "NA";
    }

    /**
     * Returns the network operator string from the telephony service. There are three outcomes:
     * that string, null when the service is unavailable, or "NA" when the call throws.
     */
    public static String getIMSI(Context rcontext) {
        String IMSINumber = null;
        try {
            TelephonyManager mTelephonyManager = (TelephonyManager) rcontext.getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephonyManager != null) {
                IMSINumber = mTelephonyManager.getNetworkOperator();
            }
        } catch (Throwable th) {
            XenTools.crashAnalytics(DeviceInfo.class.getName(), th);
            IMSINumber = "NA";
        }
        return IMSINumber;
    }


    /**
     * Reads a string from the application's manifest meta-data. A missing key gives null from the
     * Bundle, while an app with no meta-data at all leaves metaData null; the resulting
     * NullPointerException is caught and an empty string returned. Only Exception is caught here,
     * not Throwable as elsewhere.
     */
    public static String getMetaData(Context context, String metaDataKey) {
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData.getString(metaDataKey);
        } catch (Exception ex) {
            XenTools.crashAnalytics(DeviceInfo.class.getName(), ex);
        }

        return "";
    }


    /**
     * Callback for a list choice, receiving the chosen index and its text.
     */
    public interface DialogListItemsResponse {
        public void getPosition(int position, String selectedData);
    }

}
