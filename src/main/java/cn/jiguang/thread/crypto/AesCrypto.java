/*
 * Encrypts and decrypts with AES using keys given as strings. encrypt and decrypt work on Base64
 * text with a 16-character key and pass the cipher an IV built from the key bytes themselves.
 * decryptBytes and encryptPacket work on raw bytes and initialise the cipher with the key alone.
 * encryptPacket derives its key from a numeric id (the stored uid, or the value set through
 * setSeed) via generateToken, which also caches that key in token for getToken. Every key string
 * becomes bytes through toKeyBytes.
 */
package cn.jiguang.thread.crypto;

import android.util.Base64;

import cn.jiguang.store.DataStore;
import cn.jiguang.device.DeviceUtils;
import cn.jiguang.reflect.ReflectUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCrypto {
    private static final String[] strings;
    /**
     * Last key produced by generateToken; it keeps its initial value until encryptPacket first
     * runs with flag 0 or 1.
     */
    private static String         token;
    /**
     * Id that encryptPacket uses to derive its key when flag is 0; zero until setSeed is called.
     */
    private static int            seed;

    static {
        String[] decoded = new String[7];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        decoded[5] = decode("");
        decoded[6] = decode("");
        strings = decoded;
        token = "";
        seed = 0;
    }

    // XOR-decodes an obfuscated literal with a rolling five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String(chars).intern();
    }

    public static String getToken() {
        return token;
    }

    /**
     * Picks one of ten multiply-and-remainder formulas by the last decimal digit of uid, then
     * hashes a fixed prefix plus the result with DeviceUtils.digestHex. For example, uid 1234 ends
     * in 4, giving 1234*13 + 1234%96 = 16042 + 82 = 16124.
     */
    private static String generateToken(long uid) {
        String idStr = String.valueOf(uid);
        int length = idStr.length();
        // Keeping at most the last two digits keeps parseInt within int range for any long; a
        // one-digit id is parsed whole.
        if (length >= 2) {
            idStr = idStr.substring(length - 2, length);
        }

        int idInt = Integer.parseInt(idStr);
        int lastNum = idInt % 10;
        long timestamp;
        switch(lastNum) {
            case 1:
                timestamp = uid * 5L + uid % 88L;
                break;
            case 2:
                timestamp = uid * 23L + uid % 15L;
                break;
            case 3:
                timestamp = uid * 3L + uid % 73L;
                break;
            case 4:
                timestamp = uid * 13L + uid % 96L;
                break;
            case 5:
                timestamp = uid * 17L + uid % 49L;
                break;
            case 6:
                timestamp = uid * 7L + uid % 68L;
                break;
            case 7:
                timestamp = uid * 31L + uid % 39L;
                break;
            case 8:
                timestamp = uid * 29L + uid % 41L;
                break;
            case 9:
                timestamp = uid * 37L + uid % 91L;
                break;
            // Reached for final digit 0: uid 50 gives 50*8 + 50%74 = 400 + 50 = 450.
            default:
                timestamp = uid * 8L + uid % 74L;
        }

        // The assignment also updates the shared token, so getToken returns the key behind the
        // most recent packet.
        return token = DeviceUtils.digestHex(new StringBuilder(strings[0]).append(String.valueOf(timestamp)).toString());
    }

    public static String encrypt(String inString, String key128) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String result = null;
        // Any key that is not exactly 16 characters long returns null without encrypting.
        if (key128.length() == 16) {
            byte[] keyByte = toKeyBytes(key128, strings[2]);
            Cipher cipher = Cipher.getInstance(strings[3]);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyByte, strings[1]), createIv(keyByte));
            byte[] data = cipher.doFinal(inString.getBytes());
            result = Base64.encodeToString(data, Base64.NO_WRAP);
        }

        return result;
    }

    /**
     * Builds the spec through its byte[] constructor via ReflectUtils; if reflection fails, the
     * stack trace is printed and null is returned to the caller.
     */
    private static IvParameterSpec createIv(byte[] keyByte) {
        IvParameterSpec ivParameterSpec = null;

        try {
            ivParameterSpec = ReflectUtils.newInstance(IvParameterSpec.class, new Object[]{keyByte}, new Class[]{byte[].class});
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return ivParameterSpec;
    }

    public static void setSeed(int newSeed) {
        seed = newSeed;
    }

    /**
     * Any failure, such as a wrong key or bad padding, is swallowed and yields null, so callers
     * must check the result.
     */
    public static byte[] decryptBytes(String key, byte[] input) {
        byte[] decrypted = null;

        try {
            byte[] keyByte = toKeyBytes(key, strings[5]);
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyByte, strings[1]);
            Cipher cipher = Cipher.getInstance(strings[6]);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            decrypted = cipher.doFinal(input);
        } catch (Exception ignored) {
        }

        return decrypted;
    }

    /**
     * The first 24 bytes of src are kept as an unencrypted header and only the rest is encrypted;
     * if src is shorter than 24 bytes, dataLen is negative and the allocation below throws.
     */
    public static byte[] encryptPacket(byte[] src, int flag) {
        byte[] result = null;
        int dataLen = src.length - 24;
        byte[] protoBuf = new byte[24];
        byte[] data = new byte[dataLen];
        System.arraycopy(src, 0, protoBuf, 0, 24);
        System.arraycopy(src, 24, data, 0, dataLen);
        String aesKey = "";
        long uid;
        // Flag 1 derives the key from the stored uid and flag 0 from seed; any other flag leaves
        // aesKey as initialised.
        if (flag == 1) {
            uid = DataStore.getUid(null);
            aesKey = generateToken(uid);
        } else if (flag == 0) {
            aesKey = generateToken(seed);
        }

        try {
            byte[] keyByte = toKeyBytes(aesKey, strings[5]);
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyByte, strings[1]);
            Cipher cipher = Cipher.getInstance(strings[4]);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] encrypted = cipher.doFinal(data);
            int size = protoBuf.length + encrypted.length;
            result = new byte[size];
            System.arraycopy(protoBuf, 0, result, 0, 24);
            System.arraycopy(encrypted, 0, result, 24, encrypted.length);
            // The first two header bytes are overwritten with the total length, big-endian, and
            // then the top bit of byte 0 is set. For example, 24 header bytes plus 32 encrypted
            // bytes give size 56, so result[0] becomes 0x80 and result[1] becomes 0x38.
            result[0] = (byte)(size >>> 8 & 255);
            result[1] = (byte)(size & 255);
            result[0] = (byte)(result[0] | 128);
        } catch (Exception e) {
            // On failure the trace is printed and null is returned.
            e.printStackTrace();
        }

        return result;
    }

    public static String decrypt(String res, String key) {
        String aesDe = null;

        try {
            // A null key or a key that is not 16 characters long returns null, and so does any
            // Base64 or cipher failure.
            if (key != null && key.length() == 16) {
                byte[] keyByte = toKeyBytes(key, strings[2]);
                Cipher cipher = Cipher.getInstance(strings[3]);
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyByte, strings[1]), createIv(keyByte));
                byte[] data = Base64.decode(res, Base64.NO_WRAP);
                data = cipher.doFinal(data);
                aesDe = new String(data);
            }
        } catch (Exception ignored) {
        }

        return aesDe;
    }

    /**
     * Encodes each half of the key separately and joins the halves into an array sized by the
     * key's character count. With a single-byte charset, 16 characters give 16 bytes; if the
     * halves encode to more bytes than that, arraycopy throws.
     */
    private static byte[] toKeyBytes(String key, String charset) throws UnsupportedEncodingException {
        byte[] result = new byte[key.length()];
        byte[] firstHalf = key.substring(0, key.length() / 2).getBytes(charset);
        byte[] secondHalf = key.substring(key.length() / 2).getBytes(charset);
        System.arraycopy(firstHalf, 0, result, 0, firstHalf.length);
        System.arraycopy(secondHalf, 0, result, firstHalf.length, secondHalf.length);
        return result;
    }
}
