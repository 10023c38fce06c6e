// Stand-in for the scanner SDK's Image: holds an encoded (JPEG or PNG) image and decodes it on demand.
package com.microblink.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Serializable;

public class Image implements Serializable {
    private final byte[] encoded;

    /** Stand-in only: the image as JPEG or PNG bytes. */
    public Image(byte[] encoded) {
        this.encoded = encoded;
    }

    /** Null when the bytes are not a decodable image. */
    public Bitmap convertToBitmap() {
        return BitmapFactory.decodeByteArray(encoded, 0, encoded.length);
    }
}
