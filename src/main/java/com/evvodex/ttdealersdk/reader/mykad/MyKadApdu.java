package com.evvodex.ttdealersdk.reader.mykad;

/**
 * The APDUs that read a MyKad through the USB reader. The application is selected first
 * (selectAppCommand, then getResponseCommand); after that each field is read with three commands
 * from its inner class, created as {@code apdu.new OriginalNameApdu()} and so on:
 * <ul>
 * <li>lengthCommand {@code C8 32 00 00 05 08 00 00 <length LE16>} announces how many bytes follow,</li>
 * <li>selectCommand {@code CC 00 00 00 08 <file LE16> 01 00 <offset LE16> <length LE16>} points at
 * the field,</li>
 * <li>readCommand {@code CC 06 00 00 <length>} returns the field bytes followed by the two status
 * bytes.</li>
 * </ul>
 * Where each field lives (file, offset, length in bytes) is listed once below. Text fields are
 * space-padded; the birth date (yyyyMMdd) and the postcode are packed BCD.
 */
public class MyKadApdu {

    public byte[] selectAppCommand = {
            0x00, (byte) 0xA4, 0x04, 0x00, 0x0A,
            (byte) 0xA0, 0x00, 0x00, 0x00, 0x74, 0x4A, 0x50, 0x4E, 0x00, 0x10};
    public byte[] getResponseCommand = {0x00, (byte) 0xC0, 0x00, 0x00, 0x05};

    // Field locations: {file, offset, length}.
    private static final int[] ORIGINAL_NAME = {1, 0x0003, 150};
    private static final int[] ID_NUMBER = {1, 0x0111, 13};
    private static final int[] GENDER = {1, 0x011E, 1};
    private static final int[] BIRTH_DATE = {1, 0x0127, 4};
    private static final int[] ADDRESS_1 = {4, 0x0003, 30};
    private static final int[] ADDRESS_2 = {4, 0x0021, 30};
    private static final int[] ADDRESS_3 = {4, 0x003F, 30};
    private static final int[] POSTCODE = {4, 0x005D, 3};
    private static final int[] CITY = {4, 0x0060, 25};
    private static final int[] STATE = {4, 0x0079, 30};

    /**
     * The three commands that read one field at {file, offset, length}.
     */
    public abstract class FieldApdu {
        public byte[] lengthCommand;
        public byte[] selectCommand;
        public byte[] readCommand;

        FieldApdu(int[] location) {
            int file = location[0];
            int offset = location[1];
            int length = location[2];
            lengthCommand = new byte[]{(byte) 0xC8, 0x32, 0x00, 0x00, 0x05,
                    0x08, 0x00, 0x00, (byte) length, (byte) (length >> 8)};
            selectCommand = new byte[]{(byte) 0xCC, 0x00, 0x00, 0x00, 0x08,
                    (byte) file, (byte) (file >> 8), 0x01, 0x00,
                    (byte) offset, (byte) (offset >> 8), (byte) length, (byte) (length >> 8)};
            readCommand = new byte[]{(byte) 0xCC, 0x06, 0x00, 0x00, (byte) length};
        }
    }

    public class OriginalNameApdu extends FieldApdu {
        public OriginalNameApdu() {
            super(ORIGINAL_NAME);
        }
    }

    public class IdNumberApdu extends FieldApdu {
        public IdNumberApdu() {
            super(ID_NUMBER);
        }
    }

    public class BirthDateApdu extends FieldApdu {
        public BirthDateApdu() {
            super(BIRTH_DATE);
        }
    }

    public class GenderApdu extends FieldApdu {
        public GenderApdu() {
            super(GENDER);
        }
    }

    public class Address1Apdu extends FieldApdu {
        public Address1Apdu() {
            super(ADDRESS_1);
        }
    }

    public class Address2Apdu extends FieldApdu {
        public Address2Apdu() {
            super(ADDRESS_2);
        }
    }

    public class Address3Apdu extends FieldApdu {
        public Address3Apdu() {
            super(ADDRESS_3);
        }
    }

    public class PostcodeApdu extends FieldApdu {
        public PostcodeApdu() {
            super(POSTCODE);
        }
    }

    public class CityApdu extends FieldApdu {
        public CityApdu() {
            super(CITY);
        }
    }

    public class StateApdu extends FieldApdu {
        public StateApdu() {
            super(STATE);
        }
    }
}
