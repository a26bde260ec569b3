/*
 * Builds the upload signature from the fields set through the setters. Every setter should be
 * called first: numbers left unset count as 0, and secretKey must be non-null because its bytes
 * are read. The result contains the HMAC-SHA1 digest followed by the signed text itself, so the
 * receiver can read the parameters back out of the signature.
 */
package com.syvoto.library.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 云点播上传签名：对"secretId=..&currentTimeStamp=..&expireTime=..&random=.."做HmacSHA1，
 * 签名为摘要与原文拼接后的Base64
 */
public class SignatureUtils {

    private String secretId;
    private String secretKey;
    private long currentTime;
    private int random;
    private int signValidDuration;

    public void setSecretId(String secretId) {
        this.secretId = secretId;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setRandom(int random) {
        this.random = random;
    }

    public void setSignValidDuration(int signValidDuration) {
        this.signValidDuration = signValidDuration;
    }

    /**
     * The expiry is currentTime + signValidDuration, added as a long. Example: with secretId "a",
     * time 1000, duration 3600 and random 7, the text is
     * "secretId=a&currentTimeStamp=1000&expireTime=4600&random=7", which is 57 bytes. The 20-byte
     * SHA-1 digest is followed by those 57 bytes, giving 77 bytes, and NO_WRAP encodes them as a
     * single 104-character Base64 line.
     */
    public String getUploadSignature() {
        String original = "secretId=" + secretId
                + "&currentTimeStamp=" + currentTime
                + "&expireTime=" + (currentTime + signValidDuration)
                + "&random=" + random;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] digest = mac.doFinal(original.getBytes(StandardCharsets.UTF_8));
            byte[] originalBytes = original.getBytes(StandardCharsets.UTF_8);
            byte[] signature = new byte[digest.length + originalBytes.length];
            System.arraycopy(digest, 0, signature, 0, digest.length);
            System.arraycopy(originalBytes, 0, signature, digest.length, originalBytes.length);
            return Base64.encodeToString(signature, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // A missing algorithm or a rejected key surfaces as an unchecked exception, so callers
            // do not have to declare it.
            throw new IllegalStateException(e);
        }
    }
}
