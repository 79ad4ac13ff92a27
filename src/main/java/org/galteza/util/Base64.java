package org.galteza.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Utility class for Base64 encoding and decoding. <p>
 */
public class Base64 {

    private final static int[] decodeTable;
    static final int[] encodeTable;
    private final static String[] messages = { xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")) };
    /** The standard Base64 alphabet of RFC 4648 */
    private final static String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    static {
        decodeTable = new int[256];
        encodeTable = new int[64];
        for (int i=0;i<256;i++)
            decodeTable[i] = -1;
        // The encoding alphabet is the standard one of RFC 4648
        for (int i=0;i<ALPHABET.length();i++) {
            char c = ALPHABET.charAt(i);
            decodeTable[c] = i;
            encodeTable[i] = (byte)c;
        }
    }

    static int readCodeByte(InputStream in, boolean tolerant) throws IOException {
        int b;
        while((b = in.read())>=0) {
            if(tolerant) {
                if (b=='=' || decodeTable[b] != -1)
                    return b;
            } else {
                switch(b) {
                    case '\n':
                    case '\r':
                    case ' ':
                    case '\t':
                    case 0:
                        continue; // ignore
                    default:
                        return b;
                }
            }
        }
        return b;
    }

    static final int decodeDigit(int c) throws IOException {
        int i = decodeTable[c];
        if (i<0)
            throw new IOException(messages[1] + Integer.toHexString(c));
        return i;
    }

    /**
     * Return an InputStream which decodes Base64 data from the given Reader. If <code>tolerant</code> 
     * is true then any characters in the input that are not Base64 digits are ignored.
     */
    public static InputStream getDecoder(Reader r, boolean tolerant) {
        return getDecoder(new ReaderInputStream(r), tolerant);
    }
    
    /**
     * Return an InputStream which decodes Base64 data from the given stream. If <code>tolerant</code> 
     * is true then any characters in the input that are not Base64 digits are ignored.
     */
    public static InputStream getDecoder(InputStream in, boolean tolerant) {
        return new DecodingInputStream(in, tolerant);
    }
    
    /**
     * Decode a String of Base64 and return the buffer. The sequence of characters in
     * the string can optionally contain newline, carriage-return, space, tab or NUL
     * characters, although no check is made that they don't appear in the wrong place.
     * If other non-Base64 characters should be skipped, use
     * <code>getDecoder(Reader, boolean)</code> instead.
     * @throws IllegalArgumentException if the input contains invalid Base64 data.
     * @see #getDecoder(Reader,boolean)
     */
    public static byte[] decode(String s) {
        if (s==null)
            return null;
        if (s.length()==0)
            return new byte[0];
        try {
            InputStream in = getDecoder(new StringInputStream(s.length(), s), false);
            ByteArrayOutputStream out = new ByteArrayOutputStream(s.length()/4*3);
            int b;
            while((b = in.read()) >= 0)
                out.write(b);
            in.close();
            return out.toByteArray();
        } catch(IOException e) {
            IllegalArgumentException i;
            try {
                i = (IllegalArgumentException)new IllegalArgumentException(messages[0]).initCause(e);
            } catch(Throwable t) {
                i = new IllegalArgumentException(e.getMessage());
            }
            throw i;
        }
    }

    /**
     * Return an OutputStream which encodes all data written to it into Base64, and sends that output to the
     * given Writer. This stream should be
     * closed when writing is finished in order to output the final bytes.
     * @param lineWrap If true then the encoder adds newlines every 72 characters for readability, otherwise
     * the entire output appears on a single line.
     * @see #getEncoder(Writer,boolean)
     */
    public static OutputStream getEncoder(Writer w, boolean lineWrap) {
        return Base64.getEncoder(new WriterOutputStream(w), lineWrap);
    }

    /**
     * Return an OutputStream which encodes all data written to it into Base64, and sends that output to the
     * given OutputStream. This stream should be
     * closed when writing is finished in order to output the final bytes.
     * @param lineWrap If true then the encoder adds newlines every 72 characters for readability, otherwise
     * the entire output appears on a single line.
     * @see #getEncoder(Writer,boolean)
     */
    public static OutputStream getEncoder(OutputStream out, boolean lineWrap) {
        return new EncodingOutputStream(out, lineWrap);
    }
    
    /**
     * Return a String containing Base64-encoded data of the contents of the given buffer
     */
    public static final String encode(byte[] buf) {
        if (buf==null)
            return null;
        if (buf.length == 0)
            return "";
        try {
            StringBuffer sb = new StringBuffer((int)(4*Math.ceil(buf.length/3f)));
            OutputStream out = Base64.getEncoder(new StringBufferOutputStream(sb), false);
            out.write(buf);
            out.close();
            return sb.toString();
        } catch(IOException e) {
            throw new RuntimeException(messages[2], e);
        }
    }

    private static char[] toXorChars(final String s) {
        // First step of unscrambling a string constant
        final char[] chars = s.toCharArray();
        if (chars.length==1)
            chars[0] ^= chars.length << 5;
        return chars;
    }
    
    private static String xorDecode(char[] chars) {
        // Second step of unscrambling a string constant
        for (int p=0,l=chars.length;l>p;p++) {
            int key;
            switch (p % 5) {
                case 0: key = 117; break;
                case 1: key = 24; break;
                case 2: key = 91; break;
                case 3: key = 32; break;
                default: key = 32;
            }
            chars[p] = (char)(chars[p]^key);
        }
        return new String(chars).intern();
    }

}
