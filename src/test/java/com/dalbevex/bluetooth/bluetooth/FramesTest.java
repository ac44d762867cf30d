/*
 * Checks that Frames.build wraps a command and its data as FF, a length byte, command, data, a
 * checksum byte and FE, and that hexToBytes reads hex text into bytes.
 */
package com.dalbevex.bluetooth.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FramesTest {

    @Test
    public void framesCountLengthAndChecksumAsTheSeatsGivenFramesDo() {
        // The length 05 counts the four body bytes plus the checksum byte; 05+1E+03+06+01 = 0x2D,
        // so the checksum adds in the length byte as well.
        assertEquals("FF051E0306012DFE", Frames.build("1e", "0306", "01"));
        assertEquals("FF041F030329FE", Frames.build("1f", "0303", ""));
        assertEquals("FF033E0041FE", Frames.build("3e", "00", ""));
        assertEquals("FF027F81FE", Frames.build("7f", "", ""));
        // The checksum keeps only the low byte of the sum.
        assertEquals("FF051E0306FF2BFE", Frames.build("1e", "0306", "ff"));
    }

    @Test
    public void hexTextBecomesBytes() {
        assertArrayEquals(new byte[]{(byte) 0x88, 0x01, (byte) 0xA7, 0x09, (byte) 0xA8, 0x58},
                Frames.hexToBytes("8801A709A858"));
    }
}
