package com.garraro.reader.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.microblink.library.R;
import com.garraro.reader.GarraroScanner;

/**
 * A full-screen loading screen that the user cannot close: it shows GarraroScanner.loadingImage
 * like LoadingDialog and stays until DeviceInfo.StopLoading (or the next StartLoading) finishes
 * it through the static field below.
 */
public class LoadingActivity extends Activity {

    /**
     * The open loading screen, or null when none is open.
     */
    public static LoadingActivity loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setFinishOnTouchOutside(false);

        float scale = getResources().getDisplayMetrics().density;

        RelativeLayout base = new RelativeLayout(this);
        base.setBackgroundColor(getResources().getColor(R.color.transparent));

        // 150 dp, as in LoadingDialog.
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int) (150 * scale + 0.5f), (int) (150 * scale + 0.5f));
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        ImageView image = new ImageView(this);
        image.setImageDrawable(getResources().getDrawable(GarraroScanner.loadingImage));
        base.addView(image, iconParams);

        setContentView(base);
        loading = this;
    }

    /**
     * Back does nothing, so the loader cannot be cancelled.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        // A newer loading screen may already have replaced this one.
        if (loading == this) {
            loading = null;
        }
        super.onDestroy();
    }
}
