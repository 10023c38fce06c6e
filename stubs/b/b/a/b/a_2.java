// Stand-in for the renamed CBC mode: wraps Bouncy Castle's CBC block cipher around an engine.
package b.b.a.b;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.modes.CBCBlockCipher;

public class a_2 {
    private final BlockCipher mode;

    public a_2(b.b.a.a.a_2 engine) {
        mode = CBCBlockCipher.newInstance(engine.engine());
    }

    public BlockCipher mode() {
        return mode;
    }
}
