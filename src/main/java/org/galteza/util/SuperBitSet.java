package org.galteza.util;

/**
 * A class that represents a set of bits of arbitrary, fixed length.
 */

public class SuperBitSet implements Cloneable {
    
    private int bitCount;
    /**
     * Bit i lives in words[i>>5] at position i%32; bits at or above bitCount in the last word may
     * be set.
     */
    private int[] words;

    public SuperBitSet(SuperBitSet clone) {
        this(clone.bitCount);
        System.arraycopy(clone.words,0,words,0,words.length);
    }

    @Override
    public Object clone() {
        try {
            SuperBitSet copy = (SuperBitSet)super.clone();
            copy.words = words.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone() cannot throw here.
            throw new Error();
        }
    }

    /** 
     * Return a new SuperBitSet with the specified number of bits
     */
    public SuperBitSet(int bitCount) {
        this.bitCount = bitCount;
        // Rounds up to whole 32-bit words, e.g. 33 bits need 2 words.
        words = new int[(bitCount+32-1)>>5];
    }

    /**
     * Set each bit that is set in the supplied long, up to the size of this set.
     */
    public void parse(long l) {
        // Only bits below 64 are meaningful; Java masks a long shift count to 6 bits, so the loop
        // stops at bit 63 even for sets of more than 64 bits.
        for (int i=0;i<bitCount && i<64;i++) {
            if ((l&(1L<<i))!=0)
                set(i);
        }
    }
    
    /**
     * Return the number of bits in the BitSet
     */
    public int size() {
        return bitCount;
    }
    
    /**
     * Set all bits to 0
     */
    public void clearAll() {
        for (int i=0;i<words.length;i++)
            words[i]=0;
    }
    
    /**
     * Set all bits to 1
     */
    public void setAll() {
        for (int i=0;i<words.length;i++)
            words[i]=0;
        // Inverting whole words also sets the spare bits above bitCount in the last word, which
        // equals and hashCode ignore.
        invert();
    }
    
    /** Set the specified bit to 1 */
    public void set(int i) {
        if (i<0 || i>=bitCount)
            throw new ArrayIndexOutOfBoundsException("Bit "+i+" is outside range 0-"+(bitCount-1));
        words[i>>5]|=1<<(i%32);
    }
    
    /** Set the specified bit to 0 */
    public void clear(int i) {
        if (i<0 || i>=bitCount)
            throw new ArrayIndexOutOfBoundsException("Bit "+i+" is outside range 0-"+(bitCount-1));
        words[i>>5]&=~(1<<(i%32));
    }
    
    /** Get the specified bit */
    public boolean get(int i) {
        if (i<0 || i>=bitCount)
            throw new ArrayIndexOutOfBoundsException("Bit "+i+" is outside range 0-"+(bitCount-1));
        return (words[i>>5]&(1<<(i%32)))!=0;
    }

    /**
     * Return true if all the bits are set
     */
    public boolean allSet() {
        for (int i=0;i<bitCount;i++)
            if (!get(i))
                return false;
        return true;
    }

    /**
     * Return true if no bits are set
     */
    public boolean allClear() {
        for (int i=0;i<bitCount;i++)
            if (get(i))
                return false;
        return true;
    }
    
    /**
     * Invert each bit in the bitset - each 1 becomes a 0, and vice versa
     */
    public void invert() {
        for (int i=0;i<words.length;i++)
            words[i] = ~words[i];
    }
    
    /**
     * Perform an AND of this bit set with another - results are placed in this bitset.
     * Only the words both sets have in common are combined.
     */
    public void and(SuperBitSet other) {
        // Words are combined from the highest shared index down; extra words in the longer set
        // stay untouched.
        int i = words.length < other.words.length ? words.length : other.words.length;
        while (--i>=0)
            words[i] &= other.words[i];
    }
    
    /**
     * Perform an AND NOT of this bit set with another - results are placed in this bitset.
     * Only the words both sets have in common are combined.
     */
    public void andNot(SuperBitSet other) {
        int i = words.length < other.words.length ? words.length : other.words.length;
        while (--i>=0)
            words[i] &= ~other.words[i];
    }
    
    /**
     * Perform an OR of this bit set with another - results are placed in this bitset.
     * Only the words both sets have in common are combined.
     */
    public void or(SuperBitSet other) {
        int i = words.length < other.words.length ? words.length : other.words.length;
        while (--i>=0)
            words[i] = words[i] | other.words[i];
    }
    
    /**
     * Perform an XOR of this bit set with another - results are placed in this bitset.
     * Only the words both sets have in common are combined.
     */
    public void xor(SuperBitSet other) {
        int i = words.length < other.words.length ? words.length : other.words.length;
        while (--i>=0)
            words[i] = this.words[i] ^ other.words[i];
    }
    
    /**
     * Resize the bitset to a new, smaller/bigger size.
     */
    public void resize(int newbits) {
        if (newbits == bitCount)
            return; 
        // A new array is allocated whenever the word index of bitCount changes or would fall
        // outside the array. The array keeps one spare word so that the masking line below always
        // has a word at index bitCount>>5.
        if ((newbits>>5) != (bitCount>>5) || (newbits>>5) >= words.length) {
            int[] copy = new int[((newbits+32-1)>>5)+1];
            System.arraycopy(words,0,copy,0,copy.length<words.length?copy.length:words.length);
            words = copy;
        }
        // Growing exposes zeros: the bits from the old bitCount up, which may be spare or stale
        // bits, are cleared.
        for (int i=bitCount;i<newbits;i++)
            words[i>>5] &= ~(1<<(i%32));
        bitCount = newbits;
        // Clears the bits at and above the new bitCount in its word;
        // for example, 40 bits keeps the low 8 bits of word 1.
        words[bitCount>>5] &= (1<<(bitCount%32))-1;
    }
    
    /**
     * Rotate the bit set by the specified number of bits - a negative 
     * number shifts towards 0, a positive towards bitCount
     */
    public void rot(int i) {
        // Normalises the rotation to 0..bitCount-1, so -3 on a 10-bit set becomes 7. bitCount must
        // not be zero.
        if (i>0) i=i % bitCount; else i=i+bitCount-(i/bitCount)*bitCount;
        int[] copy = new int[words.length];
        for (int j=0;j<bitCount;j++) {
            if (get(j))
                copy[((j+i)%bitCount)>>5]|=1<<(((j+i)%bitCount)%32);
        }
        words = copy;
    }
    
    /**
     * Shift the bit set by the specified number of bits - any bits "walking off the end"
     * are thrown away. A negative number shifts towards 0, a positive towards bitCount
     */
    public void shift(int i) {
        int[] copy = new int[words.length];
        // The range of j keeps j+i within 0..bitCount-1, so bits shifted past either end are
        // dropped.
        for (int j=i>0?0:-i;j<(i>0?bitCount-i:bitCount);j++) {
            if (get(j))
                copy[(j+i)>>5]|=1<<((j+i)%32);
        }
        words = copy;
    }
    
    /**
     * Generate a new BitSet based on the specified range of bits. Note that <tt>to</tt>
     * is exclusive - to extract a word-sized (or smaller) chunk of bits, use
     * <tt>copy(0, 16)</tt>, <tt>copy(16, 32)</tt>, <tt>copy(32, 48)</tt>
     * and so on.
     */
    public SuperBitSet copy(int from, int to) {
        if (to<from || from<0 || to>bitCount)
            throw new ArrayIndexOutOfBoundsException("bits "+from+" to "+to+" are outside the range 0-"+bitCount);
        SuperBitSet result = new SuperBitSet(to-from);
        for (int i=from;i<to;i++)
            if (get(i))
                result.set(i-from);
        return result;
    }

    /**
     * Remove the specified range of bits and return them as a new SuperBitSet.
     */
    public SuperBitSet cut(int from, int to) {
        if (to<from || from<0 || to>bitCount)
            throw new ArrayIndexOutOfBoundsException("bits "+from+" to "+to+" are outside the range 0-"+bitCount);

        SuperBitSet result = new SuperBitSet(to-from);
        // Bits after the removed range move down by to-from in a single ascending pass, which is
        // valid because each read position is ahead of the write position.
        for (int i=from;i<bitCount;i++) {
            if (i<to && get(i))
                result.set(i-from);
            if ((i+to-from)<bitCount) {
                if (get(i+to-from))
                    set(i);
                else
                    clear(i);
            }
        }
        resize(bitCount - (to-from));
        return result;
    }

    /**
     * Paste another SuperBitSet into this one
     */
    public void paste(SuperBitSet from, int to) {
        if (to<0 || to>bitCount)
            throw new ArrayIndexOutOfBoundsException("bit "+to+" is outside the range 0-"+bitCount);

        int size = from.bitCount;
        resize(bitCount+size);
        // Existing bits from position to onward are moved up by size, working from the top so that
        // no bit is overwritten before it is read.
        for (int i=bitCount-1;i>=to+size;i--) {
            if (get(i-size))
                set(i);
            else 
                clear(i);
        }
        for (int i=0;i<size;i++) {
            if (from.get(i))
                set(i+to);
            else 
                clear(i+to);
        }
    }
        
    
    /**
     * Return a hash code for this BitSet
     */
    @Override
    public int hashCode() {
        int hash = 0;
        for (int i=0;i<(bitCount+32-1)>>5;i++)
            hash^=word(i);
        return hash;
    }
    
    /**
     * Return true if this BitSet contains all the same
     * values as another
     */
    @Override
    public boolean equals(Object s) {
        if (!(s instanceof SuperBitSet)) return false;
        if (((SuperBitSet)s).bitCount != bitCount) return false;
        // Only bits below bitCount are compared, so spare bits and the array length do not count.
        for (int i=0;i<(bitCount+32-1)>>5;i++)
            if (((SuperBitSet)s).word(i) != word(i)) return false;
        return true;
    }

    /**
     * Return word i with the spare bits at or above bitCount cleared
     */
    private int word(int i) {
        return i == bitCount>>5 ? words[i] & ((1<<(bitCount%32))-1) : words[i];
    }

    /**
     * Return true if this BitSet starts with the same values as another - that is, if the size of the set
     * passed in is at least as long as this one, and each of the bits in this one matches the corresponding bit
     * at the start of the set passed in.
     */
    public boolean startsWith(SuperBitSet s) {
        if (s.bitCount < bitCount) return false;
        for (int i=0;i<bitCount;i++)
            if (s.get(i) != get(i))
                return false;
        return true;
    }
    
    /**
     * Return a canonical string representation of this SuperBitSet, in the form "(010110)"
     */
    @Override
    public String toString() {
        String s = "";
        // The highest bit is printed first, so bit 0 is the rightmost character.
        for (int i=bitCount-1;i>=0;i--)
            s = s + (get(i)?"1":"0");
        return "("+s+")";
    }
    
}
