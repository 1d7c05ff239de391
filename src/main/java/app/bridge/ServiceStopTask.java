/*
 * Runnable that closes the web view of the WebBridge held by the handler's target.
 */
package app.bridge;

import app.bootstrap.MenuCallbackHandler;

public final class ServiceStopTask implements Runnable {
	public final int kind;
	public final MenuCallbackHandler target;

	public ServiceStopTask(MenuCallbackHandler handler,int kind) {
		this.kind = kind;
		this.target=handler;
	}

	public final void run(){
		// Every kind value leads to the same closeWebView call.
		switch(this.kind){
			case 0:
				((WebBridge) target.target).closeWebView();
				return;
			case 1:
				((WebBridge) target.target).closeWebView();
				return;
			default:
				((WebBridge) target.target).closeWebView();
				return;
		}
	}
}
