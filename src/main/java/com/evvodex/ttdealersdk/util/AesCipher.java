/*
 * Turns a hex key string into AES key bytes and pushes the data through a Bouncy Castle padded CBC
 * cipher in 1024-byte chunks, collecting all output in memory.
 */
package com.evvodex.ttdealersdk.util;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Runs AES in CBC mode with PKCS7 padding and a zero IV over a byte array, keyed from the hex key
 * string; only encryption is exposed.
 */
public class AesCipher {
	private final String key;


	public AesCipher(String key) {
		this.key = key;
	}

	private byte[] crypt(boolean encrypt,byte[] data) throws IOException, DecoderException,
			InvalidCipherTextException {
		// The key is hex-decoded on every call, so 32 hex characters give a 16-byte key and 64
		// give 32; an odd length or a non-hex character throws DecoderException.
		byte[] bytes = key.getBytes("UTF-8");
		byte[] keyBytes  = new Hex().decode(bytes);

		KeyParameter aesKey = new KeyParameter(keyBytes);
		// A new cipher is built per call, so the instance keeps only the key string and separate
		// calls share no cipher state.
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(AESEngine.newInstance()));

		cipher.init(encrypt, aesKey);

		// An empty array skips the loop and still yields one 16-byte padding block.
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// outBuf is sized by the cipher for a full 1024-byte input chunk, so every chunk's output
		// fits and the final call can reuse it.
		int size = cipher.getOutputSize(1024);
		byte[] inBuf = new byte[1024];
		byte[] outBuf = new byte[size];

		// read the input and run through Cipher
		for (int bytesRead; (bytesRead = in.read(inBuf)) > -1;) {
			// The padded cipher holds back buffered bytes, so output lags input: a 20-byte input
			// writes 16 bytes here and leaves the rest for doFinal.
			int bytesWritten = cipher.processBytes(inBuf, 0, bytesRead, outBuf, 0);
			if (bytesWritten > 0) {
				out.write(outBuf, 0, bytesWritten);
			}
		}

		// finalise the cipher output
		int bytesWritten = cipher.doFinal(outBuf, 0);
		// doFinal adds PKCS7 padding, so the result is always the next multiple of 16 above the
		// input length: 20 bytes become 32, and exactly 16 also become 32 because a whole padding
		// block is added.
		if (bytesWritten > 0) {
			out.write(outBuf, 0, bytesWritten);
		}

		return out.toByteArray();
	}


	public byte[] encrypt(byte[] data) throws IOException, DecoderException,
			InvalidCipherTextException {
		return crypt(true, data);
	}


}
