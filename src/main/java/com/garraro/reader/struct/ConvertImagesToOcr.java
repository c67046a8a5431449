/*
 * Runs OCR on named images one field at a time, driven by an ordered map from field key to
 * language. imageToOcr picks the first key, gatherInputs finds its bitmap, and submitForProcessing
 * uploads it as Base64 through RequestData. Each success advances the shared counter, stores the
 * text in XDataInfo and submits the next field until all are done, then hands the info to
 * GarraroScanner.scanner. A failure stops the chain and reports through GarraroScanner.secureData.
 * A separate multipart path (BackgroundConvertImage, multipartRequest) posts a PNG file to
 * DeviceInfo.OCR_SERVER.
 */
package com.garraro.reader.struct;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import android.util.Log;

import com.garraro.reader.ScanImages;
import com.garraro.reader.XenTools;
import com.garraro.reader.GarraroScanner;
import com.garraro.reader.data.DeviceInfo;
import com.garraro.reader.data.XDataInfo;
import com.garraro.reader.dialog.LoadingDialog;
import com.garraro.reader.http.RequestData;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ConvertImagesToOcr {

    /**
     * Bitmap for the field now being sent; gatherInputs overwrites it before each upload.
     */
    private Bitmap inputBitmap;
    /**
     * Static, so each constructor call replaces the value seen by every instance.
     */
    private static Boolean brackets;
    private LinkedHashMap<String, String> fieldNames;
    private ArrayList<OcrImages> imageInputList;
    private XDataInfo info;
    private final int MAX_COUNTER = 1;
    /**
     * Count of fields whose OCR result has arrived; it indexes fieldNames' key order, so the field
     * just answered is at counter - 1 and the next one at counter.
     */
    private int counter = 0;



    /**
     * Keys of textName must match OcrImages names and each value is the language sent for that
     * key; the lists and map are held by reference, not copied.
     */
    public ConvertImagesToOcr(ArrayList<OcrImages> imageList, LinkedHashMap<String, String> textName, XDataInfo info, Boolean brackets) {
        DeviceInfo.printLog("convertImageToOCR");
        this.imageInputList = imageList;
        this.fieldNames = textName;
        this.info = info;
        this.brackets = brackets;
    }


    public void imageToOcr() {
        Log.e("Timer", "imageToOcr: Start Scanning");

        ArrayList<String> keyList = new ArrayList<>(this.fieldNames.keySet());
        // An empty fieldNames makes get(0) throw IndexOutOfBoundsException.
        String key = keyList.get(0);

        // Keys and values come from the same LinkedHashMap, so index 0 of each belongs to the same
        // entry.
        String language = new ArrayList<>(fieldNames.values()).get(0);

        gatherInputs(key);
        submitForProcessing(language);
    }


    /**
     * The callbacks drive the next step, so nothing follows the upload call here.
     */
    private void submitForProcessing(String language) {


        HashMap<String, Object> paramsList = new HashMap<>();
        paramsList.put("imageFile", DeviceInfo.bitmapToBase64String(inputBitmap));
        paramsList.put("useLanguage", language);
        paramsList.put("useTesseract",true);

        RequestData.getInstance().AbbyyOCRUpload(paramsList, new RequestData.CompleteOCRProcess() {
            @Override
            public void completedSuccessData(String result) {

                DeviceInfo.printLog("Abbyy Server Content Result => " + result);

                // Incrementing before the lookup makes counter - 1 the field just answered: with
                // fields A and B, the first success sets counter to 1 and files the text under A.
                counter++;
                ArrayList<String> keyList = new ArrayList<>(fieldNames.keySet());
                String key = keyList.get(counter - 1);

                updateDataInfo(key, result);

            }

            // A failure ends the whole chain: no further fields are sent, the scan activity is
            // closed if open, and the loading dialog is hidden.
            @Override
            public void completedWithFailed(String result) {

                if (GarraroScanner.scanActivity != null) {
                    GarraroScanner.scanActivity.finish();
                }

                LoadingDialog.StopLoading();
                GarraroScanner.secureData.onFailed("OCR Scanning Failed");
            }
        });
    }

    /**
     * Posts a file plus text fields as multipart/form-data and returns the response body, or an
     * empty string if any step throws, after reporting the exception to crash analytics.
     */
    private static String multipartRequest(String urlTo, Map<String, String> parmsToServer, String filepath, String filefield, String fileMimeType) {
        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;
        InputStream inputStream = null;
        FileInputStream fileInputStream = null;
        String response = "";

        String twoHyphens = "--";
        // The boundary wraps the current millisecond time in five asterisks on each side; every
        // part opens with two hyphens plus it.
        String boundary = "*****" + Long.toString(System.currentTimeMillis()) + "*****";

        int bytesRead, bytesAvailable, bufferSize;
        byte[] buffer;
        int maxBufferSize = 1024 * 1024;

        // Only the last path segment is sent as the filename, so "/tmp/ocrTempFile.png" becomes
        // "ocrTempFile.png".
        String[] pathParts = filepath.split("/");
        int idx = pathParts.length - 1;

        try {
            File file = new File(filepath);
            fileInputStream = new FileInputStream(file);

            URL url = new URL(urlTo);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            connection.setRequestMethod("POST");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);

            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("User-Agent", "Android Multipart HTTP Client 1.0");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.writeBytes(twoHyphens + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + filefield + "\"; filename=\"" + pathParts[idx] + "\"" + "\r\n");
            outputStream.writeBytes("Content-Type: " + fileMimeType + "\r\n");
            outputStream.writeBytes("Content-Transfer-Encoding: binary" + "\r\n");

            outputStream.writeBytes("\r\n");

            // Copies the file in chunks of at most 1 MiB, each sized by available(); once nothing
            // is reported available, a zero-length read returns 0 and the loop ends.
            bytesAvailable = fileInputStream.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            buffer = new byte[bufferSize];
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);

            while (bytesRead > 0) {
                outputStream.write(buffer, 0, bufferSize);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            outputStream.writeBytes("\r\n");

            // Each parameter becomes its own text/plain part after the file part.
            Set<String> keys = parmsToServer.keySet();
            for (String key : keys) {
                String paramValue = parmsToServer.get(key);
                outputStream.writeBytes(twoHyphens + boundary + "\r\n");
                outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + "\r\n");
                outputStream.writeBytes("Content-Type: text/plain" + "\r\n");
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes(paramValue);
                outputStream.writeBytes("\r\n");
            }
            // The closing delimiter adds two trailing hyphens after the boundary.
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + "\r\n");

            // A 4xx or 5xx status makes getInputStream throw, which lands in the catch and leaves
            // response empty.
            inputStream = connection.getInputStream();
            response = convertStreamToString(inputStream);

            fileInputStream.close();
            inputStream.close();
            outputStream.flush();
            outputStream.close();
            // Nulling the stream keeps the finally block from closing it a second time; the
            // connection is disconnected on every path.
            outputStream = null;
        } catch (Exception e) {

            XenTools.crashAnalytics(ConvertImagesToOcr.class.getName(), e);

        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return response;

    }


    /**
     * readLine drops line terminators, so a body "a\nb" comes back as "ab"; a read error returns
     * whatever was read before it.
     */
    private static String convertStreamToString(InputStream inputStream) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        String line;

        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();

    }


    /**
     * PNG is lossless, so the quality of 100 has no effect; a write error is only printed and may
     * leave a partial file.
     */
    private static void saveImageToDisk(Bitmap bitmap, String fileName) {
        FileOutputStream fOut = null;
        try {

            fOut = new FileOutputStream(fileName);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);

        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            try {
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * The boolean from delete is ignored, so a missing file is not an error.
     */
    private static void deleteImageFromDisk(String fileName) {
        File file = new File(fileName);
        file.delete();
    }


    /**
     * Runs the multipart upload off the main thread: saves the bitmap as a PNG in the temp
     * directory, posts it with the language, deletes the file and returns the server text.
     */
    private static class BackgroundConvertImage extends AsyncTask<String, Void, String> {

        Bitmap bitmapImage = null;
        String language = null;
        ConvertImagesToOcr convertImagesToOcr = null;

        BackgroundConvertImage(Bitmap bitmap, String language, ConvertImagesToOcr convertImagesToOcr) {
            DeviceInfo.printLog("convertImageToOCR");
            this.bitmapImage = bitmap;
            this.language = language;
            this.convertImagesToOcr = convertImagesToOcr;
        }


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            // A fixed name, so each run overwrites the previous temp image.
            String filePath = new File(System.getProperty("java.io.tmpdir"), "ocrTempFile" + ".png").getAbsolutePath();

            ConvertImagesToOcr.saveImageToDisk(bitmapImage, filePath);

            String server = DeviceInfo.OCR_SERVER;

            Map<String, String> mapList = new HashMap<>();
            mapList.put("language", language);
            String result = ConvertImagesToOcr.multipartRequest(server, mapList, filePath, "file", "multipart/form-data");

            ConvertImagesToOcr.deleteImageFromDisk(filePath);
            DeviceInfo.printLog("Server Results -> " + result);

            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after the upload and advances the owner's field counter.
            convertImagesToOcr.counter++;


        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Only the "thanidc" scan type maps results into info; any other type leaves info unchanged
     * but still moves the chain on.
     */
    private void updateDataInfo(final String fieldName, String result) {

        switch (ScanImages.scanType) {
            case "thanidc":
                updateThaiInfo(fieldName, result);
                break;
        }


        // Either all fields are done, or the next field is submitted for OCR
        if (counter == fieldNames.size()) {
            GarraroScanner.scanner.resultDataProcess(this.info);

        } else {

            ArrayList<String> keyList = new ArrayList<>(fieldNames.keySet());
            String key = keyList.get(counter);

            String language = new ArrayList<>(fieldNames.values()).get(counter);

            gatherInputs(key);
            submitForProcessing(language);

        }

    }


    /**
     * Maps field keys to XDataInfo setters; an empty result or an unknown key changes nothing.
     */
    private void updateThaiInfo(final String fieldName, String result) {

        if (!result.isEmpty()) {
            switch (fieldName) {

                case "IDENTIFICATIONNUMBER":
                    info.setDocumentNumber(result);
                    break;

                case "FIRSTLINENAME2":
                    info.setGivenName(result);
                    break;

                case "SECONDLINENAME2":
                    info.setSurname(result);
                    break;

                case "DATEOFBIRTH":

                    if (!XenTools.stringCompare(result, "")) {

                        // Locale.ENGLISH lets three-letter month abbreviations parse whatever the
                        // device locale; text that does not match "dd MMM yyyy" leaves the date of
                        // birth unset.
                        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                        Date dateOfBirth = null;

                        try {
                            dateOfBirth = formatter.parse(result);
                            info.setDateOfBirth(dateOfBirth);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }

                    break;

                case "THAILINENAME":
                    info.setNonAlphaName(result);
                    break;

                case "ADDRESS":
                    info.setAddress(result);
                    break;

            }
        }
    }



    /**
     * When several images share the key, the last one wins; no match leaves inputBitmap at its
     * previous value, which is null for the first field.
     */
    private void gatherInputs(String key) {
        for (OcrImages image : imageInputList) {
            if (image.getImageName().equals(key)) {
                inputBitmap = image.getBitmapImage();
            }
        }
    }
}
