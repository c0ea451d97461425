package com.midator.remote;

import android.util.Log;

import com.midator.evserviceinterface.aidl.data.EVServiceHelper;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helper methods for the remote service.
 */
public class EVRemoteServiceHelper {
    private static final String TAG = EVRemoteServiceHelper.class.getSimpleName();

    //The key size used by EV
    private static int KEY_LENGTH = 32;

    //Digest algorithm used for hashing data.
    private static String DIGEST_ALGORITHM = "SHA1";

    //the secret key algorithm used for encrypting data
    private static String SECRET_KEY_ALGORITHM = "AES";

    //the cipher algorithm used for encrypting data
    private static String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";

    /**
     * Generates new MidaTor key.
     *
     * @return MidaTor key.
     */
    static byte[] generateMidaTorKey() {
        return EVServiceHelper.generate(KEY_LENGTH).getBytes();
    }

    /**
     * Encrypts the provided {@code data} using the provided {@code key}
     *
     * @param data Data to encrypt.
     * @param key  Key to use when encrypting.
     * @return Encrypted data.
     * @throws Exception If encrypting fails.
     */
    static byte[] encryptKey(byte[] data, byte[] key) throws Exception {
        // Add simple check to verify encryption on the way out
        ByteBuffer b = ByteBuffer.allocate(data.length + 4);
        b.put(data);
        int checksum = 0;
        for (int i = 0; i < data.length; i++) {
            checksum += data[i];
        }
        b.putInt(checksum);

        byte[] checksumData = b.array();
        return encrypt(checksumData, key);
    }

    /**
     * Decrypts the {@code encryptedData} using the provided {@code key}.
     *
     * @param encryptedData Encrypted data to decrypt.
     * @param key           Key to use to decrypt the encrypted data.
     * @return The decrypted data, or null if the data could not be decrypted.
     */
    static byte[] decryptKey(byte[] encryptedData, byte[] key) {
        byte[] data = null;
        byte[] decryptedData;
        try {
            // Decrypt the key
            decryptedData = decrypt(encryptedData, key);

            if (decryptedData == null) {
                return data;
            }
        } catch (Throwable e) {
            return data;
        }

        int checksum = 0;
        for (int i = 0; i < decryptedData.length - 4; i++) {
            checksum += decryptedData[i];
        }

        ByteBuffer b = ByteBuffer.wrap(decryptedData, decryptedData.length - 4, 4);
        int encryptedChecksum = b.getInt();

        if (checksum != encryptedChecksum) {
            Log.w(TAG, "Decrypted key is invalid.");
        } else {
            data = new byte[decryptedData.length - 4];
            System.arraycopy(decryptedData, 0, data, 0, decryptedData.length - 4);
        }

        return data;
    }

    /**
     * Decrypts the provided {@code data} as instructed by the provided {@code key}.
     *
     * @param data A block of encrypted bytes to decrypt.
     * @param key  The key to use for decrypting.
     * @return The decrypted data.
     * @throws Exception If decrypting fails.
     */
    static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        //get initialization vector from key
        byte[] iv = Arrays.copyOfRange(key, 0, 16);

        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKeySpec sks = new SecretKeySpec(key, SECRET_KEY_ALGORITHM);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, sks, ivSpec);

        return cipher.doFinal(data);
    }

    /**
     * Encrypts the provided {@code data} with the the {@code key}.
     *
     * @param data A block of decrypted bytes to encrypt.
     * @param key  The key as instruction on how to encrypt the data.
     * @return The encrypted data.
     * @throws Exception If encrypting fails.
     */
    static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        byte[] iv = Arrays.copyOfRange(key, 0, 16);
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKeySpec sks = new SecretKeySpec(key, SECRET_KEY_ALGORITHM);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, sks, ivSpec);

        return cipher.doFinal(data);
    }

    /**
     * Digests the provided {@code data} with the algorithm used by MidaTor.
     *
     * @param data Data to digest.
     * @return A hash of the supplied data.
     * @throws Exception If the digest algorithm is not supported by the OS.
     */
    public static byte[] digest(byte[] data) throws Exception {
        MessageDigest md = MessageDigest.getInstance(DIGEST_ALGORITHM);

        md.reset();
        md.update(data);

        return md.digest();
    }
}
