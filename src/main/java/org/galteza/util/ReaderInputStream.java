/*
 * Adapts a Reader to an InputStream one character at a time. Characters above 0xff are clamped to
 * 0xff, while -1 still marks end of input.
 */
package org.galteza.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

final class ReaderInputStream extends InputStream {

    private final Reader reader;
    
    ReaderInputStream(Reader reader) {
        this.reader = reader;
    }
    
    public int read() throws IOException {
        return Math.min(0xff, reader.read());
    }
    
    public void close() throws IOException {
        reader.close();
    }
}
