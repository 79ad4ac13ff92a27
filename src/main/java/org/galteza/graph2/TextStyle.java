package org.galteza.graph2;

import java.awt.Paint;
import java.util.ArrayList;
import java.util.List;

/**
 * A TextStyle defines the style in which text is to be rendered.
 * <p>
 * Its settings can be described as a String with {@link #toString()}.
 */
public final class TextStyle {
    /**
     * Special rotation value, passed to {@link #setRotate}.
     */
	public static final float ROTATE_AUTO = Float.NaN;
	
    private float // NaN marks a padding that has not been set
    	paddingLeft = Float.NaN, paddingTop = Float.NaN, paddingRight = Float.NaN,
    	paddingBottom = Float.NaN, rotateDegrees, fontSize;
    private boolean overflow, closed;
    private int align;
    private String fontName;
    private List<String> backupFonts;
    private Paint textColor;
    
    static TextStyle copyIfOpen(TextStyle style) {
    	// A closed style cannot change, so it is shared as is. An open one is copied so later
    	// setter calls on the caller's object do not affect the holder. Null passes through.
    	return style==null || style.closed ? style : new TextStyle(style);
    }

    /**
     * Create a TextStyle defining font, size and text color.
     * 
     * @param typeface 
     * 		The name of the typeface of this font.
     * @param fontSize
     * 		The size, in points, of the font.
     * @param textColor
     * 		The text color, specified as a java.awt.Paint
     */
    public TextStyle(String typeface, double fontSize, Paint textColor) {
    	setFont(typeface, fontSize);
    	setTextColor(textColor);
    }
    /**
     * Create a TextStyle defining font, size, text color and alignment.
     * 
     * @param typeface 
     * 		The name of the typeface of this font.
     * @param fontSize
     * 		The size, in points, of the font.
     * @param textColor
     * 		The text color, specified as a java.awt.Paint
     * @param align
     * 		The text alignment.
     * @see Align
     */
    public TextStyle(String typeface, double fontSize, Paint textColor, int align) {
    	setFont(typeface, fontSize);
    	setTextColor(textColor);
    	setAlign(align);
	}

	/**
	 * Create a copy of a TextStyle
	 */
    public TextStyle(TextStyle textStyle) {
    	// The closed flag is not copied, so a copy of a closed style is always open and editable.
    	this.textColor = textStyle.textColor;
    	this.fontName = textStyle.fontName;
    	if (textStyle.backupFonts!=null) {
    		// The list is duplicated so that addBackupFont on either style does not change the
    		// other.
    		this.backupFonts = new ArrayList<String>(textStyle.backupFonts);
    	}
    	this.align = textStyle.align;
    	this.rotateDegrees = textStyle.rotateDegrees;
    	this.fontSize = textStyle.fontSize;
    	this.overflow = textStyle.overflow;
    	this.paddingTop = textStyle.paddingTop;
    	this.paddingRight = textStyle.paddingRight;
    	this.paddingBottom = textStyle.paddingBottom;
    	this.paddingLeft = textStyle.paddingLeft;
    }

    /**
	 * Returns the overflow setting made with {@link #setOverflow}. The default is false.
	 */
    boolean isOverflow() {
    	return overflow;
    }
    
	/**
	 * Set whether text that overflows the size of the text element may overflow.
	 */
    public void setOverflow(boolean overflow) {
    	if (closed) {
    		throw new IllegalStateException("closed");
    	} else {
    		this.overflow = overflow;
    	}
    }
    
    void close() {
    	closed = true;
    }

    /**
     * Set the text color to use.
     */
    public void setTextColor(Paint textColor) {
    	if (closed) {
    		throw new IllegalStateException("closed");
    	} else {
    		this.textColor = textColor;
    	}
    }
  
    /**
     * Set the font to use. The name is stored in lower case.
     * 
     * @param typeface 
     * 		The name of the typeface of this font.
     * @param fontSize
     * 		The size, in points, of the font.
     */
    public void setFont(String typeface, double fontSize) {
    	if (closed) {
    		throw new IllegalStateException("closed");
    	} else {
    		// typeface must be non-null. Both public constructors pass it here.
    		this.fontName = typeface.toLowerCase();
    		this.fontSize = (float)fontSize;
    	}
    }
    
    /**
     * Add a backup font. Backup fonts are kept in the order in which they were added.
     */
    public void addBackupFont(String typeface) {
    	if (closed) {
    		throw new IllegalStateException("closed");
    	} else {
    		if (backupFonts==null) {
    			backupFonts = new ArrayList<String>();
    		}
    		backupFonts.add(typeface.toLowerCase());
    	}
    }
    
    /**
     * Returns the internal list itself, or null if no backup font was added.
     */
    List<String> getBackupFonts() {
    	return backupFonts;
    }

    /**
     * Set the rotation of the text.
     * 
     * @param deg
     * 		the rotation of the text, in degrees, or the special value {@link #ROTATE_AUTO}.
     */
    public void setRotate(double deg) {
        if (closed) {
            throw new IllegalStateException("closed");
        } else {
            // deg != deg is true only for NaN, so ROTATE_AUTO is stored unchanged. Other values
            // are wrapped into 0 to 360 as long as deg is at least -3600, because Java's % keeps
            // the sign of the dividend. For example, -90 becomes 3510 % 360 = 270, and 450 becomes
            // 90.
            this.rotateDegrees = deg != deg ? Float.NaN : (float) ((deg + 3600) % 360);
        }
    }
    
    /**
     * Normalize the rotation of text so it is not upside down. A rotation between
     * 90 and 270 degrees is turned by 180 degrees, and the alignment and paddings
     * are flipped to match. Returns true if the rotation was changed.
     */
    boolean normalizeRotation() {
    	// NaN fails both comparisons, so ROTATE_AUTO is never changed. Exactly 90 and 270 are also
    	// left alone. For example, 120 becomes -60 and then 300, while 200 becomes 20.
    	if (rotateDegrees > 90 && rotateDegrees < 270) {
    		rotateDegrees -= 180;
    		if (rotateDegrees < 0) {
    			rotateDegrees += 360;
    		}
    		if (Align.isLeft(align)) {
    			align = Align.withRight(align);
    		} else if (Align.isRight(align)) {
    			align = Align.withLeft(align);
    		}
    		if (Align.isTop(align)) {
    			align = Align.withBottom(align);
    		} else if (Align.isBottom(align)) {
    			align = Align.withTop(align);
    		}
    		// The unset NaN markers are swapped too, so the hasPadding methods follow the flip.
    		float pt = paddingTop; paddingTop = paddingBottom; paddingBottom = pt;
    		float pl = paddingLeft; paddingLeft = paddingRight; paddingRight = pl;
    		return true;
    	}
    	return false;
    }
    
    /**
     * Align the text. Once closed, only the current alignment may be set again.
     * @see Align
     */
    public void setAlign(int align) {
    	// After close, setting the value it already holds is allowed and changes nothing. Any
    	// other value throws.
    	if (!closed || align==this.align) {
    		this.align = align;
    	} else {
    		throw new IllegalStateException("closed");
    	}
    }
    	
    /**
     * Set the right padding.
     */
    public void setPaddingRight(double paddingRight) {
    	if (closed) {
    		throw new IllegalStateException("closed");
    	} else {
    		this.paddingRight = (float)paddingRight;
    	}
    }

    public void setPaddingTop(double paddingTop) {
    	if (closed) {
    		throw new IllegalStateException("closed");
    	} else {
    		this.paddingTop = (float)paddingTop;
    	}
    }

    public void setPaddingBottom(double paddingBottom) {
    	if (closed) {
    		throw new IllegalStateException("closed");
    	} else {
    		this.paddingBottom = (float)paddingBottom;
    	}
    }

    public void setPaddingLeft(double paddingLeft) {
    	if (closed) {
    		throw new IllegalStateException("closed");
    	} else {
    		this.paddingLeft = (float)paddingLeft;
    	}
    }

    boolean hasPaddingLeft() {
    	// x == x is false only for NaN, so this is true once any value has been set, including 0.
    	return paddingLeft==paddingLeft;
    }
    
    boolean hasPaddingRight() {
    	return paddingRight==paddingRight;
    }
    
    boolean hasPaddingTop() {
    	return paddingTop==paddingTop;
    }
    
    boolean hasPaddingBottom() {
    	return paddingBottom==paddingBottom;
    }

    float getPaddingLeft() {
    	// An unset padding reads as 0.
    	return paddingLeft==paddingLeft ? paddingLeft : 0f;
    }
    
    float getPaddingBottom() {
    	return paddingBottom==paddingBottom ? paddingBottom : 0f;
    }
    
    float getPaddingRight() {
    	return paddingRight==paddingRight ? paddingRight : 0f;
    }
    
    float getPaddingTop() {
    	return paddingTop==paddingTop ? paddingTop : 0f;
    }
	
    int getAlign() {
		return align;
	}

	Paint getTextColor() {
		return textColor;
	}
	
	float getRotate() {
		return rotateDegrees;
	}
	
	String getFontName() {
		return fontName;
	}
	
	float getFontSize() {
		return fontSize;
	}
	
    @Override
    public String toString() {
    	String alignment = "";
    	if (Align.isTop(align)) {
    		alignment += "T";
    	} else if (Align.isBottom(align)) {
    		alignment += "B";
    	} else if (Align.isMiddle(align)) {
    		alignment += "M";
    	}
    	if (Align.isLeft(align)) {
    		alignment += "L";
    	} else if (Align.isRight(align)) {
    		alignment += "R";
    	} else if (Align.isCenter(align)) {
    		alignment += "C";
    	}
    	StringBuilder sb = new StringBuilder();
    	sb.append("\"font:"+fontSize+"pt "+fontName);
    	if (backupFonts != null) {
    		for (int i = 0; i < backupFonts.size(); i++) {
    			sb.append(", "+backupFonts.get(i));
    		}
    	}
    	sb.append("; color:"+Style.describePaint(textColor));
    	if (alignment.length() > 0) {
    		sb.append("; align:"+alignment);
    	}
    	// NaN != 0 is true, so ROTATE_AUTO prints as "rotate:NaN". Unset paddings read as 0 and are
    	// left out.
    	if (rotateDegrees != 0) {
    		sb.append("; rotate:"+rotateDegrees);
    	}
    	if (getPaddingRight() != 0) {
    		sb.append("; pr:"+paddingRight+";");
    	}
    	if (getPaddingLeft() != 0) {
    		sb.append("; pl:"+paddingLeft+";");
    	}
        if (getPaddingTop() != 0) {
            sb.append("; pt:"+paddingTop);
        }
        if (getPaddingBottom() != 0) {
            sb.append("; pb:"+paddingBottom);
        }
    	sb.append("\"");
    	return sb.toString();
    }
        
}
