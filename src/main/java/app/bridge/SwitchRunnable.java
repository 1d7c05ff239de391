/*
 * A Runnable whose action depends on kind; only kind 1 does anything, and any other value returns
 * without effect.
 */
package app.bridge;

import app.bootstrap.AppSetupManager;

import com.duitalk.android.MainActivity;

/**
 * Kind 1 runs after start-up has unpacked the bundle: it loads the unpacked page of the saved
 * version into the main web view and shows it.
 */
public final class SwitchRunnable implements Runnable {
    public final AppSetupManager manager;
    public final int kind;

    public SwitchRunnable(AppSetupManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            // The cast requires manager.context to be the MainActivity; any other context throws
            // ClassCastException.
            MainActivity activity = (MainActivity) manager.context;
            int version = activity.prefs.getInt("vc", 0);
            activity.webView.loadUrl("file://" + activity.getFilesDir().getAbsolutePath() + "/w/" + version + "/w/index.html");
            manager.showView(activity.webView);
        }
    }
}
