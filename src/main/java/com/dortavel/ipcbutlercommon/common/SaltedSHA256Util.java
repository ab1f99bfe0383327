package com.dortavel.ipcbutlercommon.common;

import com.dortavel.ipcbutlercommon.mqttservice.entity.MqttTransportParams;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

public class SaltedSHA256Util {

    private static final String ALGORITHM = "SHA-256";
    private static final String MD5_ALGORITHM = "MD5";

    /**
     * Generate salt string (Base64 encoding)
     *
     * @return the string
     */
    public static String generateSalt(){
        // create a SecureRandom object
        SecureRandom random = new SecureRandom();

        // create a random salt value
        byte[] saltBytes = new byte[16];
        // 16 random bytes encode to 24 Base64 characters ending in "==".
        random.nextBytes(saltBytes);

        // Base64 encoding salt values
        return Base64.getEncoder().encodeToString(saltBytes);
    }

    /**
     * Generate sign string.
     *
     * @param productId        the product id
     * @param deviceId         the device id
     * @param secret           the secret
     * @param salt             the salt
     * @param deviceIdentifier the device identifier
     * @param timestamp        the timestamp
     * @return the string
     * @throws NoSuchAlgorithmException the no such algorithm exception
     */
    public static String generateSign(String productId, String deviceId, String secret, String salt, String deviceIdentifier, long timestamp) throws NoSuchAlgorithmException {
        // Layout: productId_deviceId_Base64(MD5(secret_salt_deviceIdentifier))_timestamp. The
        // verifying side must build the same string, so any change of order or separator changes
        // the signature.
        String dataToHash = productId + "_" + deviceId + "_" + md5(secret + "_" + salt + "_" + deviceIdentifier) + "_" + timestamp;
        return hash(dataToHash, salt);
    }

    /**
     * Generate sign string.
     *
     * @param mqttTransportParams the mqtt transport params
     * @return the string
     * @throws NoSuchAlgorithmException the no such algorithm exception
     */
    public static String generateSign(MqttTransportParams mqttTransportParams) throws NoSuchAlgorithmException {
        // The token fills the deviceIdentifier position.
        return generateSign(mqttTransportParams.getProductId(), mqttTransportParams.getDeviceId(),
                mqttTransportParams.getSecret(), mqttTransportParams.getSalt(),
                mqttTransportParams.getToken(), mqttTransportParams.getTimestamp());
    }

    private static String md5(String data) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(MD5_ALGORITHM);
        // getBytes uses the platform default charset, so for non-ASCII input both sides must share
        // the same encoding to get the same digest.
        byte[] md5Bytes = md.digest(data.getBytes());
        // The 16-byte MD5 digest becomes 24 Base64 characters inside the signed string.
        return Base64.getEncoder().encodeToString(md5Bytes);
    }

    private static String hash(String data, String salt) {
        try {
            MessageDigest md = MessageDigest.getInstance(ALGORITHM);
            // The salt goes into the digest before the data, so the result is SHA-256(salt +
            // data). The 32 bytes encode to 44 Base64 characters.
            md.update(salt.getBytes());
            byte[] hashedDataBytes = md.digest(data.getBytes());
            return Base64.getEncoder().encodeToString(hashedDataBytes);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to occur.
            throw new RuntimeException("Failed to initialize MessageDigest", e);
        }
    }
}
