package org.galteza.graph2;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import org.galteza.util.SuperBitSet;

/**
 *
 * Convenience class representing how to draw an object.
 * A Style holds the following attributes:
 * <ul>
 * <li>paint colour/texture                  [Paint]
 * <li>border colour                         [Color]
 * <li>line thickness                        [double]
 * <li>line dash pattern                     [double[]]
 * <li>which borders are drawn               [SuperBitSet]
 * <li>visibility, fixedness, scaledness, clipped-ness, overflow and inversion [boolean]
 * </ul>
 *
 */

public final class Style implements Cloneable {

    /*
     * Sentinel colours, recognised by identity in describePaint
     */
    static final Color blackColor = new Color(254, 80, 81, 82);
    /**
     * Both sentinels share the same RGB and differ only in alpha, so equals() tells them apart
     * only by that alpha; describePaint checks identity first, so a caller-made colour with equal
     * components prints as hex.
     */
    static final Color whiteColor = new Color(254, 80, 81, 83);
    
    private Paint paint;
    private Color borderColor;
    private double thickness;
    private double dash[];
    private SuperBitSet borders; // which borders are drawn
    private boolean clipped;
    private boolean overflow;
    private boolean scaled;
    private boolean fixed;
    private boolean inverted;
    private boolean visible;
    private boolean closed;
    
    /**
     * Shared singleton with no border colour and no borders. It is marked closed, so every setter
     * guarded by closed throws on it; copyUnlessShared and isTransparent rely on its identity.
     */
    static final Style transparent = new Style(new Color(0,0,0,0));
    static {transparent.setBorderColor(null); transparent.getBorders().clearAll(); transparent.closed = true;}

    /**
     * Shared closed style for lines that are not seen: no fill and a fully transparent line,
     * so a shape drawn with it only marks an area on the output.
     */
    static final Style PLAIN = new Style((Paint)null);
    static {PLAIN.setBorderColor(new Color(0,0,0,0)); PLAIN.closed = true;}

    /**
     * Shared closed style for markers that do not define their own: black, with a black border.
     */
    static final Style DEFAULT_MARKER = new Style(blackColor);
    static {DEFAULT_MARKER.closed = true;}
    
    protected Object clone() {
        try {
            Style clone = (Style)super.clone();
            // Borders and dash are copied so a clone can change them without touching the source;
            // paint and borderColor stay shared references.
            clone.borders = (borders==null) ? null : new SuperBitSet(borders);
            clone.dash = (dash==null) ? null : dash.clone();
            return clone;
        }
        catch (CloneNotSupportedException e) {
            throw new Error(e); // can't happen
        }
    }

    /**
     * Returns the overflow flag. Defaults to false.
     */
    boolean getOverflow() {
        return overflow;
    }
    
    public void setOverflow(boolean b) {
        overflow = b;
    }
    
    boolean isTransparent() {
        return (this == transparent);
    }
    
    static Style copyUnlessShared(Style style) {
        // Null and the shared transparent style come back as they are and are never cloned, so the
        // identity check in isTransparent keeps working for the shared instance.
        return (style == null || style == transparent) ? style : (Style)style.clone();
    }
    
    void fix() {
        fixed = true;
    }
    
    boolean getFixed() {
        return fixed;
    }
        
    /**
     * Constructs a style, setting the foreground paint to a specified colour.
     */
    public Style(Paint paint) {
        // All four border flags start set, so every border is drawn unless the caller clears some.
        borders = new SuperBitSet(4);
        borders.setAll();
        setColor(paint);
        setBorderColor(blackColor);
        setLineThickness(1);
        dash = new double[0];
        visible = true;
        inverted = false;
   }

    /**
     * Constructs a style with the same attributes
     */
    public Style(Style style) {
        if (style!=null) {
            paint = style.paint;
            borderColor = style.borderColor;
            thickness = style.thickness;
            overflow = style.overflow;
            // This assumes the source dash is non-null; both constructors and setLineDash always
            // leave it non-null.
            dash = new double[style.dash.length];
            System.arraycopy(style.dash, 0, dash, 0, style.dash.length);
            visible = style.visible;
            fixed = style.fixed;
            clipped = style.clipped; 
            scaled = style.scaled;
            // The copy does not carry over the closed flag, so a copy of transparent can be
            // changed.
            borders = new SuperBitSet(style.borders);
            inverted = style.inverted;
        }
        else {
            borders = new SuperBitSet(4);
            borders.setAll();
            setBorderColor(blackColor);
            setLineThickness(1);
            dash = new double[0];
            visible = true;
            inverted = false;
        }
    }

   /**
    * Replaces a gradient paint on this style with a single solid colour.
    */
    public void ensureSolidColor() {
        if (paint instanceof GradientPaint) {
            // The gradient collapses to its end colour, never its start.
            paint = ((GradientPaint)paint).getColor2();
        }
        else if (paint instanceof MultiStopPaint) {
            paint = ((MultiStopPaint)paint).getLastColor();
        }
    }

    /**
     * Sets the primary (fill) colour/texture of an object.
     */
    public void setColor(Paint paint) {
        if (closed) throw new IllegalStateException("closed");
        this.paint = paint;
    }
    
    /**
     * Sets the colour used to stroke the border.
     */
    public void setBorderColor(Color borderColor) {
        if (closed) throw new IllegalStateException("closed");
        this.borderColor = borderColor;
    }
    
    /**
     * Sets the thickness to use when drawing the line
     */
    public void setLineThickness(double thickness) {   
        if (closed) throw new IllegalStateException("closed");
        // Zero and negative widths are rejected, so getLineThickness always returns a positive
        // value.
        if (thickness <= 0) throw new IllegalArgumentException("Thickness must be > 0");
        this.thickness = thickness;
    }
    
    /**
     * Sets the line dash pattern
     */
    public void setLineDash(double[] dash) {
        if (closed) throw new IllegalStateException("closed");
        // Null means solid line and is stored as an empty array, so later code can read
        // dash.length without a null check.
        if (dash==null) dash = new double[0];
        // Dashes come in on/off pairs, so an odd count is rejected. For example {4,2} is valid and
        // {4} is not.
        if (dash.length % 2 == 1) throw new IllegalArgumentException("Dash array length must be even");
        for (int i=0;i<dash.length;i++) {
            if (dash[i] <= 0) throw new IllegalArgumentException("Dashes must all be > 0");
        }
        // The array is copied, so later changes by the caller cannot skip the checks above.
        this.dash = dash.clone();
    }

    void setBorders(SuperBitSet borders) {
        if (closed) throw new IllegalStateException("closed");
        // The closed check applies here, but getBorders returns the live set, so it can still be
        // changed through that reference.
        this.borders = borders;
    }

    void setInverted(boolean inverted) {
        this.inverted = inverted;
    }
    
    boolean getInverted() {
        return this.inverted;
    }
    
    /**
     * Gets the scaled flag
     */
    boolean getScaled() {
        return scaled;
    }
    
    /**
     * Returns a SuperBitSet holding the flags of the borders to draw.
     */
    SuperBitSet getBorders() {
        return borders;
    }
    
    /**
     * Returns the primary (fill) colour or texture of an object.
     */
    Paint getPaint() {
        return paint;
    }

    /**
     * Returns the colour used to stroke the edge of an object.
     */
    Color getBorderColor() {
        return borderColor;
    }

    /**
     * Gets the thickness to use when drawing the line
     */
    double getLineThickness() {
        return thickness;
    }

    /**
     * Gets the line dash pattern
     */
    double[] getLineDash() {
        return dash;
    }

     /**
     * Gets whether the object is visible
     */
    boolean getVisible() {
        return visible;
    }
            
    /**
     * Sets whether the container has been clipped.
     */
    void setClipped(boolean clipped) {
        this.clipped = clipped;
    }
            
    boolean getClipped() {
        return clipped;
    }
            
    static String describePaint(Paint paint) {
        if (paint==null) return "none";
        else if (paint instanceof Color && ((Color)paint).getAlpha() == 0) return "transparent";
        else if (paint==blackColor) return "black";
        else if (paint==whiteColor) return "white";
        else if (paint instanceof Color) {
            Color color = (Color)paint;
            char[] digit = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
            int b = color.getBlue();
            int g = color.getGreen();
            int r = color.getRed();
            int a = color.getAlpha();
            // The result is six upper-case hex digits, with ",alpha" appended when the colour is
            // not opaque. For example (255,128,0,64) gives "#FF8000,64".
            return (a==255)
                ? ( "#"+digit[r/16]+digit[r%16]+digit[g/16]+digit[g%16]+digit[b/16]+digit[b%16])
                : ( "#"+digit[r/16]+digit[r%16]+digit[g/16]+digit[g%16]+digit[b/16]+digit[b%16]+","+(a&255));
        }
        else return paint.toString();
    }

    /**
     * Returns a String describing this style
     */
    public String toString() {
        String s = "\"color:"+describePaint(paint)+"; border-color:"+describePaint(borderColor)+"; borders:"+borders+";";
        if (thickness != 1) s += " thickness:"+thickness+";";
        if (dash.length > 0) {
            s += " dash:";
            for (int i=0;i<dash.length;i++) {
                s += dash[i] + ",";
            }
            s = s.substring(0,s.length()-1);
        }
        return s;
    }

    public boolean equals(Object o) {
        if (o instanceof Style) {
            Style other = (Style)o;
            // The non-short-circuit & evaluates every term. The inverted, clipped and overflow
            // flags are not compared.
            boolean a = (other.thickness == thickness)
                & (other.visible == visible)
                & (other.fixed == fixed)
                & (other.scaled == scaled)
                & java.util.Arrays.equals(dash, other.dash);
            a &= (other.paint == null ? paint == null : other.paint.equals(paint));
            a &= ((other.borderColor == null && borderColor == null)
                || (borderColor != null && borderColor.equals(other.borderColor)));
            return a & other.borders.equals(borders);
        }
        else {
            return false;
        }
    }
    
    public int hashCode() {
        // The cast binds before the multiplication, so the thickness is truncated first. For
        // example 2.7 becomes 2*65536.
        int a = (int)thickness*65536 + dash.length;
        // The + binds tighter than <<, so a is shifted by 8 or 9 bits depending on visible.
        return (((a<<8+(visible?1:0)) ^ (paint==null ? 0 : paint.hashCode())) ^ (borderColor==null ? 0 : borderColor.hashCode()));
    }

    /**
     * Create a new Paint from the named PBM file.
     *
     * @param name            the name of the image to use as the texture. This may be a URL,
     *                        or the name of one of the textures bundled with the library.
     * @param fg              the foreground colour to use when drawing 1s in the PBM file
     * @param bg              the background colour to use when drawing 0s in the PBM file
     * @return A Paint tiling this texture
     * @throws IllegalArgumentException if the file is not found, or is unparseable for some reason
     */
    public static Paint createPattern(String name, Color fg, Color bg) {
        if (bg == null) bg = Color.white;
        if (fg == null) fg = Color.black;

        InputStream in = null;
        try {
            try {
                in = new URL(name).openStream(); // try the name as a URL first
            }
            catch (MalformedURLException e) {
                in = Style.class.getResourceAsStream("/org/galteza/graph2/resources/textures/"+name+".pbm");
                if (in==null) {
                    // A name with a colon that is neither a valid URL nor a resource reports the
                    // original URL error.
                    if (name.indexOf(":") >= 0) throw e;
                    throw new IOException("No such pattern \""+name+"\"");
                }
            }

            // Only the binary P4 form with a newline right after the magic number is accepted.
            // Comments and other whitespace are not handled.
            if (in.read() != 'P' || in.read() != '4' || in.read() != '\n') throw new IllegalArgumentException("InputStream does not contain a PBM");
            int ch, x, y, w=0, h=0, b;

            // Each loop stops at the first non-digit and consumes it as the separator. One space
            // and one newline are expected.
            while ((ch = in.read()) >= '0' && ch <= '9') {
                // This check comes before the multiply, so w*10+9 can never go past
                // Integer.MAX_VALUE.
                if (w > (Integer.MAX_VALUE - 9) / 10) throw new IllegalArgumentException("PBM width out of range");
                w = w*10 + (ch-'0');
            }
            while ((ch = in.read()) >= '0' && ch <= '9') {
                if (h > (Integer.MAX_VALUE - 9) / 10) throw new IllegalArgumentException("PBM height out of range");
                h = h*10 + (ch-'0');
            }
            // The area limit keeps the raster size within the range of an int.
            if (w <= 0 || h <= 0 || (long)w * h > Integer.MAX_VALUE) throw new IllegalArgumentException("Invalid PBM dimensions "+w+"x"+h);

            // Each row is padded to a whole byte. For example w=10 gives 2 bytes per row.
            int rowBytes = (w + 7) / 8;
            long remaining = (long)rowBytes * h;
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (remaining > 0) {
                // read may return fewer bytes than asked for, so the loop runs until exactly
                // rowBytes*h bytes are in hand.
                int n = in.read(buf, 0, (int)Math.min(buf.length, remaining));
                if (n < 0) throw new IOException("Truncated PBM data");
                data.write(buf, 0, n);
                remaining -= n;
            }
            byte[] bits = data.toByteArray();
            int pos = 0;

            Hashtable properties = new Hashtable();
            // These properties record the name and colours the image was built from.
            properties.put("bfograph.pattern.name", name);
            properties.put("bfograph.pattern.fg", fg);
            properties.put("bfograph.pattern.bg", bg);
            BufferedImage image = new BufferedImage(ColorModel.getRGBdefault(), ColorModel.getRGBdefault().createCompatibleWritableRaster(w, h), false, properties);
            int ifg = fg.getRGB();
            int ibg = bg.getRGB();

            for (y=0;y<h;y++) {
                for (x=0;x<w;x+=8) {
                    b = bits[pos++] & 0xFF;
                    for (ch=0;ch<(w-x>8?8:w-x);ch++) {
                        // The most significant bit is the leftmost pixel. A set bit draws fg and a
                        // clear bit draws bg. The padding bits at the end of a row are skipped.
                        image.setRGB(x+ch, y, ((b & (1<<(7-ch))) != 0) ? ifg : ibg);
                    }
                }
            }
            return new TexturePaint(image, new Rectangle(0,0,w,h));
        }
        catch (IOException e) {
            // Every I/O failure, including a missing pattern, reaches the caller as an
            // IllegalArgumentException.
            throw new IllegalArgumentException("Unable to parse \""+name+"\": "+e);
        }
        finally {
            // The stream is closed on success and after a bad header, dimensions or data alike.
            if (in != null) {
                try { in.close(); } catch (IOException e) {}
            }
        }
    }
    
    /**
     * Creates a linear gradient Paint with several colour stops.
     *
     * @param f the positions of the stops
     * @param c the colours at each stop
     */
    public static Paint createLinearGradientPaint(double[] f, Color[] c) {
        return new MultiStopPaint(f, c);
    }

}
