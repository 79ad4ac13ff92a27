/*
 * Plain holder for the integer extents of a layout on the x, y and z axes, covering both the outer
 * boundaries and the usable area within them. The fields have package access and no setters, so
 * callers in the package write them directly.
 */
package org.galteza.graph2;

class LayoutInsets {
    
    int xMin,  yMin,  zMin=0,  xMax,  yMax,  zMax;     /* Outer boundaries          */
    int xStart,yStart,zStart,  xEnd,  yEnd,  zEnd;     /* Boundaries of usable area */

    /**
     * Builds one string from all twelve fields, outer boundaries first, each preceded by a labels
     * entry. The entries are taken out of order: labels[5] precedes xMin, labels[2] precedes yMin,
     * and so on.
     */
    public String toString() {
        String out0 = "";
        out0+=labels[5]+xMin+labels[2]+yMin;
        out0+=labels[7]+zMin+labels[4]+xMax;
        out0+=labels[9]+yMax+labels[3]+zMax;
        out0+=labels[8]+xStart+labels[11]+yStart;
        out0+=labels[6]+zStart+labels[1]+xEnd;
        out0+=labels[0]+yEnd+labels[10]+zEnd;
        return out0;
    }
    
    private static final String[] labels = {
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars(""))
    };
    
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) cs[0] = (char) (cs[0] ^ 0x53);
        return cs;
    }
    
    private static String decrypt(char[] cs) {
        int l;
        for (int i = 0; i < (l = cs.length); ++i) cs[i] = (char) (cs[i] ^ ((i % 5 == 0) ? 0x53 : (i % 5 == 1) ? 0x6f : (i % 5 == 2) ? 0x42 : (i % 5 == 3) ? 0x38 : 0x53));
        return new String(cs).intern();
    }
}
