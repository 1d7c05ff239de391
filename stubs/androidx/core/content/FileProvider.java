// Stand-in for AndroidX core's FileProvider (an AAR-only library): only the two-argument
// getUriForFile, giving a content:// Uri for a file under the app's <package>.fileprovider
// authority (there is no paths XML, so the path is the file's absolute path).
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    public static Uri getUriForFile(Context context, File file) {
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".fileprovider")
                .path(file.getAbsolutePath()).build();
    }
}
