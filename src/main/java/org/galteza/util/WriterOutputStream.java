/*
 * Adapts a Writer to an OutputStream. Each byte is written as the char with the same value, from 0
 * to 255, and flush and close pass straight through to the Writer.
 */
package org.galteza.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

final class WriterOutputStream extends OutputStream {

    private final Writer writer;
    
    WriterOutputStream(Writer writer) {
        this.writer = writer;
    }
    
    public void write(int b) throws IOException {
        writer.write((char)(b & 0xff));
    }
    
    public void flush() throws IOException {
        writer.flush();
    }
    
    public void close() throws IOException {
        writer.close();
    }
    
}
