/*
 * Hashes text with SHA-384 before it is sent; RegisterChangeActivity and SettingActivity use it
 * for passwords.
 */
package com.zenrozo.cytd.merrilymerrily.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtils {

    /**
     * SHA-384 of the text's UTF-8 bytes as 96 uppercase hex digits (how passwords are sent).
     */
    public static String encryptSHA384ToString(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-384").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns each byte into 0–255 so it prints as two digits: -1
                // becomes FF, 10 becomes 0A.
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm becomes an unchecked exception, so callers need no try/catch.
            throw new IllegalStateException(e);
        }
    }
}
