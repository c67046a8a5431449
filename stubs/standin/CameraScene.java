/*
 * Stand-in: what the camera sees now. Not part of any SDK. The camera, the recognition SDK,
 * Mobile Vision and the liveness screen are devices or closed models that cannot run here, so
 * their stand-ins read this scene instead: the picture, and the plain facts that only a device
 * or a trained model could tell (text per named region, MRZ lines, faces). Tests and tries set it.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CameraScene {

    /** A face in the picture: its box in picture pixels and what a face model would say of it. */
    public static final class Face {
        public final RectF box;
        public float smiling;
        public float leftEyeOpen;
        public float rightEyeOpen;

        public Face(RectF box, float smiling, float leftEyeOpen, float rightEyeOpen) {
            this.box = box;
            this.smiling = smiling;
            this.leftEyeOpen = leftEyeOpen;
            this.rightEyeOpen = rightEyeOpen;
        }
    }

    /** The picture the camera sees (a card, a selfie, a page). */
    public static Bitmap picture;
    /** Text a reader sees per named region: a template's region or parser group, or a built-in recognizer's field. */
    public static final Map<String, String> texts = new LinkedHashMap<>();
    /** Machine-readable zone lines, top to bottom; empty when there is none. */
    public static final List<String> mrz = new ArrayList<>();
    /** Faces in the picture. */
    public static final List<Face> faces = new ArrayList<>();

    private CameraScene() {
    }

    public static void clear() {
        picture = null;
        texts.clear();
        mrz.clear();
        faces.clear();
    }

    /** Where a box given in picture pixels falls on a frame of another size (a resized copy of the picture). */
    public static RectF onFrame(RectF box, int frameWidth, int frameHeight) {
        if (picture == null) {
            return new RectF(box);
        }
        float sx = frameWidth / (float) picture.getWidth();
        float sy = frameHeight / (float) picture.getHeight();
        return new RectF(box.left * sx, box.top * sy, box.right * sx, box.bottom * sy);
    }
}
