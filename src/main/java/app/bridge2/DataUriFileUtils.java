/*
 * Converts between files and base64 text, and copies, writes and deletes plain files. A data URI
 * such as "data:video/mp4;base64,AAAA" can be decoded into a file, and its header gives a MIME
 * type that maps to a file extension for naming. Files can be read back as base64 or as raw bytes.
 * Most helpers print I/O errors instead of throwing; copyFile and copyStream pass them to the
 * caller.
 */
package app.bridge2;

import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

public abstract class DataUriFileUtils {
    public static final int NO_FLAGS = 0;

    static {
        // The compiled pattern is not kept.
        Pattern.compile("^data:([^;]+);base64,");
    }

    /**
     * Decodes everything after the first comma, dropping a data URI prefix. With no comma, the
     * whole string is decoded. I/O errors are printed, not thrown, and the
     * stream is closed either way.
     */
    public static void writeBase64ToFile(File outputFileRef, String encoded) {
      // Decoding runs before the file is opened, so bad base64 throws IllegalArgumentException
      // from Base64.decode and the file is neither created nor truncated. For
      // "data:image/png;base64,AAAA" the comma is at index 21, so "AAAA" is decoded.
      final byte[] decoded = Base64.decode(encoded.substring(encoded.indexOf(",") + 1), Base64.NO_WRAP);
        try {
          // FileOutputStream creates or truncates the file; a missing parent directory ends in the
          // FileNotFoundException branch below.
          final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outputFileRef));
          try {
            bos.write(decoded);
          } catch (IOException e) {
            e.printStackTrace();
          } finally {
            try {
              bos.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        }
    }

    public static void copyFile(File sourceFile, File destFile) throws IOException {
        // Both streams are closed by try-with-resources even when the copy fails, and an existing
        // destination is truncated first.
        try (InputStream in = new FileInputStream(sourceFile); OutputStream out = new FileOutputStream(destFile)) {
            copyStream(in, out);
        }
    }

    /** Copies what is left of in to out, in 1 KB chunks; neither stream is closed. */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[1024];
        int len;
        // The loop ends when read returns -1 at end of stream, and also if it ever returns 0.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
    }

    /**
     * Deletes a file or a whole directory tree, children first, and reports no result.
     */
    public static void deleteRecursively(File file) {
        // File.delete removes only empty directories, so the contents must go before the directory
        // itself.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null when the directory cannot be listed; the directory delete is
            // still tried.
            if (null != files) {
                for (File child : files) {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Returns "" for a null or missing file; otherwise the whole file is returned as one base64
     * string with no line breaks.
     */
    public static String readBase64(File file) {
        if (file == null || !file.exists()) return "";

        // The buffer is sized from the file length in one int cast, and a single read call fills
        // it.
        byte[] bytes = new byte[(int) file.length()];

        try (FileInputStream fin = new FileInputStream(file)) {
            fin.read(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Returns null for a missing or unreadable file, unlike readBase64, which returns an empty
     * string. A null file throws.
     */
    public static byte[] readBytes(File file) {
        if (!file.exists()) return null;

        byte[] result = new byte[(int) file.length()];

        try (FileInputStream fin = new FileInputStream(file)) {
            fin.read(result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    /**
     * Returns the text between the first ':' and the first ';': "data:image/png;base64,..." gives
     * "image/png". A string with no ';' makes substring throw StringIndexOutOfBoundsException.
     */
    public static String getMimeType(String data) {
        return data.substring(data.indexOf(":") + 1, data.indexOf(";"));
    }

    /**
     * Matches by prefix, so "video/webm;codecs=vp8" still gives "webm"; audio and video share the
     * webm and mp4 extensions, and an unmatched type gives "".
     */
    public static String getExtension(String mimeType) {
        if (mimeType.indexOf("image/webp") == 0) return "webp";
        if (mimeType.indexOf("image/jpeg") == 0) return "jpeg";

        if (mimeType.indexOf("video/webm") == 0) return "webm";
        if (mimeType.indexOf("video/mp4") == 0) return "mp4";
        if (mimeType.indexOf("audio/webm") == 0) return "webm";
        if (mimeType.indexOf("audio/mp4") == 0) return "mp4";
        return "";
    }

    /**
     * Replaces the file's contents with the string encoded in the platform default charset; errors
     * are printed.
     */
    public static void writeString(File file, String chunk) {
        try (FileOutputStream fout = new FileOutputStream(file)) {
            fout.write(chunk.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
