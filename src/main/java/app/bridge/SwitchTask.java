/*
 * A Runnable that builds a WebView for the in-app browser: it turns on its settings, attaches a
 * UrlInterceptClient and a WebChromeHandler tied to the bridge, adds it to the layout filling its
 * parent, then stores it in the bridge and loads url through the bridge.
 */
package app.bridge;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.duitalk.android.MainActivity;
import com.duitalk.android.R;

/**
 * Creates the in-app browser's web view inside webview_layout on first use, hands it to the
 * bridge and loads the URL there.
 */
public final class SwitchTask implements Runnable {
    public final WebBridge bridge;
    public final int kind;
    public final String url;

    public SwitchTask(WebBridge bridge, int kind, String url) {
        this.bridge = bridge;
        this.kind = kind;
        this.url = url;
    }

    @Override
    public final void run() {
        MainActivity activity = (MainActivity) bridge.activity;
        // Must run on the UI thread, because a WebView has to be created and attached to the view
        // tree there.
        WebView browser = new WebView(activity);
        // JavaScript and DOM storage are both off by default in WebView and are switched on here.
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setDomStorageEnabled(true);
        browser.setWebViewClient(new UrlInterceptClient(bridge, 1));
        browser.setWebChromeClient(new WebChromeHandler(bridge));
        ((ViewGroup) activity.findViewById(R.id.webview_layout)).addView(browser,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bridge.webView = browser;
        bridge.loadUrl(url);
    }
}
