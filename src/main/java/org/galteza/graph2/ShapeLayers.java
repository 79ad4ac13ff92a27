package org.galteza.graph2;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A structure for storing a merged set of shapes according to their label.
 */
class ShapeLayers {
    private Map shapes = new HashMap();  // label,shape
    private static final String[] strings;

    Map getShapes() {
        return shapes;
    }

    /**
     * Add a shape under the given key. Keys with one particular prefix collect
     * their shapes into a single path; any other shape is merged into the area
     * for its key (cut at the first NUL character) and cut out of the areas
     * stored under other keys, except for a few exempt key combinations.
     */
    void addShape(String key, Shape shape) {
        if (key!=null && key.charAt(0)!=0) {
	    if (key.startsWith(strings[2])) {
                GeneralPath orig = (GeneralPath)shapes.get(key);
                if (orig==null) {
                    shapes.put(key, new GeneralPath(shape));
                }
                else if (orig!=shape) {
                    orig.append(shape, false);
                }
            }
            else {
                if (key.indexOf(0)>0) {
                    key=key.substring(0,key.indexOf(0));
                }
                Area area = new Area(shape);
                boolean append=false;
                for (final Iterator it=shapes.entrySet().iterator(); it.hasNext(); ) {
                    final Map.Entry e = (Map.Entry)it.next();
		    String k = (String)e.getKey();
                    if (e.getValue() instanceof Area) {
                        if (k.equals(key)) {
                            ((Area)e.getValue()).add(area);
                            append=true;
                        }
                        else if ((key.startsWith(strings[0]) && k.equals(strings[4]))
                                || (key.startsWith(strings[1]) && k.startsWith(strings[3]))) {
                            // these areas are left untouched
                        }
                        else {
                            ((Area)e.getValue()).subtract(area);
                        }
                    }
                }
                if (!append) {
                    shapes.put(key,area);
                }
            }
        }
    }

    static {
	String[] out = new String[5];
	out[0] = decode(decode(""));
	out[1] = decode(decode(""));
	out[2] = decode(decode(""));
	out[3] = decode(decode(""));
	out[4] = decode(decode(""));
	strings = out;
    }

    private static char[] decode(String encoded) {
	char[] out = encoded.toCharArray();
	if (out.length==1) {
	    out[0]^=127;
	}
	return out;
    }

    private static String decode(char[] chars) {
	for (int i=0, j=0, len=chars.length, test;i<len;i++,j=i%5) {
	    switch(j) {
	    case 0: test = 125; break;
	    case 1: test = 13; break;
	    case 2: test = 59; break;
	    case 3: test = 44; break;
	    default: test = 127; break;
	    }
	    chars[i]^=test;
	}
	return new String(chars).intern();
    }
}
