// Stand-in for the renamed hex codec: hands on to commons-codec.
package b.a.a.a.a;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

import java.nio.charset.StandardCharsets;

public class a_2 {
    public static byte[] a(byte[] hex) {
        try {
            return Hex.decodeHex(new String(hex, StandardCharsets.UTF_8));
        } catch (DecoderException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
