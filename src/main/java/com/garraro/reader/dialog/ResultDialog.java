/*
 * Builds and shows three kinds of modal dialog entirely in code: a barcode result with its image
 * and number, a document-number confirmation, and a card summary with a rounded photo, a name and
 * gender line, and a scrollable list of labelled fields. All three share one static Dialog
 * reference. Each show method fills it before building views, and the two buttons or a caught
 * failure reset it to null, so a show call made while one of these dialogs is open does nothing.
 * Each button first dismisses the dialog and then reports the choice to the caller's listener, as
 * 2 with "RESCAN" or 0 with "CLOSE". The card summary takes its rows from the data object's JSON
 * form, walks its declared fields by reflection, and labels them through getTypeName.
 */
package com.garraro.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.microblink.library.R;
import com.garraro.reader.XenTools;
import com.garraro.reader.GarraroScanner;
import com.garraro.reader.data.DeviceInfo;
import com.garraro.reader.data.XDataInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * Holds only static members, so callers use it without an instance, and every show method reads
 * and writes the same dialog field. Views and dialogs are created here, so calls belong on the
 * Android main thread, and nothing guards the shared field against concurrent use.
 */
public class ResultDialog {
    /**
     * Null means no dialog is open. Each show method assigns it before building the views, and
     * the button handlers, or a failed build or show, set it back to null.
     */
    private static Dialog dialog = null;

    /**
     * show scan details dialog
     *
     * @param context
     * @param barcode
     * @param barcodeImage
     * @param itemsResponse listener for item selected
     * @param isList
     */
    public static void showScanDetailsDialog(final Context context,
                                             String barcode,
                                             Bitmap barcodeImage,
                                             final DeviceInfo.DialogListItemsResponse itemsResponse,
                                             boolean isList) {

        // When a dialog from this class is still open, the call returns at once: nothing is built
        // or shown, and the listener is not called.
        if (dialog == null) {
            try {


                // The field is set before any view is built, so the button handlers created below
                // can dismiss and clear this same instance when they run later.
                dialog = new Dialog(context, R.style.Theme_Custom_Dialog);
                // Back presses and outside touches cannot close the dialog. Only the two buttons
                // clear the field, so a closed dialog can never leave the field non-null and block
                // later calls.
                dialog.setCancelable(false);
                float density = context.getResources().getDisplayMetrics().density;
                // Converts dp to pixels, rounding to the nearest pixel. At density 2.0, 20 * 2.0 +
                // 0.5 = 40.5 becomes 40 px, and the 10 dp value gives 20.5, which becomes 20 px.
                // At density 1.5 they are 30 px and 15 px.
                int margin = (int) (20 * density + 0.5f);
                int margin10 = (int) (10 * density + 0.5f);
                GradientDrawable shape = new GradientDrawable();
                shape.setCornerRadius(30f);
                shape.setColor(Color.WHITE);

                RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout mainLayout = new RelativeLayout(context);
                mainLayout.setLayoutParams(mainLayoutParams);
                // This full-width outer layout has a transparent background, so only the rounded
                // white box placed inside it shows on screen.
                mainLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));


                // The white box has a fixed height. At density 2.0 it is 365 * 2.0 + 0.5 = 730.5,
                // so 730 px, and the header and button row must fit inside it, because no part of
                // it scrolls.
                int dialogHeight = (int) (365 * density + 0.5f);
                RelativeLayout.LayoutParams mainPropetiesLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dialogHeight);
                // Centres the fixed-height box inside the transparent outer layout.
                mainPropetiesLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                RelativeLayout mainPropertiesLayout = new RelativeLayout(context);
                mainPropertiesLayout.setLayoutParams(mainPropetiesLayoutParams);
                mainPropertiesLayout.setId(R.id.dialog_main_layout);
                int pad = (int) (25 * density + 0.5f);
                mainPropertiesLayout.setPadding(pad, pad, pad, pad);
                // The corner radius of 30 is in pixels, not dp, so the box looks more rounded on
                // lower-density screens. The 25 dp padding keeps the header and buttons clear of
                // the rounded edge.
                mainPropertiesLayout.setBackgroundDrawable(shape);

                RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                headerLayoutParams.addRule(RelativeLayout.ALIGN_TOP, mainPropertiesLayout.getId());

                LinearLayout headerLayout = new LinearLayout(context);
                headerLayout.setLayoutParams(headerLayoutParams);
                headerLayout.setId(R.id.dialog_header_layout);
                headerLayout.setOrientation(LinearLayout.VERTICAL);

                // The barcode image is a square 150 dp wide, centred in the vertical header above
                // the two text lines.
                int imageWidth = (int) (150 * density + 0.5f);

                LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
                imgLayoutParams.setMargins(margin, 0, margin, margin10);
                imgLayoutParams.gravity = Gravity.CENTER;

                ImageView imgLogo = new ImageView(context);
                imgLogo.setLayoutParams(imgLayoutParams);
                // A null barcodeImage leaves the image view empty, but its 150 dp square still
                // takes space in the header.
                imgLogo.setImageBitmap(barcodeImage);

                RelativeLayout.LayoutParams txtKeyLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                txtKeyLayoutParams.setMargins(margin, 0, margin, margin10);

                headerLayout.addView(imgLogo);

                TextView txtKey = new TextView(context);
                txtKey.setLayoutParams(txtKeyLayoutParams);

                txtKey.setText("Barcode Number");
                txtKey.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                txtKey.setTextColor(context.getResources().getColor(R.color.dialog_text_value_color));
                txtKey.setGravity(Gravity.CENTER);

                headerLayout.addView(txtKey);

                LinearLayout.LayoutParams txtValueLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                txtValueLayoutParams.setMargins(margin, margin10, margin, margin);

                TextView txtValue = new TextView(context);
                txtValue.setLayoutParams(txtValueLayoutParams);

                // The label above this line is fixed. Only the barcode text passed in by the
                // caller changes between calls.
                txtValue.setText(barcode);
                txtValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                txtValue.setTextColor(context.getResources().getColor(R.color.dialog_text_value_color));
                txtValue.setGravity(Gravity.CENTER);

                headerLayout.addView(txtValue);

                mainPropertiesLayout.addView(headerLayout);

                // One height is used for both the button row and each button, 40 dp, which is 80
                // px at density 2.0.
                int buttonlayoutHeight = (int) (40 * density + 0.5f);
                RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, buttonlayoutHeight);
                buttonLayoutParams.setMargins(0, margin10, 0, 0);
                // ALIGN_PARENT_BOTTOM is a boolean rule, so the id passed here matters only
                // because it is non-zero. It pins the row to the bottom padding edge of the white
                // box.
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, mainPropertiesLayout.getId());

                LinearLayout buttonLayout = new LinearLayout(context);
                buttonLayout.setId(R.id.dialog_button_layout);
                buttonLayout.setLayoutParams(buttonLayoutParams);
                buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

                GradientDrawable buttonShape = new GradientDrawable();
                buttonShape.setCornerRadius(25f);
                // Fill colour comes from the colour resource id held in
                // GarraroScanner.dialogButtonColor, so callers can change it.
                buttonShape.setColor(context.getResources().getColor(GarraroScanner.dialogButtonColor));

                // Both buttons are MATCH_PARENT with equal weight 0.5, so the horizontal row
                // splits into two equal halves.
                LinearLayout.LayoutParams btnRescanLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonlayoutHeight, 0.5f);
                // Each button takes half of the 10 dp gap on its inner side. Integer division
                // means that at density 1.5, margin10 is 15 and each side gets 7 px, so the gap is
                // 14 px.
                btnRescanLayoutParams.setMargins(0, 0, margin10 / 2, 0);

                Button btnRescan = new Button(context);
                btnRescan.setLayoutParams(btnRescanLayoutParams);
                // Both buttons use the same GradientDrawable instance, so any later change to its
                // colour or radius shows on both.
                btnRescan.setBackgroundDrawable(buttonShape);
                btnRescan.setText("No, Rescan");
                btnRescan.setTextColor(Color.WHITE);
                btnRescan.setGravity(Gravity.CENTER);
                btnRescan.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                btnRescan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed and the field cleared before the listener runs.
                        // A listener that opens another dialog from this class therefore passes
                        // the null check instead of being ignored.
                        dialog.dismiss();
                        dialog = null;
                        // The rescan button reports position 2 with the tag "RESCAN". Each of the
                        // three dialogs uses this same pair.
                        itemsResponse.getPosition(2, "RESCAN");
                    }
                });
                buttonLayout.addView(btnRescan);

                //button
                LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonlayoutHeight, 0.5f);
                btnLayoutParams.setMargins(margin10 / 2, 0, 0, 0);

                Button btnSubmit = new Button(context);
                btnSubmit.setLayoutParams(btnLayoutParams);
                btnSubmit.setBackgroundDrawable(buttonShape);
                btnSubmit.setText("Yes, Continue");
                btnSubmit.setTextColor(Color.WHITE);
                btnSubmit.setGravity(Gravity.CENTER);
                btnSubmit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        dialog = null;
                        // The continue button reports position 0 with the tag "CLOSE", so the
                        // listener can tell the two choices apart by number or by tag.
                        itemsResponse.getPosition(0, "CLOSE");
                    }
                });
                buttonLayout.addView(btnSubmit);

                mainPropertiesLayout.addView(buttonLayout);

                mainLayout.addView(mainPropertiesLayout);

                dialog.setContentView(mainLayout);
                // The window size is set after setContentView, so the window wraps the built
                // content instead of using the theme's default size.
                dialog.getWindow().setLayout(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // show is the last step. Any exception thrown before it skips showing, and the
                // catch below clears the field.
                dialog.show();
            } catch (Throwable t) {
                // Build or show failures are only reported, tagged with the DeviceInfo class name,
                // and not rethrown to the caller. The field is cleared, so later calls still show.
                dialog = null;
                XenTools.crashAnalytics(DeviceInfo.class.getName(), t);
            }
        }
    }

    /**
     * show card details dialog with the document number.
     *
     * @param context
     * @param xDataInfo
     * @param itemsResponse listener for item selected
     */
    public static void showCardDetailsDialog(final Context context,
                                             XDataInfo xDataInfo,
                                             final DeviceInfo.DialogListItemsResponse itemsResponse) {

        // Same single-dialog guard and same button flow as the barcode dialog, but the header
        // holds only two centred text lines and no image.
        if (dialog == null) {
            try {


                dialog = new Dialog(context, R.style.Theme_Custom_Dialog);
                dialog.setCancelable(false);
                float density = context.getResources().getDisplayMetrics().density;
                int margin = (int) (20 * density + 0.5f);
                int margin10 = (int) (10 * density + 0.5f);
                GradientDrawable shape = new GradientDrawable();
                shape.setCornerRadius(30f);
                shape.setColor(Color.WHITE);

                RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout mainLayout = new RelativeLayout(context);
                mainLayout.setLayoutParams(mainLayoutParams);
                mainLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));


                // A shorter fixed box, because there is no image: at density 2.0, 212.5 * 2.0 +
                // 0.5 = 425.5, which gives 425 px.
                int dialogHeight = (int) (212.5 * density + 0.5f);
                RelativeLayout.LayoutParams mainPropetiesLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dialogHeight);
                mainPropetiesLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                RelativeLayout mainPropertiesLayout = new RelativeLayout(context);
                mainPropertiesLayout.setLayoutParams(mainPropetiesLayoutParams);
                mainPropertiesLayout.setId(R.id.dialog_main_layout);
                int pad = (int) (25 * density + 0.5f);
                mainPropertiesLayout.setPadding(pad, pad, pad, pad);
                mainPropertiesLayout.setBackgroundDrawable(shape);

                RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                headerLayoutParams.addRule(RelativeLayout.ALIGN_TOP, mainPropertiesLayout.getId());

                LinearLayout headerLayout = new LinearLayout(context);
                headerLayout.setLayoutParams(headerLayoutParams);
                headerLayout.setId(R.id.dialog_header_layout);
                headerLayout.setOrientation(LinearLayout.VERTICAL);

                RelativeLayout.LayoutParams txtKeyLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                txtKeyLayoutParams.setMargins(margin, 0, margin, margin10);

                TextView txtKey = new TextView(context);
                txtKey.setLayoutParams(txtKeyLayoutParams);

                txtKey.setText("Your Document Number is");
                txtKey.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                txtKey.setTextColor(context.getResources().getColor(R.color.dialog_text_value_color));
                txtKey.setGravity(Gravity.CENTER);

                headerLayout.addView(txtKey);

                LinearLayout.LayoutParams txtValueLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                txtValueLayoutParams.setMargins(margin, margin10, margin, margin);

                TextView txtValue = new TextView(context);
                txtValue.setLayoutParams(txtValueLayoutParams);

                // The document number is shown at 25 sp, larger than the 20 sp label above it. A
                // null or empty number leaves the line blank, but the label still shows.
                txtValue.setText(xDataInfo.getDocumentNumber());
                txtValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f);
                txtValue.setTextColor(context.getResources().getColor(R.color.dialog_text_value_color));
                txtValue.setGravity(Gravity.CENTER);

                headerLayout.addView(txtValue);

                mainPropertiesLayout.addView(headerLayout);

                int buttonlayoutHeight = (int) (40 * density + 0.5f);
                RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, buttonlayoutHeight);
                buttonLayoutParams.setMargins(0, margin10, 0, 0);
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, mainPropertiesLayout.getId());

                LinearLayout buttonLayout = new LinearLayout(context);
                buttonLayout.setId(R.id.dialog_button_layout);
                buttonLayout.setLayoutParams(buttonLayoutParams);
                buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

                GradientDrawable buttonShape = new GradientDrawable();
                // The button corner radius here is 30 px, where the barcode dialog uses 25 px.
                buttonShape.setCornerRadius(30f);
                buttonShape.setColor(context.getResources().getColor(GarraroScanner.dialogButtonColor));

                LinearLayout.LayoutParams btnRescanLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonlayoutHeight, 0.5f);
                btnRescanLayoutParams.setMargins(0, 0, margin10 / 2, 0);

                Button btnRescan = new Button(context);
                btnRescan.setLayoutParams(btnRescanLayoutParams);
                btnRescan.setBackgroundDrawable(buttonShape);
                btnRescan.setText("No, Rescan");
                btnRescan.setTextColor(Color.WHITE);
                btnRescan.setGravity(Gravity.CENTER);
                btnRescan.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                btnRescan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        dialog = null;
                        itemsResponse.getPosition(2, "RESCAN");
                    }
                });
                buttonLayout.addView(btnRescan);

                //button
                LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonlayoutHeight, 0.5f);
                btnLayoutParams.setMargins(margin10 / 2, 0, 0, 0);

                Button btnSubmit = new Button(context);
                btnSubmit.setLayoutParams(btnLayoutParams);
                btnSubmit.setBackgroundDrawable(buttonShape);
                btnSubmit.setText("Yes, Continue");
                btnSubmit.setTextColor(Color.WHITE);
                btnSubmit.setGravity(Gravity.CENTER);
                btnSubmit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        dialog = null;
                        itemsResponse.getPosition(0, "CLOSE");
                    }
                });
                buttonLayout.addView(btnSubmit);

                mainPropertiesLayout.addView(buttonLayout);

                mainLayout.addView(mainPropertiesLayout);

                dialog.setContentView(mainLayout);
                dialog.getWindow().setLayout(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                dialog.show();
            } catch (Throwable t) {
                // A failure while building or showing, for example in reading the document number,
                // drops the half-built dialog and is only reported, so the next call starts fresh.
                dialog = null;
                XenTools.crashAnalytics(DeviceInfo.class.getName(), t);
            }
        }
    }

    /**
     * show Card details dialog with user info.
     *
     * @param context
     * @param xDataInfo
     * @param bitmap
     * @param itemsResponse listener for item selected
     */
    public static void showCardDetailsDialog(final Context context,
                                             XDataInfo xDataInfo,
                                             Bitmap bitmap,
                                             final DeviceInfo.DialogListItemsResponse itemsResponse) {

        // Shares the guard and button codes with the other two methods, but its height follows its
        // content and the rows between header and buttons can scroll.
        if (dialog == null) {
            try {


                dialog = new Dialog(context, R.style.Theme_Custom_Dialog);
                dialog.setCancelable(false);
                float density = context.getResources().getDisplayMetrics().density;
                int margin = (int) (20 * density + 0.5f);
                int margin10 = (int) (10 * density + 0.5f);
                GradientDrawable shape = new GradientDrawable();
                shape.setCornerRadius(30f);
                shape.setColor(Color.WHITE);

                int pad = (int) (25 * density + 0.5f);
                // There is no fixed height here. The box wraps its content, and the scroll view
                // below limits how much of the row list shows at once.
                RelativeLayout.LayoutParams mainPropetiesLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                RelativeLayout mainPropertiesLayout = new RelativeLayout(context);
                mainPropertiesLayout.setLayoutParams(mainPropetiesLayoutParams);
                mainPropertiesLayout.setId(R.id.dialog_main_layout);
                mainPropertiesLayout.setPadding(pad, pad, pad, pad);
                mainPropertiesLayout.setBackgroundDrawable(shape);

                RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                headerLayoutParams.addRule(RelativeLayout.ALIGN_TOP, mainPropertiesLayout.getId());

                LinearLayout headerLayout = new LinearLayout(context);
                headerLayout.setLayoutParams(headerLayoutParams);
                headerLayout.setId(R.id.dialog_header_layout);
                // The header is horizontal here: the photo on the left and the name and gender
                // text to its right.
                headerLayout.setOrientation(LinearLayout.HORIZONTAL);

                // The photo is a 125 dp square, which is 250 px at density 2.0. The text beside it
                // uses the same height.
                int imageWidth = (int) (125 * density + 0.5f);

                LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
                imgLayoutParams.setMargins(margin, margin, margin10, margin10);

                ImageView img = new ImageView(context);
                img.setLayoutParams(imgLayoutParams);
                // Corners are rounded with a 30 px radius measured in the bitmap's own pixels,
                // before any scaling by the image view. A null bitmap stays null, so the view is
                // empty.
                img.setImageBitmap(getRoundedCornerBitmap(bitmap, 30));
                headerLayout.addView(img);

                // Maps the codes "M" and "F", as matched by XenTools.stringCompare, to words. Any
                // other value, null included, is passed through unchanged.
                String gender = null;
                if (XenTools.stringCompare(xDataInfo.getGender(), "M")) {
                    gender = "Male";
                } else if (XenTools.stringCompare(xDataInfo.getGender(), "F")) {
                    gender = "Female";
                } else {
                    // When getGender returns null, gender stays null and the text below shows the
                    // full name alone.
                    gender = xDataInfo.getGender();
                }

                // The text block is as tall as the photo, so the two line up. Text longer than
                // this height is clipped, not wrapped into more height.
                LinearLayout.LayoutParams txtKeyLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageWidth);
                txtKeyLayoutParams.setMargins(0, margin, margin, margin10);

                TextView txtKey = new TextView(context);
                txtKey.setLayoutParams(txtKeyLayoutParams);

                // A name such as "A B" with gender "F" gives "A B", a blank line, then "Female".
                // With a null gender only "A B" is set.
                txtKey.setText(gender == null ? xDataInfo.getFullName() : xDataInfo.getFullName() + "\n\n" + gender);
                txtKey.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                txtKey.setTextColor(context.getResources().getColor(R.color.dialog_text_value_color));

                headerLayout.addView(txtKey);

                mainPropertiesLayout.addView(headerLayout);

                int buttonlayoutHeight = (int) (40 * density + 0.5f);
                RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, buttonlayoutHeight);
                buttonLayoutParams.setMargins(0, margin10, 0, 0);
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, mainPropertiesLayout.getId());

                LinearLayout buttonLayout = new LinearLayout(context);
                buttonLayout.setId(R.id.dialog_button_layout);
                buttonLayout.setLayoutParams(buttonLayoutParams);
                buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

                GradientDrawable buttonShape = new GradientDrawable();
                buttonShape.setCornerRadius(30f);
                // Unlike the other two dialogs, this one takes its fill colour from the fixed
                // resource, not from GarraroScanner.dialogButtonColor.
                buttonShape.setColor(context.getResources().getColor(R.color.dialog_button_color));

                LinearLayout.LayoutParams btnRescanLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonlayoutHeight, 0.5f);
                btnRescanLayoutParams.setMargins(0, 0, margin10 / 2, 0);

                Button btnRescan = new Button(context);
                btnRescan.setLayoutParams(btnRescanLayoutParams);
                btnRescan.setBackgroundDrawable(buttonShape);
                // The labels here are single words, where the other two dialogs use "No, Rescan"
                // and "Yes, Continue". The codes sent to the listener are the same.
                btnRescan.setText("RESCAN");
                btnRescan.setTextColor(Color.WHITE);
                btnRescan.setGravity(Gravity.CENTER);
                btnRescan.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                btnRescan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        dialog = null;
                        itemsResponse.getPosition(2, "RESCAN");
                    }
                });
                buttonLayout.addView(btnRescan);

                //button
                LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonlayoutHeight, 0.5f);
                btnLayoutParams.setMargins(margin10 / 2, 0, 0, 0);

                Button btnSubmit = new Button(context);
                btnSubmit.setLayoutParams(btnLayoutParams);
                btnSubmit.setBackgroundDrawable(buttonShape);
                btnSubmit.setText("CONTINUE");
                btnSubmit.setTextColor(Color.WHITE);
                btnSubmit.setGravity(Gravity.CENTER);
                btnSubmit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        dialog = null;
                        itemsResponse.getPosition(0, "CLOSE");
                    }
                });
                buttonLayout.addView(btnSubmit);

                mainPropertiesLayout.addView(buttonLayout);

                RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The scroll view is placed between the header and the button row, so the button
                // row stays pinned to the bottom while the rows between scroll.
                contentLayoutParams.addRule(RelativeLayout.BELOW, headerLayout.getId());
                contentLayoutParams.addRule(RelativeLayout.ABOVE, buttonLayout.getId());

                // A ScrollView holds one direct child, so every row goes into the single vertical
                // LinearLayout added to it below.
                ScrollView contentLayout = new ScrollView(context);
                contentLayout.setLayoutParams(contentLayoutParams);
                contentLayout.setId(R.id.dialog_content_layout);

                LinearLayout.LayoutParams contentLinear = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                contentLinear.setMargins(0, 0, 0, margin10);

                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setLayoutParams(contentLinear);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                // Each field label gets a fixed 15 dp line with a 5 dp gap below it. The value
                // under it wraps to its own height.
                int lineTypeHeight = (int) (15 * density + 0.5f);
                LinearLayout.LayoutParams lineTypeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lineTypeHeight);
                lineTypeLayoutParams.setMargins(margin, margin10, margin, (int) (5 * density + 0.5f));

                LinearLayout.LayoutParams lineValueLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lineValueLayoutParams.setMargins(margin, 0, margin, margin10);

                // The divider is 0.5 dp, rounded: 0.5 * 1.0 + 0.5 = 1 px at density 1.0, and 0.5 *
                // 3.0 + 0.5 = 2 px at density 3.0. The same three LayoutParams objects are reused
                // for every row.
                LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.5f * density + 0.5f));
                lineLayoutParams.setMargins(0, 0, 0, 0);


                // one row per declared field that has a display name and a value, in field name order
                JSONObject jsonObject = new JSONObject(xDataInfo.toJSON());
                // Reflection lists only the fields declared on the object's runtime class, not
                // inherited ones. Their names are then used as keys into the JSON form built from
                // toJSON.
                Field[] fields = xDataInfo.getClass().getDeclaredFields();
                ArrayList<Field> sortedFields = new ArrayList<Field>(Arrays.asList(fields));
                // The comparison ignores case, so "alpha" sorts before "Beta", where a plain
                // compareTo would put "Beta" first because uppercase letters sort earlier.
                Collections.sort(sortedFields, new Comparator<Field>() {
                    @Override
                    public int compare(Field field1, Field field2) {
                        return field1.getName().compareToIgnoreCase(field2.getName());
                    }
                });

                for (Field field : sortedFields) {

                    // getTypeName gives a label only for "documentNumber", and field names in a
                    // class are unique, so at most one row is added however many fields the object
                    // has.
                    String name = getTypeName(field.getName());
                    String value = "";
                    try {
                        // getString throws when the key is missing from the JSON. The exception is
                        // ignored, value stays empty, and the field is skipped by the check below.
                        value = jsonObject.getString(field.getName());
                    } catch (Exception ignored) {
                    }
                    // A field is skipped when it has no label or when its value is null or empty,
                    // so no empty label and value pair is ever added.
                    if (name == null || TextUtils.isEmpty(value)) {
                        continue;
                    } else {
                        TextView textType = new TextView(context);
                        textType.setLayoutParams(lineTypeLayoutParams);
                        textType.setText(name);
                        textType.setGravity(Gravity.CENTER);
                        textType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                        textType.setTextColor(context.getResources().getColor(R.color.dialog_line_type_color));

                        linearLayout.addView(textType);

                        TextView textValue = new TextView(context);
                        textValue.setLayoutParams(lineValueLayoutParams);
                        textValue.setText(value);
                        textValue.setGravity(Gravity.CENTER);
                        textValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                        textValue.setTextColor(context.getResources().getColor(R.color.dialog_text_value_color));
                        linearLayout.addView(textValue);

                        // A thin divider follows each row, including the last one, and uses the
                        // label colour.
                        View line = new View(context);
                        line.setLayoutParams(lineLayoutParams);
                        line.setBackgroundColor(context.getResources().getColor(R.color.dialog_line_type_color));

                        linearLayout.addView(line);
                    }

                }

                contentLayout.addView(linearLayout);

                mainPropertiesLayout.addView(contentLayout);
                // The white box is the content view itself, with no transparent wrapper and no
                // setLayout call, so the window keeps the theme's default size for this dialog.
                dialog.setContentView(mainPropertiesLayout);
                dialog.show();
            } catch (Throwable t) {
                dialog = null;
                XenTools.crashAnalytics(DeviceInfo.class.getName(), t);
            }
        }
    }

    /**
     * Get BitMap Image
     *
     * @param bitmap image bitMap
     * @param pixels
     * @return bitMap Image
     */
    static private Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        // A null input returns null without drawing, and the image view then shows nothing.
        if (bitmap != null) {
            // The output has an alpha channel, so the corners cut off below stay transparent
            // instead of turning into a solid colour.
            Bitmap output = Bitmap.createBitmap(bitmap
                    .getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xff424242;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap
                    .getHeight());
            final RectF rectF = new RectF(rect);
            // The radius counts in the bitmap's own pixels. A 30 px radius on a 600 px-wide photo
            // rounds the corners much less than it does on a 120 px-wide one.
            final float roundPx = pixels;

            paint.setAntiAlias(true);
            // Clears the new bitmap to fully transparent, so only the rounded shape drawn next has
            // any alpha.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            // Draws the rounded rectangle as an opaque mask. Under the mode set below only its
            // alpha matters, not its colour.
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            // SRC_IN keeps the source pixels only where the mask is opaque, so the photo is copied
            // in one-to-one and its corners outside the rounded shape stay transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            return output;
        }
        return null;

    }

    /**
     * Get display name for a field
     *
     * @param type field name
     * @return display name, or null if the field is not shown
     */
    static private String getTypeName(String type) {
        // Maps a field name to the label shown above its value. The match is exact and
        // case-sensitive on the Java field name.
        switch (type) {

            case "documentNumber":
                return "Document Number";

            default:
                // Returning null makes the caller skip the field, so only names listed in this
                // switch can ever appear as rows.
                return null;
        }
    }
}
