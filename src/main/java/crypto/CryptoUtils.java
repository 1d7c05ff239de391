/*
 * Holds two XOR schemes driven by a key from deriveKey. transform works on UTF-16 chars and keeps
 * the result as text. encrypt and decrypt work on UTF-8 bytes and carry the result as Base64.
 */
package crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Key derivation and the symmetric text transform used for the stored "cu" record, the page's
 * store and the bundled archive.
 */
public final class CryptoUtils {

    /** Key text of the given length: hex digits of chained SHA-256 digests of the seed. */
    public static String deriveKey(int length, String seed) {
        StringBuilder key = new StringBuilder(length + 64);
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] block = seed.getBytes(StandardCharsets.UTF_8);
            // Each round hashes the previous digest, starting from the seed's bytes, and adds 64
            // hex chars. For length 100 that takes two rounds, 128 chars, cut to 100. A length of
            // 0 skips the loop and yields empty text.
            while (key.length() < length) {
                block = digest.digest(block);
                for (byte b : block) {
                    // Character.forDigit gives lower-case hex, two chars per byte, high nibble
                    // first.
                    key.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
                }
            }
        } catch (Exception e) {
            // SHA-256 is a required algorithm on every Java platform, so this branch is not
            // expected to run.
            throw new IllegalStateException(e);
        }
        return key.substring(0, length);
    }

    /**
     * XORs each char with the repeating key. Key chars are ASCII, so only the low seven bits
     * change: every char stays in its own block and surrogate pairs stay pairs, which keeps the
     * text valid UTF-16 and valid UTF-8 once written. Applying it twice gives the text back.
     */
    public static String transform(String text, String key) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key.charAt(i % key.length()));
        }
        return new String(chars);
    }

    /** Printable form of text: its UTF-8 bytes XORed with the key, in Base64. */
    public static String encrypt(String text, String key) {
        // Base64 is needed because XORed bytes need not be valid UTF-8.
        return Base64.encodeToString(xor(text.getBytes(StandardCharsets.UTF_8), key), Base64.NO_WRAP);
    }

    /** The text that encrypt gave, or null for text that is not Base64. */
    public static String decrypt(String text, String key) {
        try {
            // Only a Base64 error gives null; bytes that are not valid UTF-8 after the XOR are
            // replaced with U+FFFD instead of failing.
            return new String(xor(Base64.decode(text, Base64.NO_WRAP), key), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Works in place: the array passed in is changed and returned, and both callers pass a fresh
     * array. A key with no bytes makes the modulo divide by zero.
     */
    private static byte[] xor(byte[] data, String key) {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
        }
        return data;
    }
}
