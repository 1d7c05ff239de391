/*
 * Runs a JavaScript string in a WebView when executed, with no result callback. Both branches of
 * run do the same thing, so kind does not change the outcome. WebView expects evaluateJavascript
 * on its UI thread, so run must be called there.
 */
package app.bridge2;

import android.webkit.WebView;

public final class EvaluateJsRunnable implements Runnable {
    public final int kind;
    public final WebView webView;
    public final String script;

    public EvaluateJsRunnable(WebView webView, String script, int kind) {
        this.kind = kind;
        this.webView = webView;
        this.script = script;
    }

    @Override
    public final void run() {
        switch (kind) {
            default:
                webView.evaluateJavascript(this.script, null);
                return;
            case 0:
                webView.evaluateJavascript(this.script, null);
                return;
        }
    }
}
