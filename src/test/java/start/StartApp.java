/*
 * Walks through at most five screens. It waits up to 10000 ms of looper time on each, in 100 ms
 * steps, for the screen to start the next activity. The looper clock and a real 100 ms sleep
 * advance together, so the server's real-time answers can arrive. Permission dialogs are granted
 * and the walkthrough's last page is clicked along the way. The toast and page-load counters are
 * static, so report() prints only what is new since its previous call.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import ekyc.bnm.sandbox.R;
import standin.EkycServer;
import support.RecordingWebView;

/**
 * The launcher (not a test): starts the app from its launcher activity on Robolectric with the
 * stand-in server up, lets the looper run, moves on as the screens do and prints what each screen
 * shows. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // The server must be listening before the launcher activity is created.
        EkycServer.start(EkycServer.DEFAULT_PORT);
        Intent launch = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ekyc.bnm.sandbox");
        Activity screen = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        for (int step = 0; step < 5 && screen != null; step++) {
            print(screen);
            Intent next = null;
            // Each step advances the looper by 100 ms and also sleeps 100 ms, so a screen that
            // never moves on costs about ten seconds of real time.
            for (int waited = 0; waited < 10000 && next == null; waited += 100) {
                // The screens' timers run on the looper's clock, the server's answers in real time.
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                sleep();
                report();
                next = shadowOf(screen).getNextStartedActivity();
                // An intent without a component is taken as a permission request: the named
                // permissions are granted and the wait goes on.
                if (next != null && next.getComponent() == null) {
                    System.out.println("  [" + next.getAction() + ": the user allows]");
                    shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                            next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
                    next = null;
                }
                // This runs on every step while the pager is on screen: it jumps to page index 2
                // without animation, idles so that page exists, then clicks its next button.
                if (next == null && screen.findViewById(R.id.view_pager) != null) {
                    // The walkthrough moves on when the user presses the last page's button.
                    android.support.v4.view.ViewPager pager = screen.findViewById(R.id.view_pager);
                    pager.setCurrentItem(2, false);
                    shadowOf(Looper.getMainLooper()).idle();
                    View button = pager.findViewById(R.id.btn_next);
                    System.out.println("  [user presses \"" + ((TextView) button).getText() + "\"]");
                    button.performClick();
                }
            }
            // A screen that starts nothing within the wait ends the walk early.
            if (next == null) {
                break;
            }
            System.out.println("-> opens " + next.getComponent().getShortClassName());
            screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
        // Prints whatever the last screen produced after its final step.
        report();
    }

    /**
     * Counts of toasts and page loads already printed.
     */
    private static int toasts = 0;
    private static int urls = 0;

    /** Prints the toasts shown and the URLs (and javascript: calls) the page got since last time. */
    private static void report() {
        // Prints only the latest toast, even if several were shown since the last call.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        while (urls < RecordingWebView.loaded.size()) {
            System.out.println("  page loads: " + RecordingWebView.loaded.get(urls++));
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The component names the class, which must be an Activity; a name that cannot be
            // loaded becomes an IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // An invisible view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            System.out.println(indent + "WebView: " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children keep the same indent, so the output is flat rather than a tree.
                print(group.getChildAt(i), indent);
            }
        }
    }
}
