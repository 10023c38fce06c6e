/*
 * Encrypts strings with an RSA public key read from an X.509-encoded stream. loadPublicKey must
 * run first to set publicKey, and it returns this so the two calls can be chained. The key is cast
 * to RSAPublicKey, so a key of another type throws ClassCastException.
 */
package com.evvodex.ttdealersdk.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaEncryptor {

    private RSAPublicKey publicKey;

    public byte[] encrypt(String data, String transformation) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // getBytes uses the platform default charset. Input longer than the key and padding allow
        // makes doFinal throw IllegalBlockSizeException.
        return cipher.doFinal(data.getBytes());
    }

    public RsaEncryptor loadPublicKey(InputStream stream, String algorithm) throws IOException,
            NoSuchAlgorithmException, InvalidKeySpecException {
        DataInputStream dis = new DataInputStream(stream);
        // The key length is taken from stream.available(), and the stream is closed after reading.
        byte[] keyBytes = new byte[stream.available()];
        dis.readFully(keyBytes);
        dis.close();

        X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
        KeyFactory kf = KeyFactory.getInstance(algorithm);
        publicKey = (RSAPublicKey) kf.generatePublic(spec);
        return this;
    }
}
