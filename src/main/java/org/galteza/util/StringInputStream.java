/*
 * Returns the first length characters of data, one per read, with values above 0xff clamped to
 * 0xff; once position reaches length it returns -1.
 */
package org.galteza.util;

import java.io.InputStream;

final class StringInputStream extends InputStream {

    private final String data;
    private final int length;
    int position;
    
    StringInputStream(int length, String data) {
        this.length = length;
        this.data = data;
    }
    
    public int read() {
        return (position!=length) ? Math.min(0xff, data.charAt(position++)) : -1;
    }
    
}
