package pt.fenvenor.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * Provides AES/CBC/PKCS5Padding encryption/decryption.
 *
 * The AES key is kept in the shared preferences, locked with an RSA key stored in the Android KeyStore.
 */
public class TPEncryptionUtils {
    private static final String TAG = "TPEncryptionUtils";

    /**
     * Encrypt a String with the AES key
     * @param strToEncrypt the String to be encrypted
     * @return a Base64 encoded encrypted String
     * @throws EncryptionException
     */
    public static String encrypt(final Context context, final String strToEncrypt) throws EncryptionException {
        try {
            AesCrypt crypt = AesCrypt.getInstance();
            Cipher cipher = crypt.getCipher();
            SecretKey key = crypt.getKey(context);
            // The Cipher is one shared instance, and init resets its state on every call. Calls
            // from several threads at once would share that state.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // The bytes use the platform default charset, and decrypt rebuilds the String with the
            // same default. Both sides must keep matching charsets.
            final byte[] encrypted = cipher.doFinal(strToEncrypt.getBytes());
            // The IV is stored ahead of the ciphertext so decrypt can read it back.
            final byte[] iv = cipher.getIV();
            final byte[] output = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, output, 0, iv.length);
            System.arraycopy(encrypted, 0, output, iv.length, encrypted.length);
            return Base64.encodeToString(output, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG,"An error occurred during the encryption process. ",e);
            throw new EncryptionException(e);
        }

    }

    /**
     * Decrypt a String that was encrypted with the AES key
     * @param strEncrypted a Base64 encoded encrypted String
     * @return the decrypted String
     * @throws EncryptionException
     */
    public static String decrypt(final Context context, final String strEncrypted) throws EncryptionException {
        AesCrypt crypt = AesCrypt.getInstance();
        byte[] decrypted;
        try {
            final Cipher cipher = crypt.getCipher();
            // The input must be Base64 with NO_WRAP, matching what encrypt returns. A bad input
            // surfaces as an EncryptionException.
            final byte[] input = Base64.decode(strEncrypted,Base64.NO_WRAP);
            final int ivLength = cipher.getBlockSize();
            cipher.init(Cipher.DECRYPT_MODE, crypt.getKey(context), new IvParameterSpec(input, 0, ivLength));
            decrypted = cipher.doFinal(input, ivLength, input.length - ivLength);
             return new String(decrypted);
        } catch (Exception e) {
            Log.e(TAG,"An error occurred during the decryption process. ",e);
            throw new EncryptionException(e);
        }
    }

    /**
     * Initialize the encryption system
     * @param context the android Context
     * @param provider an optional Security Provider, inserted with the highest priority when not null
     * @throws InitializationException
     */
    public static void init(final Context context, final Provider provider) throws InitializationException{
        if(provider != null){
            // The provider is inserted before the RSA keys are created, so key generation can
            // already use it.
            insertSecurityProvider(provider);
        }
        try {
            // Only the RSA pair is created here. On API levels below 18 this throws
            // UnsupportedOperationException, which is rethrown as InitializationException.
            RsaCrypt.createKeys(context);
            // The AES Secret Key is created lazily on first use
        } catch (Exception e) {
            Log.e(TAG,"An error while initializing the RSA Keys. Consider providing an alternative Security Provider.",e);
            throw new InitializationException(e);
        }
    }


    /**
     * Insert the given Security Provider at the highest priority
     * @param newProvider
     */
    static private void insertSecurityProvider(final Provider newProvider) {
        // Position 1 is the highest priority, and the providers already there move down by one. If
        // this provider is already installed, insertProviderAt leaves the list unchanged.
        Security.insertProviderAt(newProvider, 1);
    }

    private static class AesCrypt {
        private static final String CIPHER_TYPE = "AES/CBC/PKCS5Padding";
        private static final String KEY_GENERATOR_TYPE = "AES";
        private static final String SHARED_PREFERENCES_FILE_NAME = "Crypto";
        /**
         * The key size is given in bits: 128 bits gives a 16-byte key.
         */
        private final static int KEYSIZE = 128;
        private static AesCrypt singleton;
        private SecretKey sKey;
        private Cipher sCipher;
        private RsaCrypt mRsaCrypt;

        AesCrypt() {
            mRsaCrypt = new RsaCrypt();
        }

        private static AesCrypt getInstance() {
            // The instance is created lazily without synchronization.
            if(singleton == null){
                singleton = new AesCrypt();
            }
            return singleton;
        }

        Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
            if (sCipher == null) {
                sCipher = Cipher.getInstance(CIPHER_TYPE);
            }
            return sCipher;
        }

        SecretKey getKey(final Context context) throws NoSuchAlgorithmException {
            if (sKey == null) {
                SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME,
                        Context.MODE_PRIVATE);
                String lockedAesKeyBase64 = sharedPref.getString(RsaCrypt.RSA_AES_ALIAS,"");
                if(TextUtils.isEmpty(lockedAesKeyBase64)){
                    // Nothing is stored yet, so a fresh AES key is made, locked with the RSA
                    // public key and saved Base64 (NO_WRAP) under RSA_AES_ALIAS. Later calls take
                    // the else branch and unlock that stored value instead.
                    sKey = generateKey();
                    byte[] lockedAESKey = mRsaCrypt.encryptSecretKey(sKey);
                    if (lockedAESKey == null) {
                        sKey = null;
                        return null;
                    }
                    sharedPref.edit().putString(RsaCrypt.RSA_AES_ALIAS,Base64.encodeToString(lockedAESKey,Base64.NO_WRAP)).apply();
                }else{
                    // If unlocking fails, decryptAESKey returns null, so sKey stays null and the
                    // next call tries again. The caller's cipher.init then fails and surfaces as
                    // an EncryptionException.
                    sKey = mRsaCrypt.decryptAESKey(Base64.decode(lockedAesKeyBase64,Base64.NO_WRAP));
                }
            }
            return sKey;
        }


        /**
         * An already set sKey is returned, so a second call never replaces the key that was locked
         * and stored.
         */
        SecretKey generateKey() throws NoSuchAlgorithmException {
            if (sKey == null) {
                final KeyGenerator generator = KeyGenerator.getInstance(KEY_GENERATOR_TYPE);
                generator.init(KEYSIZE);
                sKey = generator.generateKey();
            }
            return sKey;
        }

    }

    public static class EncryptionException extends Exception {
        /**
         * The cause is attached with initCause, and getMessage returns null.
         */
        public EncryptionException(final Throwable cause){
            initCause(cause);
        }
    }

    public static class InitializationException extends Exception {
        /**
         * The cause is attached with initCause, and getMessage returns null.
         */
        public InitializationException(final Throwable cause){
            initCause(cause);
        }
    }

    /**
     * Provides RSA encryption for locking and unlocking the AES key with a key stored in the KeyStore.
     */
    private static class RsaCrypt {
        private final static String TAG = "KeyStoreHelper";

        static final String RSA_AES_ALIAS = "rsa_aes_alias";
        private Cipher sCipher;

        interface SecurityConstants {
            String KEYSTORE_PROVIDER_ANDROID_KEYSTORE = "AndroidKeyStore";
            String TYPE_RSA = "RSA";
        }

        RsaCrypt() {
        }

        private Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
            if(sCipher == null)
                this.sCipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
            return this.sCipher;
        }

        /**
         * Locks a secret key using the key created on this class with alias {@link #RSA_AES_ALIAS}
         * @param key the secret key to be locked
         * @return the byte array that represents the locked AES Secret Key, or null on error
         */
        byte[] encryptSecretKey(SecretKey key) {
            byte[] encryptedKey;
            try {
                Cipher inputCipher = getCipher();
                inputCipher.init(Cipher.ENCRYPT_MODE,
                        getPrivateKeyEntry(RsaCrypt.RSA_AES_ALIAS).getCertificate().getPublicKey());
                encryptedKey = inputCipher.doFinal(key.getEncoded());
            } catch (Exception e) {
                System.out.println("exception encoding key: " + e.getMessage());
                e.printStackTrace();
                // Failures are not thrown; the caller receives null.
                encryptedKey = null;
            }

            return encryptedKey;
        }

        /**
         * Unlocks the AES key locked with the KeyStore stored RSA key.
         * @param encryptedKey the key to unlock.
         * @return the raw AES key, or null on error
         */
        SecretKey decryptAESKey(byte[] encryptedKey) {
            SecretKey sKey = null;
            try {
                PrivateKey key = getPrivateKeyEntry(RsaCrypt.RSA_AES_ALIAS).getPrivateKey();
                Cipher cipher = getCipher();
                cipher.init(Cipher.DECRYPT_MODE, key);
                byte[] decryptedKey = cipher.doFinal(encryptedKey);

                // The unlocked bytes are the raw encoded key that generateKey produced, rewrapped
                // as AES.
                sKey = new SecretKeySpec(decryptedKey, "AES");

            } catch (Exception e) {
                System.out.println("exception decrypting the aes key: " + e.getMessage());
            }
            return sKey;
        }

        /**
         * Generates an RSA key pair in the KeyStore with alias {@link #RSA_AES_ALIAS}, unless one already exists.
         *
         * OBS: if the KeyStore resets this key may need to be re-generated.
         *
         * @param context the application context to allow the KeyStore initialization
         *
         * @throws NoSuchProviderException if the AndroidKeyStore provider is unavailable
         * @throws NoSuchAlgorithmException
         * @throws InvalidAlgorithmParameterException
         */
        static void createKeys(Context context) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
            // An existing key pair is kept on purpose: a new pair under the same alias could not
            // unlock the AES key already saved in preferences. hasKey also reports false
            // when the KeyStore throws, and then a new pair is generated.
            if (!hasKey(RSA_AES_ALIAS)) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    createKeysM(RSA_AES_ALIAS, false);
                } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    createKeysJBMR2(context, RSA_AES_ALIAS);
                } else {
                    throw new UnsupportedOperationException("Encryption is only available for API Level 18 and above");
                }
            }
        }

        /** Generate the RSA key pairs  */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        private static void createKeysJBMR2(final Context context, final String alias) throws NoSuchProviderException,
                NoSuchAlgorithmException, InvalidAlgorithmParameterException {
            // The certificate is valid from now until 30 years ahead.
            Calendar start = new GregorianCalendar();
            Calendar end = new GregorianCalendar();
            end.add(Calendar.YEAR, 30);

            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(alias)
                    .setSubject(new X500Principal("CN=" + alias))
                    .setSerialNumber(BigInteger.valueOf(Math.abs(alias.hashCode())))
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build();
            KeyPairGenerator gen = KeyPairGenerator.getInstance(SecurityConstants.TYPE_RSA,
                    SecurityConstants.KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
            gen.initialize(spec);
            KeyPair keyPair = gen.generateKeyPair();
            Log.d(TAG, "Public Key is: " + keyPair.getPublic().toString());

        }

        @TargetApi(Build.VERSION_CODES.M)
        private static void createKeysM(final String alias, final boolean needsUserAuth) throws InvalidAlgorithmParameterException,
                NoSuchProviderException, NoSuchAlgorithmException {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(
                    SecurityConstants.TYPE_RSA, SecurityConstants.KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
            int purpose = KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT;
            // The key pair may be used only for encrypt and decrypt, not for signing.
            KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(alias, purpose)
                    .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(1024, RSAKeyGenParameterSpec.F4))
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA384, KeyProperties.DIGEST_SHA512)
                    .setUserAuthenticationRequired(needsUserAuth)
                    .build();
            kpg.initialize(spec);
            KeyPair keyPair = kpg.generateKeyPair();
            Log.d(TAG, "Public Key is: " + keyPair.getPublic().toString());
        }

         /**
         * Attempts to check if a signing key is present on the keystore using the defined alias
         * on {@link #RSA_AES_ALIAS} alias on the keystore
         *
         * @param alias of the key on the keystore
         * @return true if the key is present. False if key is invalid, doesn't exist or if not in android >= Build.VERSION_CODES.JELLY_BEAN_MR2
         */
        private static boolean hasKey(final String alias) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                try {
                    KeyStore keyStore = KeyStore.getInstance(SecurityConstants.KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
                    // The AndroidKeyStore must be loaded, with a null parameter, before any
                    // lookup.
                    keyStore.load(null);
                    return keyStore.containsAlias(alias);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    return false;
                }
            }
            return false;
        }

        /**
         * Get the {@link KeyStore.PrivateKeyEntry} that relates to this keystore's alias
         * @param alias of the key on the keystore.
         * @return PrivateKeyEntry or null on error
         */
        private static KeyStore.PrivateKeyEntry getPrivateKeyEntry(final String alias) {

            KeyStore.PrivateKeyEntry privateKeyEntry = null;
            try {
                KeyStore keyStore = KeyStore.getInstance(SecurityConstants.KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
                keyStore.load(null);

                // A null protection parameter is passed because AndroidKeyStore entries take no
                // password.
                KeyStore.Entry entry = keyStore.getEntry(alias, null);
                if (entry == null) {
                    Log.w(TAG, "No key found under alias: " + alias);
                    Log.w(TAG, "Exiting signData()...");
                    return null;
                }
                // An entry of another type under this alias is treated as absent.
                if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                    Log.w(TAG, "Not an instance of a PrivateKeyEntry");
                    Log.w(TAG, "Exiting signData()...");
                    return null;
                }
                privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }

            return privateKeyEntry;
        }

    }
}
