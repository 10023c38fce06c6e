// Stand-in for the scanner SDK's Image: JPEG or PNG bytes, decoded on demand.
package com.microblink.image;

import android.graphics.*;

public class Image implements java.io.Serializable {
    private final byte[] encoded;

    public Image(byte[] encoded) { this.encoded = encoded; }

    public Bitmap convertToBitmap() { return BitmapFactory.decodeByteArray(encoded, 0, encoded.length); }
}
