/*
 * Implementers choose the decoding; callers only pass the stored text and use the result.
 */
package config;

/** Turns the stored form of a config value into its plain value. */
public interface ConfigDecryptor {
    String decryptValue(String key);
}
