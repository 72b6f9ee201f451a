/*
 * Encrypts and decrypts short strings with an RSA key pair kept in the Android KeyStore under a
 * caller-chosen alias. ensureKeyPair creates the pair when hasKey reports none, using
 * KeyGenParameterSpec on API 23 and up or KeyPairGeneratorSpec on older releases. encrypt and
 * decrypt both pick the key lookup by API level (loadPublicKey and loadPrivateKey on API 28 and
 * up, getPrivateKeyEntry below) and both build their cipher with createCipher, so the Base64
 * NO_WRAP string from one is the input of the other. The class holds no state: every lookup loads
 * the KeyStore afresh and logs failures, returning null or false instead of throwing.
 */
package eu.aldedor.mobility.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import eu.aldedor.mobility.android.util.Logger;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

/**
 * Helper class to simplify the use of the Android KeyStore.
 */
public class KeyStoreHelper {

    /**
     * The secret is turned into text with toString, so any object works as long as its string form
     * fits one RSA block. Every failure, including a missing key found while dereferencing the
     * lookup result, reaches the caller as an unchecked RuntimeException.
     */
    public static <T> String encrypt(String keyUUID, T secret) {
        try {
            // Both branches give the public key of the certificate stored with the alias; below
            // API 28 it comes through the private key entry.
            PublicKey pub = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? loadPublicKey(keyUUID) : getPrivateKeyEntry(keyUUID).getCertificate().getPublicKey();

            Cipher cipher = createCipher();
            cipher.init(Cipher.ENCRYPT_MODE, pub);

            // getBytes here and new String in decrypt both use the platform default charset, so
            // the round trip depends on both running with the same one. With PKCS#1 v1.5 padding
            // and the 2048-bit keys from generateKeyPairM, the plaintext can be at most 245 bytes
            // (256 - 11). Longer secrets make doFinal throw.
            byte[] encryptedData = cipher.doFinal(secret.toString().getBytes());

            // A 2048-bit key gives 256 bytes of ciphertext, which is 344 Base64 characters.
            // NO_WRAP must match the flag decrypt decodes with.
            return Base64.encodeToString(encryptedData, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reverses encrypt: Base64-decodes with NO_WRAP, decrypts with the alias's private key under
     * the same transformation, and turns the bytes into a String with the default charset. Cipher
     * errors and the IllegalArgumentException from malformed Base64 propagate unchanged.
     */
    public static String decrypt(String keyUUID, String encrypted) throws NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, NoSuchAlgorithmException, IllegalArgumentException {

        PrivateKey privateKey = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                loadPrivateKey(keyUUID) : getPrivateKeyEntry(keyUUID).getPrivateKey();
        // On API 28 and up loadPrivateKey returns null for a missing alias or any lookup error;
        // this check turns that into an InvalidKeyException before the cipher is initialised.
        if (privateKey == null) {
            throw new InvalidKeyException("No private key available under alias: " + keyUUID);
        }

        Cipher cipher = createCipher();
        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        byte[] encryptedData = Base64.decode(encrypted, Base64.NO_WRAP);
        byte[] decryptedData = cipher.doFinal(encryptedData);

        return new String(decryptedData);
    }

    @TargetApi(Build.VERSION_CODES.P)
    public static PrivateKey loadPrivateKey(String keyUUID) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            PrivateKey privateKey = (PrivateKey) keyStore.getKey(keyUUID, null);
            keyStore.getCertificate(keyUUID).getPublicKey();

            if (privateKey == null) {
                String errorMessage = "No key found under alias: " + keyUUID;
                return null;
            }

            return privateKey;

        } catch (Exception e) {
            Logger.log("KeyStoreHelper", e.getMessage());
            return null;
        }
    }

    /**
     * Builds "RSA/NONE/PKCS1Padding". Its padding is the one generateKeyPairM authorises the key
     * for, so changing it here without changing the key spec makes cipher.init reject the key.
     */
    public static Cipher createCipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
        String transformation = String.format("%s/%s/%s", KeyProperties.KEY_ALGORITHM_RSA, "NONE", KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1);
        return Cipher.getInstance(transformation);
    }

    /**
     * Creates an RSA key pair under the given alias if none exists yet.
     */
    public static void ensureKeyPair(Context context, String keyUUID) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        // hasKey also returns false when the KeyStore cannot be loaded, so such a failure leads to
        // an attempt to generate a new pair.
        if (!hasKey(keyUUID)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                generateKeyPairM(keyUUID, false);
            } else {
                generateLegacyKeyPair(context, keyUUID);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void generateKeyPairM(String keyUUID, boolean authRequired) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
            generator.initialize(new KeyGenParameterSpec.Builder(keyUUID,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA384, KeyProperties.DIGEST_SHA512)
                    .setUserAuthenticationRequired(authRequired)
                    .build());

            generator.generateKeyPair();
        } catch (NoSuchProviderException | NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null when the alias is missing, when its entry holds no private key, or when any
     * exception occurs (that one is logged).
     */
    public static KeyStore.PrivateKeyEntry getPrivateKeyEntry(String keyUUID) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyStore.Entry entry = keyStore.getEntry(keyUUID, null);

            if (entry == null) {
                String errorMessage = "No key found under alias: " + keyUUID;
                return null;
            }

            if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                return null;
            }

            return (KeyStore.PrivateKeyEntry) entry;

        } catch (Exception e) {
            Logger.log("KeyStoreHelper", e.getMessage());
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static void generateLegacyKeyPair(Context ctx, String keyUUID) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        String alias = keyUUID;
        Calendar calStart = new GregorianCalendar();
        Calendar calEnd = new GregorianCalendar();
        calEnd.add(Calendar.YEAR, 30);

        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(ctx)
                .setAlias(alias)
                .setSubject(new X500Principal("CN=" + alias))
                .setSerialNumber(BigInteger.valueOf(Math.abs(alias.hashCode())))
                .setStartDate(calStart.getTime())
                .setEndDate(calEnd.getTime())
                .build();

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        generator.initialize(spec);
        generator.generateKeyPair();
    }

    @TargetApi(Build.VERSION_CODES.P)
    public static PublicKey loadPublicKey(String keyUUID) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            PublicKey publicKey = keyStore.getCertificate(keyUUID).getPublicKey();

            if (publicKey == null) {
                String errorMessage = "No key found under alias: " + keyUUID;
                return null;
            }

            return publicKey;

        } catch (Exception e) {
            Logger.log("KeyStoreHelper", e.getMessage());
            return null;
        }
    }

    /**
     * Returns false both when the alias is absent and when the KeyStore cannot be opened, so
     * callers cannot tell the two apart.
     */
    public static boolean hasKey(String keyUUID) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            return keyStore.containsAlias(keyUUID);

        } catch (Exception e) {
            Logger.log("KeyStoreHelper", e.getMessage());
            return false;
        }
    }
}
