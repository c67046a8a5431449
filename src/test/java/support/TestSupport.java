package support;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.garraro.reader.data.DeviceInfo;

import java.util.function.BooleanSupplier;

import standin.CameraScene;
import standin.EkycServer;

/** What the tests share: the stand-in server, waiting on the main looper, the licence state. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The stand-in server on the port the app's settings name, emptied. */
    public static EkycServer server() {
        EkycServer server = EkycServer.start(EkycServer.DEFAULT_PORT);
        server.clear();
        CameraScene.clear();
        RecordingWebView.loaded.clear();
        return server;
    }

    /** Runs the main looper (Volley answers and posted work arrive there) until the condition holds. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until the app's start-up licence handshake has been refused by the stand-in server
     * (it stores XTOKEN "0" and clears the scanner key), then stores what a successful one would:
     * tests begin behind the licence gate.
     */
    public static void grantLicenceAfterHandshake(Context context) {
        idleUntil(() -> "0".equals(DeviceInfo.loadData(DeviceInfo.XTOKEN, context)), 15000);
        grantLicence(context);
    }

    /**
     * Stores what a successful licence handshake stores (the token, the scanner key and the
     * status flags). Test code only: the app and the stand-ins never do this.
     */
    public static void grantLicence(Context context) {
        DeviceInfo.saveData(DeviceInfo.XTOKEN, "test-token", context);
        DeviceInfo.saveData(DeviceInfo.CARD_SCANNER_KEY, "test-scanner-key", context);
        DeviceInfo.saveData(DeviceInfo.facematch_status, "1", context);
        DeviceInfo.saveData(DeviceInfo.microblink_status, "1", context);
    }
}
