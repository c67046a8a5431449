/*
 * Shows a signing pad inside the sign_area layout, with no title bar, plus buttons to clear the
 * pad and to close the screen. Closing finishes the activity only when the terms checkbox is
 * ticked. Otherwise a toast asks the user to agree. The signature leaves the screen in onStop,
 * which checks the same box and passes the pad's bitmap to GarraroScanner.secureData through
 * getSignedBitmap.
 */
package com.garraro.reader.barcode;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.microblink.library.R;
import com.garraro.reader.GarraroScanner;

public class SignatureActivity extends Activity {

    /**
     * The clear button and onStop both use this pad. It stays null until onCreate builds it.
     */
    SigningView signed = null;
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.signature_main);

        signed=new SigningView(this);
        ((LinearLayout)findViewById(R.id.sign_area)).addView(signed);

        findViewById(R.id.btn_dialog_clear).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                signed.clear();
            }
        });

        findViewById(R.id.btn_dialog_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Finishing here is what lets onStop hand over the signature, since onStop also
                // requires isFinishing.
                if (((CheckBox) findViewById(R.id.chk_terms)).isChecked()){
                    finish();
                } else {
                    Toast.makeText(SignatureActivity.this, "Please agree to our Terms & Condition and Privacy Policy...", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hand the signature over only once the terms have been accepted
        try {
            // onStop also runs whenever the activity goes to the background: only the stop of a
            // finishing screen delivers it.
            if (isFinishing() && ((CheckBox) findViewById(R.id.chk_terms)).isChecked()) {
                GarraroScanner.secureData.getSignedBitmap(signed.getSigned());
            }
        } catch (Throwable e){}
    }
}
