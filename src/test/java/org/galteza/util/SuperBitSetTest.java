/*
 * Checks SuperBitSet's bit operations, its string form, equality, and resizing.
 */
package org.galteza.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class SuperBitSetTest {

    private static SuperBitSet bits(int n, long l) {
        SuperBitSet s = new SuperBitSet(n);
        s.parse(l);
        return s;
    }

    @Test
    public void setOperations() {
        SuperBitSet s = bits(8, 0xc);
        s.and(bits(8, 0xa));
        assertEquals("(00001000)", s.toString());
        s.or(bits(8, 0x3));
        s.xor(bits(8, 0x1));
        assertEquals("(00001010)", s.toString());
        // Negative rotation moves bits down: bits 1 and 3 go to 6 and 0.
        s.rot(-3);
        assertEquals("(01000001)", s.toString());
        // cut(3, 7) returns bits 3 to 6 and removes them, which leaves "0001".
        assertEquals("(1000)", s.cut(3, 7).toString());
        // Pasting two set bits at 1 inserts them and shifts the bits above up, so 4+2 bits give
        // "000111".
        s.paste(bits(2, 0x3), 1);
        assertEquals("(000111)", s.toString());
    }

    @Test
    public void parseStopsAt64() {
        // Bit 64 stays clear after parsing 1 into a 70-bit set.
        assertFalse(bits(70, 1).get(64));
    }

    @Test
    public void equalsSeesOnlyTheBits() {
        SuperBitSet a = new SuperBitSet(10);
        a.setAll();
        SuperBitSet b = bits(10, 0x3ff);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        SuperBitSet c = new SuperBitSet(64);
        c.resize(40);
        // Equality and hash depend only on the size and the bits, not on how the set was built or
        // resized.
        assertEquals(new SuperBitSet(40), c);
    }

    @Test
    public void growShowsZeros() {
        SuperBitSet s = new SuperBitSet(8);
        s.setAll();
        s.resize(16);
        assertEquals("(0000000011111111)", s.toString());
    }
}
