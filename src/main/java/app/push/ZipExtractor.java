/*
 * Unpacks a zip stream into a folder and turns a comma-joined list of Base64 segments into text.
 * extract reads entries in stream order, checks each resolved path against the folder before
 * touching the disk, creates folders as needed and copies each file body through
 * DataUriFileUtils.copyStream. decodeSegments stands alone and shares no state with it.
 */
package app.push;

import android.util.Base64;

import app.bridge2.DataUriFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipExtractor {
    /** Writes every entry of the archive under dir; an entry that would leave dir fails it. */
    public static void extract(ZipInputStream zip, File dir) throws IOException {
        // The trailing separator matters: without it a sibling folder whose name merely starts
        // with dir's name would pass the prefix check below.
        String root = dir.getCanonicalPath() + File.separator;
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            File target = new File(dir, entry.getName());
            // Canonical paths resolve ".." segments and symbolic links, so an entry named "../x"
            // lands outside root and the whole extraction stops before anything is written for it.
            if (!target.getCanonicalPath().startsWith(root)) {
                throw new IOException("Entry outside the target folder: " + entry.getName());
            }
            if (entry.isDirectory()) {
                target.mkdirs();
                continue;
            }
            // A file entry may come before, or without, an entry for its folder, so its parents
            // are created here.
            target.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                DataUriFileUtils.copyStream(zip, out);
            }
        }
        zip.close();
    }

    /** The names held in comma-separated Base64 segments. */
    public static List<String> decodeSegments(String segments) {
        List<String> names = new ArrayList<>();
        for (String segment : segments.split(",")) {
            names.add(new String(Base64.decode(segment, Base64.NO_WRAP), StandardCharsets.UTF_8));
        }
        return names;
    }
}
