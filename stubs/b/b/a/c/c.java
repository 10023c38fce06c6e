// Stand-in for the renamed padded buffered cipher: Bouncy Castle's PaddedBufferedBlockCipher with PKCS7 padding.
package b.b.a.c;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;

import java.io.IOException;

public class c {
    private final PaddedBufferedBlockCipher cipher;

    public c(b.b.a.b.a_2 mode) {
        cipher = new PaddedBufferedBlockCipher(mode.mode(), new PKCS7Padding());
    }

    /** init */
    public void a(boolean forEncryption, b.b.a.d.a_2 key) {
        cipher.init(forEncryption, key);
    }

    /** getOutputSize */
    public int a(int length) {
        return cipher.getOutputSize(length);
    }

    /** processBytes */
    public int a(byte[] in, int inOff, int length, byte[] out, int outOff) {
        return cipher.processBytes(in, inOff, length, out, outOff);
    }

    /** doFinal; bad padding on decryption throws an IOException. */
    public int a(byte[] out, int outOff) throws IOException {
        try {
            return cipher.doFinal(out, outOff);
        } catch (InvalidCipherTextException e) {
            throw new IOException(e);
        }
    }
}
