/*
 * Holds a fixed DES key built from the bytes of a constant string, plus a factory for DES Cipher
 * instances.
 */
package com.valteza.comm.test;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/** 常量*/
public class Constant {

    /** DES密钥*/
    public static final SecretKey DESKEY = new SecretKeySpec("CHANGEME".getBytes(), "DES");

    /**
     * Returns a new, uninitialised Cipher on each call; the caller must init it with a mode and
     * DESKEY before use.
     */
    public static final Cipher getDESCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        Cipher cDecrypt = Cipher.getInstance("DES");
        return cDecrypt;
    }
}
