// Stand-in for the renamed USB smart-card reader driver (vendor 0x072F, product 0x90CC): a one-slot reader whose card is handed in by insertCard.
package a.a.a;

/*
 * The card answers the commands of reader/mykad/MyKadApdu: select application -> 61 05, get response
 * -> "JPN-1" 90 00, then per field length, select (file, offset, length) and read -> the bytes, 90 00.
 * Errors: 6A 82 unknown application or file, 69 85 wrong order, 67 00 lengths that differ, 6B 00
 * past the end of the file, 6D 00 unknown command. Text is space-padded ASCII; the birth date
 * (yyyyMMdd) and the postcode (5 digits and a 0 nibble) are packed BCD.
 */

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class i {
    /** Slot states passed to a_2.a. */
    private static final int STATE_ABSENT = 1;
    private static final int STATE_PRESENT = 2;

    private static final String[] FIELDS = {"name", "idNumber", "gender", "birthDate", "address1", "address2", "address3", "postcode", "city", "state"};
    private static final int[] FILES = {1, 1, 1, 1, 4, 4, 4, 4, 4, 4};
    private static final int[] OFFSETS = {0x003, 0x111, 0x11E, 0x127, 0x03, 0x21, 0x3F, 0x5D, 0x60, 0x79};
    private static final int[] LENGTHS = {150, 13, 1, 4, 30, 30, 30, 3, 25, 30};
    private static final byte[] AID = {(byte) 0xA0, 0x00, 0x00, 0x00, 0x74, 0x4A, 0x50, 0x4E, 0x00, 0x10};
    private static final byte[] APPLICATION_NAME = "JPN-1".getBytes(StandardCharsets.US_ASCII);

    /** The card in the slot (its files by number), or null when the slot is empty. */
    private static volatile Map<Integer, byte[]> cardFiles;
    /** The reader opened last: the one the physical device answers to. */
    private static volatile i current;

    /** Notified of slot changes (slot, previous state, current state). */
    public interface a_2 {
        void a(int slotNum, int prevState, int currState);
    }

    private final UsbManager usbManager;
    private boolean opened;
    private a_2 listener;
    private boolean powered;
    private int protocol;
    private boolean applicationSelected;
    private byte[] pendingResponse;
    private int announcedLength = -1;
    private byte[] selectedFile;
    private int selectedOffset;
    private int selectedLength;

    public i(UsbManager usbManager) {
        this.usbManager = usbManager;
    }

    /** Writes the given fields (keys as in the layout above; birthDate as yyyyMMdd) on a card and inserts it. */
    public static void insertCard(Map<String, String> fields) {
        Map<Integer, byte[]> files = new HashMap<>();
        files.put(1, new byte[0x12B]);
        files.put(4, new byte[0x097]);
        for (int f = 0; f < FIELDS.length; f++) {
            String value = fields.get(FIELDS[f]) == null ? "" : fields.get(FIELDS[f]);
            byte[] bytes = (FIELDS[f].equals("birthDate") || FIELDS[f].equals("postcode"))
                    ? bcd(value, LENGTHS[f]) : text(value, LENGTHS[f]);
            System.arraycopy(bytes, 0, files.get(FILES[f]), OFFSETS[f], LENGTHS[f]);
        }
        changeCard(files);
    }

    public static void removeCard() {
        changeCard(null);
    }

    private static void changeCard(Map<Integer, byte[]> files) {
        int prevState = cardFiles == null ? STATE_ABSENT : STATE_PRESENT;
        cardFiles = files;
        i reader = current;
        if (reader != null) {
            reader.powered = false;
            reader.resetCard();
            if (reader.listener != null) {
                reader.listener.a(0, prevState, files == null ? STATE_ABSENT : STATE_PRESENT);
            }
        }
    }

    private static byte[] text(String value, int length) {
        byte[] bytes = new byte[length];
        Arrays.fill(bytes, (byte) ' ');
        byte[] chars = value.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(chars, 0, bytes, 0, Math.min(chars.length, length));
        return bytes;
    }

    private static byte[] bcd(String digits, int length) {
        StringBuilder padded = new StringBuilder(digits);
        while (padded.length() < length * 2) {
            padded.append('0');
        }
        byte[] bytes = new byte[length];
        for (int b = 0; b < length; b++) {
            bytes[b] = (byte) (((padded.charAt(2 * b) - '0') << 4) | (padded.charAt(2 * b + 1) - '0'));
        }
        return bytes;
    }

    /** Opens the reader; a device other than this reader's model is refused. */
    public void b(UsbDevice device) {
        if (device == null || device.getVendorId() != 0x072F || device.getProductId() != 0x90CC) {
            throw new IllegalArgumentException("Not a supported reader: " + device);
        }
        opened = true;
        powered = false;
        resetCard();
        current = this;
    }

    public boolean b() {
        return opened;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Powers the card: action 0 powers it down, any other action (1 warm, 2 cold reset) powers it up afresh. */
    public void a(int slot, int action) {
        powered = action != 0 && cardFiles != null;
        resetCard();
    }

    /** Sets the transmission protocol and returns it. */
    public int b(int slot, int protocol) {
        this.protocol = protocol;
        return protocol;
    }

    /** Sends one APDU to a powered card; the answer (data and status word) is cut to outLen. Returns the bytes written. */
    public int a(int slot, byte[] in, int inLen, byte[] out, int outLen) {
        if (!powered) {
            throw new IllegalStateException("No powered card in slot " + slot);
        }
        byte[] response = answer(Arrays.copyOf(in, inLen));
        int length = Math.min(response.length, outLen);
        System.arraycopy(response, 0, out, 0, length);
        return length;
    }

    private void resetCard() {
        applicationSelected = false;
        pendingResponse = null;
        announcedLength = -1;
        selectedFile = null;
    }

    private byte[] answer(byte[] apdu) {
        int cla = apdu[0] & 0xFF;
        int ins = apdu[1] & 0xFF;
        if (cla == 0x00 && ins == 0xA4) {
            applicationSelected = Arrays.equals(Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)), AID);
            if (!applicationSelected) {
                return status(0x6A, 0x82);
            }
            pendingResponse = APPLICATION_NAME;
            return status(0x61, pendingResponse.length);
        }
        if (cla == 0x00 && ins == 0xC0) {
            if (pendingResponse == null) {
                return status(0x69, 0x85);
            }
            byte[] data = Arrays.copyOf(pendingResponse, Math.min(apdu[4] & 0xFF, pendingResponse.length));
            pendingResponse = null;
            return withStatus(data);
        }
        if (!applicationSelected) {
            return status(0x69, 0x85);
        }
        if (cla == 0xC8 && ins == 0x32) {
            announcedLength = word(apdu, 8);
            return status(0x90, 0x00);
        }
        if (cla == 0xCC && ins == 0x00) {
            byte[] file = cardFiles.get(word(apdu, 5));
            if (file == null) {
                return status(0x6A, 0x82);
            }
            int offset = word(apdu, 9);
            int length = word(apdu, 11);
            if (length != announcedLength) {
                return status(0x67, 0x00);
            }
            if (offset + length > file.length) {
                return status(0x6B, 0x00);
            }
            selectedFile = file;
            selectedOffset = offset;
            selectedLength = length;
            return status(0x90, 0x00);
        }
        if (cla == 0xCC && ins == 0x06) {
            if (selectedFile == null) {
                return status(0x69, 0x85);
            }
            if ((apdu[4] & 0xFF) != selectedLength) {
                return status(0x67, 0x00);
            }
            return withStatus(Arrays.copyOfRange(selectedFile, selectedOffset, selectedOffset + selectedLength));
        }
        return status(0x6D, 0x00);
    }

    private static int word(byte[] apdu, int at) {
        return (apdu[at] & 0xFF) | ((apdu[at + 1] & 0xFF) << 8);
    }

    private static byte[] status(int sw1, int sw2) {
        return new byte[] {(byte) sw1, (byte) sw2};
    }

    private static byte[] withStatus(byte[] data) {
        byte[] response = Arrays.copyOf(data, data.length + 2);
        response[data.length] = (byte) 0x90;
        response[data.length + 1] = 0x00;
        return response;
    }
}
