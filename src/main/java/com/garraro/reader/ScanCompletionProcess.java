/*
 * Receives the outcome of an OCR request made through RequestData and routes it. On success it
 * stores the scanned info and the request parameters on the GarraroScanner. When
 * GarraroScanner.skipDialog is set, it then either starts the landmark upload or hands the card
 * data, front image and face image to GarraroScanner.secureData and closes the scan activity.
 * Otherwise it shows a result dialog whose choice completes the scan or restarts it. Both failure
 * callbacks close the scan activity and report the same fixed message, so GarraroScanner's static
 * scanActivity and secureData must be set before any callback arrives.
 */
package com.garraro.reader;

import com.garraro.reader.data.XDataInfo;
import com.garraro.reader.dialog.LoadingDialog;
import com.garraro.reader.dialog.ResultDialog;
import com.garraro.reader.http.RequestData;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

class ScanCompletionProcess implements RequestData.CompletedDataProcess {
    final GarraroScanner scanner;
    final XDataInfo info;
    final Map transactionParams;

    /**
     * The map holds the parameters of the OCR request; they are copied onto the scanner only when
     * the request succeeds.
     */
    ScanCompletionProcess(GarraroScanner scanner, XDataInfo info, Map map) {
        this.scanner = scanner;
        this.info = info;
        this.transactionParams = map;
    }

    @Override
    public void completedSuccessData(ArrayList<JSONObject> objectList) {
        // These are stored before branching, so the scanner holds this result whichever path
        // follows.
        scanner.dataInfo = info;
        scanner.ocrTransactionParams = transactionParams;
        if (GarraroScanner.skipDialog) {
            LoadingDialog.StopLoading();
            // After a landmark scan with a back image, the landmark upload runs instead of
            // delivering the results here.
            if (scanner.scannedDocumentType == GarraroScanner.MYS_MYKAD_LANDMARK_RESULT_CODE && ScanImages.backDocument != null) {
                scanner.uploadImagesForLandmark(info, "");
            } else {
                // The data goes to secureData before the scan activity finishes, and face matching
                // is then started from GarraroScanner.activity rather than from the finished scan
                // activity.
                GarraroScanner.secureData.getCardInfo(info);
                GarraroScanner.secureData.getCardBitmap(ScanImages.frontDocument);
                GarraroScanner.secureData.getIDFacePhotoBitmap(ScanImages.bitmapFace);
                GarraroScanner.scanActivity.finish();
                if (GarraroScanner.enableFaceMatch) {
                    scanner.faceMatch(GarraroScanner.activity);
                }
            }
        } else {
            // The loading indicator is dismissed before the dialog appears; choices 0 and 1 start
            // it again while the scan completes.
            LoadingDialog.StopLoading();
            ResultDialog.showCardDetailsDialog(GarraroScanner.scanActivity, info, GarraroScanner.IMG_FACE, (choice, text) -> {
                switch (choice) {
                    // Choices 0 and 1 run the same steps: show loading on the scan activity and
                    // let the scanner finish the OCR scan.
                    case 0:
                        LoadingDialog.StartLoading(GarraroScanner.scanActivity);
                        scanner.completeOCRScanning();
                        break;
                    case 1:
                        LoadingDialog.StartLoading(GarraroScanner.scanActivity);
                        scanner.completeOCRScanning();
                        break;
                    case 2:
                        // Choice 2 discards this result and every stored ID, face and ghost image,
                        // so the next attempt starts empty.
                        scanner.dataInfo = new XDataInfo();
                        GarraroScanner.IMG_FRONT_ID = null;
                        GarraroScanner.IMG_BACK_ID = null;
                        GarraroScanner.IMG_FACE = null;
                        GarraroScanner.IMG_GHOST = null;
                        // In a landmark scan the hologram stage starts over. With both completion
                        // flags false, resumeScanning shows the hologram instruction again.
                        if (GarraroScanner.REQUEST_CODE == GarraroScanner.MYS_MYKAD_LANDMARK_RESULT_CODE) {
                            GarraroScanner.hasCompleteHologram = false;
                            GarraroScanner.hasCompleteFontSize = false;
                            GarraroScanner.hologramResults = new ArrayList<>();
                            GarraroScanner.hologramImageID = new ArrayList<>();
                            GarraroScanner.isRealIC = true;
                            GarraroScanner.scanActivity.setupHologramVideo();
                        }
                        GarraroScanner.scanActivity.resumeScanning();
                        break;
                    default:
                        break;
                }
            });
        }
    }

    /**
     * Both failure overloads ignore the error detail and report the same "OCR Failed" message
     * after closing the scan activity.
     */
    @Override
    public void completedWithFailed(String errorMessage) {
        GarraroScanner.scanActivity.finish();
        LoadingDialog.StopLoading();
        GarraroScanner.secureData.onFailed("OCR Failed");
    }

    @Override
    public void completedWithFailed(JSONObject errorObject) {
        GarraroScanner.scanActivity.finish();
        LoadingDialog.StopLoading();
        GarraroScanner.secureData.onFailed("OCR Failed");
    }
}
