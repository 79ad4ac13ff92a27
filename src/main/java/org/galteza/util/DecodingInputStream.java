/*
 * Turns a stream of Base64 characters back into bytes. Each refill reads four code characters
 * through Base64.readCodeByte and packs their 6-bit values into bitBuffer. It then records in
 * pendingBytes how many decoded bytes remain to be handed out. read() returns those bytes
 * high-order first, one per call, and refills only when pendingBytes reaches zero. An '=' in the
 * third or fourth position shortens a group to one or two bytes.
 */
package org.galteza.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes Base64 data read from an underlying stream, four digits at a time.
 */

final class DecodingInputStream extends InputStream {

    /**
     * Number of decoded bytes still held in bitBuffer, from 0 to 3; zero means the next read must
     * fetch a new group.
     */
    int pendingBytes;
    private final InputStream in;
    private final boolean tolerant;
    int bitBuffer;
    private final static String[] messages = { xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

    DecodingInputStream(InputStream in, boolean tolerant) {
        this.in = in;
        this.tolerant = tolerant;
    }

    public void close() throws IOException {
        in.close();
    }

    public int available() throws IOException {
        // Estimate only: every four code characters yield at most three bytes, so 8 available
        // characters report 6.
        return (in.available() / 4) * 3;
    }

    public int read() throws IOException {
        if (pendingBytes==0) {
            int b0 = Base64.readCodeByte(in, tolerant);
            // End of input is accepted only at a group boundary; a group cut short after one, two
            // or three characters raises an exception.
            if (b0<0) {
                pendingBytes=0;
            } else {
                int b1 = Base64.readCodeByte(in, tolerant);
                if (b1<0)
                    throw new EOFException(messages[0]);
                int b2 = Base64.readCodeByte(in, tolerant);
                if (b2<0)
                    throw new EOFException(messages[2]);
                int b3 = Base64.readCodeByte(in, tolerant);
                if (b3<0)
                    throw new IOException(messages[1]);
                // Full group example: digits 1, 2, 3, 4 give 1<<18|2<<12|3<<6|4 = 0x0420C4, read
                // out as 0x04, 0x20, 0xC4. An '=' anywhere else reaches decodeDigit, which throws
                // because '=' has no table entry.
                if (b3!='=') {
                    bitBuffer = (Base64.decodeDigit(b0) << 18) | (Base64.decodeDigit(b1) << 12) | (Base64.decodeDigit(b2) << 6) | Base64.decodeDigit(b3);
                    pendingBytes = 3;
                } else if (b2!='=') {
                    // Three digits carry 18 bits; shifting the last one right by 2 drops the
                    // padding bits and leaves 16 bits, or two bytes.
                    bitBuffer = (Base64.decodeDigit(b0) << 10) | (Base64.decodeDigit(b1) << 4) | (Base64.decodeDigit(b2) >> 2);
                    pendingBytes = 2;
                } else {
                    // Two digits carry 12 bits; dropping the low four leaves one byte.
                    bitBuffer = (Base64.decodeDigit(b0) << 2) | (Base64.decodeDigit(b1) >> 4);
                    pendingBytes = 1;
                }
            }
        }
        if (pendingBytes==0)
            return -1;
        // Decrementing first makes the shift pick the highest remaining byte: with 3 pending, the
        // shifts are 16, 8, then 0.
        pendingBytes--;
        return (bitBuffer >> (8*pendingBytes)) & 0xff;
    }

    private static char[] toXorChars(final String s) {
        // First step of unscrambling a string constant
        final char[] chars = s.toCharArray();
        if (chars.length==1)
            chars[0] ^= 0x1e;
        return chars;
    }
    
    private static String xorDecode(char[] chars) {
        // Second step of unscrambling a string constant
        for (int p=0,l=chars.length;l>p;p++) {
            int key;
            switch (p % 5) {
                case 0: key = 4; break;
                case 1: key = 64; break;
                case 2: key = 27; break;
                case 3: key = 56; break;
                default: key = 30;
            }
            chars[p] = (char)(chars[p]^key);
        }
        return new String(chars).intern();
    }

}
