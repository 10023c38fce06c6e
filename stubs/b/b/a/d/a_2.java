// Stand-in for the renamed key parameter: Bouncy Castle's KeyParameter (a zero IV in CBC mode).
package b.b.a.d;

import org.bouncycastle.crypto.params.KeyParameter;

public class a_2 extends KeyParameter {
    public a_2(byte[] key) {
        super(key);
    }
}
