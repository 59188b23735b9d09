/*
 * Builds strings of a given length from digits and ASCII letters, drawn uniformly from a shared
 * Random.
 */
package us.elrotro.conferenceapp2.utils;

import java.util.Random;

public class RandomStringUtils {

    private static final Random RANDOM = new Random();
    private static final String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public static String random(int count) {
        return simpleRandomFunction(count);
    }

    private static String simpleRandomFunction(int count){
        StringBuilder nonce = new StringBuilder();
        // Each of the count positions picks one of 62 characters. A count of zero or less gives an
        // empty string.
        for (int i = 0; i < count; i++) {
            nonce.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return nonce.toString();
    }
}
