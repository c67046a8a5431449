/*
 * Hosts a web onboarding page in a WebView and connects it to native document scanning, liveness
 * capture, image picking and image upload. The page calls the bridge methods exposed as
 * "JSInterface". Those start a scan through scan(), launch the liveness activity or open a file
 * chooser. Results come back through onActivityResult or the scanner callback built in onCreate.
 * They reach the page as "javascript:" URLs built by webviewFuncCall, while images go out through
 * RequestData completion callbacks. The static isProcessing flag and the scanCounter and
 * faceCounter attempt counts are shared across these paths, and InternetCheck probes a configured
 * host and port off the main thread before network steps.
 */
package com.example.livenessproject;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.example.livenessproject.util.WebLoadingDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.megvii.livenesslib.LivenessActivity;
import com.garraro.reader.GarraroScanner;
import com.garraro.reader.callback.XSecureInfoCallback;
import com.garraro.reader.data.DeviceInfo;
import com.garraro.reader.data.XDataInfo;
import com.garraro.reader.dialog.LoadingDialog;

import ekyc.bnm.sandbox.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An Activity whose whole screen is one WebView; every native feature is reached from the page
 * through the inner JavaScriptInterface, and every result goes back to it through
 * asw_view.loadUrl.
 */
@SuppressLint("SetJavaScriptEnabled") public class MainActivity extends AppCompatActivity {
  private static final String TAG = "MainActivity";

  /**
   * Built in onCreate with the result callback; scan() drives it, and onActivityResult forwards to
   * it any result that no other request code or the barcode integrator claims.
   */
  GarraroScanner scanner;

  /**
   * The three request codes only need to differ from one another, so that onActivityResult can
   * tell which launched activity returned.
   */
  private static final int SELECT_IMAGE_RESULT_CODE = 0x102;
  /**
   * Passed to OfflineActivity; its result carries "FailingURL", which is then reloaded into the
   * WebView.
   */
  public static final int OFFLINE_RESULT_CODE = 0x404;
  private MediaPlayer mMediaPlayer = null;
  private static final int FACE_MOTION_RESULT_CODE = 0x100;

  /**
   * Read from resources in onCreate before the first load; it is the start page and also the base
   * that isAppPageUrl compares scheme and authority against.
   */
  protected static String
      ASWV_URL;

  /**
   * Handed to the scanner constructor; CHECK_HOST and CHECK_PORT are the socket target that
   * InternetCheck connects to.
   */
  protected static String API_ADDR;
  protected static String CHECK_HOST;
  protected static int CHECK_PORT;
  /**
   * MIME type given to the ACTION_GET_CONTENT intent built by createActionGetContent.
   */
  protected static String ASWV_F_TYPE = "/";
  /**
   * Static guard against overlapping scans: scan() returns at once while it is set;
   * submitCardImages and onStop set it, and onResume and upload failures clear it.
   */
  protected static boolean isProcessing = false;
  /**
   * ASWP_CAMUPLOAD and ASWP_GALUPLOAD choose which sources createActionChooser offers and are
   * rewritten by every startGetFile call; ASWP_FUPLOAD only gates the runtime permission request
   * in onCreate.
   */
  protected static boolean
      ASWP_CAMUPLOAD =
      true;
  protected static boolean
      ASWP_FUPLOAD =
      true;
  protected static boolean
      ASWP_GALUPLOAD =
      true;
  /**
   * Applied to the WebView settings once in onCreate, together with ASWP_SFORM.
   */
  protected static boolean
      ASWP_ZOOM =
      false;
  protected static boolean ASWP_SFORM = false;

  /**
   * Scan attempts left: scan() lowers it after a passing connectivity check, getCardInfo resets it
   * to 3, and onFailed at zero or below switches to the alternate page. Starting from 3, the first
   * two failed scans leave 2 and 1 and show a toast, and the third leaves 0 and redirects.
   */
  private int scanCounter = 3;
  /**
   * Face attempts left, lowered by each startFaceMatch that passes the connectivity check; while
   * it is above zero a failed match only shows a toast, and at zero or below the failure is
   * reported to the scanner's secureData as final.
   */
  private int faceCounter = 10;

  protected boolean ASWP_JSCRIPT = true;

  protected WebView asw_view;

  protected static String frontDocumentLink, backDocumentLink, faceCropLink;

  /**
   * Holds "file:" plus the absolute path of the camera output file, and is replaced by the gallery
   * file path when the picker returns data.
   */
  protected String asw_cam_message;

  /**
   * Source of the random query value built by random_id.
   */
  protected SecureRandom random = new SecureRandom();

  protected JavaScriptInterface JSInterface;

  /**
   * Both set by the bridge methods before an action starts, and sent with every upload made
   * afterwards.
   */
  protected String userID = null;
  protected String imageType = null;

  public void showToast(String message) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
  }

  /**
   * Resets the page's check counter, then probes connectivity, and only when online spends one
   * scan attempt and starts the scanner with the type string mapped from documentType.
   */
  public void scan(String documentType) {

    // A second request while one is running is dropped silently, with no callback to the page.
    if (isProcessing) {
      return;
    }

    isProcessing = true;
    frontDocumentLink = null;
    backDocumentLink = null;
    faceCropLink = null;

    final MainActivity activity = this;

    // Bridge methods run off the UI thread, so the reset script is posted to the WebView's own
    // thread before it is loaded.
    asw_view.post(() -> {
      Log.d("Reset", "Reset called from App");
      String resetUrl = MainActivity.webviewFuncCall("resetCheckCounter", new String[0]);
      activity.asw_view.loadUrl(resetUrl);
    });

    // The dialog covers the connectivity probe, and the callback hides it before it checks the
    // result.
    LoadingDialog.StartLoading(this);

    // The lambda runs from onPostExecute on the main thread, once the socket probe has finished.
    new InternetCheck(connected -> {

      LoadingDialog.StopLoading();

      if (!connected) {
        Toast.makeText(activity, "Internet Access Not Available. Please ensure you have a good connection", Toast.LENGTH_LONG).show();
        isProcessing = false;
        return;
      }

      // The attempt is counted only when the device is online, so offline taps never use up the
      // three tries.
      activity.scanCounter--;

      DeviceInfo.printLog("documentType:" + documentType);

      // Maps the page's document names to scanner type strings; "sgp_wp", "sgp_ep" and "sgp_sp"
      // all use "sgpwp", and "barcode" and "signature" use the one-argument overload. An unknown
      // name matches no case, so nothing starts, but the attempt is still counted.
      switch (documentType) {
        case "myid":
          activity.scanner.scan("myidlandmark", false);
          break;
        case "sgp_nric":
          activity.scanner.scan("sgpnric", false);
          break;
        case "sgp_wp":
          activity.scanner.scan("sgpwp", false);
          break;
        case "sgp_ep":
          activity.scanner.scan("sgpwp", false);
          break;
        case "sgp_sp":
          activity.scanner.scan("sgpwp", false);
          break;
        case "sgp_vp":
          activity.scanner.scan("sgpvp", false);
          break;
        case "idid":
          activity.scanner.scan("idn", false);
          break;
        case "pspt":
          activity.scanner.scan("pspt", false);
          break;
        case "uae":
          activity.scanner.scan("uaeid", false);
          break;
        case "hkj":
          activity.scanner.scan("hkjid", false);
          break;
        case "hkj2":
          activity.scanner.scan("hkjid2", false);
          break;
        case "sok":
          activity.scanner.scan("sokid", false);
          break;
        case "barcode":
          activity.scanner.scan("barcode");
          break;
        case "tha_nidc":
          activity.scanner.scan("thanidc", false);
          break;
        case "phl_sss":
          activity.scanner.scan("phlsss", false);
          break;
        case "phl_ump":
          activity.scanner.scan("phlump", false);
          break;
        case "signature":
          activity.scanner.scan("signature");
          break;
      }

      // Cleared as soon as the scanner has been started, not when its result arrives;
      // submitCardImages sets the flag again for the upload.
      isProcessing = false;
    });


  }

  /**
   * Builds a system chooser whose result comes back under SELECT_IMAGE_RESULT_CODE. With both
   * sources on, the camera intent goes in EXTRA_INITIAL_INTENTS and the get-content intent becomes
   * EXTRA_INTENT. With only the camera on, the camera intent is EXTRA_INTENT. With only the
   * gallery on, only get-content is offered.
   */
  public void createActionChooser() {
    Intent pictureActionIntent = null;

    Intent fileSelectionIntent = new Intent(Intent.ACTION_CHOOSER),
        fileChooserIntent;

    fileSelectionIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");

    if (ASWP_CAMUPLOAD && ASWP_GALUPLOAD) {
      // add the camera intent
      pictureActionIntent = createActionImageCapture();
      fileSelectionIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
          (pictureActionIntent != null
              ? new Intent[] { pictureActionIntent }
              : new Intent[0]));
    } else if (ASWP_CAMUPLOAD) {
      // createActionImageCapture can return null here, which leaves the chooser without a target
      // intent.
      fileSelectionIntent.putExtra(Intent.EXTRA_INTENT, createActionImageCapture());
    }

    // This runs after the camera branch, so when both sources are on, get-content replaces any
    // EXTRA_INTENT and the camera stays an initial intent.
    if (ASWP_GALUPLOAD) {
      fileChooserIntent = createActionGetContent();
      fileSelectionIntent.putExtra(Intent.EXTRA_INTENT, fileChooserIntent);
    }
    startActivityForResult(fileSelectionIntent, SELECT_IMAGE_RESULT_CODE);
  }

  /**
   * Returns the capture intent unchanged when no camera app resolves it, null when the output file
   * can't be created, and otherwise the intent with an output file and a portrait hint.
   */
  private Intent createActionImageCapture() {
    Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

    if (imageCaptureIntent.resolveActivity(getPackageManager()) != null) {
      File photoFile = null;
      try {
        photoFile = create_image();
        imageCaptureIntent.putExtra("PhotoPath", asw_cam_message);

      } catch (IOException ex) {
        Log.e(TAG, "Image file creation failed", ex);
      }
      if (photoFile != null) {
        // The "file:" prefix is stripped again in onActivityResult_SELECT_IMAGE, which removes
        // exactly five characters.
        asw_cam_message = "file:" + photoFile.getAbsolutePath();
        // With EXTRA_OUTPUT set, the camera app writes the full-size image into photoFile rather
        // than returning a thumbnail.
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        imageCaptureIntent.putExtra("android.intent.extra.screenOrientation",
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      } else {
        imageCaptureIntent = null;
      }
    }

    return imageCaptureIntent;
  }

  /**
   * Creates a new filtered bitmap rotated by the matrix; createBitmap sizes the result to the
   * rotated bounds, so a 4000x3000 source turned 90 degrees comes back as 3000x4000.
   */
  public static Bitmap rotateImage(Bitmap source, float angle) {
    Matrix matrix = new Matrix();
    matrix.postRotate(angle);
    return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
  }

  /**
   * CATEGORY_OPENABLE limits the picker to content that can be opened as a stream.
   */
  private Intent createActionGetContent() {
    Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
    fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
    fileIntent.setType(ASWV_F_TYPE);
    return fileIntent;
  }

  /**
   * Turns the chooser result into an upload: it picks the camera file or the gallery file, decodes
   * it, applies the EXIF rotation, then base64-encodes the image and posts it; cancellation and
   * any failure are reported to the page.
   */
  private void onActivityResult_SELECT_IMAGE(int resultCode, Intent data) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    // Results other than OK or CANCELED fall through both branches and do nothing.
    if (resultCode == Activity.RESULT_CANCELED) {
      String callback = MainActivity.webviewFuncCall("scanCancel", new String[0]);
      asw_view.loadUrl(callback);
    } else if (resultCode == Activity.RESULT_OK) {

      // remove 'file:' from absolute file path
      if (asw_cam_message != null) {
        // Drops the five-character "file:" prefix, so "file:/storage/a.jpg" becomes
        // "/storage/a.jpg".
        asw_cam_message = asw_cam_message.substring(5);
      }

      try {
        // Non-null data means the picker returned a chosen file, and its resolved path replaces
        // the camera path.
        if (data != null) {
          // check selected file by user
          asw_cam_message = getImagePath(Uri.parse(data.getDataString()));
        }

        // decodeFile ignores EXIF orientation, so the tag is read separately from the same path
        // and applied by hand.
        Bitmap myBitmap = BitmapFactory.decodeFile(asw_cam_message);

        ExifInterface ei = new ExifInterface(asw_cam_message);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_UNDEFINED);
        // Only the three plain rotations are corrected; mirrored, transposed and undefined
        // orientations leave the bitmap as decoded.
        switch (orientation) {

          case ExifInterface.ORIENTATION_ROTATE_90:
            myBitmap = rotateImage(myBitmap, 90);
            break;

          case ExifInterface.ORIENTATION_ROTATE_180:
            myBitmap = rotateImage(myBitmap, 180);
            break;

          case ExifInterface.ORIENTATION_ROTATE_270:
            myBitmap = rotateImage(myBitmap, 270);
            break;
        }

        String imageResult = bitmapToBase64(myBitmap);

        // Uses the userID and imageType from the latest startGetFile call.
        postImage(imageResult, userID, imageType);
      } catch (Exception e) {
        String callback = MainActivity.webviewFuncCall("imageFailed",
            new String[] { "Unable to open this file, please try again" });

        asw_view.loadUrl(callback);
        Toast.makeText(this, "Unable to open this file, please try again", Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * Checks the activity's own request codes first and then the barcode integrator; only a result
   * that parseActivityResult doesn't recognize is passed to the scanner.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    if (requestCode == SELECT_IMAGE_RESULT_CODE) {
      onActivityResult_SELECT_IMAGE(resultCode, intent);
    } else if (requestCode == FACE_MOTION_RESULT_CODE) {
      processFaceMotion(intent);
    } else if (requestCode == OFFLINE_RESULT_CODE) {
      // Relies on OfflineActivity returning a non-null intent that carries the failing URL.
      asw_view.loadUrl(intent.getStringExtra("FailingURL"));
    } else {
      IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
      if (result != null) {
        // A parsed barcode result with null contents means the user backed out of the barcode
        // scan.
        if (result.getContents() == null) {
          Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
        } else {
          String callback = MainActivity.webviewFuncCall("packResult", new String[] { result.getContents() });
          asw_view.loadUrl(callback);
        }
      } else {
        scanner.onActivityResult(requestCode, resultCode, intent);
      }
    }
  }

  /**
   * Reads the liveness result JSON. When it matches the verify_success string, it uploads the
   * captured face, stores the returned ref_id, then asks for a face comparison between the XPIC1
   * and XPIC2 references. Every outcome ends in a toast or a report to the scanner's secureData,
   * depending on faceCounter.
   */
  private void processFaceMotion(Intent data) {
    //show liveness result
    if (data == null) {
      // A missing intent or "result" extra, such as a back press in the liveness screen, returns
      // without a toast and without using up any state.
      return;
    }

    if (!data.hasExtra("result")) {
      return;
    }

    try {

      String extraDetails = data.getStringExtra("result");
      JSONObject jsonObject = new JSONObject(extraDetails);
      // The image travels as NO_WRAP base64 under "resultbyte" inside the JSON string.
      byte[] imageData = Base64.decode(jsonObject.getString("resultbyte"), Base64.NO_WRAP);
      Bitmap bitmapResult = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
      if (jsonObject.getString("result")
          .equals(getResources().getString(R.string.verify_success))) {

        Map<String, String> saveData = new HashMap<>();
        saveData.put("api_key", DeviceInfo.getMetaData(this, DeviceInfo.GARRARO_KEY));
        saveData.put("file", "" + DeviceInfo.bitmapToBase64String(bitmapResult));
        saveData.put("type", "2");

        WebLoadingDialog.StartLoading(this);

        // The compare call is nested inside the upload's success callback because it needs the
        // ref_id that the upload returns.
        com.garraro.reader.http.RequestData.getInstance().uploadImages(saveData,
            new com.garraro.reader.http.RequestData.CompletedDataProcess() {
          @Override public void completedSuccessData(ArrayList<JSONObject> json) {

            JSONObject obj = json.get(0);

            // Stored under XPIC2 so that the compare request below can read it back through
            // loadData.
            DeviceInfo.saveData(DeviceInfo.XPIC2, DeviceInfo.getJsonData(obj, "ref_id"),
                MainActivity.this);

            Map<String, String> faceCompareData = new HashMap<>();
            faceCompareData.put("api_key", DeviceInfo.getMetaData(MainActivity.this, DeviceInfo.GARRARO_KEY));
            // The "" + concatenation turns a missing stored reference into the text "null" rather
            // than a null map value.
            faceCompareData.put("ref1", "" + DeviceInfo.loadData(DeviceInfo.XPIC1, MainActivity.this));
            faceCompareData.put("ref2", "" + DeviceInfo.loadData(DeviceInfo.XPIC2, MainActivity.this));

            com.garraro.reader.http.RequestData.getInstance().FaceMatchV2(faceCompareData, 0,
                new com.garraro.reader.http.RequestData.CompletedDataProcess() {
              @Override public void completedSuccessData(ArrayList<JSONObject> json) {

                WebLoadingDialog.StopLoading();

                JSONObject obj = json.get(0);
                String isIdentical = DeviceInfo.getJsonData(obj, "face_identical");
                double confidenceScore = DeviceInfo.getJsonDouble(obj, "face_confidence");
                String referenceID = DeviceInfo.getJsonString(obj, "service_reference_id");

                // A mismatch with attempts left only asks for a retry. A match, or a mismatch once
                // faceCounter has reached 0, is reported, so with faceCounter at 3 a mismatch
                // gives a toast and at 0 it reports false.
                if (!isIdentical.equalsIgnoreCase("true") && faceCounter > 0) {
                  Toast.makeText(MainActivity.this, "Face Match failed, Please try again.", Toast.LENGTH_LONG).show();
                } else {
                  // onBoardingID and isSmiled are set on the scanner before secureData is
                  // notified.
                  GarraroScanner.onBoardingID = "";
                  GarraroScanner.isSmiled = true;
                  GarraroScanner.secureData.getValidateFaceStatus(isIdentical.equalsIgnoreCase("true"), confidenceScore, referenceID);
                  GarraroScanner.secureData.getSmileBitmap(bitmapResult);
                }
              }

              @Override public void completedWithFailed(String error) {

                WebLoadingDialog.StopLoading();
                Toast.makeText(MainActivity.this, "Face Match failed, Please try again.", Toast.LENGTH_LONG).show();

                // A failed compare request counts as final only when no attempts remain; otherwise
                // the toast invites another try.
                if (faceCounter <= 0) {
                  GarraroScanner.onBoardingID = "";
                  GarraroScanner.isSmiled = true;
                  GarraroScanner.secureData.getValidateFaceStatus(false, 0.0, "");
                }
              }

              @Override public void completedWithFailed(JSONObject error) {

                WebLoadingDialog.StopLoading();
                Toast.makeText(MainActivity.this, "Face Match failed, Please try again.", Toast.LENGTH_LONG).show();

                if (faceCounter <= 0) {
                  GarraroScanner.onBoardingID = "";
                  GarraroScanner.isSmiled = true;
                  GarraroScanner.secureData.getValidateFaceStatus(false, 0.0, "");
                }
              }
            });

          }

          // A failed upload hides the dialog, but it never reports to secureData, whatever
          // faceCounter holds.
          @Override public void completedWithFailed(String error) {
            Toast.makeText(MainActivity.this, "Uploaded Failed", Toast.LENGTH_SHORT).show();
            WebLoadingDialog.StopLoading();
          }

          @Override public void completedWithFailed(JSONObject error) {
            Toast.makeText(MainActivity.this, "Uploaded Failed", Toast.LENGTH_SHORT).show();
            WebLoadingDialog.StopLoading();
          }
        });

      } else {
        // The liveness check itself did not pass, so no upload is made.
        Toast.makeText(this, "Face Recognition failed, Please try again.", Toast.LENGTH_LONG).show();
        if (faceCounter <= 0) {
          GarraroScanner.onBoardingID = "";
          GarraroScanner.isSmiled = true;
          GarraroScanner.secureData.getValidateFaceStatus(false, 0.0, "");
        }
      }

    } catch (Exception e) {

      e.printStackTrace();

      Toast.makeText(this, "Face Recognition failed, Please try again.", Toast.LENGTH_LONG).show();
      if (faceCounter <= 0) {
        GarraroScanner.onBoardingID = "";
        GarraroScanner.isSmiled = true;
        GarraroScanner.secureData.getValidateFaceStatus(false, 0.0, "");
      }
    }

  }

  /**
   * Reuses one lazily created MediaPlayer; reset() returns it to the idle state, which
   * setDataSource requires when it is called again.
   */
  private void doPlay(int soundResource) {
    if (mMediaPlayer == null) {
      mMediaPlayer = new MediaPlayer();
    }
    mMediaPlayer.reset();

    try {
      AssetFileDescriptor assetFileDescriptor = getResources().openRawResourceFd(soundResource);
      mMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
          assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
      mMediaPlayer.prepare();
      mMediaPlayer.start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds a "javascript:" URL that calls a page function with single-quoted string arguments. For
   * example, ("imageFailed", {"it's"}) gives javascript:imageFailed('it\'s') and an empty array
   * gives javascript:imageFailed(). A null element is formatted as the text null inside quotes.
   */
  public static String webviewFuncCall(String functionName, String[] params) {
    String url = String.format("javascript:%s(", functionName);

    for (int i = 0; i < params.length; i++) {
      String param = params[i];

      // keep the value inside the single-quoted JavaScript string
      if (param != null) {
        // Backslashes are doubled before quotes are escaped; in the other order, the backslash
        // added before each quote would be doubled too.
        param = param.replace("\\", "\\\\").replace("'", "\\'");
      }

      url += String.format("'%s'", param);

      if (i != params.length - 1) {
        url += ",";
      }
    }

    url += ")";

    return url;
  }

  /**
   * Reads column 0 of the first row for uri, keeps the text after the last ':' (so "image:42"
   * becomes "42"), and looks up that _ID in external MediaStore images to get the DATA path. It
   * returns "" when either query has no row.
   */
  public String getImagePath(Uri uri) {
    String path = "";
    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
    if (cursor != null && cursor.moveToFirst()) {
      String document_id = cursor.getString(0);
      document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
      // The first cursor is closed before the variable is reused; the second one is closed after
      // the if block.
      cursor.close();

      cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
          MediaStore.Images.Media._ID + " = ? ", new String[] { document_id }, null);
      if (cursor != null && cursor.moveToFirst()) {
        path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
      }
    }
    if (cursor != null) {
      cursor.close();
    }
    return path;
  }

  /**
   * The loading dialog is hidden whether the upload succeeds or fails; this method ignores the
   * message in both callbacks.
   */
  private void postImage(String imageResult, String userID, String imageType) {
    WebLoadingDialog.StartLoading(this);

    String imageCreateUrl = getResources().getString(R.string.image_create_url);

    RequestData requestData = RequestData.getInstance(asw_view, this, imageCreateUrl);

    requestData.postImages(imageResult, userID, imageType, new RequestData.CompletedDataProcess() {
      @Override public void completedPostSuccess(String message) {
        WebLoadingDialog.StopLoading();
      }

      @Override public void completedPostFail(String message) {
        WebLoadingDialog.StopLoading();
      }
    });
  }

  /**
   * Compresses to JPEG at quality 75 and prefixes a data-URI header; Base64.DEFAULT inserts a line
   * break about every 76 output characters.
   */
  private String bitmapToBase64(Bitmap imageResult) {
    ByteArrayOutputStream outputData = new ByteArrayOutputStream();
    imageResult.compress(Bitmap.CompressFormat.JPEG, 75, outputData);
    return "data:image/png;base64," + Base64.encodeToString(outputData.toByteArray(), Base64.DEFAULT);
  }

  /**
   * Loads the configured URLs and the probe target into the statics before any page load or
   * InternetCheck reads them. Window features are requested before setContentView, because Android
   * rejects requestFeature after content has been added.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ASWV_URL = getResources().getString(R.string.initial_page_url);
    API_ADDR = getResources().getString(R.string.apiAddress);
    CHECK_HOST = getResources().getString(R.string.internet_check_host);
    CHECK_PORT = getResources().getInteger(R.integer.internet_check_port);

    //Remove Titlebar
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    setContentView(R.layout.activity_main);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    // [+] ASK FOR (OVER 23 API) PERMISSIONS
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ASWP_FUPLOAD) {
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
          != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(this, new String[] {
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        }, 2);
      }
    }

    // [+] WEBVIEW SETUP
    asw_view = findViewById(R.id.webview);
    WebLoadingDialog.StopLoading();

    asw_view.setWebViewClient(new WebViewClient() {

      @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // Every page load in the WebView opens the loading dialog, and onPageFinished closes it.
        LoadingDialog.StartLoading(MainActivity.this);
      }

      @Override public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LoadingDialog.StopLoading();
      }

      // This older callback fires for main-frame load errors and opens OfflineActivity, whose
      // result reloads the failing URL under OFFLINE_RESULT_CODE.
      @Override public void onReceivedError(WebView view, int errorCode, String description,
          String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Log.e(TAG, "onReceivedError:  Error Code => " + errorCode);
        Log.e(TAG, "onReceivedError: Error Description => " + description);
        Intent intent = new Intent(MainActivity.this, OfflineActivity.class);
        intent.putExtra("ErrorDescription", description);
        intent.putExtra("FailingURL", failingUrl);
        startActivityForResult(intent, OFFLINE_RESULT_CODE);
      }

      // Calling super keeps the default behaviour on newer APIs, which forwards main-frame errors
      // to the older overload above.
      @TargetApi(Build.VERSION_CODES.M)
      @Override public void onReceivedError(WebView view, WebResourceRequest request,
          WebResourceError error) {
        super.onReceivedError(view, request, error);
      }

      // Always returns true, so the WebView never navigates by itself. Offline, the link is
      // dropped with a toast; a URL on the start page's scheme and authority loads in place;
      // anything else opens in an external app.
      @SuppressWarnings("deprecation") @Override public boolean shouldOverrideUrlLoading(WebView webView,
          String url) {

        if (!checkInternetConnection()) {
          Toast.makeText(MainActivity.this,
              "Internet Access Not Available. Please ensure you have a good connection",
              Toast.LENGTH_LONG).show();
        } else if (isAppPageUrl(url)) {
          webView.loadUrl(url);
        } else {
          aswm_view(url, true);
        }

        return true;
      }

      // Same rules as the String overload, for the request-based callback used from API 21.
      @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
      @Override public boolean shouldOverrideUrlLoading(WebView webView,
          WebResourceRequest request) {

        if (!checkInternetConnection()) {
          Toast.makeText(MainActivity.this,
              "Internet Access Not Available. Please ensure you have a good connection",
              Toast.LENGTH_LONG).show();
        } else if (isAppPageUrl(request.getUrl().toString())) {
          webView.loadUrl(request.getUrl().toString());
        } else {
          aswm_view(request.getUrl().toString(), true);
        }

        return true;
      }
    });

    // Only methods marked @JavascriptInterface on this object can be called by the page, under the
    // name "JSInterface".
    JSInterface = new JavaScriptInterface(this);

    asw_view.addJavascriptInterface(JSInterface, "JSInterface");

    WebSettings webSettings = asw_view.getSettings();
    // A fixed user-agent string, so the server sees these requests as coming from this app.
    webSettings.setUserAgentString("xenchain-android");
    // [+] WEBSITE SUPPORTED AREA
    // -> JAVASCRIPT
    webSettings.setJavaScriptEnabled(ASWP_JSCRIPT);

    // -> FORM DATA SAVE
    webSettings.setSaveFormData(ASWP_SFORM);
    webSettings.setSupportZoom(ASWP_ZOOM);

    webSettings.setAllowFileAccess(true);
    webSettings.setAllowFileAccessFromFileURLs(true);
    webSettings.setAllowUniversalAccessFromFileURLs(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setDomStorageEnabled(true);

    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

    // -> ANDROID VERSION EXCEPTIONS
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      getWindow().setStatusBarColor(
          ContextCompat.getColor(MainActivity.this, R.color.colorPrimaryDark));
      asw_view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      // From Lollipop on, http sub-resources are blocked on an https page.
      webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
      asw_view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
        && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      asw_view.requestFocus();
      asw_view.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
    }
    asw_view.setVerticalScrollBarEnabled(false);
    // ext false loads the page inside the WebView with a random rid value, so each load has a
    // distinct URL.
    aswm_view(ASWV_URL, false);

    // Every prompt is cancelled and consumed, so no prompt dialog ever appears and the page
    // receives no value; the only side effect is the offline toast.
    asw_view.setWebChromeClient(new WebChromeClient() {
      @Override
      public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
          JsPromptResult result) {

        if (!checkInternetConnection()) {
          Toast.makeText(MainActivity.this,
              "Internet Access Not Available. Please ensure you have a good connection",
              Toast.LENGTH_LONG).show();
        }

        result.cancel();
        return true;
      }
    });

    // A launch intent's URL is loaded only when it is on the same scheme and authority as the
    // start page.
    if (getIntent().getData() != null && isAppPageUrl(getIntent().getDataString())) {
      aswm_view(getIntent().getDataString(), false);
    }

    // A startup probe that only warns; the page load above goes ahead either way.
    new InternetCheck(connected -> {

      if (!connected) {
        Toast.makeText(this, "Internet Access Not Available. Please ensure you have a good connection", Toast.LENGTH_LONG).show();
      }

    });

    DeviceInfo.printLog = true;
    // The callback receives the scanner's results; several of its methods are left empty and
    // ignore the data they are given.
    this.scanner =
        new GarraroScanner(this, new XSecureInfoCallback() {
          @Override public void getIDFacePhotoBitmap(Bitmap faceBitmap) {

          }

          @Override public void initiliazeSDKStatus(boolean isSuccess, String message) {
            GarraroScanner.loadingImage = R.drawable.app_icon;
          }

          // The back of the card is uploaded with type "6", and the upload result is ignored.
          @Override public void getBackCardBitmap(Bitmap bitmap) {

            String imageCreateUrl = getResources().getString(R.string.image_create_url);

            RequestData requestData =
                RequestData.getInstance(asw_view, MainActivity.this, imageCreateUrl);

            requestData.postImages(bitmapToBase64(bitmap), userID, "6",
                new RequestData.CompletedDataProcess() {
                  @Override public void completedPostSuccess(String message) {

                  }

                  @Override public void completedPostFail(String message) {

                  }
                });
          }

          // Barcode results go straight to the page. Card results are submitted only when
          // scanCounter is below 3, which holds after any scan started through scan(); the counter
          // is then refilled to 3.
          @Override public void getCardInfo(XDataInfo cardInfo) {

            if (cardInfo.getBarcodeResult() != null) {
              asw_view.loadUrl(MainActivity.webviewFuncCall("barcodeResult",
                  new String[] { cardInfo.getBarcodeResult() }));
            } else {

              if (scanCounter < 3) {
                scanCounter = 3;
                submitCardImages(cardInfo);
              }
            }
          }

          @Override public void getCardBitmap(Bitmap bitmap) {

          }

          @Override public void getSelfieVideoTime(double videoTime, double deviceVideoTime) {

          }

          @Override public void getServiceReferenceID(String serviceID) {
            Log.e(TAG, "Service Reference ID => " + serviceID);
          }

          @Override public void getLandmarkCheckInfo(double percentage) {

          }

          // Builds {"result":..., "percentage":...}, then loads faceMatched or faceFailed and
          // afterwards faceResult with that JSON; if put throws, info stays "" and is sent as an
          // empty string.
          @Override
          public void getValidateFaceStatus(boolean isIdentical, double confidenceScore,
              String referenceID) {

            String info = "";

            try {
              info =
                  new JSONObject().put("result", isIdentical)
                      .put("percentage", confidenceScore)
                      .toString();
            } catch (JSONException e) {
              e.printStackTrace();
            }

            if (isIdentical) {
              System.out.println("MATCHED!");
              asw_view.loadUrl(MainActivity.webviewFuncCall("faceMatched", new String[0]));
            } else {
              asw_view.loadUrl(MainActivity.webviewFuncCall("faceFailed", new String[0]));
            }

            asw_view.loadUrl(MainActivity.webviewFuncCall("faceResult", new String[] { info }));
          }

          @Override public void getEyeBlinkBitmap(Bitmap bitmap) {

          }

          @Override public void getSmileBitmap(Bitmap faceImage) {

          }

          // The code image is uploaded with type "8" through postImage, so the loading dialog is
          // shown while it is sent.
          @Override public void getCodeBitmap(Bitmap codeImage) {

            String base64data = DeviceInfo.bitmapToBase64String(codeImage);

            postImage(base64data, userID, "8");
          }

          // The signature is uploaded with type "7" and also handed to the page as a data URI; the
          // script is formatted directly without escaping, which needs none since base64 output
          // holds no quotes or backslashes.
          @Override public void getSignedBitmap(Bitmap signatureImage) {
            String base64data = DeviceInfo.bitmapToBase64String(signatureImage);

            postImage(base64data, userID, "7");

            String script = String.format("javascript:signatureResult('%s')",  bitmapToBase64(signatureImage));

            DeviceInfo.printLog("imageResult -> "+ script);

            asw_view.loadUrl(script);
          }

          @Override public void onFailed(String message) {
            Log.e(TAG, "onFailed: " + message);

            // Once the attempts are used up, the WebView moves to the alternate page and passes
            // the current onBoardingID and the device type as query parameters.
            if (scanCounter <= 0) {
              asw_view.loadUrl(
                  getResources().getString(R.string.alt_page_url)+"&onboarding_id="+GarraroScanner.onBoardingID+"&device_type=Android");
            } else {
              Toast.makeText(MainActivity.this, "Scanning Error. Please try again.", Toast.LENGTH_LONG).show();
            }

          }
        }, API_ADDR, true, false, false, "");

  }



  /**
   * Uploads the document image with type "1", and only when that succeeds uploads the face through
   * submitFaceImages. isProcessing blocks new scans meanwhile; a failure clears it, and the
   * success path leaves it for onResume.
   */
  private void submitCardImages(XDataInfo cardInfo) {
    isProcessing = true;
    WebLoadingDialog.StartLoading(this);

    String imageCreateUrl = getResources().getString(R.string.image_create_url);

    RequestData requestData =
        RequestData.getInstance(asw_view, MainActivity.this, imageCreateUrl);

    requestData.postImages(cardInfo.getBase64Document(), userID, "1",
        new RequestData.CompletedDataProcess() {
          @Override public void completedPostSuccess(String message) {

            submitFaceImages(cardInfo);

          }

          @Override public void completedPostFail(String message) {

            WebLoadingDialog.StopLoading();
            isProcessing = false;
            Toast.makeText(MainActivity.this, "Fail to Upload Image. Please try again.", Toast.LENGTH_SHORT).show();
          }
        });
  }

  /**
   * Uploads the face image with type "5". On success it empties both base64 fields so the JSON
   * sent to the page through scanResult leaves out the image data, with dates formatted as
   * yyyy-MM-dd.
   */
  private void submitFaceImages(XDataInfo cardInfo) {
    WebLoadingDialog.StartLoading(this);

    String imageCreateUrl = getResources().getString(R.string.image_create_url);

    RequestData requestData =
        RequestData.getInstance(asw_view, MainActivity.this, imageCreateUrl);

    requestData.postImages(cardInfo.getBase64Face(), userID, "5",
        new RequestData.CompletedDataProcess() {
          @Override public void completedPostSuccess(String message) {

            cardInfo.setBase64Document("");
            cardInfo.setBase64Face("");

            Gson gson =
                new GsonBuilder().setDateFormat("yyyy-MM-dd").create();

            Log.d(TAG, "Scan Results => " + gson.toJson(cardInfo));

            asw_view.loadUrl(MainActivity.webviewFuncCall("scanResult", new String[] { gson.toJson(cardInfo) }));

            WebLoadingDialog.StopLoading();
          }

          @Override public void completedPostFail(String message) {

            WebLoadingDialog.StopLoading();
            isProcessing = false;
            Toast.makeText(MainActivity.this, "Fail to Upload Image. Please try again.", Toast.LENGTH_SHORT).show();
          }
        });

  }

  @Override protected void onPause() {
    super.onPause();
  }

  /**
   * Clears the scan guard whenever the activity returns to the foreground, including after the
   * scanner or picker activity closes.
   */
  @Override public void onResume() {
    super.onResume();
    isProcessing = false;
  }

  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {

  }

  /**
   * When the WebView has history, Back is consumed and nothing else happens; otherwise the
   * activity finishes; every other key goes to the default handler.
   */
  @Override public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {

    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
          if (asw_view.canGoBack()) {
            return true;
          } else {
            finish();
          }
          return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }



  /**
   * Methods the page can call; the WebView invokes them on a background thread, which is why
   * scan() posts its WebView work to asw_view.
   */
  @SuppressLint("SetJavaScriptEnabled") private class JavaScriptInterface {
    Context mContext;

    /**
     * Document type used by the one-argument startScan.
     */
    private String defaultOptionalIdType = "myid";

    /** Instantiate the interface and set the context */
    JavaScriptInterface(Context context) {
      mContext = context;
    }

    @JavascriptInterface
    public void openURL(String url) {
      // Opens the URL in whatever external app handles ACTION_VIEW for it.
      Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      startActivity(browserIntent);
    }

    @JavascriptInterface
    public void startScan(String userID, String documentType) {
      MainActivity.this.userID = userID;
      scan(documentType);
    }

    @JavascriptInterface
    public void startScan(String userID) {
      MainActivity.this.userID = userID;
      // Delegates to the two-argument overload with "myid", which stores userID again and calls
      // scan().
      startScan(userID, defaultOptionalIdType);
    }

    /**
     * Probes connectivity, and only when online spends one face attempt and opens
     * LivenessActivity; its result comes back to processFaceMotion through
     * FACE_MOTION_RESULT_CODE.
     */
    @JavascriptInterface public void startFaceMatch() {

      new InternetCheck(connected -> {

        if (!connected) {
          Toast.makeText(mContext, "Internet Access Not Available. Please ensure you have a good connection", Toast.LENGTH_LONG).show();

          return;
        }

        faceCounter--;

        startActivityForResult(new Intent(MainActivity.this, LivenessActivity.class), FACE_MOTION_RESULT_CODE);

      });



    }

    /**
     * Sets the upload context and source flags, then opens the chooser. Only the exact text
     * "false" turns a source off, so ("u1", "3", "false", "true") offers the gallery only; a null
     * flag argument throws at equals.
     */
    @JavascriptInterface
    public void startGetFile(String userID, String imageType, String enableCamera, String enableGallery) {

      MainActivity.this.userID = userID;
      MainActivity.this.imageType = imageType;

      System.out.println("enableCamera -> " + enableCamera);
      System.out.println("enableGallery -> " + enableGallery);

      // Each request sets both flags: only its own "false" turns a source off.
      ASWP_CAMUPLOAD = true;
      ASWP_GALUPLOAD = true;
      if (enableCamera.equals("false")) {
        ASWP_CAMUPLOAD = false;
      }

      if (enableGallery.equals("false")) {
        ASWP_GALUPLOAD = false;
      }

      createActionChooser();

    }

    @JavascriptInterface public void showAlert(String message) {
      showToast(message);
    }

    @JavascriptInterface public void Log(String message) {
      android.util.Log.d("Garraro Log", message);
    }

    /**
     * A fixed version string for the page.
     */
    @JavascriptInterface public String getAPKVersion() {
      return "1.19";
    }

  }

  /**
   * 130 random bits written in base 32, which is at most 26 characters.
   */
  public String random_id() {
    return new BigInteger(130, random).toString(32);
  }

  /**
   * True when url has the same scheme and authority as the start page, ignoring case; the path and
   * query are not compared, and since the port is part of the authority, a different port gives
   * false.
   */
  private boolean isAppPageUrl(String url) {
    if (url == null || ASWV_URL == null) {
      return false;
    }
    Uri target = Uri.parse(url);
    Uri base = Uri.parse(ASWV_URL);
    return target.getScheme() != null
        && target.getScheme().equalsIgnoreCase(base.getScheme())
        && target.getAuthority() != null
        && target.getAuthority().equalsIgnoreCase(base.getAuthority());
  }

  /**
   * ext true hands the URL to an external app; false loads it in the WebView with "?rid=" and a
   * fresh random_id appended.
   */
  void aswm_view(String url, Boolean ext) {
    if (ext) {
      Intent i = new Intent(Intent.ACTION_VIEW);
      i.setData(Uri.parse(url));
      startActivity(i);
    } else {
      asw_view.loadUrl(url + "?rid=" + random_id());
    }
  }

  /**
   * createTempFile adds random digits between the date-based prefix and ".jpg", so names stay
   * unique; it throws IOException when the public Pictures directory can't be written to.
   */
  private File create_image() throws IOException {
    String file_name = new SimpleDateFormat("yyyy_mm_ss").format(new Date());
    String new_name = "file_" + file_name + "_";
    File sd_directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    return File.createTempFile(new_name, ".jpg", sd_directory);
  }

  @Override protected void onStart() {
    super.onStart();
  }

  @Override protected void onStop() {
    super.onStop();
    // Set while the activity is stopped, so scan requests made then are ignored; onResume clears
    // the flag.
    isProcessing = true;
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Keeps the WebView's back/forward list across recreation; onRestoreInstanceState restores it
    // into the same view.
    asw_view.saveState(outState);
  }

  @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    asw_view.restoreState(savedInstanceState);
  }

  /**
   * Starts itself in the constructor and reports reachability to the consumer on the main thread.
   * The callers create one instance for each check.
   */
  private static class InternetCheck extends AsyncTask<Void, Void, Boolean> {

    public interface Consumer {
      void accept(Boolean internet);
    }

    private Consumer mConsumer;

    InternetCheck(Consumer consumer) {
      mConsumer = consumer;
      execute();
    }

    @Override protected Boolean doInBackground(Void... voids) {
      try {
        Socket sock = new Socket();
        SocketAddress sockaddr = new InetSocketAddress(CHECK_HOST, CHECK_PORT);
        // A TCP connect with a 1500 ms timeout; any IOException, including a timeout or an
        // unresolved host, counts as offline.
        sock.connect(sockaddr, 1500);
        sock.close();
        return true;
      } catch (IOException e) {
        return false;
      }
    }

    @Override protected void onPostExecute(Boolean internet) {
      mConsumer.accept(internet);
    }
  }

  /**
   * A synchronous check of the active network's state that sends no traffic; it is false when
   * there is no active network or when the check throws.
   */
  private boolean checkInternetConnection() {
    boolean isOnline = false;
    try {
      ConnectivityManager connectivityManager =
          (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

      if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null) {
        isOnline =
            connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager
                .getActiveNetworkInfo()
                .isConnected();
      }

    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

    return isOnline;
  }

  /**
   * Downloads six images in the background, converts each one to base64, and passes each to the
   * page's checkImageLandmark function with its own fixed code string as the third argument.
   */
  private class LandmarkExecution extends AsyncTask<String, Void, String> {

    String upperTextBitmap = null;
    String mykadBitmap = null;
    String flagBitmap = null;
    String chipBitmap = null;
    String coatBitmap = null;
    String touchBitmap = null;

    URL upperTextLink, mykadLink, flagLink, chipLink, coatLink, touchLink;

    public LandmarkExecution(URL upperTextLink, URL mykadLink, URL flagLink, URL chipLink, URL coatLink, URL touchLink) {
      this.upperTextLink = upperTextLink;
      this.mykadLink = mykadLink;
      this.flagLink = flagLink;
      this.chipLink = chipLink;
      this.coatLink = coatLink;
      this.touchLink = touchLink;
    }

    @Override
    protected void onPreExecute() {}

    @Override
    protected String doInBackground(String... params) {

      // If an exception escapes here, the remaining fields stay null, and webviewFuncCall then
      // sends them as 'null'.
      try{
        upperTextBitmap = DeviceInfo.bitmapToBase64String(getBitmapFromURL(upperTextLink));
        mykadBitmap = DeviceInfo.bitmapToBase64String(getBitmapFromURL(mykadLink));
        flagBitmap = DeviceInfo.bitmapToBase64String(getBitmapFromURL(flagLink));
        chipBitmap = DeviceInfo.bitmapToBase64String(getBitmapFromURL(chipLink));
        coatBitmap = DeviceInfo.bitmapToBase64String(getBitmapFromURL(coatLink));
        touchBitmap = DeviceInfo.bitmapToBase64String(getBitmapFromURL(touchLink));

      }catch (Exception e){
        e.printStackTrace();
      }

      return "Executed";
    }

    @Override
    protected void onPostExecute(String result) {
      asw_view.loadUrl(MainActivity.webviewFuncCall("checkImageLandmark", new String[] { upperTextBitmap, "", "1" }));
      asw_view.loadUrl(MainActivity.webviewFuncCall("checkImageLandmark", new String[] { mykadBitmap, "", "0" }));
      asw_view.loadUrl(MainActivity.webviewFuncCall("checkImageLandmark", new String[] { flagBitmap, "", "2" }));
      asw_view.loadUrl(MainActivity.webviewFuncCall("checkImageLandmark", new String[] { chipBitmap, "", "3" }));
      asw_view.loadUrl(MainActivity.webviewFuncCall("checkImageLandmark", new String[] { coatBitmap, "", "5" }));
      asw_view.loadUrl(MainActivity.webviewFuncCall("checkImageLandmark", new String[] { touchBitmap, "", "6" }));
    }

    @Override
    protected void onProgressUpdate(Void... values) {}

    /**
     * Redirects are not followed, and a response other than 200 passes null to decodeStream, which
     * returns null; any exception also gives null.
     */
    private Bitmap getBitmapFromURL(URL imageUrl) {

      try {
        HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();

        connection.setDoInput(true);
        connection.setInstanceFollowRedirects(false);
        connection.connect();

        Log.d(TAG, "getBitmapFromURL: " + connection.getResponseCode() + connection.getResponseMessage());

        return BitmapFactory.decodeStream(connection.getResponseCode() == 200 ?  connection.getInputStream() : null);

      } catch(Exception e) {
        e.printStackTrace();
        return null;
      }
    }
  }

}
