/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text. The string methods turn the secret into a 16-byte key through
 * getKeyBytes. They pass those same bytes as both the key and the IV to the byte-array methods, so
 * both sides must use the same secret string to round-trip a message.
 */
package com.beldatix.astrosolutions.utility;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AES {


    public static String encrypt(final String plainMessage, String secretKey) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

        final byte[] plainTextbytes = plainMessage.getBytes("UTF-8");
        final byte[] keyBytes = getKeyBytes(secretKey);
        // Base64 output contains only ASCII characters, so building the string as UTF-8 yields
        // exactly those characters.
        return new String(org.apache.commons.codec.binary.Base64.encodeBase64(encrypt(plainTextbytes, keyBytes, keyBytes)), "UTF-8");
    }

    public static byte[] encrypt(byte[] plainTextBytes, byte[] key, byte[] iv) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

        // A new Cipher is created for each call, so calls share no cipher state.
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(plainTextBytes);

    }

    public static String decrypt(final String encrypted, String secretKey) throws GeneralSecurityException, IOException {

        // Uses the platform default charset, which matches the ASCII Base64 text produced by
        // encrypt.
        final byte[] message = Base64.decodeBase64(encrypted.getBytes());
        final byte[] keyBytes = getKeyBytes(secretKey);

        return new String(decrypt(message, keyBytes, keyBytes), "UTF-8");
    }


    public static byte[] decrypt(byte[] encrypted, byte[] key, byte[] iv) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(encrypted);

    }

    /**
     * Pads or truncates the UTF-8 bytes of the secret to exactly 16 bytes, which gives AES-128. A
     * 5-byte secret fills bytes 0 to 4 and leaves the remaining 11 as zero, while a 20-byte secret
     * keeps only its first 16 bytes.
     */
    private static byte[] getKeyBytes(String key) throws UnsupportedEncodingException {
        byte[] keyBytes = new byte[16];
        byte[] parameterKeyBytes = key.getBytes("UTF-8");
        System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));
        return keyBytes;
    }

}
