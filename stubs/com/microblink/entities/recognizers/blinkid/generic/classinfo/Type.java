// Stand-in for the scanner SDK's document type of a generic ID card (the kinds this library handles).
package com.microblink.entities.recognizers.blinkid.generic.classinfo;

public enum Type {
    MyKad, MyPR, iKAD, MyTentera
}
