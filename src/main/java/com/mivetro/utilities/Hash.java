package com.mivetro.utilities;

import java.security.MessageDigest;

/**
 * The class is mean to hash text provided into md5 algorithm
 */
public class Hash {

    /**
     * @param clearString The raw text to hash
     * @return The md5 hash
     */
    public static String hashMD5 (String clearString) {
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // Encodes with the platform default charset, so non-ASCII text hashes according to
            // that charset.
            messageDigest.update(clearString.getBytes());
            byte[] bytes = messageDigest.digest();

            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < bytes.length; i++)
            {
                // Adding 0x100 forces three hex digits and substring drops the leading 1, giving
                // two digits per byte: 0x0a becomes 0x10a, "10a", then "0a".
                buffer.append( Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1,3));
            }

            return buffer.toString();
        }
        catch (Exception ex) {
            // Any failure, including a null input, returns this fixed marker instead of null or an
            // exception.
            return "NoSuchAlgorithm";
        }
    }
}
