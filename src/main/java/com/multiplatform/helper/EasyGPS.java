/*
 * Encrypts strings with AES/CBC/PKCS5Padding into Base64 and back, and generates random session
 * tokens. Each instance hashes a salt into its key and a seed string into its IV, then reuses one
 * Cipher, reinitialising it on every call. The static helpers build a fresh instance per call from
 * HomeActivity2.buildAuthKey(), a key length of 128 and the native stringRandom() seed.
 */
package com.multiplatform.helper;

import android.util.Base64;

import com.multiplatform.cheshmak.HomeActivity2;

import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EasyGPS {
    static {
        // Must load before stringRandom is called; if the library is missing, class initialisation
        // fails.
        System.loadLibrary("native-lib");
    }

    // Random digits around a time-derived number, then encoded
    public static String generateSessionToken() {
        // Sums epoch seconds, the London hour formatted as ddMMyyyyHH and read as a number, and a
        // fixed constant.
        Long myTime = System.currentTimeMillis()/1000;
        SimpleDateFormat simple = new SimpleDateFormat("ddMMyyyyHH");
        simple.setTimeZone(TimeZone.getTimeZone("Europe/London"));
        String result = simple.format(new Date());
        Long time2 =  Long.valueOf(result);

        Long time1 = 9857453847L;
        Long finalTime =  myTime + time2 + time1;
        Random random = new SecureRandom();
        // nextInt(76420) gives 0–76419, so each value lies in 12345–88764 and always has five
        // digits. The two pairs therefore form ten-digit blocks on either side of finalTime.
        int value1 = random.nextInt(76420) + 12345;
        int value2 = random.nextInt(76420) + 12345;
        int value3 = random.nextInt(76420) + 12345;
        int value4 = random.nextInt(76420) + 12345;
        String result1 = value1 + "" + value2;
        String result2 = value3 + "" + value4;
        String beforeEncoding = result1 + finalTime + result2;
        return AppHelper.encodeBase64(beforeEncoding);
    }

    public static String encryptWithDefaults(String text) {
        EasyGPS easyGPS = new EasyGPS(HomeActivity2.buildAuthKey(), 128, stringRandom());
        return easyGPS.encryptString(text);
    }

    /**
     * Unlike encryptWithDefaults, this prints any failure and returns null instead of throwing.
     */
    public static String decryptWithDefaults(String str) {
        try {
            EasyGPS easyGPS = new EasyGPS(HomeActivity2.buildAuthKey(), 128, stringRandom());
            return easyGPS.decryptBase64(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Wraps checked digest errors, such as an unknown algorithm name, in a RuntimeException that
     * carries only the message.
     */
    private static byte[] hashBytes(String service, byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance(service);
            md.update(bytes);
            return md.digest();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private static byte[] hashText(String service, String passPhrase) {
        try {
            return hashBytes(service, passPhrase.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Sixteen zero bytes, one AES block, used when no IV seed is given.
     */
    private static final IvParameterSpec ZERO_IV = new IvParameterSpec(new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0});
    private Cipher cipher;
    private Key key;
    private IvParameterSpec iv;

    public EasyGPS(String sSalt, int iKeyLength, String sInitializationVector) {

        // Only 256 selects SHA-256 and a 32-byte key. Every other length, including the 128 the
        // defaults pass, takes MD5's 16 bytes, giving AES-128.
        if(iKeyLength == 256)
            this.key = new SecretKeySpec(hashText("SHA-256", sSalt), "AES");

        else
            this.key = new SecretKeySpec(hashText("MD5", sSalt), "AES");

        if (sInitializationVector != null) {
            // MD5 output is 16 bytes, which matches the block size that CBC requires for its IV.
            this.iv = new IvParameterSpec(hashText("MD5", sInitializationVector));
        } else {
            this.iv = ZERO_IV;
        }

        try {
            this.cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String decryptBase64(String encodedText) {
        try {
            return decryptBytes(Base64.decode(encodedText, Base64.DEFAULT));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String decryptBytes(byte[] bytes) {
        try {
            // Reinitialising before each operation lets one instance alternate between encrypting
            // and decrypting, but not use the cipher from two threads at once.
            this.cipher.init(Cipher.DECRYPT_MODE, this.key, this.iv);
            return new String(this.cipher.doFinal(bytes), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String encryptString(String strToEncrypt) {
        try {
            return encryptBytes(strToEncrypt.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String encryptBytes(byte[] bytes) {
        try {
            this.cipher.init(Cipher.ENCRYPT_MODE, this.key, this.iv);
            // Base64.DEFAULT wraps long output with line breaks and ends it with a newline, so
            // callers that compare or embed the text must expect that.
            return new String(Base64.encode(this.cipher.doFinal(bytes), Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }


    public static native String stringRandom();

}
