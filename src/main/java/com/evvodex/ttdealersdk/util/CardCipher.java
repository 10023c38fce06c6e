package com.evvodex.ttdealersdk.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Runs a cipher over a byte array, keyed from the UTF-8 bytes of the key string; only encryption
 * is exposed.
 */
public class CardCipher {
	private final String key;


	public CardCipher(String key) {
		this.key = key;
	}

	private byte[] crypt(boolean encrypt,byte[] base64appicationKey) throws IOException {
		byte[] bytes = key.getBytes("UTF-8");
		byte[] keyBytes  = b.a.a.a.a.a_2.a(bytes);

		b.b.a.d.a_2 aesKey = new b.b.a.d.a_2(keyBytes);
		b.b.a.c.c cipher = new b.b.a.c.c(new b.b.a.b.a_2(new b.b.a.a.a_2()));

		cipher.a(encrypt, aesKey);

		ByteArrayInputStream in = new ByteArrayInputStream(base64appicationKey);
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// outBuf is sized by the cipher for a full 1024-byte input chunk, so every chunk's output
		// fits and the final call can reuse it.
		int size = cipher.a(1024);
		byte[] inBuf = new byte[1024];
		byte[] outBuf = new byte[size];

		// read the input and run through Cipher
		for (int bytesRead; (bytesRead = in.read(inBuf)) > -1;) {
			int bytesWritten = cipher.a(inBuf, 0, bytesRead, outBuf, 0);
			if (bytesWritten > 0) {
				out.write(outBuf, 0, bytesWritten);
			}
		}

		// finalise the cipher output
		int bytesWritten = cipher.a(outBuf, 0);
		if (bytesWritten > 0) {
			out.write(outBuf, 0, bytesWritten);
		}

		return out.toByteArray();
	}


	public byte[] encrypt(byte[] base64appicationKey) throws IOException {
		return crypt(true, base64appicationKey);
	}


}
