// Stand-in for the USB smart-card reader driver (ACS reader library): one slot, whose MyKad tests hand in
// with insertCard.
package com.acs.smartcard;

import android.hardware.usb.*;

import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;
import java.util.*;

public class Reader {
    // Each field's file, offset and length; birth date and postcode BCD, the rest text.
    private static final String[] FIELDS = {"name", "idNumber", "gender", "birthDate", "address1", "address2",
            "address3", "postcode", "city", "state"};
    private static final int[] FILES = {1, 1, 1, 1, 4, 4, 4, 4, 4, 4};
    private static final int[] OFFSETS = {0x003, 0x111, 0x11E, 0x127, 0x03, 0x21, 0x3F, 0x5D, 0x60, 0x79};
    private static final int[] LENGTHS = {150, 13, 1, 4, 30, 30, 30, 3, 25, 30};
    private static final byte[] AID = Hex.decode("A0000000744A504E0010");
    private static final byte[] NAME = "JPN-1".getBytes();

    private static volatile Map<Integer, byte[]> cardFiles;
    private static volatile Reader current;

    public interface OnStateChangeListener {
        void onStateChange(int slotNum, int prevState, int currState);
    }

    private boolean opened;
    private OnStateChangeListener listener;
    private boolean powered;
    private boolean applicationSelected;
    private int announcedLength;
    private byte[] selected;

    /**
     * The manager is unused here; the ACS library keeps it to open the device in open.
     */
    public Reader(UsbManager usbManager) {
    }

    public static void insertCard(Map<String, String> fields) {
        Map<Integer, byte[]> files = Map.of(1, new byte[0x12B], 4, new byte[0x097]);
        for (int f = 0; f < FIELDS.length; f++) {
            String value = fields.getOrDefault(FIELDS[f], "");
            int length = LENGTHS[f];
            boolean bcd = f == 3 || f == 7;
            byte[] bytes = bcd
                    ? Hex.decode((value + "0".repeat(2 * length)).substring(0, 2 * length))
                    : (value + " ".repeat(length)).substring(0, length).getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(bytes, 0, files.get(FILES[f]), OFFSETS[f], length);
        }
        changeCard(files);
    }

    public static void removeCard() {
        changeCard(null);
    }

    private static void changeCard(Map<Integer, byte[]> files) {
        int prevState = cardFiles == null ? 1 : 2;
        cardFiles = files;
        Reader reader = current;
        if (reader == null) return;
        reader.power(0, 0);
        if (reader.listener != null) reader.listener.onStateChange(0, prevState, files == null ? 1 : 2);
    }

    public void open(UsbDevice device) {
        if (device == null || device.getVendorId() != 0x072F || device.getProductId() != 0x90CC)
            throw new IllegalArgumentException("Not a supported reader: " + device);
        opened = true;
        power(0, 0);
        current = this;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Returns nothing here, while the ACS library's power returns the card's answer to reset.
     */
    public void power(int slot, int action) {
        powered = action != 0 && cardFiles != null;
        applicationSelected = false;
        announcedLength = -1;
        selected = null;
    }

    /**
     * Echoes the requested protocol, where the ACS library negotiates with the card and returns
     * the protocol it set.
     */
    public int setProtocol(int slot, int protocol) {
        return protocol;
    }

    /**
     * Answers from the files of the inserted test card instead of exchanging the APDU with a card
     * over USB, as the ACS library does.
     */
    public int transmit(int slot, byte[] in, int inLen, byte[] out, int outLen) {
        if (!powered) throw new IllegalStateException("No powered card in slot " + slot);
        byte[] response = answer(Arrays.copyOf(in, inLen));
        int length = Math.min(response.length, outLen);
        System.arraycopy(response, 0, out, 0, length);
        return length;
    }

    private byte[] answer(byte[] apdu) {
        int command = (apdu[0] & 0xFF) << 8 | apdu[1] & 0xFF;
        int length = apdu[4] & 0xFF;
        if (command == 0x00A4) {
            applicationSelected = Arrays.equals(Arrays.copyOfRange(apdu, 5, 5 + length), AID);
            return reply(applicationSelected ? 0x6100 | NAME.length : 0x6A82);
        }
        if (!applicationSelected) return reply(0x6985);
        if (command == 0x00C0) return reply(0x9000, Arrays.copyOf(NAME, Math.min(length, NAME.length)));
        if (command == 0xC832) {
            announcedLength = word(apdu, 8);
            return reply(0x9000);
        }
        if (command == 0xCC00) {
            byte[] file = cardFiles.get(word(apdu, 5));
            int offset = word(apdu, 9);
            int size = word(apdu, 11);
            int status = file == null ? 0x6A82 : size != announcedLength ? 0x6700
                    : offset + size > file.length ? 0x6B00 : 0x9000;
            if (status == 0x9000) selected = Arrays.copyOfRange(file, offset, offset + size);
            return reply(status);
        }
        if (command != 0xCC06) return reply(0x6D00);
        if (selected == null) return reply(0x6985);
        return length == selected.length ? reply(0x9000, selected) : reply(0x6700);
    }

    private static int word(byte[] apdu, int at) {
        return (apdu[at] & 0xFF) | (apdu[at + 1] & 0xFF) << 8;
    }

    private static byte[] reply(int status, byte... data) {
        byte[] response = Arrays.copyOf(data, data.length + 2);
        response[data.length] = (byte) (status >> 8);
        response[data.length + 1] = (byte) status;
        return response;
    }
}
