/*
 * Shows the stored Iterable in-app message in a WebView and hands any tapped link to the SDK's
 * in-app manager. setCurrentMessage may run before or after onCreate. Either way the static
 * message gets loaded: at creation, or straight into the instance already registered in shown.
 */
package com.dormedor.completeanatomy;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iterable.iterableapi.IterableApi;
import com.iterable.iterableapi.IterableInAppMessage;

/**
 * Shows the current in-app message. A link clicked in it goes back to the Iterable SDK, and the
 * activity closes.
 */
public class IterableActivity extends Activity {

    /**
     * Static, so it can be set before any instance exists; nothing here clears it.
     */
    private static IterableInAppMessage currentMessage;
    /**
     * The activity on screen, which shows a message that arrives while it is up.
     */
    private static IterableActivity shown;

    private WebView webView;

    public static void setCurrentMessage(IterableInAppMessage message) {
        currentMessage = message;
        if (shown != null) {
            shown.showMessage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link, whatever its scheme, is passed along with the current message;
                // returning true keeps the WebView from loading the URL itself.
                IterableApi.getInstance().getInAppManager().handleInAppClick(currentMessage, Uri.parse(url));
                finish();
                return true;
            }
        });
        setContentView(webView);
        shown = this;
        showMessage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Compared first, so destroying an older instance after a newer one was created leaves the
        // newer one registered.
        if (shown == this) {
            shown = null;
        }
    }

    private void showMessage() {
        if (currentMessage != null) {
            webView.loadDataWithBaseURL(null, currentMessage.getContent().html, "text/html", "UTF-8", null);
        }
    }
}
