/*
 * Represents one detected text block on the overlay, both for hit-testing and for drawing. All
 * instances share two static paints that the first constructor creates, and each constructor
 * requests a redraw. contains maps the block's box from frame to view coordinates before
 * comparing. draw prints the current UserModel type, ID, gender, name and address at fixed
 * positions rather than the block's own text, so every graphic draws the same five lines in the
 * same place.
 */
package com.garraro.reader;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;
import com.garraro.reader.camera.GraphicOverlay;
import com.garraro.reader.data.DeviceInfo;
import com.garraro.reader.struct.UserModel;

/**
 * Graphic instance for a detected TextBlock within an associated graphic overlay view.
 */
public class OcrGraphic extends GraphicOverlay.Graphic {

    private static final int TEXT_COLOR = Color.WHITE;
    /**
     * Shared by every instance, so changing a paint changes how all graphics draw.
     */
    private static Paint sRectPaint;
    private static Paint sTextPaint;
    private final TextBlock mText;
    /**
     * Stays 0 until setId is called.
     */
    private int mId;

    OcrGraphic(GraphicOverlay overlay, TextBlock text) {
        super(overlay);

        mText = text;

        // Only the first instance creates the paints; later instances reuse them unchanged.
        if (sRectPaint == null) {
            sRectPaint = new Paint();
            sRectPaint.setColor(TEXT_COLOR);
            sRectPaint.setStyle(Paint.Style.STROKE);
            sRectPaint.setStrokeWidth(4.0f);
        }

        if (sTextPaint == null) {
            sTextPaint = new Paint();
            sTextPaint.setColor(TEXT_COLOR);
            sTextPaint.setTextSize(54.0f);
        }
        // Redraw the overlay, as this graphic has been added.
        postInvalidate();
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }


    public TextBlock getTextBlock() {
        return mText;
    }

    /**
     * Check whether the received (x,y) are contained in this bounding box graphic
     */
    @Override
    public boolean contains(float x, float y) {
        if (mText == null) {
            return false;
        }
        // Each corner is translated into view coordinates. The strict comparisons mean a point
        // exactly on an edge counts as outside.
        RectF rect = new RectF(mText.getBoundingBox());
        rect.left = translateX(rect.left);
        rect.top = translateY(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);
        return (rect.left < x && rect.right > x && rect.top < y && rect.bottom > y);
    }

    /**
     * Draws the recognized OCR fields on the supplied canvas.
     */
    @Override
    public void draw(Canvas canvas) {

            if (mText == null) {
                return;
            }

            RectF rect = new RectF(mText.getBoundingBox());
            rect.left = translateX(rect.left);
            rect.top = translateY(rect.top);
            rect.right = translateX(rect.right);
            rect.bottom = translateY(rect.bottom);

            for (Text textComp : mText.getComponents()) {
                translateX(textComp.getBoundingBox().left);
                translateY(textComp.getBoundingBox().bottom);

            }

            // Overwrites the shared paint's size and spacing on every draw, so the 54 set in the
            // constructor never shows.
            sTextPaint.setTextSize(15.0f);
            sTextPaint.setLetterSpacing(0.5f);
            // Line n sits at 50 + n × the rect paint's text size in dp, converted to pixels and
            // then translated. The rect paint's size, not the text paint's, sets the spacing.
            canvas.drawText("Type: " + UserModel.ocrType, translateX(DeviceInfo.dpToPx(50)), translateY(DeviceInfo.dpToPx((int)(50+ 1.0f*sRectPaint.getTextSize()))), sTextPaint);
            canvas.drawText("IC: " + UserModel.ocrIC, translateX(DeviceInfo.dpToPx(50)), translateY(DeviceInfo.dpToPx((int)(50+ 2.0f*sRectPaint.getTextSize()))), sTextPaint);
            canvas.drawText("GENDER: " + UserModel.ocrGender, translateX(DeviceInfo.dpToPx(50)), translateY(DeviceInfo.dpToPx((int)(50+ 3.0f*sRectPaint.getTextSize()))), sTextPaint);
            canvas.drawText("Name: " + UserModel.ocrFullName, translateX(DeviceInfo.dpToPx(50)), translateY(DeviceInfo.dpToPx((int)(50+ 4.0f*sRectPaint.getTextSize()))), sTextPaint);
            canvas.drawText("Address: " + UserModel.ocrAddress, translateX(DeviceInfo.dpToPx(50)), translateY(DeviceInfo.dpToPx((int)(50+ 5.0f*sRectPaint.getTextSize()))), sTextPaint);

    }
}
