/*
 * Encodes bytes into Base64 characters on the wrapped stream. write packs bytes into accumulator
 * and emits four characters on every third byte. close calls finish, which writes the one or two
 * leftover bytes with '=' padding, and then closes the wrapped stream. Without close, the final
 * partial group is never written.
 */
package org.galteza.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class EncodingOutputStream extends FilterOutputStream {

    private final boolean lineWrap;
    /**
     * Total bytes written since the last finish; its remainder mod 3 tells finish how many bytes
     * wait in accumulator.
     */
    private int byteCount;
    private int accumulator;
    
    EncodingOutputStream(OutputStream out, boolean lineWrap) {
        super(out);
        this.lineWrap = lineWrap;
    }
    
    public void write(int b) throws IOException {
        accumulator = (accumulator << 8) | (b & 0xff);
        byteCount++;
        if (byteCount % 3==0) {
            out.write(Base64.encodeTable[(accumulator >> 18) & 077]);
            out.write(Base64.encodeTable[(accumulator >> 12) & 077]);
            out.write(Base64.encodeTable[(accumulator >> 6) & 077]);
            out.write(Base64.encodeTable[accumulator & 077]);
            accumulator = 0;
            // 54 input bytes produce 72 characters, so the newline falls after every 72 characters
            // of output.
            if (lineWrap && (byteCount %54)==0) {
                out.write('\n');
            }
        }
    }

    public void flush() throws IOException {
        out.flush();
    }

    // Writes the last one or two bytes with their padding, once the data has ended
    private void finish() throws IOException {
        if (byteCount % 3 == 1) {
            // Moves the lone byte to the top of 24 bits, so the two digits carry its 8 bits plus
            // four zero bits.
            accumulator = accumulator << 16;
            out.write(Base64.encodeTable[(accumulator >> 18) & 077]);
            out.write(Base64.encodeTable[(accumulator >> 12) & 077]);
            out.write('=');
            out.write('=');
        } else if (byteCount %3 == 2) {
            accumulator = accumulator << 8;
            out.write(Base64.encodeTable[(accumulator >> 18) & 077]);
            out.write(Base64.encodeTable[(accumulator >> 12) & 077]);
            out.write(Base64.encodeTable[(accumulator >> 6) & 077]);
            out.write('=');
        }
        out.flush();
        byteCount = 0;
    }
    
    public void close() throws IOException {
        finish();
        super.close();
    }
    
    
}
