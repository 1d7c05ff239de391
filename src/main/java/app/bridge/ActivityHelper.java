package app.bridge;

import android.net.Uri;
import android.webkit.ValueCallback;

import com.duitalk.android.MainActivity;

/**
 * The activity's helper for pickers and push registration: holds the page's pending file
 * chooser callback and whether the current pick is for stickers.
 */
public final class ActivityHelper {
    public final MainActivity activity;
    public Boolean pendingFlag = Boolean.FALSE;
    public ValueCallback<Uri[]> fileCallback;

    public ActivityHelper(MainActivity activity) {
        this.activity = activity;
    }

    public void registerPush() {
    }
}
