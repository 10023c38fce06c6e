// Stand-in for the renamed padded cipher: Bouncy Castle's PaddedBufferedBlockCipher (PKCS7 padding).
package b.b.a.c;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;

import java.io.IOException;

public class c extends PaddedBufferedBlockCipher {
    public c(b.b.a.b.a_2 mode) {
        super(mode.mode);
    }

    public void a(boolean forEncryption, b.b.a.d.a_2 key) { init(forEncryption, key); }

    public int a(int length) { return getOutputSize(length); }

    public int a(byte[] in, int inOff, int length, byte[] out, int outOff) {
        return processBytes(in, inOff, length, out, outOff);
    }

    public int a(byte[] out, int outOff) throws IOException {
        try {
            return doFinal(out, outOff);
        } catch (InvalidCipherTextException e) {
            throw new IOException(e);
        }
    }
}
