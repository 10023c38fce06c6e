/*
 * Byte commands for a card: a fixed application select, a fixed get-response, and for each field
 * three commands (length, select, read) built from a file number, a byte offset and a length. Each
 * FieldApdu subclass only fixes those three numbers for one field.
 */
package com.evvodex.ttdealersdk.reader.mykad;

public class MyKadApdu {

    public byte[] selectAppCommand = {
            0x00, (byte) 0xA4, 0x04, 0x00, 0x0A,
            (byte) 0xA0, 0x00, 0x00, 0x00, 0x74, 0x4A, 0x50, 0x4E, 0x00, 0x10};
    public byte[] getResponseCommand = {0x00, (byte) 0xC0, 0x00, 0x00, 0x05};

    /**
     * A non-static inner class, so every field command set has to be created through a MyKadApdu
     * instance, e.g. new MyKadApdu().new GenderApdu().
     */
    public abstract class FieldApdu {
        public byte[] lengthCommand, selectCommand, readCommand;

        /**
         * Two-byte values are written low byte first; e.g. length 150 gives 0x96 then 0x00, and
         * offset 0x0111 gives 0x11 then 0x01. readCommand keeps only the low byte of the length,
         * which matches the full value for lengths up to 255.
         */
        FieldApdu(int file, int offset, int length) {
            lengthCommand = new byte[]{(byte) 0xC8, 0x32, 0x00, 0x00, 0x05,
                    0x08, 0x00, 0x00, (byte) length, (byte) (length >> 8)};
            selectCommand = new byte[]{(byte) 0xCC, 0x00, 0x00, 0x00, 0x08,
                    (byte) file, (byte) (file >> 8), 0x01, 0x00,
                    (byte) offset, (byte) (offset >> 8), (byte) length, (byte) (length >> 8)};
            readCommand = new byte[]{(byte) 0xCC, 0x06, 0x00, 0x00, (byte) length};
        }
    }

    public class OriginalNameApdu extends FieldApdu {
        public OriginalNameApdu() { super(1, 0x0003, 150); }
    }

    public class IdNumberApdu extends FieldApdu {
        public IdNumberApdu() { super(1, 0x0111, 13); }
    }

    public class GenderApdu extends FieldApdu {
        public GenderApdu() { super(1, 0x011E, 1); }
    }

    public class BirthDateApdu extends FieldApdu {
        public BirthDateApdu() { super(1, 0x0127, 4); }
    }

    public class Address1Apdu extends FieldApdu {
        public Address1Apdu() { super(4, 0x0003, 30); }
    }

    public class Address2Apdu extends FieldApdu {
        public Address2Apdu() { super(4, 0x0021, 30); }
    }

    public class Address3Apdu extends FieldApdu {
        public Address3Apdu() { super(4, 0x003F, 30); }
    }

    public class PostcodeApdu extends FieldApdu {
        public PostcodeApdu() { super(4, 0x005D, 3); }
    }

    public class CityApdu extends FieldApdu {
        public CityApdu() { super(4, 0x0060, 25); }
    }

    public class StateApdu extends FieldApdu {
        public StateApdu() { super(4, 0x0079, 30); }
    }
}
