// Stand-in for the renamed AES block engine: wraps Bouncy Castle's AESEngine.
package b.b.a.a;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;

public class a_2 {
    private final BlockCipher engine = AESEngine.newInstance();

    public BlockCipher engine() {
        return engine;
    }
}
