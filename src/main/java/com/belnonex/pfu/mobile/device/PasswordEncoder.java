package com.belnonex.pfu.mobile.device;

import java.security.MessageDigest;

/**
 * Turns a scanner password into the 48-byte field of the reserve request: the MD5 digest of the
 * password as 32 lower-case hex characters, padded with zero bytes.
 */
class PasswordEncoder {

    /** Longest password accepted; the scanner's own passwords are four characters or more. */
    private static final int MAX_LENGTH = 16;

    /**
     * No password (null or empty) is not invalid: the connection then tries the scanner's
     * default. A set password must be printable ASCII of at most 16 characters.
     */
    static boolean isInvalid(String password) {
        if (password == null || password.length() == 0) {
            return false;
        }
        if (password.length() > MAX_LENGTH) {
            return true;
        }
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (c < 0x20 || c > 0x7E) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the 48-byte field, or null when there is no password or it cannot be encoded.
     */
    static byte[] encode(String password) {
        if (password == null || isInvalid(password)) {
            return null;
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(password.getBytes("US-ASCII"));
            byte[] field = new byte[48];
            for (int i = 0; i < digest.length; i++) {
                String hex = String.format("%02x", digest[i]);
                field[i * 2] = (byte) hex.charAt(0);
                field[i * 2 + 1] = (byte) hex.charAt(1);
            }
            return field;
        } catch (Exception e) {
            PFULog.getInstance().printExceptionLog(e, 3);
            return null;
        }
    }
}
