/*
 * Callback contract for NFC passport reading: parsed passport data, the passport face image, debug
 * messages and failures.
 */
package com.garraro.reader.callback;

import android.graphics.Bitmap;

import com.garraro.reader.data.XDataInfo;

public interface XSecureNFCCallback {
    void getDebugInfo(String message);

    void getPassportInfo(XDataInfo dataInfo);

    void onFailed(String errorMessage);

    void getPassportFaceImage(Bitmap passportFaceBitmap);
}
