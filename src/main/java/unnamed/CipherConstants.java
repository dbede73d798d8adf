package unnamed;

/**
 * Key shared with the request server for PayloadCipher (16 bytes, AES-128).
 */
public final class CipherConstants {
    public static final String cipherKey = "s6Vq2LwT9mKd4XcR";
}
