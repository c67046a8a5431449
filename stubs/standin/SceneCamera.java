/*
 * Stand-in: the device camera (android.hardware.Camera) as a Robolectric shadow, registered in
 * robolectric.properties. Robolectric's own shadow opens, previews and releases the cameras a run
 * sets up; a photo taken is the camera scene's picture, as the JPEG a device would give.
 */
package standin;

import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class SceneCamera extends ShadowCamera {

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CameraScene.picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        jpeg.onPictureTaken(out.toByteArray(), null);
    }
}
