// Stand-in for the scanner SDK's ID card types (those this library handles).
package com.microblink.entities.recognizers.blinkid.generic.classinfo;

public enum Type { MyKad, MyPR, iKAD, MyTentera }
