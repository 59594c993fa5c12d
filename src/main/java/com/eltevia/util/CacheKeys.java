/*
 * Hashes URLs with MD5 into 32-character lowercase hex strings, which ImageLoader uses as disk
 * file names and memory keys.
 */
package com.eltevia.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Turns a URL into a cache key that is also a safe file name: its MD5 in hex. */
public class CacheKeys {
    public static String toKey(String url) {
        try {
            // String.valueOf turns null into the text "null", so a null URL still gets a key.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number positive and %032x pads leading zeros, so a digest that
            // begins with a zero byte still yields 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
