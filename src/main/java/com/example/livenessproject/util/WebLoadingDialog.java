/*
 * Shows one full-screen, non-cancelable "please wait" image as a dialog, held in a single static
 * instance that StartLoading and StopLoading share. StartLoading builds the dialog through the
 * private constructor when none exists, ties it to the calling activity and shows it. StopLoading
 * dismisses it and clears the instance, so the next start builds a fresh dialog.
 */
package com.example.livenessproject.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ekyc.bnm.sandbox.R;

public class WebLoadingDialog {

    private Dialog dialog;
    /**
     * Null means no dialog is built; every start and stop goes through this shared instance.
     */
    private static WebLoadingDialog loadingDialog = null;

    private WebLoadingDialog(Context context) {
        try {
            dialog = new Dialog(context, R.style.Theme_Custom_Dialog);
            final float scale = context.getResources().getDisplayMetrics().density;

            RelativeLayout baseView = new RelativeLayout(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            baseView.setLayoutParams(params);
            baseView.setBackgroundColor(context.getResources().getColor(R.color.transparent));

            ImageView dialogImage = new ImageView(context);
            // Converts 150 dp to pixels with rounding, e.g. density 2.0 gives 150 * 2 + 0.5 =
            // 300.5, cast to 300 px.
            RelativeLayout.LayoutParams paramsIcon = new RelativeLayout.LayoutParams(
                    (int) (150 * scale + 0.5f),
                    (int) (150 * scale + 0.5f));
            paramsIcon.addRule(RelativeLayout.CENTER_IN_PARENT);
            dialogImage.setImageDrawable(context.getResources().getDrawable(R.drawable.please_wait));
            dialogImage.setLayoutParams(paramsIcon);
            baseView.addView(dialogImage);
            dialog.setContentView(baseView);

            // Back presses and outside taps cannot close the dialog, so StopLoading is the only
            // way to dismiss it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            loadingDialog = this;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the existing dialog while its owner is the given activity; one owned by another
     * activity is stopped and rebuilt. If showing fails, the dialog is dropped so the next call
     * rebuilds it.
     */
    public static void StartLoading(Activity activity) {
        // Compares owners by reference, so an activity other than the current owner gets a rebuilt
        // dialog.
        if(loadingDialog != null && loadingDialog.dialog.getOwnerActivity() != activity){
            StopLoading();
        }
        if(loadingDialog == null){
            loadingDialog = new WebLoadingDialog(activity);
        }

        try {
            loadingDialog.dialog.setOwnerActivity(activity);
            // On a finishing activity the dialog is not shown but stays cached for the next call.
            if (!activity.isFinishing()) {
                loadingDialog.dialog.show();
            }
        } catch (Exception e) {
            loadingDialog.dialog.dismiss();
            loadingDialog = null;
        }
    }

    public static void StopLoading() {
        try {
            if (loadingDialog != null) {
                Activity activity = loadingDialog.dialog.getOwnerActivity();
                // Dismisses only while the owner is still alive, but the instance is cleared
                // either way.
                if (activity != null && !activity.isFinishing()) {
                    loadingDialog.dialog.dismiss();
                }
                loadingDialog = null;
            }
        } catch (NullPointerException e) {
            loadingDialog = null;
        }
    }
}
