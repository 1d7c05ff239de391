/*
 * Acts as a process-wide singleton tied to the main activity. It keeps an encrypted JSON user
 * config in the activity's preferences under "cu" and caches the parsed object. It also switches
 * which panel view is visible. prepareResources compares the installed version code with the
 * stored "vc" and, on a newer one, unpacks the bundled web content into files/w/<versionCode>,
 * either from the XOR-encoded "w.z" asset or from the "w" asset directory. It then records the
 * highest version and posts a SwitchRunnable to the UI thread. Every method casts the stored
 * context to MainActivity, so the first getInstance call must pass one.
 */
package app.bootstrap;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.duitalk.android.MainActivity;

import app.push.ZipExtractor;
import assets.AssetCopier;
import app.bridge.SwitchRunnable;
import crypto.CryptoUtils;
import logging.Logger;
import app.bridge2.DataUriFileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.zip.ZipInputStream;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class AppSetupManager {
    /**
     * Volatile so threads that skip the lock in getInstance see a fully built instance.
     */
    public volatile static AppSetupManager instance;
    public Object context;
    /**
     * Starts as an empty HashMap and is set to null by saveConfig; getConfig treats anything but a
     * JSONObject as not loaded.
     */
    public Object cache;

    /**
     * Returns null for a null context; otherwise the first context passed wins and later ones are
     * ignored.
     */
    public static AppSetupManager getInstance(Context context) {
        if (context == null) {
            Logger.log("[TinyDataManager]:mContext is null, TinyDataManager.getInstance(Context) failed.");
            return null;
        } else {
            if (instance == null) {
                synchronized (AppSetupManager.class) {
                    if (instance == null) {
                        // Fields are set on a local first and the static field is assigned last,
                        // so no thread sees a half-initialised manager.
                        AppSetupManager instance = new AppSetupManager();
                        instance.cache = new HashMap<>();
                        instance.context = context;
                        AppSetupManager.instance = instance;
                    }
                }
            }
            return instance;
        }
    }

    public void hideCurrentView() {
        View view = ((MainActivity) this.context).currentPanel;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public JSONObject getConfig() {
        if (this.cache instanceof JSONObject) {
            return (JSONObject) this.cache;
        }
        // Written by saveConfig under the same key parameters; a parse failure returns null and
        // leaves the cache empty, so the next call retries.
        String string = ((MainActivity) this.context).prefs.getString("cu", null);
        if (string != null) {
            String key = CryptoUtils.deriveKey(100, "main_");
            String decrypted = CryptoUtils.decrypt(string, key);
            try {
                JSONObject parsed = new JSONObject(decrypted);
                this.cache = parsed;
                return parsed;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /** The page stores the signed-in user here (uid, sid), encrypted as getConfig reads it. */
    @JavascriptInterface
    public void saveConfig(String json) {
        SharedPreferences.Editor edit = ((MainActivity) this.context).prefs.edit();
        edit.putString("cu", CryptoUtils.encrypt(json, CryptoUtils.deriveKey(100, "main_")));
        edit.commit();
        // commit is synchronous, so dropping the cache here makes the next getConfig decrypt the
        // value just written.
        this.cache = null;
    }

    public void showView(View view) {
        // The outgoing panel is remembered only when switching to a different view, so showing the
        // same view twice keeps the earlier one. The old panel stays visible.
        if (view != ((MainActivity) this.context).currentPanel) {
            ((MainActivity) this.context).currentView = ((MainActivity) this.context).currentPanel;
        }
        ((MainActivity) this.context).currentPanel = view;
        view.setVisibility(View.VISIBLE);
    }

    public void prepareResources() {
        JSONObject config = getConfig();
        if (config != null) {
            config.optString("sid", null);
        }
        String baseDir = ((MainActivity) this.context).getFilesDir().getAbsolutePath() + "/w";
        String fontDir = Intrinsics.stringPlus(baseDir, "/font");
        File file = new File(fontDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        SharedPreferences sharedPreferences = ((MainActivity) this.context).prefs;
        int index = 0;
        // vc is the version whose content was last unpacked, 0 before the first run.
        int storedVersion = sharedPreferences.getInt("vc", 0);
        int versionCode;
        try {
            versionCode = ((MainActivity) this.context).getPackageManager().getPackageInfo(((MainActivity) this.context).getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // With versionCode 0 neither the unpack nor the vc update runs.
            versionCode = 0;
        }
        int pendingVersion = ((MainActivity) this.context).prefs.getInt("pvc", 0);
        // On an upgrade only, pvc is dropped: stored 5, installed 7, pending 6 gives pending 0. On
        // a first run (stored 0) pvc is kept.
        if (versionCode > storedVersion && storedVersion > 0) {
            try {
                SharedPreferences.Editor edit = ((MainActivity) this.context).prefs.edit();
                edit.remove("pvc");
                edit.commit();
                pendingVersion = 0;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        // Stored 0, installed 3, pending 0 gives max 3, which becomes the new vc.
        int max = Math.max(Math.max(versionCode, pendingVersion), storedVersion);
        if (versionCode > storedVersion) {
            String versionDir = baseDir + "/" + versionCode;
            File versionFolder = new File(versionDir);
            // Removes leftovers of an earlier attempt for this version before unpacking again.
            if (versionFolder.exists()) {
                DataUriFileUtils.deleteRecursively(versionFolder);
            }
            versionFolder.mkdirs();
            AssetManager assets = ((MainActivity) this.context).getAssets();
            String archivePath = ((MainActivity) this.context).getFilesDir().getAbsolutePath() + "/w.z";
            if (AssetCopier.copyAssetFile(assets, "w.z", archivePath)) {
                boolean deleted;
                try {
                    System.currentTimeMillis();
                    File archiveFile = new File(archivePath);
                    String key = CryptoUtils.deriveKey(1000, "main_");
                    byte[] encoded = DataUriFileUtils.readBytes(archiveFile);
                    int length = encoded.length;
                    byte[] decoded = new byte[length];
                    byte[] keyBytes = key.getBytes();
                    int keyLength = keyBytes.length;
                    // XOR-decode the bundled archive with the repeating key
                    while (index < length) {
                        // The key repeats, so with a 4-byte key, byte 5 uses key byte 1.
                        decoded[index] = (byte) (encoded[index] ^ keyBytes[index % keyLength]);
                        index++;
                    }
                    ZipExtractor.extract(new ZipInputStream(new ByteArrayInputStream(decoded)), versionFolder);
                    deleted = archiveFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // A failed delete, like an exception above, returns before vc is saved and before
                // the UI switch, so the next call unpacks again.
                if (!deleted) {
                    return;
                }
            } else {
                AssetCopier.copyAssetDir(assets, "w", versionDir + "/w");
            }
        }
        if (max > storedVersion) {
            SharedPreferences.Editor edit = ((MainActivity) this.context).prefs.edit();
            if (pendingVersion > 0) {
                edit.remove("pvc");
            }
            edit.putInt("vc", max);
            edit.commit();
        }
        ((MainActivity) this.context).runOnUiThread(new SwitchRunnable(this, 1));
    }
}
