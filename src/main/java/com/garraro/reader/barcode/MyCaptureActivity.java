package com.garraro.reader.barcode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.garraro.reader.GarraroScanner;
import com.garraro.reader.data.DeviceInfo;
import com.garraro.reader.data.XDataInfo;
import com.garraro.reader.dialog.ResultDialog;

import java.util.List;

/**
 * Scans one barcode with the camera (zxing-android-embedded). The code is shown for confirmation:
 * "Yes, Continue" hands it to the host through GarraroScanner.secureData (getCardInfo with the
 * barcode result, then getCodeBitmap with its picture) and closes; "No, Rescan" scans again.
 * Leaving without a confirmed code reports nothing. Started with startActivity, so no result is
 * set.
 */
public class MyCaptureActivity extends Activity {

    private DecoratedBarcodeView barcodeView;

    private final BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // decodeSingle has already stopped decoding; it starts again only on a rescan.
            if (isFinishing()) return;
            final String text = result.getText();
            final Bitmap bitmap = pictureOf(result);
            DeviceInfo.printLog("barcode -> " + text);
            ResultDialog.showScanDetailsDialog(MyCaptureActivity.this, text, bitmap, new DeviceInfo.DialogListItemsResponse() {
                @Override
                public void getPosition(int position, String selectedData) {
                    if (position == 0) {
                        XDataInfo xdi = new XDataInfo();
                        xdi.setBarcodeResult(text);
                        GarraroScanner.secureData.getCardInfo(xdi);
                        if (bitmap != null) {
                            GarraroScanner.secureData.getCodeBitmap(bitmap);
                        }
                        finish();
                    } else {
                        scanNext();
                    }
                }
            }, false);
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        barcodeView = new DecoratedBarcodeView(this);
        // A SurfaceView preview needs no hardware-accelerated window, unlike the TextureView default.
        barcodeView.getBarcodeView().setUseTextureView(false);
        barcodeView.setStatusText("Place a barcode inside the viewfinder rectangle to scan it.");
        setContentView(barcodeView);
        scanNext();
    }

    /**
     * The camera frame the code was read from. Where the frame cannot be converted, the decoded
     * code is drawn instead; null when that format cannot be drawn either.
     */
    private static Bitmap pictureOf(BarcodeResult result) {
        Bitmap bitmap = result.getBitmap();
        if (bitmap == null) {
            try {
                bitmap = new BarcodeEncoder().encodeBitmap(result.getText(), result.getBarcodeFormat(), 400, 400);
            } catch (Exception e) {
                DeviceInfo.printLog("No picture for the barcode: " + e.getMessage());
            }
        }
        return bitmap;
    }

    private void scanNext() {
        barcodeView.decodeSingle(callback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }
}
