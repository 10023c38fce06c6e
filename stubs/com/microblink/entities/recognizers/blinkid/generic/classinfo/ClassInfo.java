// Stand-in for the scanner SDK's class info: which kind of ID card was read.
package com.microblink.entities.recognizers.blinkid.generic.classinfo;

public class ClassInfo implements java.io.Serializable {
    private final Type type;

    public ClassInfo(Type type) { this.type = type; }

    public Type getType() { return type; }
}
