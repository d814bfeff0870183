/*
 * Encrypts and decrypts strings with AES under a 128-bit key derived from a seed string, and
 * converts between bytes and uppercase hex text. The public encrypt and decrypt take the caller's
 * seed, or the shared static default when it is null, derive the key, run the cipher and pass the
 * ciphertext around as hex. Decryption recovers the input only when it uses the same seed, and the
 * same default charset, that encryption used.
 */
package com.lordalio.datahub.common;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESHelper {

    private static final String HEX = "0123456789ABCDEF";

    /**
     * Shared default seed used whenever a caller passes a null seed; initializeDefaultSeed
     * replaces it for every later call in the process.
     */
    private static String seedValue = "CHANGE_ME_SECRET_SEED";

    public static void initializeDefaultSeed(String seed) {
        seedValue = seed;
    }

    public static String encrypt(String cleartext, String seed) throws Exception {

        if (seed == null)
            seed = seedValue;

        // getBytes uses the platform default charset, so the seed and the text must encode the
        // same way on the decrypting side.
        byte[] rawKey = getRawKey(seed.getBytes());
        byte[] result = encrypt(rawKey, cleartext.getBytes());

        return toHex(result);
    }

    public static String decrypt(String encrypted, String seed) throws Exception {

        if (seed == null)
            seed = seedValue;

        byte[] rawKey = getRawKey(seed.getBytes());
        // The hex text is turned back into raw ciphertext bytes before the cipher sees it, the
        // reverse of the toHex at the end of encrypt.
        byte[] enc = toByte(encrypted);

        byte[] result = decrypt(rawKey, enc);

        return new String(result);
    }

    /**
     * The PRNG is seeded before the key is generated so that the key depends on the seed bytes,
     * letting decrypt rebuild the key that encrypt used. getInstance throws if no "Crypto"
     * provider is registered, and that exception propagates to the caller.
     */
    private static byte[] getRawKey(byte[] seed) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG","Crypto");
        sr.setSeed(seed);
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();

        return skey.getEncoded();
    }

    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {

        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        // Plain "AES" leaves the mode and padding to the provider's default, so encrypt and
        // decrypt must resolve the same transformation.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

        return cipher.doFinal(clear);
    }

    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {

        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);

        return cipher.doFinal(encrypted);
    }

    public static String toHex(String txt) {
        return toHex(txt.getBytes());
    }

    public static String fromHex(String hex) {
        return new String(toByte(hex));
    }

    /**
     * Reads two hex digits per byte, and an odd trailing character is ignored: "0A1" gives one
     * byte, 0x0A. "FF" parses to 255, and byteValue turns it into -1. A non-hex pair throws
     * NumberFormatException.
     */
    public static byte[] toByte(String hexString) {

        int len = hexString.length()/2;
        byte[] result = new byte[len];

        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();

        return result;
    }

    public static String toHex(byte[] buf) {

        // A null buffer yields an empty string instead of throwing.
        if (buf == null)
            return "";

        StringBuffer result = new StringBuffer(2*buf.length);

        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }

        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // The masks matter because a right shift of a negative byte sign-extends. For byte -1,
        // (b>>4)&0x0f is 15 and b&0x0f is 15, which gives "FF".
        sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
    }
}
