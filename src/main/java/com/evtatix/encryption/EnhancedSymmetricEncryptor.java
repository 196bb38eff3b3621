/*
 * Encrypts and decrypts strings with AES under a fixed key, an optional IV and a cipher suite,
 * carrying the ciphertext as Base64 text. Every call builds a fresh Cipher from the stored suite,
 * so an instance holds only the key, IV and settings. The gzip variants compress before encrypting
 * and decompress after decrypting. Text must therefore be decrypted by the variant that matches
 * how it was encrypted.
 */
package com.evtatix.encryption;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对称加密：AES，密文为 Base64（可先 gzip）
 */
public class EnhancedSymmetricEncryptor {
    private final SecretKeySpec key;
    private final IvParameterSpec iv;
    private final String suite;
    private final String charset;

    private EnhancedSymmetricEncryptor(String key, String init, String suite, String charset) throws IOException {
        // The key string's bytes in the given charset form the AES key, so their count must be a
        // valid AES key length (16, 24 or 32), or Cipher.init throws.
        this.key = new SecretKeySpec(key.getBytes(charset), "AES");
        // A null or empty init leaves the IV out, and run then initialises the cipher with the key
        // alone.
        this.iv = init == null || init.isEmpty() ? null : new IvParameterSpec(init.getBytes(charset));
        this.suite = suite;
        this.charset = charset;
    }

    public static EnhancedSymmetricEncryptor getAES(String key, String init, String suite, String charset) throws IOException {
        return new EnhancedSymmetricEncryptor(key, init, suite, charset);
    }

    private byte[] run(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(suite);
        if (iv == null) {
            cipher.init(mode, key);
        } else {
            cipher.init(mode, key, iv);
        }
        return cipher.doFinal(data);
    }

    public String encryptToBase64(String plaintext) throws Exception {
        return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, plaintext.getBytes(charset)));
    }

    public String encryptToBase64Gzip(String plaintext) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(plaintext.getBytes(charset));
        }
        return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, out.toByteArray()));
    }

    public String decryptFromBase64(String base64) throws Exception {
        return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(base64)), charset);
    }

    public String decryptFromBase64Gzip(String base64) throws Exception {
        byte[] zipped = run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(base64));
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = gzip.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString(charset);
        }
    }
}
