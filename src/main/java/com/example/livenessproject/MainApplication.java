/*
 * Keeps a static reference to the running Application so code without a Context can reach it. It
 * also owns one shared progress dialog that any screen can show and dismiss.
 */
package com.example.livenessproject;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

public class MainApplication extends Application {
    private static MainApplication mApplication;
    private static ProgressDialog progressDialog;

    public static MainApplication getInstance() {
        return mApplication;
    }

    public Context getContext(){
        return this.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this assignment runs, getInstance() returns null.
        mApplication = this;

    }

    public void showProgressDialog(Context context) {
        // Each call replaces the stored dialog, so dismissProgressDialog closes only the dialog
        // shown last.
        progressDialog = new ProgressDialog(context);
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    public void dismissProgressDialog() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
