// Stand-in for the renamed AES block engine: Bouncy Castle's AESEngine.
package b.b.a.a;

public class a_2 extends org.bouncycastle.crypto.engines.AESEngine {
}
