// Stand-in for AndroidX webkit's WebViewClientCompat (an AAR-only library): the platform
// WebViewClient with its default behaviour.
package androidx.webkit;

import android.webkit.WebViewClient;

public class WebViewClientCompat extends WebViewClient {
}
