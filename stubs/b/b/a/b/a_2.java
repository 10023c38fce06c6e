// Stand-in for the renamed CBC mode: Bouncy Castle's CBC mode around an engine.
package b.b.a.b;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.modes.CBCBlockCipher;

public class a_2 {
    public final BlockCipher mode;

    public a_2(b.b.a.a.a_2 engine) {
        mode = CBCBlockCipher.newInstance(engine);
    }
}
