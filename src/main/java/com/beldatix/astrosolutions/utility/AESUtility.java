package com.beldatix.astrosolutions.utility;

/**
 * Encrypts the reward token with the key that the server decrypts it with.
 */
public class AESUtility {

    public static final String REWARD_KEY = "astroRewardKey16";

    public static String encrypt(String plainText) throws Exception {
        return AES.encrypt(plainText, REWARD_KEY);
    }
}
