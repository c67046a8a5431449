/*
 * Part of the stand-in for the Microblink BlinkID SDK (closed, not served); no SDK class of this
 * name. The camera and recognition that RecognizerView and ScanCard share: one run reads the
 * camera scene (standin.CameraScene) once and runs every recognizer on it.
 */
package com.microblink.recognition;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.microblink.detectors.DetectorResult;
import com.microblink.detectors.quad.QuadDetectorResult;
import com.microblink.geometry.Rectangle;
import com.microblink.image.Image;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.settings.RecognizerSettings;
import com.microblink.results.ocr.OcrResult;

import java.util.ArrayList;
import java.util.List;

import standin.CameraScene;

public final class RecognitionEngine {

    /** What one camera frame gave. */
    public static final class Frame {
        public final List<BaseRecognitionResult> results = new ArrayList<>();
        /** The images of the results, in order. */
        public final List<Image> images = new ArrayList<>();
        /** Everything the OCR engine read, recognised or not. */
        public final List<OcrResult> ocrResults = new ArrayList<>();
        /** Where the document is; null when the camera sees nothing. */
        public DetectorResult detection;
    }

    private RecognitionEngine() {
    }

    /** The only licence check here: an empty key is refused. */
    public static void checkLicenceKey(String key) throws InvalidLicenceKeyException {
        if (key == null || key.trim().isEmpty()) {
            throw new InvalidLicenceKeyException("Licence key is empty");
        }
    }

    /** Reads the scene once. With no picture the camera sees nothing and nothing is recognised. */
    public static Frame run(RecognizerSettings[] recognizers) {
        Frame frame = new Frame();
        Bitmap picture = CameraScene.picture;
        if (picture == null || recognizers == null) {
            return frame;
        }
        frame.detection = new QuadDetectorResult();
        for (RecognizerSettings recognizer : recognizers) {
            BaseRecognitionResult result = recognizer == null ? null : recognizer.recognize(frame);
            if (result == null) {
                continue;
            }
            frame.results.add(result);
            for (String key : result.keySet()) {
                if (result.getObject(key) instanceof Image) {
                    frame.images.add((Image) result.getObject(key));
                }
            }
        }
        return frame;
    }

    /** The text the scene shows under a region or field name; null when there is none. */
    public static String text(String key) {
        String text = CameraScene.texts.get(key);
        return text == null || text.trim().isEmpty() ? null : text;
    }

    /** The whole picture. */
    public static Image full(String name) {
        Bitmap picture = CameraScene.picture;
        return picture == null ? null : cut(name, new RectF(0, 0, picture.getWidth(), picture.getHeight()), 0);
    }

    /** The first face of the scene; null when there is none. */
    public static Image face(String name) {
        return CameraScene.faces.isEmpty() ? null : cut(name, CameraScene.faces.get(0).box, 0);
    }

    /** A region given as fractions of the document, dewarped to the given height. */
    public static Image region(String name, Rectangle r, int dewarpHeight) {
        Bitmap picture = CameraScene.picture;
        if (picture == null) {
            return null;
        }
        int w = picture.getWidth();
        int h = picture.getHeight();
        RectF box = new RectF(r.getX() * w, r.getY() * h, (r.getX() + r.getWidth()) * w, (r.getY() + r.getHeight()) * h);
        return cut(name, box, dewarpHeight);
    }

    /** A box of the picture (in picture pixels), scaled to the height when one is given. */
    private static Image cut(String name, RectF box, int height) {
        Bitmap picture = CameraScene.picture;
        if (picture == null) {
            return null;
        }
        int left = Math.max(0, Math.round(box.left));
        int top = Math.max(0, Math.round(box.top));
        int right = Math.min(picture.getWidth(), Math.round(box.right));
        int bottom = Math.min(picture.getHeight(), Math.round(box.bottom));
        if (right <= left || bottom <= top) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(picture, left, top, right - left, bottom - top);
        if (bitmap == picture) {
            bitmap = picture.copy(picture.getConfig() == null ? Bitmap.Config.ARGB_8888 : picture.getConfig(), false);
        }
        if (height > 0 && height != bitmap.getHeight()) {
            int width = Math.max(1, Math.round(bitmap.getWidth() * (float) height / bitmap.getHeight()));
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return new Image(name, bitmap);
    }
}
