// Stand-in for the scanner SDK's class info of a generic ID card: which kind of document was read.
package com.microblink.entities.recognizers.blinkid.generic.classinfo;

import java.io.Serializable;

public class ClassInfo implements Serializable {
    private final Type type;

    public ClassInfo(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
