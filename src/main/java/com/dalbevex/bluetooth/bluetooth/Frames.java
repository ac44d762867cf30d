/*
 * Turns hex command, location and value strings into one framed hex string. build joins and
 * uppercases the parts, converts them to bytes only to count them and sum them, and then formats
 * the original hex between the header and trailer bytes.
 */
package com.dalbevex.bluetooth.bluetooth;

import java.util.Locale;

/**
 * Frames for a new seat as hex text: FF, length, command, data, checksum, FE. The length counts the
 * command, data and checksum bytes; the checksum is the low byte of the length plus every command
 * and data byte.
 */
public class Frames {

    public static String build(String command, String location, String value) {
        String body = (command + location + value).toUpperCase(Locale.ROOT);
        byte[] bytes = hexToBytes(body);
        // The +1 counts the checksum byte. For example, "1E"+"0300"+"01" is 4 bytes, so the length
        // is 5 and the sum is 5+0x1E+0x03+0x00+0x01 = 0x27, giving FF051E03000127FE.
        int length = bytes.length + 1;
        int sum = length;
        for (byte b : bytes) {
            sum += b & 0xFF;
        }
        return String.format(Locale.ROOT, "FF%02X%s%02XFE", length, body, sum & 0xFF);
    }

    public static byte[] hexToBytes(String hex) {
        // An odd-length string drops its last nibble. parseInt throws NumberFormatException on a
        // pair that is not hex.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
