/*
 * Holds the fields read from a card, each decoded from raw bytes. Text fields become ISO-8859-1
 * strings, and birth date and postcode become upper-case hex digits. Every setter takes the byte
 * array and a length cap, and null data sets the field to null.
 */
package com.evvodex.ttdealersdk.reader.mykad;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

import org.bouncycastle.util.encoders.Hex;

public class MyKadInfo {

    private String originalName, idNumber, birthDate, gender, address1, address2, address3,
            postcode, city, state, nationality;

    private static String text(byte[] data, int length) {
        // Decodes at most length bytes, never more than the array holds, then trims. trim removes
        // every character up to a space, so trailing NUL bytes go as well as padding spaces.
        return data == null ? null : new String(data, 0, Math.min(length, data.length), ISO_8859_1).trim();
    }

    private static String bcd(byte[] data, int length) {
        // Each byte becomes two hex digits, so length counts digits, not bytes; e.g. bytes 0x12
        // 0x34 give "1234", and a length of 3 keeps "123".
        String digits = data == null ? null : Hex.toHexString(data).toUpperCase();
        return digits == null ? null : digits.substring(0, Math.min(length, digits.length())).trim();
    }

    public void setOriginalName(byte[] data, int length) { originalName = text(data, length); }
    public void setIdNumber(byte[] data, int length) { idNumber = text(data, length); }
    public void setBirthDate(byte[] data, int length) { birthDate = bcd(data, length); }
    public void setGender(byte[] data, int length) { gender = text(data, length); }
    public void setAddress1(byte[] data, int length) { address1 = text(data, length); }
    public void setAddress2(byte[] data, int length) { address2 = text(data, length); }
    public void setAddress3(byte[] data, int length) { address3 = text(data, length); }
    public void setPostcode(byte[] data, int length) { postcode = bcd(data, length); }
    public void setCity(byte[] data, int length) { city = text(data, length); }
    public void setState(byte[] data, int length) { state = text(data, length); }

    public String getOriginalName() { return originalName; }
    public String getIdNumber() { return idNumber; }
    public String getAddress1() { return address1; }
    public String getAddress2() { return address2; }
    public String getAddress3() { return address3; }
    public String getPostcode() { return postcode; }
    public String getNationality() { return nationality; }
}
