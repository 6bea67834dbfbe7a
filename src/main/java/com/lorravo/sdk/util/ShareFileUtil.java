/*
 * Saves, reads and wipes account values in one private preferences file. setSharePerence writes
 * all entries in one commit and sends pwd through seal, and getSingerSting sends pwd back through
 * open. cleanValue clears the whole file. seal and open get the same AES key from key(), which
 * creates it in the AndroidKeyStore on first use.
 */
package com.lorravo.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.KeyStore;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * 保存的账号信息，放在一个 SharedPreferences 文件里。密码 (pwd) 用 AndroidKeyStore 里的 AES
 * 密钥加密后保存 (Android 6.0 起；更早的系统密钥库没有 AES 密钥)，读出时解密。
 */
public class ShareFileUtil {

    /**
     * Serves both as the preferences file name and as the keystore alias of the AES key.
     */
    private static final String FILE_NAME = "gameboss_user_info";

    private static final String PWD_KEY = "pwd";

    private static final String KEY_STORE = "AndroidKeyStore";

    private static final String CIPHER = "AES/GCM/NoPadding";

    /**
     * open reads exactly this many leading bytes as the GCM nonce, so this must match the length
     * cipher.getIV() returns in seal.
     */
    private static final int IV_LENGTH = 12;

    public static void setSharePerence(Context context, Map<String, String> values) {
        SharedPreferences.Editor editor = preferences(context).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // A null from seal goes to putString, which removes the pwd key from the file instead
            // of keeping an older password.
            editor.putString(entry.getKey(),
                    PWD_KEY.equals(entry.getKey()) ? seal(entry.getValue()) : entry.getValue());
        }
        // commit writes synchronously, so a read right after this call sees the new values.
        editor.commit();
    }

    /**
     * 没有保存时返回 ""
     */
    public static String getSingerSting(Context context, String key) {
        String value = preferences(context).getString(key, "");
        // Only the pwd key is decrypted, and every other key comes back as stored.
        return PWD_KEY.equals(key) ? open(value) : value;
    }

    public static void cleanValue(Context context) {
        preferences(context).edit().clear().commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Base64(iv + 密文)；加密失败时返回 null，密码就不保存
     */
    private static String seal(String value) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return value;
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, key());
            byte[] sealed = cipher.doFinal(value.getBytes("UTF-8"));
            // Puts the nonce at the front of a buffer sized for nonce plus ciphertext, then copies
            // the ciphertext after it. For example, a six-character ASCII password seals to 6
            // bytes plus a 16-byte tag. That makes 22 bytes after the 12-byte nonce, 34 bytes in
            // all, which Base64 encodes as 48 characters.
            byte[] out = Arrays.copyOf(cipher.getIV(), IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解不开的值 (加密前保存的) 原样返回
     */
    private static String open(String value) {
        if (value.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return value;
        }
        try {
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(CIPHER);
            // The nonce is the first 12 bytes and the tag is 128 bits, the layout seal writes. A
            // wrong key, altered bytes or a value saved before encryption fails either here or in
            // Base64.decode.
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private static SecretKey key() throws Exception {
        KeyStore store = KeyStore.getInstance(KEY_STORE);
        // The AndroidKeyStore must be loaded before use; load(null) takes no file or password.
        store.load(null);
        // Reusing the alias keeps passwords sealed earlier readable. A newly generated key could
        // not open them, and open would then return the stored text unchanged.
        if (store.containsAlias(FILE_NAME)) {
            return (SecretKey) store.getKey(FILE_NAME, null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        // The key is limited to GCM without padding, which matches CIPHER. The keystore picks the
        // nonce itself on encryption, which is why seal reads it back with getIV.
        generator.init(new KeyGenParameterSpec.Builder(FILE_NAME,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }
}
