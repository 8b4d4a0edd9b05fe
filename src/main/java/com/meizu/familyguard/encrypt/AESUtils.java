/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text. The key and IV are built once, when the class initializes, by native
 * methods that receive the application context. Every call reuses them, and either method returns
 * an empty string if any step throws.
 */
package com.meizu.familyguard.encrypt;

import android.content.Context;
import android.util.Base64;

import com.meizu.flyme.policy.sdk.AppContextHolder;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
    static {
        // Static initializers run in textual order, so the library is loaded before the two fields
        // below call their native getters.
        System.loadLibrary("lib-encrypt");
    }

    private static final IvParameterSpec ivSpec = getIvParameterSpec(AppContextHolder.getApplication());
    private static final SecretKeySpec keySpec = getSecretKeySpec(AppContextHolder.getApplication());

    public static String encrypt(String value) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] encrypted = cipher.doFinal(value.getBytes());
            return new String(Base64.encode(encrypted, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public static String decrypt(String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            // Both sides use Base64.DEFAULT, so output from encrypt decodes here, including the
            // line breaks that DEFAULT encoding inserts.
            byte[] original = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
            return new String(original, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    private native static IvParameterSpec getIvParameterSpec(Context context);

    private native static SecretKeySpec getSecretKeySpec(Context context);
}
