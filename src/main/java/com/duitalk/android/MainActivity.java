/*
 * Builds the single web-based screen. onCreate makes a cookie-backed HTTP client and the bridge
 * objects, points the store bridge at folders under the app's files dir and exposes every bridge
 * to the WebView under a fixed JavaScript name. Only then does it start resource preparation on a
 * background thread. Back presses close the in-app browser panel before leaving, and activity
 * results go either to a pending file chooser callback or to the picker's own handler.
 */
package com.duitalk.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.bootstrap.AppSetupManager;
import app.bridge.ActivityHelper;
import app.bridge.PushConnection;
import app.bridge.UrlInterceptClient;
import app.bridge.WebBridge;
import app.bridge.WebChromeHandler;
import app.bridge2.MessageRunnable;
import app.push.PushNotifier;
import http.HttpClient;
import http.SocketClientBuilder;

import java.io.File;
import java.net.CookieManager;
import java.util.ArrayList;

import okhttp3.CookieJar;
import okhttp3.java.net.cookiejar.JavaNetCookieJar;

/**
 * The app's only screen: the main web view with the unpacked page, the in-app browser panel and
 * the native parts that the page reaches through its JavaScript interfaces.
 */
public class MainActivity extends Activity {
    public View currentPanel;
    public View currentView;
    public SharedPreferences prefs;
    public WebView webView;
    public AppSetupManager loginController;
    public String extraText;
    public String romVendor;
    public String romVersion;
    public CookieJar localStore;
    public HttpClient requestManager;
    public ActivityHelper fileChooserHandler;
    public PushConnection pushTokenStore;
    public WebBridge storeBridge;
    public WebBridge browserBridge;
    public PushNotifier notifier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = getSharedPreferences("main", MODE_PRIVATE);
        // The vendor is kept lower-cased, so any comparison against it must use lower-case text.
        romVendor = Build.MANUFACTURER.toLowerCase();
        romVersion = Build.DISPLAY;
        // A java.net CookieManager created this way keeps cookies in memory only; every request
        // made through requestManager shares that one jar.
        localStore = new JavaNetCookieJar(new CookieManager());
        requestManager = new HttpClient(new SocketClientBuilder().cookieJar(localStore));
        loginController = AppSetupManager.getInstance(this);
        fileChooserHandler = new ActivityHelper(this);

        String files = getFilesDir().getAbsolutePath();
        storeBridge = new WebBridge();
        storeBridge.activity = this;
        // These fields hold folder paths here despite their names: db, w/font and open under the
        // files dir; only the open folder is created up front.
        storeBridge.cacheDir = files + "/db";
        storeBridge.webView = files + "/w/font";
        storeBridge.scrollView = files + "/open";
        new File((String) storeBridge.scrollView).mkdirs();

        browserBridge = new WebBridge();
        browserBridge.activity = this;

        pushTokenStore = new PushConnection();
        pushTokenStore.activity = this;
        // The queue must exist before any push socket opens, since PushSocketListener.onOpen adds
        // to it.
        pushTokenStore.pendingMessages = new ArrayList();

        notifier = new PushNotifier();
        notifier.context = this;

        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // Navigation and chrome events go to browserBridge, the same object the page reaches as
        // browser.
        webView.setWebViewClient(new UrlInterceptClient(browserBridge, 0));
        webView.setWebChromeClient(new WebChromeHandler(browserBridge));
        // The page reaches each object under the given name; from API 17 on, only methods marked
        // @JavascriptInterface are callable, such as showMessage on this activity.
        webView.addJavascriptInterface(storeBridge, "store");
        webView.addJavascriptInterface(browserBridge, "browser");
        webView.addJavascriptInterface(loginController, "setup");
        webView.addJavascriptInterface(pushTokenStore, "push");
        webView.addJavascriptInterface(notifier, "notifier");
        webView.addJavascriptInterface(fileChooserHandler, "picker");
        webView.addJavascriptInterface(this, "app");

        // Started last, after the bridges and WebView are wired, and kept off the UI thread so
        // onCreate returns without waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loginController.prepareResources();
            }
        }).start();
    }

    /** The page's toast (kind 0) or dialog (other kinds), shown on the UI thread. */
    @JavascriptInterface
    public void showMessage(int kind, String message) {
        // JavaScript interface calls arrive on a WebView background thread, which is why the work
        // is posted to the UI thread.
        runOnUiThread(new MessageRunnable(this, kind, message));
    }

    @Override
    public void onBackPressed() {
        // A visible browser panel takes the back press; only when it is hidden does the default
        // behaviour finish the activity.
        if (findViewById(R.id.webview_layout).getVisibility() == View.VISIBLE) {
            browserBridge.closeWebView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10000 is answered through fileCallback, and only while one is pending; a cancel,
        // missing data or an empty pick all give null rather than an empty array. Clearing the
        // callback afterwards means a repeated result cannot answer it twice.
        if (requestCode == 10000 && fileChooserHandler.fileCallback != null) {
            ArrayList<Uri> picked = resultCode == RESULT_OK && data != null ? ActivityHelper.pickedUris(data) : new ArrayList<Uri>();
            fileChooserHandler.fileCallback.onReceiveValue(picked.isEmpty() ? null : picked.toArray(new Uri[0]));
            fileChooserHandler.fileCallback = null;
        } else if (requestCode >= ActivityHelper.PICK_IMAGE && requestCode <= ActivityHelper.PICK_VIDEO) {
            fileChooserHandler.onPickResult(requestCode, resultCode, data);
        }
    }
}
