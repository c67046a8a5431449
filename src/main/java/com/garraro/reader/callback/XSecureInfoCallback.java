/*
 * Callback contract through which the results of an identity capture session come back to the
 * caller. It delivers captured images, parsed card data as XDataInfo, face comparison and liveness
 * scores, selfie video timings, a service reference ID, SDK start-up status and failure messages.
 */
package com.garraro.reader.callback;

import android.graphics.Bitmap;

import com.garraro.reader.data.XDataInfo;

public interface XSecureInfoCallback {
    void getCodeBitmap(Bitmap codeBitmap);

    void getCardInfo(XDataInfo dataInfo);

    void getCardBitmap(Bitmap cardBitmap);

    void getLandmarkCheckInfo(double faceSimilarityScore);

    void getIDFacePhotoBitmap(Bitmap mIDFaceBitmap);

    void getBackCardBitmap(Bitmap backCardBitmap);

    void getSmileBitmap(Bitmap smileBitmap);

    void getEyeBlinkBitmap(Bitmap eyeBlinkBitmap);

    void getServiceReferenceID(String message);

    void getValidateFaceStatus(boolean eyeBlinkResult, double eyeblinkScore, String validateInfo);

    void onFailed(String message);

    void initiliazeSDKStatus(boolean status, String message);

    void getSignedBitmap(Bitmap signedBitmap);

    void getSelfieVideoTime(double timeForVideo, double timeForConversion);
}
