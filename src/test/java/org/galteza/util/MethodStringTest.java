/*
 * Checks that parseConstructor accepts a call with or without "new" and with quoted string
 * arguments, and that parseMethod finds a static method by its parameter types.
 */
package org.galteza.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class MethodStringTest {

    @Test
    public void constructAndCall() throws Exception {
        assertEquals(Integer.valueOf(5), MethodString.parseConstructor("java.lang.Integer(5)"));
        assertEquals("abc", MethodString.parseConstructor("new java.lang.StringBuffer('abc')").toString());
        assertEquals(2.0, MethodString.parseMethod("java.lang.Math.abs", new Class[] { Double.TYPE }).invoke(null, -2.0));
    }
}
