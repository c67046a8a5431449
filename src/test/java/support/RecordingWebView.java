package support;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Keeps every URL a WebView loads, so tests see each javascript: call the page receives. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    public static final List<String> loaded = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loaded.add(url);
        super.loadUrl(url);
    }

    /** The javascript: calls of one page function, in order. */
    public static List<String> calls(String function) {
        List<String> calls = new ArrayList<>();
        for (String url : loaded) {
            if (url.startsWith("javascript:" + function + "(")) {
                calls.add(url);
            }
        }
        return calls;
    }
}
