/*
 * Appends each written byte to the StringBuffer as a char from 0 to 255.
 */
package org.galteza.util;

import java.io.OutputStream;

final class StringBufferOutputStream extends OutputStream {

    private final StringBuffer sb;
    
    StringBufferOutputStream(StringBuffer sb) {
        this.sb = sb;
    }
    
    public void write(int b) {
        sb.append((char)(b & 0xff));
    }
    
}
