/*
 * Drives the app's start and its page bridge under Robolectric against the EkycServer from
 * TestSupport. The tests cover the splash, walkthrough and MainActivity chain, the licence
 * handshake refused by the plain server, the bridge methods the page calls, the WebView's link,
 * error and prompt handling, and a chooser file carried through to the upload and the page
 * callback. startMain, js and findButton are static helpers that the other test classes in this
 * package also call, so changes to them reach those tests too.
 */
package com.example.livenessproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.media.ExifInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.garraro.reader.activities.TutorialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJsPromptResult;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import ekyc.bnm.sandbox.R;
import standin.EkycServer;
import support.RecordingWebView;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private EkycServer server;

    @Before
    public void setUp() {
        // Each test takes its server from TestSupport.server() before running; a test that stops
        // the server calls this again so that later steps have one to talk to.
        server = TestSupport.server();
    }

    static MainActivity startMain() {
        // isProcessing is static, so a value left by an earlier test in the same process would
        // otherwise carry into this one.
        MainActivity.isProcessing = false;
        // Camera and storage permissions are granted up front, so MainActivity finds them already
        // held and no permission request is involved.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Calls a method of the page bridge as the page would. */
    static Object js(MainActivity activity, String name, Object... args) throws Exception {
        // The bridge is looked up under the name the page uses, and its declared methods are
        // scanned by reflection so that non-public ones can be called too.
        Object bridge = shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface("JSInterface");
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            // Methods are matched by name and argument count only, so the first declared method
            // that fits is the one called; all arguments here are passed as the page passes them,
            // mostly strings.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                // The bridge method's return value is handed back, which is how getAPKVersion is
                // read as a string.
                return method.invoke(bridge, args);
            }
        }
        // A name that matches nothing fails the test at once, instead of returning null.
        throw new AssertionError("no bridge method " + name);
    }

    @Test
    public void startsFromSplashThroughTheWalkthroughToTheWebPage() {
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Advances the main looper's clock by 1.8 s, so that tasks the splash has posted with a
        // delay run and start the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(1800, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Walkthrough.class.getName(), next.getComponent().getClassName());

        Walkthrough walkthrough = Robolectric.buildActivity(Walkthrough.class, next).setup().get();
        ViewPager pager = walkthrough.findViewById(R.id.view_pager);
        // Jumps straight to the page at index 2 without animation; idling afterwards lets the
        // pager lay out its children.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        View lastPage = null;
        // The pager holds several pages as children, and their child order need not follow page
        // order, so the loop keeps the last child that has a btn_next; if none has one, the click
        // below fails with a NullPointerException.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.btn_next) != null) {
                lastPage = pager.getChildAt(i);
            }
        }
        lastPage.findViewById(R.id.btn_next).performClick();
        Intent main = shadowOf(walkthrough).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // Only the prefix up to "?rid=" is compared, so any rid value passes.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(activity.getString(R.string.initial_page_url) + "?rid="));
        assertNotNull(shadowOf(webView).getJavascriptInterface("JSInterface"));
    }

    @Test
    public void theLicenceHandshakeIsRefusedAndScansEndInInvalidAccess() throws Exception {
        MainActivity activity = startMain();
        // Waits until the app has called the token endpoint, so the scan is asked for only after
        // the handshake request has gone out.
        TestSupport.idleUntil(() -> !server.received("/index.php/v1/auth/get-token").isEmpty(), 10000);
        // The page's "sgp_nric" reaches the tutorial as the DocumentType extra "sgpnric", without
        // the underscore.
        js(activity, "startScan", "user-1", "sgp_nric");
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        Intent tutorial = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals("sgpnric", tutorial.getStringExtra("DocumentType"));

        Activity screen = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
        // The first Button found depth-first under the content view is the tutorial's start
        // button.
        findButton((ViewGroup) screen.findViewById(android.R.id.content)).performClick();
        // With the handshake refused, starting the scan shows both toasts, and MainActivity starts
        // nothing further.
        assertTrue(ShadowToast.showedToast("Invalid Access"));
        assertTrue(ShadowToast.showedToast("Scanning Error. Please try again."));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Depth-first search for the first Button; when a child group holds one, that child is
     * searched again to return it, and null comes back when no Button exists anywhere below.
     */
    static Button findButton(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button) {
                return (Button) child;
            }
            if (child instanceof ViewGroup && findButton((ViewGroup) child) != null) {
                return findButton((ViewGroup) child);
            }
        }
        return null;
    }

    @Test
    public void thePageBridgeOpensLinksShowsAlertsAndNeedsAConnection() throws Exception {
        MainActivity activity = startMain();
        // openURL starts an ACTION_VIEW intent carrying the given address as its data.
        js(activity, "openURL", "http://127.0.0.1:8765/terms.html");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://127.0.0.1:8765/terms.html"), view.getData());
        js(activity, "showAlert", "Hello from the page");
        assertEquals("Hello from the page", ShadowToast.getTextOfLatestToast());
        // The version the page reads from the bridge is compared as a string.
        assertEquals("1.19", js(activity, "getAPKVersion"));

        // Only the app's own pages load inside, with the bridge; other links open outside.
        WebView webView = activity.findViewById(R.id.webview);
        // Mixed content is never allowed, so an https page cannot pull in http resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // A link on the local server's own host is loaded into the WebView, so the last loaded URL
        // changes to it.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1:8765/next.html");
        assertEquals("http://127.0.0.1:8765/next.html", shadowOf(webView).getLastLoadedUrl());
        // A link to another host leaves the WebView on the previous URL and is handed to a view
        // intent instead.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://elsewhere.example/page");
        assertEquals("http://127.0.0.1:8765/next.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(Uri.parse("https://elsewhere.example/page"), shadowOf(activity).getNextStartedActivity().getData());
        // A prompt of the page is answered, so its script goes on.
        JsPromptResult prompt = ShadowJsPromptResult.newInstance();
        // The check is that cancel() was called on the result, which is how this prompt gets its
        // answer.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "http://127.0.0.1:8765/next.html", "Name?", "", prompt);
        assertTrue(shadowOf(prompt).wasCancelled());

        // Stopping the server makes the next startScan find no connection; the finally block
        // starts a server again even when an assertion fails, so the rest of the test and later
        // tests have one.
        server.stop();
        try {
            js(activity, "startScan", "user-1", "pspt");
            TestSupport.idleUntil(() -> ShadowToast.showedToast(
                    "Internet Access Not Available. Please ensure you have a good connection"), 10000);
            // After the connection toast, MainActivity has started no activity.
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            server = TestSupport.server();
        }
        // Once connected again, the page's next scan goes ahead.
        js(activity, "startScan", "user-1", "sgp_nric");
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        assertEquals(TutorialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The back key on the main page finishes MainActivity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPageLoadErrorGoesOfflineAndTheFailingUrlReloadsOnceBack() {
        MainActivity activity = startMain();
        WebView webView = activity.findViewById(R.id.webview);
        String failing = "http://127.0.0.1:8765/index.html?rid=1";
        // A load error for the page opens OfflineActivity for a result, with the error description
        // as an extra.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_INTERNET_DISCONNECTED", failing);
        Intent offline = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(OfflineActivity.class.getName(), offline.getComponent().getClassName());
        assertEquals("net::ERR_INTERNET_DISCONNECTED", offline.getStringExtra("ErrorDescription"));

        // The result goes back with result code 1028 and the FailingURL extra copied from the
        // offline intent, and MainActivity then reloads exactly that URL.
        shadowOf(activity).receiveResult(offline, 1028, new Intent().putExtra("FailingURL", offline.getStringExtra("FailingURL")));
        assertEquals(failing, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aFileFromTheChooserIsUprightPostedAndLinkedOnThePage() throws Exception {
        // Registers an activity that resolves ACTION_IMAGE_CAPTURE, so the app can find a camera
        // and put a capture intent into the chooser.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The pictures directory must exist, because the capture target file is created there.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        MainActivity activity = startMain();

        // The arguments are the user id, the image type "3" and two flags; with the first flag
        // "true" the chooser carries a capture intent in EXTRA_INITIAL_INTENTS, and with "false"
        // (further down) it carries none.
        js(activity, "startGetFile", "user-7", "3", "true", "true");
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // The camera app writes a landscape photo that says it is turned by 90 degrees.
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The picture is 80 wide and 40 high; with the EXIF tag set to a 90 degree turn, the
        // stored upload is expected to be 40 wide and 80 high, so the app turns the pixels as the
        // tag says.
        Bitmap picture = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // The result comes back OK with no data intent, and the image that gets uploaded is the
        // one written to the capture file.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        TestSupport.idleUntil(() -> !RecordingWebView.calls("imageResult").isEmpty(), 20000);
        com.google.gson.JsonObject image = server.received("/app/image/create").get(0).json().getAsJsonObject("Image");
        assertEquals("user-7", image.get("user_id").getAsString());
        assertEquals("3", image.get("type").getAsString());
        // The upload reference is the part of the page's imageResult call between "/app/image/"
        // and the next dot; server.images stores each upload under that reference.
        String ref = RecordingWebView.calls("imageResult").get(0).replaceAll(".*/app/image/([^.]*)\\..*", "$1");
        BufferedImage stored = ImageIO.read(new ByteArrayInputStream(server.images.get(ref)));
        assertEquals(40, stored.getWidth());
        assertEquals(80, stored.getHeight());
        // The upload pinned its TLS setup to the host of the upload address.
        SSLSession session = SSLContext.getDefault().createSSLEngine().getSession();
        // The default hostname verifier, read through a fresh engine's session, accepts the upload
        // host and refuses any other.
        assertTrue(HttpsURLConnection.getDefaultHostnameVerifier().verify("127.0.0.1", session));
        assertFalse(HttpsURLConnection.getDefaultHostnameVerifier().verify("elsewhere.example", session));

        js(activity, "startGetFile", "user-7", "3", "false", "true");
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // With the camera flag "false" the chooser offers no capture intent.
        assertNull(chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // A cancelled chooser calls the page's scanCancel exactly once.
        assertEquals(1, RecordingWebView.calls("scanCancel").size());
        // An OK result pointing at content that cannot be read calls imageFailed once and leaves
        // MainActivity running.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://nowhere/missing.jpg")));
        assertEquals(1, RecordingWebView.calls("imageFailed").size());
        assertFalse(activity.isFinishing());

        // The next request asks for the camera again, and gets it.
        js(activity, "startGetFile", "user-7", "3", "true", "true");
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS));
    }
}
