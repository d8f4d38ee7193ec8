/*
 * Encrypts and decrypts short strings with AES in CBC mode, picking the strongest key source the
 * device allows and tagging each output with which one was used. On API 23 and up the AES key
 * lives in the Android Keystore. On API 18 to 22, a 16-character random key is wrapped with a
 * Keystore RSA pair and kept in SharedPreferences. Otherwise, or when those sources fail, the key
 * is read from a file under the app's files directory. encrypt emits a type digit, then the Base64
 * IV, then the Base64 ciphertext; decrypt reads the digit to fetch the same key and splits off the
 * IV by its fixed encoded length.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Calendar;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class MSDKCryptUtils {
    private static final String POPUP_SP                = "POPUP_SP";

    private static final String KEY_ALIAS_AES           = "MSDKPopupAESKey";

    /**
     * Used only to wrap and unwrap the 16-character AES key with the Keystore RSA pair, never for
     * payload data.
     */
    private static final String RSA_MODE                = "RSA/ECB/PKCS1Padding";
    private static final String RSA_ENCRYPTION_PADDINGS = "PKCS1Padding";
    private static final String RSA_BLOCK_MODES         = "ECB";
    private static final String KEY_ALIAS_RSA           = "MSDKPopupRSAKey";


    private static final String AES_MODE                = "AES/CBC/PKCS7Padding";
    /**
     * Key in the POPUP_SP preferences under which the RSA-wrapped, Base64 AES key is stored for
     * the API 18 to 22 tier.
     */
    private static final String AES_UUID                = "AES_UUID";

    private static final String ALGORITHM_AES           = "AES";
    private static final String ALGORITHM_RSA           = "RSA";


    private static final String AndroidKeyStore         = "AndroidKeyStore";
    private static final String AES_BLOCK_MODES         = "CBC";
    private static final String AES_ENCRYPTION_PADDINGS = "PKCS7Padding";


    /**
     * 16 bytes, one AES block; getIvDataBase64Len derives the encoded IV width from this, so both
     * sides of the format depend on it.
     */
    private static final int ivLen                      = 16;

    /**
     * Null or empty input yields "" without touching any key; the string is turned into bytes with
     * the platform default charset, which decrypt also uses to rebuild it.
     */
    public static String encrypt(Context context, String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }

        return encrypt(context, content.getBytes());
    }

    /**
     * Returns "" when input is missing or no key could be obtained, but null when the cipher
     * throws, so callers must handle both. For the Keystore AES tier the result is "1", then 25 IV
     * characters (24 Base64 chars plus the newline Base64.DEFAULT appends), then the ciphertext
     * Base64.
     */
    public static String encrypt(Context context, byte[] data) {
        if (context == null || data == null || data.length <= 0) {
            return "";
        }

        try {
            Cipher cipher = Cipher.getInstance(AES_MODE);

            KeyEntry entry = getKey(context);
            if (entry.key == null || entry.type == KeyEntry.Type.UNKNOWN) {
                return "";
            }

            // A fresh random IV per call makes equal plaintexts encrypt differently; the IV is
            // sent in clear inside the result because decrypt needs it.
            byte[] ivData = getRandomIVData();
            String ivDataBase64 = Base64.encodeToString(ivData, Base64.DEFAULT);
            // 此处使用AES-128-CBC加密模式，key需要为16位。
            cipher.init(Cipher.ENCRYPT_MODE, entry.key, new IvParameterSpec(ivData));

            byte[] encodeData = cipher.doFinal(data);
            byte[] encodeDataBase64 = Base64.encode(encodeData, Base64.DEFAULT);
            String encodeDataBase64Str = new String(encodeDataBase64);

            // Layout decrypt depends on: exactly one tag character, then getIvDataBase64Len
            // characters of IV, then the ciphertext; a Type id of two digits would break the
            // split.
            String result = entry.type.id + ivDataBase64 + encodeDataBase64Str;
            return result;
        } catch (Exception e) {
            MSDKPopupLog.e(e.toString());
            return null;
        }
    }

    public static String decrypt(Context context, String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }

        return decrypt(context, content.getBytes(), null);
    }

    public static String decrypt(Context context, String content, OnUpdateEncryptionListener listener) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }

        return decrypt(context, content.getBytes(), listener);
    }

    public static String decrypt(Context context, byte[] data) {
        return decrypt(context, data, null);
    }
    
    /**
     * Reverses encrypt's layout and returns "" on any failure, including a bad tag, no key, wrong
     * key or corrupt Base64. Inputs of length 0 or 1 are rejected early, since they cannot hold a
     * tag plus an IV.
     */
    public static String decrypt(Context context, byte[] data, OnUpdateEncryptionListener listener) {
        if (context == null || data == null || data.length <= 1) {
            return "";
        }

        int type = 0;
        try {
            // Only the first byte is parsed as the tier tag; a non-digit (including the '-' that
            // UNKNOWN's -1 would need) makes parsing throw and returns "".
            String typeStr = new String(data, 0, 1);
            type = Integer.valueOf(typeStr);
        } catch (Exception ex) {
            return "";
        }

        try {
            Key key = null;
            // Each tag fetches its key the same way that tier creates it in getKey. These getters
            // generate a new key when none is stored, in which case doFinal fails on padding and
            // the catch returns "".
            switch (KeyEntry.Type.valueOf(type)) {
                case KEYSTORE_AES:
                    key = getKeyFromKeyStore();
                    break;

                case KEYSTORE_RSA:
                    key = getKeyByRSA(context);
                    break;

                case SIMPLE:
                    key = getSimpleKey(context);
                    break;

                default:
                    return "";
            }

            if (key == null) {
                return "";
            }

            Cipher cipher = Cipher.getInstance(AES_MODE);

            // Local value shadows the field; for a 16-byte IV it is 25 encoded characters.
            int ivLen = getIvDataBase64Len();
            byte[] ivData = Base64.decode(data, 1, ivLen, Base64.DEFAULT);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ivData));

            // Everything after the tag and the IV text is the ciphertext's Base64, newlines
            // included, which Base64.decode skips.
            byte[] encryData = Base64.decode(data, 1 + ivLen, data.length - 1 - ivLen, Base64.DEFAULT);
            byte[] decryData = cipher.doFinal(encryData);
            String decryString = new String(decryData);

            // Fires when the tag's tier is weaker than what getKey would pick now. Example: tag 3
            // on API 21 takes the second branch; tag 2 on API 23 takes the first; tag 1 never
            // fires. The listener gets the raw decrypted bytes.
            if (listener != null) {
                boolean doUpdate = false;
                if (type > KeyEntry.Type.KEYSTORE_AES.id && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    doUpdate = true;
                } else if (type > KeyEntry.Type.KEYSTORE_RSA.id && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    doUpdate = true;
                }

                if (doUpdate) {
                    listener.onUpdate(decryData);
                }
            }

            return decryString;
        } catch (Exception e) {
            MSDKPopupLog.e(e.toString());
            return "";
        }
    }

    /**
     * Width of Base64.DEFAULT output for ivLen bytes: 16 bytes give ceil(16/3)=6 groups, so 24
     * chars, plus one newline per full 76-char line (0 here) plus the trailing newline, giving 25.
     * Must be kept in step with how encrypt encodes the IV.
     */
    private static int getIvDataBase64Len() {
        int ivNumOfBlock = (int)Math.ceil((double)ivLen/3);
        int base64PadCharNum = ivNumOfBlock * 4;
        return base64PadCharNum + base64PadCharNum / 76 + 1;
    }

    private static byte[] getRandomIVData() {
        byte[] iv = new byte[ivLen];
        SecureRandom random = new SecureRandom();
        random.nextBytes(iv);

        return iv;
    }

    /**
     * Chooses the tier by API level and falls back to SIMPLE whenever the preferred source returns
     * null; below API 18 it goes straight to SIMPLE. entry.key is null only when the file key also
     * failed.
     */
    private static KeyEntry getKey(Context context) {
        Key key = null;

        KeyEntry entry = new KeyEntry();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            key = getKeyFromKeyStore();
            entry.type = KeyEntry.Type.KEYSTORE_AES;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            key = getKeyByRSA(context);
            entry.type = KeyEntry.Type.KEYSTORE_RSA;
        }

        if (key == null) {
            key = getSimpleKey(context);
            entry.type = KeyEntry.Type.SIMPLE;
        }

        entry.key = key;

        return entry;
    }


    /**
     * Returns the AES key under KEY_ALIAS_AES, generating it on first use; returns null below API
     * 23 or when any Keystore call throws.
     */
    private static Key getKeyFromKeyStore() {
        Key key = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                KeyStore keyStore = KeyStore.getInstance(AndroidKeyStore);
                if (keyStore != null) {
                    // AndroidKeyStore must be loaded (with no stream) before aliases can be
                    // queried.
                    keyStore.load(null);
                    if (!keyStore.containsAlias(KEY_ALIAS_AES)) {
                        // Create new key if needed
                        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, AndroidKeyStore);
                        // Randomized encryption is switched off because encrypt passes its own IV;
                        // with it on, the Keystore refuses caller-supplied IVs in encrypt mode.
                        keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS_AES, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                .setBlockModes(AES_BLOCK_MODES)
                                .setEncryptionPaddings(AES_ENCRYPTION_PADDINGS)
                                .setUserAuthenticationRequired(false)
                                .setRandomizedEncryptionRequired(false)
                                .build());
                        key = keyGenerator.generateKey();
                    } else {
                        key = keyStore.getKey(KEY_ALIAS_AES, null);
                    }
                }
            } catch (Exception e) {
                MSDKPopupLog.e(e.toString());
            }
        }

        return key;
    }


    /**
     * First call: 16 random hex characters are RSA-encrypted with the public key, Base64-encoded
     * and stored under AES_UUID; later calls decrypt that value with the private key. The 16 ASCII
     * characters become 16 key bytes, i.e. AES-128. Returns null when no key pair is available or
     * an RSA step throws.
     */
    private static Key getKeyByRSA(Context context) {
        Key key = null;

        // 生成KeyPair
        KeyPair keyPair = getKeyPairFromKeyStore(context);
        if (keyPair != null) {
            SharedPreferences sp = context.getSharedPreferences(POPUP_SP, Context.MODE_PRIVATE);
            String ase_uuid = null;
            if (sp.contains(AES_UUID)) {
                ase_uuid = sp.getString(AES_UUID, "");
            }

            String uuid = null;
            if (TextUtils.isEmpty(ase_uuid)) {
                // A dash-free UUID is 32 hex characters; keeping the first 16 gives exactly the
                // 16-byte key length.
                uuid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);

                try {
                    ase_uuid = encryptByRSA(uuid, keyPair);
                    // Storing the wrapped key lets later calls rebuild the same AES key; if the
                    // RSA pair under the alias is ever replaced, the stored value no longer
                    // decrypts and null is returned.
                    sp.edit().putString(AES_UUID, ase_uuid).commit();
                } catch (Exception ex) {
                    MSDKPopupLog.e(ex.toString());
                    return null;
                }
            } else {
                try {
                    uuid = decryptByRSA(ase_uuid, keyPair);
                } catch (Exception ex) {
                    MSDKPopupLog.e(ex.toString());
                    return null;
                }
            }

            if (!TextUtils.isEmpty(uuid)) {
                byte[] uuidByte = uuid.getBytes();
                key = new SecretKeySpec(uuidByte, ALGORITHM_AES);
            }
        }

        return key;
    }


    /**
     * Creates the key file once with 16 random hex characters passed through simpleEncrypt, then
     * marks it non-writable for all users; every call rereads and reverses the file. Any failure,
     * including mkdirs, createNewFile or write returning false, or an exception, yields null.
     */
    private static Key getSimpleKey(Context context) {
        Key key = null;

        try {
            File file = new File(context.getFilesDir(), ".MSDKPopupConfig/" + ".MSDKPopupConfig");
            if (!file.exists()) {
                File path = file.getParentFile();
                if (!path.exists()) {
                    if (!path.mkdirs()) {
                        return null;
                    }
                }

                if (!file.createNewFile()) {
                    return null;
                }

                String uuid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                String encryUUID = simpleEncrypt(uuid);
                byte[] encryData = encryUUID.getBytes();
                if (!FileUtils.write(file.getAbsolutePath(), encryData)) {
                    return null;
                }

                file.setWritable(false, false);
            }

            // Reached both right after creation and on later calls, so the key always comes from
            // the file's stored content.
            byte[] data = FileUtils.read(file);
            String encryText = new String(data);
            String text = simpleDecrypt(encryText);
            byte[] textData = text.getBytes();
            key = new SecretKeySpec(textData, ALGORITHM_AES);
        } catch(Exception e) {
            key = null;
        }

        return key;
    }


    /**
     * RSA with PKCS#1 padding under the public key, output as Base64.DEFAULT text; throws when
     * content is empty or the pair is null.
     */
    private static String encryptByRSA(String content, KeyPair keyPair) throws Exception {
        if (TextUtils.isEmpty(content) || keyPair == null) {
            throw new Exception("content is empty or keyPair is null!");
        }

        Cipher cipher = Cipher.getInstance(RSA_MODE);
        cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
        byte[] contentData = content.getBytes();
        byte[] contentCrypted = cipher.doFinal(contentData);
        String contentCryptedBase64 = Base64.encodeToString(contentCrypted, Base64.DEFAULT);
        return contentCryptedBase64;
    }

    /**
     * Expects the Base64 text produced by encryptByRSA and decrypts it with the private key;
     * throws on empty content or a null pair.
     */
    private static String decryptByRSA(String content, KeyPair keyPair) throws Exception {
        if (TextUtils.isEmpty(content) || keyPair == null) {
            throw new Exception("content is empty or keyPair is null!");
        }

        Cipher cipher = Cipher.getInstance(RSA_MODE);
        cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        byte[] contentData = content.getBytes();
        byte[] base64EncryptData = Base64.decode(contentData, Base64.DEFAULT);
        byte[] contentCrypted = cipher.doFinal(base64EncryptData);
        String ret = new String(contentCrypted);
        return ret;
    }

    /**
     * Returns the RSA pair under KEY_ALIAS_RSA, generating it with a self-signed certificate on
     * first use. Returns null below API 18, on any Keystore error, or when the stored entry is not
     * a private key.
     */
    private static KeyPair getKeyPairFromKeyStore(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                KeyStore keyStore = KeyStore.getInstance(AndroidKeyStore);
                keyStore.load(null);
                if (!keyStore.containsAlias(KEY_ALIAS_RSA)) {
                    Calendar start = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();
                    // The generated certificate is valid for ten years from now.
                    end.add(Calendar.YEAR, 10);
                    KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                            .setAlias(KEY_ALIAS_RSA)
                            .setSubject(new X500Principal("CN=" + KEY_ALIAS_RSA))
                            .setSerialNumber(BigInteger.valueOf(1337))
                            .setStartDate(start.getTime())
                            .setEndDate(end.getTime())
                            .build();

                    KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(ALGORITHM_RSA, AndroidKeyStore);
                    keyPairGenerator.initialize(spec);
                    KeyPair keyPair = keyPairGenerator.generateKeyPair();
                    return keyPair;
                } else {
                    Key tmpKey = keyStore.getKey(KEY_ALIAS_RSA, null);
                    if (tmpKey instanceof PrivateKey) {
                        Certificate cert = keyStore.getCertificate(KEY_ALIAS_RSA);
                        PublicKey pubKey = cert.getPublicKey();
                        KeyPair keyPair = new KeyPair(pubKey, (PrivateKey) tmpKey);
                        return keyPair;
                    }
                }
            } catch (Exception e) {
                MSDKPopupLog.e(e.toString());
            }
        }

        return null;
    }

    /**
     * Flips every bit of each byte (XOR 0xff), then Base64-encodes; e.g. 'a' 0x61 becomes 0x9E.
     * Applying the same XOR twice restores the byte, which simpleDecrypt relies on.
     */
    private static String simpleEncrypt(String text) {
        byte[] data = text.getBytes();
        for (int i = 0; i < data.length; i++)
        {
            data[i] = (byte) (data[i] ^ 0xff);
        }

        String encryText = Base64.encodeToString(data, Base64.DEFAULT);
        return encryText;
    }


    private static String simpleDecrypt(String text) {
        byte[] data = Base64.decode(text, Base64.DEFAULT);
        for (int i = 0; i < data.length; i++)
        {
            data[i] = (byte) (data[i] ^ 0xff);
        }

        return new String(data);
    }

    /**
     * Receives the decrypted bytes from decrypt when they were sealed with a weaker key tier than
     * the device now supports.
     */
    public interface OnUpdateEncryptionListener {
        void onUpdate(byte[] data);
    }

    /**
     * Pairs a key with the tier it came from; type starts null and is set by getKey on every path.
     */
    private static class KeyEntry {
        /**
         * id is the digit encrypt writes as the first character, so ids must stay single digits
         * and unique.
         */
        public enum Type
        {
            UNKNOWN(-1),
            KEYSTORE_AES(1),
            KEYSTORE_RSA(2),
            SIMPLE(3);

            public int id;
            Type(int id)
            {
                this.id = id;
            }

            /**
             * Linear scan over all values; an id with no match maps to UNKNOWN, which decrypt's
             * switch sends to its default and returns "".
             */
            public static Type valueOf(int id)
            {
                for (Type type : Type.values())
                {
                    if (id == type.id)
                        return type;
                }

                return UNKNOWN;
            }
        }

        public Key  key;
        public Type type;
    }
}
