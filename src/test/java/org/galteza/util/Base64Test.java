/*
 * Checks Base64 encoding and decoding, both whole and through streams, with and without the
 * boolean option. It also checks that a flush partway through leaves no padding or early line
 * break, and that WriterOutputStream maps each byte to the char of the same value.
 */
package org.galteza.util;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import org.junit.Test;

public class Base64Test {

    @Test
    public void roundTrip() throws Exception {
        assertEquals("Zm9vYmFy", Base64.encode("foobar".getBytes("US-ASCII")));
        assertEquals("Zg==", Base64.encode("f".getBytes("US-ASCII")));
        assertEquals("fo", new String(Base64.decode("Zm8=\n"), "US-ASCII"));
        StringWriter w = new StringWriter();
        OutputStream out = Base64.getEncoder(w, true);
        out.write(new byte[] { (byte)0xfb, (byte)0xff, 'x', 'y' });
        out.close();
        assertEquals("+/94eQ==", w.toString());
        // With true, the stray '*' is skipped and the four bytes still decode.
        InputStream in = Base64.getDecoder(new StringReader("+/9*4eQ=="), true);
        assertEquals(0xfb, in.read());
        assertEquals(0xff, in.read());
        assertEquals('x', in.read());
        assertEquals('y', in.read());
        assertEquals(-1, in.read());
    }

    @Test(expected = IllegalArgumentException.class)
    public void decodeWideChar() {
        // A char above 0xFF is rejected rather than cut down to a byte.
        Base64.decode("AB\u0100C");
    }

    @Test
    public void flushMidData() throws Exception {
        StringWriter w = new StringWriter();
        OutputStream out = Base64.getEncoder(w, false);
        out.write(new byte[] { 'f', 'o' });
        // The flush after "fo" must not pad, or the output would not be "Zm9v".
        out.flush();
        out.write('o');
        out.close();
        assertEquals("Zm9v", w.toString());
        w = new StringWriter();
        out = Base64.getEncoder(w, true);
        out.write(new byte[3]);
        out.flush();
        out.write(new byte[51]);
        out.close();
        // The 3 and 51 bytes make 54, which encode to 72 chars, so the first break comes after 72
        // chars even with a flush between the writes.
        assertEquals(72, w.toString().indexOf('\n'));
    }

    @Test
    public void writerStreamKeepsHighBytes() throws Exception {
        StringWriter w = new StringWriter();
        new WriterOutputStream(w).write(new byte[] { (byte)0xe9 });
        assertEquals("\u00e9", w.toString());
    }
}
