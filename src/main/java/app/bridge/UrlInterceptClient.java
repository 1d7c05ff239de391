/*
 * WebView client whose mode picks how navigation is handled: each link is passed to the host's
 * openUrl, with true in mode 0 and false otherwise, and openUrl's answer decides whether the
 * WebView cancels the load.
 */
package app.bridge;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.webkit.WebViewClientCompat;

public final class UrlInterceptClient extends WebViewClientCompat {
	public final int mode;
    public final WebBridge host;
	public UrlInterceptClient(WebBridge host,int mode){
		super();
		this.mode=mode;
		this.host=host;
	}

    @Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		switch(this.mode){
		case 0:
			// Null lets the WebView fetch the resource itself.
			return null;
		}
		return super.shouldInterceptRequest(view,request);
	}

    @Override
	public final boolean shouldOverrideUrlLoading(WebView view,WebResourceRequest request){
		switch(this.mode){
		case 0:
			return this.host.openUrl(request.getUrl().toString(),true);
		default:
			return this.host.openUrl(request.getUrl().toString(),false);
		}
	}
}
