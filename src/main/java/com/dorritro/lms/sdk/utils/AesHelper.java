/*
 * Encrypts a password with AES under a key fixed in the class and returns the ciphertext as
 * one-line Base64.
 */
package com.dorritro.lms.sdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 密码传输加密: AES/ECB/PKCS5Padding, Base64; 服务器用同一密钥解密
 */
public class AesHelper {
    private static final byte[] KEY = "dorritroLmsPass!".getBytes(StandardCharsets.UTF_8);

    public static String encryptPass(String pass) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return Base64.encodeToString(cipher.doFinal(pass.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            TLog.e("bcf", "encryptPass: " + e.getMessage());
            // Any failure, a null password included, yields an empty string instead of an
            // exception; real input never encrypts to empty.
            return "";
        }
    }
}
