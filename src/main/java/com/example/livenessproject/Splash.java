/*
 * Shows the splash layout with an optional powered-by label and logo and the app's version name.
 * After a fixed delay it replaces itself with the walkthrough screen.
 */
package com.example.livenessproject;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ekyc.bnm.sandbox.R;

import java.util.Objects;

public class Splash extends AppCompatActivity {

    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // The resource string is compared as text, so only the exact value "true" turns on the
        // label and logo; any other value leaves their layout visibility unchanged.
        String poweredBy = getResources().getString(R.string.showPoweredBy);

        int currentapiVersion = Build.VERSION.SDK_INT;
        // Both branches make the same check. java.util.Objects is only available from API 19
        // (KITKAT), so older devices call equals on the string directly.
        if (currentapiVersion >= Build.VERSION_CODES.KITKAT){

            if (Objects.equals(poweredBy, "true")){
                TextView poweredByText = findViewById(R.id.textView_poweredBy);
                ImageView poweredByLogo = findViewById(R.id.imageView_poweredBy);

                poweredByText.setVisibility(View.VISIBLE);
                poweredByLogo.setVisibility(View.VISIBLE);
            }
        }else{

            if (poweredBy.equals("true")){
                TextView poweredByText = findViewById(R.id.textView_poweredBy);
                ImageView poweredByLogo = findViewById(R.id.imageView_poweredBy);

                poweredByText.setVisibility(View.VISIBLE);
                poweredByLogo.setVisibility(View.VISIBLE);
            }
        }

        TextView splashVersion = findViewById(R.id.textview_version);
        // If the package lookup fails, the version text stays as the layout defines it, and only
        // the stack trace is printed.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            String vText = getResources().getString(R.string.version_text) + " " + version;
            splashVersion.setText(vText);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // After 1800 ms the walkthrough opens and this screen finishes, so Back does not return to
        // it, unless this screen is destroyed first. The Handler posts to the thread that created
        // it, here the main thread.
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(Splash.this, Walkthrough.class);
                startActivity(intent);
                finish();
            }
        }, 1800);
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message on this handler, which here
        // means only the delayed walkthrough start.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
