/*
 * Stand-in (stubs/) for the outside org.lausanne library, which signs the app's requests to the
 * request server and is not served. Only what the app calls.
 */
package org.lausanne;

import java.security.MessageDigest;

public final class Lausanne {
    private static final Lausanne INSTANCE = new Lausanne();

    public static Lausanne getInstance() {
        return INSTANCE;
    }

    /** SHA-1 of the stand-in's signing name. */
    public byte[] getSignatureHash() {
        try {
            return MessageDigest.getInstance("SHA-1").digest("lausanne-stand-in".getBytes("UTF-8"));
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
