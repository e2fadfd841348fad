package com.zenrozo.cytd.merrilymerrily.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Tools {

    /**
     * MD5加密 生成32位md5码: the UTF-8 bytes of the text, as 32 lowercase hex digits.
     */
    public static String md5Encode(String inStr) throws UnsupportedEncodingException {
        try {
            // UTF-8 and MD5 are both required on every Java platform, so neither checked exception
            // is expected here.
            byte[] digest = MessageDigest.getInstance("MD5").digest(inStr.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255 and %02x pads it, so 0x0a gives "0a"
                // and the result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isMobileNO(String mobiles) {
        // matches needs the whole string to match, so 12 digits fail, as does a number starting
        // with 12.
        return mobiles.matches("1[3-9]\\d{9}");
    }
}
