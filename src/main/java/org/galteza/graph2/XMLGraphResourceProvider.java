package org.galteza.graph2;

import java.awt.Paint;

/**
 * An interface for returning {@link java.awt.Paint} objects based on strings.
 */
public interface XMLGraphResourceProvider {

    /**
     * Return a {@link java.awt.Paint} object identified by the specified String.
     * @param value a String identifying the particular Paint object.
     * @return a Paint object
     */
    public Paint getPaint(String value);
    
}
