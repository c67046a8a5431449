package com.garraro.reader.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A signature pad: each touch stroke is drawn as a black line on a white backing bitmap, which
 * getSigned hands out. The background is opaque white because the signature is sent on as JPEG.
 */
public class SigningView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap signBitmap;
    private Canvas signCanvas;
    private float lastX, lastY;
    private boolean moved;

    public SigningView(Context context) {
        super(context);
        // Fills the sign area it is added to.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A new backing bitmap per size; what was already drawn is carried over.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) return;
        Bitmap old = signBitmap;
        signBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        signBitmap.eraseColor(Color.WHITE);
        signCanvas = new Canvas(signBitmap);
        if (old != null) signCanvas.drawBitmap(old, 0, 0, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (signBitmap != null) canvas.drawBitmap(signBitmap, 0, 0, null);
        // The stroke still being drawn is shown on top until the finger lifts.
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Smooths the stroke through the midpoints of the touch samples.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (signCanvas != null) {
                    if (moved) {
                        path.lineTo(x, y);
                        signCanvas.drawPath(path, paint);
                    } else {
                        // A tap leaves a dot.
                        signCanvas.drawPoint(x, y, paint);
                    }
                }
                path.reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                path.reset();
                break;
            default:
                return false;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private void lineTo(float x, float y) {
        path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        lastX = x;
        lastY = y;
        moved = true;
    }

    /**
     * Wipes the pad back to white.
     */
    public void clear() {
        path.reset();
        if (signBitmap != null) signBitmap.eraseColor(Color.WHITE);
        invalidate();
    }

    /**
     * A copy of what was drawn, the size of the pad, so later strokes or a clear do not change a
     * signature already handed on. Null while the pad has not been laid out.
     */
    public Bitmap getSigned() {
        return signBitmap == null ? null : signBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }
}
