/*
 * Copies bundled assets into ordinary files: copyAssetDir walks an asset folder recursively and
 * hands each leaf to copyAssetFile, which streams its bytes through DataUriFileUtils.copyStream.
 */
package assets;

import android.content.res.AssetManager;

import app.bridge2.DataUriFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AssetCopier {
    /** Copies one asset to dest; false when the asset is absent or cannot be copied. */
    public static boolean copyAssetFile(AssetManager assets, String name, String dest) {
        // Both streams are closed by try-with-resources, even when the copy throws.
        try (InputStream in = assets.open(name); OutputStream out = new FileOutputStream(dest)) {
            DataUriFileUtils.copyStream(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies an asset folder and everything under it to dest. */
    public static void copyAssetDir(AssetManager assets, String dir, String dest) {
        try {
            String[] names = assets.list(dir);
            new File(dest).mkdirs();
            for (String name : names) {
                String child = dir + "/" + name;
                // AssetManager.list gives an empty array for a file, so a child with entries is
                // treated as a folder and recursed into, while an empty folder takes the file
                // branch.
                String[] grandChildren = assets.list(child);
                if (grandChildren != null && grandChildren.length > 0) {
                    copyAssetDir(assets, child, dest + "/" + name);
                } else {
                    // The boolean result is dropped, so one failed file does not stop the rest of
                    // the walk.
                    copyAssetFile(assets, child, dest + "/" + name);
                }
            }
        } catch (IOException e) {
            // A listing error ends only the current level; callers higher up the recursion carry
            // on.
            e.printStackTrace();
        }
    }
}
