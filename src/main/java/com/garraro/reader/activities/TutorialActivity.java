/*
 * Builds the tutorial screen in code from the "DocumentType" extra. documentName turns a scan-type
 * key into a readable name, and tutorialText uses that name to pick the instructions: the
 * passport's photo page, one side of a card, or front then back. The same key is passed back to
 * GarraroScanner.scanner.scan when the user taps Start Scan, and then the screen closes. Nothing
 * else is stored between these steps.
 */
package com.garraro.reader.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.microblink.library.R;
import com.garraro.reader.GarraroScanner;

/**
 * Shown by GarraroScanner.scan(idName, false) before a scan: tells how to present the document
 * given as the "DocumentType" extra, and on "Start Scan" starts that scan from the host activity
 * and closes. Back closes it without scanning.
 */
public class TutorialActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView below, or the platform throws when the window feature is
        // requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // May be null when the extra is absent. Both helpers then fall back to the generic
        // "document" wording.
        final String documentType = getIntent().getStringExtra("DocumentType");
        float density = getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounded to the nearest pixel: at density 2.0, 20 * 2 + 0.5 = 40.5
        // becomes 40 px.
        int margin = (int) (20 * density + 0.5f);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(margin, margin, margin, margin);
        layout.setBackgroundColor(Color.WHITE);

        // One params object is shared by the title and the instructions, so both get the same
        // bottom margin.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(0, 0, 0, margin);

        TextView title = new TextView(this);
        title.setLayoutParams(textParams);
        title.setText("How to scan your " + documentName(documentType));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        title.setTextColor(getResources().getColor(R.color.dialog_text_value_color));
        title.setGravity(Gravity.CENTER);
        layout.addView(title);

        TextView instructions = new TextView(this);
        instructions.setLayoutParams(textParams);
        instructions.setText(tutorialText(documentType));
        instructions.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        instructions.setTextColor(getResources().getColor(R.color.dialog_text_value_color));
        instructions.setGravity(Gravity.CENTER);
        layout.addView(instructions);

        GradientDrawable buttonShape = new GradientDrawable();
        // The radius is in pixels, not dp, so the corners look smaller on denser screens.
        buttonShape.setCornerRadius(25f);
        buttonShape.setColor(getResources().getColor(GarraroScanner.dialogButtonColor));

        Button start = new Button(this);
        // The height is 40 dp: at density 3.0, 40 * 3 + 0.5 = 120.5 becomes 120 px.
        start.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * density + 0.5f)));
        start.setBackgroundDrawable(buttonShape);
        start.setText("Start Scan");
        start.setTextColor(Color.WHITE);
        start.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // scan() launches from GarraroScanner.activity, so the results still reach the host.
                if (GarraroScanner.scanner != null) {
                    // If no scanner exists, nothing is scanned, but the screen still closes.
                    GarraroScanner.scanner.scan(documentType);
                }
                finish();
            }
        });
        layout.addView(start);

        setContentView(layout);
    }

    /**
     * The readable name of a scan type as GarraroScanner.scan knows it.
     */
    static String documentName(String documentType) {
        // Checked first because a switch on a null String throws NullPointerException.
        if (documentType == null) return "document";
        // Matching is exact and case-sensitive, so "PSPT" or an unknown key falls to the default
        // "document".
        switch (documentType) {
            case "myid1":
            case "myid2":
            case "myidbackside":
            case "myidlandmark":
                return "MyKad";
            case "mytentera": return "MyTentera card";
            case "ikad": return "i-Kad";
            case "idn": return "e-KTP";
            case "pspt": return "passport";
            case "uaeid": return "Emirates ID card";
            case "hkjid":
            case "hkjid2":
                return "Jordanian ID card";
            case "sokid": return "Kuwaiti Civil ID card";
            case "phlump": return "UMID card";
            case "phlsss": return "SSS card";
            case "sgpnric": return "NRIC";
            case "sgpwp": return "Work Permit";
            case "sgpvp": return "Singapore pass";
            case "thanidc": return "Thai national ID card";
            case "barcode": return "barcode";
            case "signature": return "signature";
            default: return "document";
        }
    }

    /**
     * What to do for the type: the passport's photo page, one side of a card, or the front and
     * then the back for the types scanned on both sides.
     */
    static String tutorialText(String documentType) {
        String name = documentName(documentType);
        // Added after a blank line for the camera-based document scans only; barcode and signature
        // return without it.
        String steady = "\n\nHold the phone steady, avoid glare and keep the whole document in view until it is read.";
        // The name was already taken from the original value. Mapping null to "" only keeps the
        // switch from throwing and sends it to the default branch.
        if (documentType == null) documentType = "";
        switch (documentType) {
            case "pspt":
                return "Open your passport at the photo page and place it inside the frame, with the two lines of characters at the bottom in view." + steady;
            case "barcode":
                return "Point the camera at the barcode so that it fits inside the frame.";
            case "signature":
                return "Sign inside the box with your finger, tick the terms and close.";
            case "myidbackside":
            case "myidlandmark":
            case "uaeid":
            case "hkjid":
            case "hkjid2":
            case "sokid":
            case "sgpnric":
            case "sgpwp":
            case "sgpvp":
                // Only these keys get the turn-over step. For example, "sgpnric" gives "Place the
                // front of your NRIC inside the frame. When asked, turn it over and scan the
                // back." followed by the steady hint.
                return "Place the front of your " + name + " inside the frame. When asked, turn it over and scan the back." + steady;
            default:
                // Covers the MyKad front types, the other single-sided cards, and null or unknown
                // keys, which read "Place the front of your document inside the frame."
                return "Place the front of your " + name + " inside the frame." + steady;
        }
    }
}
