/*
 * Holds a 3D affine transform as a 3x4 matrix of twelve doubles: a 3x3 linear part plus a
 * translation column, with an implied bottom row of 0 0 0 1. Static factories and setTo methods
 * overwrite the whole matrix. The rotate, scale, translate and concatenate methods multiply the
 * current matrix on the right, so their effect reaches points before the existing transform does.
 * transform maps points, createInverse and getDeterminant work on the 3x3 part and the
 * translation, and conversion to and from java.awt.geom.AffineTransform moves only the X and Y
 * rows and columns. Every mutator that calls onChange calls it last, and onChange does nothing.
 */
package org.galteza.util;

import java.awt.geom.AffineTransform;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * <p>A 3D version of the class <tt>java.awt.geom.AffineTransform</tt>.
 */
public final class AffineTransform3D implements Cloneable, Serializable
{
	/**
    * <p>Returned by <tt>getType</tt> if the matrix describes a
    * scaling operation.
    */

    public static final int TYPE_GENERAL_SCALER = 1;

	/**
	 * Row-major layout: row X is scaleX shearXY shearXZ translateX, row Y is shearYX scaleY
	 * shearYZ translateY, row Z is shearZX shearZY scaleZ translateZ; the first name letter is the
	 * output axis and the second the input axis.
	 */
	private double scaleX,shearXY,shearXZ,shearYX,scaleY,shearYZ,shearZX,shearZY,scaleZ,translateX,translateY,translateZ;
	
    /**
     * The fields not set here keep their default of 0.0, so a new instance is the identity.
     */
    public AffineTransform3D()
    {
        scaleX = 1.0;
        scaleY = 1.0;
        scaleZ = 1.0;
    }

	/**
	 * <p>Create a new AffineTransform3D from a 2D AffineTransform
	 */
    public AffineTransform3D(AffineTransform t)
    {
        // The 2D shear values cross over: getShearY feeds shearYX and getShearX feeds shearXY,
        // because the 2D matrix stores them by column. The Z row and column stay at identity, so z
        // passes through unchanged.
        scaleX = t.getScaleX();
        shearYX = t.getShearY();
        shearXY = t.getShearX();
        scaleY = t.getScaleY();
        translateX = t.getTranslateX();
        translateY = t.getTranslateY();
        scaleZ = 1.0;
		onChange();
    }

	/**
	 * Arguments follow the column-major order of the java.awt.geom.AffineTransform six-value
	 * constructor (m00, m10, m01, m11, m02, m12), not the row order of the twelve-value
	 * constructor below. The Z row and column stay at identity.
	 */
	public AffineTransform3D(double m00, double m10, double m01, double m11, double m02, double m12)
	{
		this.scaleX = m00;
		this.shearXY = m01;
		this.shearYX = m10;
		this.scaleY = m11;
        this.scaleZ = 1.0;
		this.translateX = m02;
		this.translateY = m12;
	}

	/**
	 * <p>Create a new AffineTransform3D from the twelve matrix values, given row by row.
	 */
	public AffineTransform3D(double m00, double m01, double m02, double m03, 
							 double m10, double m11, double m12, double m13, 
							 double m20, double m21, double m22, double m23)
	{
		// Each source line here is one matrix row, ending with that row's translation.
		this.scaleX = m00; this.shearXY = m01; this.shearXZ = m02; this.translateX = m03;
		this.shearYX = m10; this.scaleY = m11; this.shearYZ = m12; this.translateY = m13;
		this.shearZX = m20; this.shearZY = m21; this.scaleZ = m22; this.translateZ = m23;
		onChange();
	}
	
    /**
     * Copies all twelve fields, so the new instance shares no state with t.
     */
    public AffineTransform3D(AffineTransform3D t)
    {
        scaleX = t.scaleX;
        shearXY = t.shearXY;
        shearXZ = t.shearXZ;
        translateX = t.translateX;
        shearYX = t.shearYX;
        scaleY = t.scaleY;
        shearYZ = t.shearYZ;
        translateY = t.translateY;
        shearZX = t.shearZX;
        shearZY = t.shearZY;
        scaleZ = t.scaleZ;
        translateZ = t.translateZ;
    }

    /**
	 * <p>Reset this matrix to the Identity Matrix
	 */
    public void setToIdentity()
    {
        // Resets the same values as the default constructor, including the translation, and does
        // not call onChange.
        shearZX = 0.0;
        shearYX = 0.0;
        shearXZ = 0.0;
        shearXY = 0.0;
        shearZY = 0.0;
        shearYZ = 0.0;
        translateZ = 0.0;
        translateY = 0.0;
        translateX = 0.0;
		scaleZ = 1.0;
		scaleY = 1.0;
		scaleX = 1.0;
    }

	/**
	 * <p>Transform a 3D set of coordinates
	 */
    public double[] transform(double x, double y, double z, double out[]) 
    {
		// The caller's array is reused when it has room for three values; otherwise a new one is
		// made. Callers must use the returned array, because a null or short out is never filled.
		// Elements beyond index 2 are left untouched.
		if (out == null || out.length<3) {
			out = new double[3];
		}
		// Each output is a matrix row dotted with (x, y, z, 1). For example, scaleX 2 and
		// translateX 5 map x = 1 to out[0] = 7.
		out[0] = scaleX * x + shearXY * y + shearXZ * z + translateX;
        out[1] = shearYX * x + scaleY * y + shearYZ * z + translateY;
        out[2] = shearZX * x + shearZY * y + scaleZ * z + translateZ;
        return out;
    }
    
    /**
	 * <p>Return an inverted copy of this Affine Transform.
	 */
    public AffineTransform3D createInverse()
    {
        // Builds each entry of the inverse as a cofactor divided by the determinant. No check for
        // zero is made, so a singular matrix gives infinite or NaN entries.
        AffineTransform3D t = new AffineTransform3D();
        double det = getDeterminant();
        // Terms multiplied by 0.0 add nothing for finite fields, which leaves the 2x2 minor of the
        // linear part. For the identity this entry is (0 + 1*1) / 1 = 1.
        t.scaleX = (shearYZ * translateZ * 0.0 - translateY * scaleZ * 0.0 + translateY * shearZY * 0.0 - scaleY * translateZ * 0.0 - shearYZ * shearZY * 1.0 + scaleY * scaleZ * 1.0) / det;
        t.shearXY = (translateX * scaleZ * 0.0 - shearXZ * translateZ * 0.0 - translateX * shearZY * 0.0 + shearXY * translateZ * 0.0 + shearXZ * shearZY * 1.0 - shearXY * scaleZ * 1.0) / det;
        t.shearXZ = (shearXZ * translateY * 0.0 - translateX * shearYZ * 0.0 + translateX * scaleY * 0.0 - shearXY * translateY * 0.0 - shearXZ * scaleY * 1.0 + shearXY * shearYZ * 1.0) / det;
        // The inverse translation comes out as minus the inverse linear part times the old
        // translation. For a pure translation with translateX 3 it yields -3.
        t.translateX = (translateX * shearYZ * shearZY - shearXZ * translateY * shearZY - translateX * scaleY * scaleZ + shearXY * translateY * scaleZ + shearXZ * scaleY * translateZ - shearXY * shearYZ * translateZ) / det;
        t.shearYX = (translateY * scaleZ * 0.0 - shearYZ * translateZ * 0.0 - translateY * shearZX * 0.0 + shearYX * translateZ * 0.0 + shearYZ * shearZX * 1.0 - shearYX * scaleZ * 1.0) / det;
        t.scaleY = (shearXZ * translateZ * 0.0 - translateX * scaleZ * 0.0 + translateX * shearZX * 0.0 - scaleX * translateZ * 0.0 - shearXZ * shearZX * 1.0 + scaleX * scaleZ * 1.0) / det;
        t.shearYZ = (translateX * shearYZ * 0.0 - shearXZ * translateY * 0.0 - translateX * shearYX * 0.0 + scaleX * translateY * 0.0 + shearXZ * shearYX * 1.0 - scaleX * shearYZ * 1.0) / det;
        t.translateY = (shearXZ * translateY * shearZX - translateX * shearYZ * shearZX + translateX * shearYX * scaleZ - scaleX * translateY * scaleZ - shearXZ * shearYX * translateZ + scaleX * shearYZ * translateZ) / det;
        t.shearZX = (scaleY * translateZ * 0.0 - translateY * shearZY * 0.0 + translateY * shearZX * 0.0 - shearYX * translateZ * 0.0 - scaleY * shearZX * 1.0 + shearYX * shearZY * 1.0) / det;
        t.shearZY = (translateX * shearZY * 0.0 - shearXY * translateZ * 0.0 - translateX * shearZX * 0.0 + scaleX * translateZ * 0.0 + shearXY * shearZX * 1.0 - scaleX * shearZY * 1.0) / det;
        t.scaleZ = (shearXY * translateY * 0.0 - translateX * scaleY * 0.0 + translateX * shearYX * 0.0 - scaleX * translateY * 0.0 - shearXY * shearYX * 1.0 + scaleX * scaleY * 1.0) / det;
        t.translateZ = (translateX * scaleY * shearZX - shearXY * translateY * shearZX - translateX * shearYX * shearZY + scaleX * translateY * shearZY + shearXY * shearYX * translateZ - scaleX * scaleY * translateZ) / det;
		return t;
    }

	/**
	 * <p>Return the determinant of this matrix.
	 */
    public double getDeterminant()
    {
        // For finite fields, every term scaled by 0.0 vanishes, so the result is the determinant
        // of the 3x3 linear part; the translation does not change it. The identity gives 1, and
        // setToScale(2, 3, 4) gives 24.
        return translateX * shearYZ * shearZY * 0.0 - shearXZ * translateY * shearZY * 0.0 - 
               translateX * scaleY * scaleZ * 0.0 + shearXY * translateY * scaleZ * 0.0 + 
               shearXZ * scaleY * translateZ * 0.0 - shearXY * shearYZ * translateZ * 0.0 - 
               translateX * shearYZ * shearZX * 0.0 + shearXZ * translateY * shearZX * 0.0 + 
               translateX * shearYX * scaleZ * 0.0 - scaleX * translateY * scaleZ * 0.0 - 
               shearXZ * shearYX * translateZ * 0.0 + scaleX * shearYZ * translateZ * 0.0 + 
               translateX * scaleY * shearZX * 0.0 - shearXY * translateY * shearZX * 0.0 - 
               translateX * shearYX * shearZY * 0.0 + scaleX * translateY * shearZY * 0.0 + 
               shearXY * shearYX * translateZ * 0.0 - scaleX * scaleY * translateZ * 0.0 - 
               shearXZ * scaleY * shearZX * 1.0 + shearXY * shearYZ * shearZX * 1.0 + 
               shearXZ * shearYX * shearZY * 1.0 - scaleX * shearYZ * shearZY * 1.0 - 
               shearXY * shearYX * scaleZ * 1.0 + scaleX * scaleY * scaleZ * 1.0;
    }

	/**
	 * <p>Returns true if the given object is an AffineTransform3D with the same values as this one.
	 */
    public boolean equals(Object t)
    {
        // Compares all twelve fields with ==, so 0.0 and -0.0 count as equal, and a transform
        // holding NaN is not equal even to itself.
        if(t instanceof AffineTransform3D)
        {
            AffineTransform3D a3dt = (AffineTransform3D)t;
            return scaleX == a3dt.scaleX && shearXY == a3dt.shearXY && shearXZ == a3dt.shearXZ && 
                   shearYX == a3dt.shearYX && scaleY == a3dt.scaleY && shearYZ == a3dt.shearYZ && 
                   shearZX == a3dt.shearZX && shearZY == a3dt.shearZY && scaleZ == a3dt.scaleZ && 
                   translateX == a3dt.translateX && translateY == a3dt.translateY && translateZ == a3dt.translateZ;
        } else
        {
            return false;
        }
    }

	/**
	 * <p>Returns a hash code that agrees with <tt>equals</tt>; adding 0.0 makes -0.0 hash as 0.0.
	 */
    public int hashCode()
    {
        // Arrays.hashCode hashes each value through Double.doubleToLongBits, which tells -0.0 from
        // 0.0. Adding 0.0 to -0.0 gives 0.0, so equal transforms hash alike.
        return Arrays.hashCode(new double[] { scaleX + 0.0, shearXY + 0.0, shearXZ + 0.0, shearYX + 0.0, scaleY + 0.0, shearYZ + 0.0,
                                              shearZX + 0.0, shearZY + 0.0, scaleZ + 0.0, translateX + 0.0, translateY + 0.0, translateZ + 0.0 });
    }

	/**
	 * <p>Return a representation of this matrix with up to four decimal digits per value.
	 */
    public String toString()
    {
        return toString(4);
    }

	/**
	 * Formats one value with a DecimalFormat built from decoded[0] followed by digits zeros, then
	 * trims trailing zeros and any trailing period.
	 */
	private static String formatNumber(double d, int digits)
	{
		// The capacity is only a starting size; the buffer grows if the pattern is longer.
		StringBuffer sb = new StringBuffer(digits + 2);
		sb.append(decoded[0]);
		for(int j = 0; j < digits; j++)
			sb.append("0");

		String s1 = (new DecimalFormat(sb.toString())).format(d);
		// Drops trailing '0' characters one at a time; for instance "1.5000" becomes "1.5", and
		// "2.0000" becomes "2.".
		for(char c = s1.charAt(s1.length() - 1); c == '0'; c = s1.charAt(s1.length() - 1))
			s1 = s1.substring(0, s1.length() - 1);

		// After zero trimming a whole number ends in '.', so "2." becomes "2".
		if(s1.endsWith(".")) {
			s1 = s1.substring(0, s1.length() - 1);
		}
		return s1;
	}

	/**
	 * <p>Return a representation of this matrix, row by row,
	 * with decimal values up to the specified digits retained.
	 */
    public String toString(int digits)
    {
        // Writes the three rows in matrix order inside square brackets, with values in a row
        // separated by spaces and rows separated by decoded[1].
        return (new StringBuffer()).append("[").append(formatNumber(scaleX, digits)).append(" ").append(formatNumber(shearXY, digits)).append(" ").append(formatNumber(shearXZ, digits)).append(" ").append(formatNumber(translateX, digits)).append(decoded[1]).append(formatNumber(shearYX, digits)).append(" ").append(formatNumber(scaleY, digits)).append(" ").append(formatNumber(shearYZ, digits)).append(" ").append(formatNumber(translateY, digits)).append(decoded[1]).append(formatNumber(shearZX, digits)).append(" ").append(formatNumber(shearZY, digits)).append(" ").append(formatNumber(scaleZ, digits)).append(" ").append(formatNumber(translateZ, digits)).append("]").toString();
    }

    /**
     * The class implements Cloneable and holds only doubles, so super.clone returns a full
     * field-by-field copy.
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            // Reaching this would mean Cloneable had no effect, so it is treated as an Error
            // rather than a checked exception.
            throw new Error(e);
        }
    }

    public double getScaleX()
    {
        return scaleX;
    }

    /**
     * Each setter replaces one matrix entry and leaves all others as they are; no combined checks
     * are made across entries.
     */
    public void setScaleX(double d)
    {
        scaleX = d;
        onChange();
    }

    public double getShearXY()
    {
        return shearXY;
    }

    public void setShearXY(double d)
    {
        shearXY = d;
        onChange();
    }

    public double getShearXZ()
    {
        return shearXZ;
    }

    public void setShearXZ(double d)
    {
        shearXZ = d;
        onChange();
    }

    public double getTranslateX()
    {
        return translateX;
    }

    public void setTranslateX(double d)
    {
        translateX = d;
        onChange();
    }

    public double getShearYX()
    {
        return shearYX;
    }

    public void setShearYX(double d)
    {
        shearYX = d;
        onChange();
    }

    public double getScaleY()
    {
        return scaleY;
    }

    public void setScaleY(double d)
    {
        scaleY = d;
        onChange();
    }

    public double getShearYZ()
    {
        return shearYZ;
    }

    public void setShearYZ(double d)
    {
        shearYZ = d;
        onChange();
    }

    public double getTranslateY()
    {
        return translateY;
    }

    public void setTranslateY(double d)
    {
        translateY = d;
        onChange();
    }

    public double getShearZX()
    {
        return shearZX;
    }

    public void setShearZX(double d)
    {
        shearZX = d;
        onChange();
    }

    public double getShearZY()
    {
        return shearZY;
    }

    public void setShearZY(double d)
    {
        shearZY = d;
        onChange();
    }

    public double getScaleZ()
    {
        return scaleZ;
    }

    public void setScaleZ(double d)
    {
        scaleZ = d;
        onChange();
    }

    public double getTranslateZ()
    {
        return translateZ;
    }

    public void setTranslateZ(double d)
    {
        translateZ = d;
        onChange();
    }

	/**
	 * <p>Translate this Matrix by the coordinates (x,y,z)
	 */
    public void translate(double x, double y, double z)
    {
        // Right-multiplies by a translation, so (x, y, z) is pushed through the current linear
        // part before being added. For example, with scaleX 2, translate(3, 0, 0) adds 6 to
        // translateX. The linear part does not change.
        translateX = scaleX * x + shearXY * y + shearXZ * z + translateX;
        translateY = shearYX * x + scaleY * y + shearYZ * z + translateY;
        translateZ = shearZX * x + shearZY * y + scaleZ * z + translateZ;
        onChange();
    }

	/**
	 * <p>Set this Transform to be a translation by the coordinates (x,y,z)
	 */
    public void setToTranslation(double x, double y, double z)
    {
        // Overwrites all twelve fields, so nothing of the previous transform survives.
        scaleZ = 1.0;
        scaleY = 1.0;
        scaleX = 1.0;
        shearXZ = 0.0;
        shearXY = 0.0;
        shearZX = 0.0;
        shearYX = 0.0;
        shearYZ = 0.0;
        shearZY = 0.0;
        translateX = x;
        translateY = y;
        translateZ = z;
        onChange();
    }

	/**
	 * <p>Rotate this Transform by an angle around the X axis (in radians).
	 */
    public void rotateX(double r)
    {
        // Right-multiplies by the X rotation that setToXRotation builds: the Y and Z columns are
        // mixed, and the X column and translation stay. The old values are saved first because
        // each column's new value needs the other column's old value.
        double cos = Math.cos(r);
        double sin = Math.sin(r);
        double oldShearXY = shearXY;
        double oldScaleY = scaleY;
        double oldShearZY = shearZY;
        // For the identity with r = π/2, this leaves shearZY = 1, shearYZ = -1 and scaleY and
        // scaleZ near 0, which matches setToXRotation(π/2).
        shearXY = shearXY * cos + shearXZ * sin;
        scaleY = scaleY * cos + shearYZ * sin;
        shearZY = shearZY * cos + scaleZ * sin;
        shearXZ = shearXZ * cos - oldShearXY * sin;
        shearYZ = shearYZ * cos - oldScaleY * sin;
        scaleZ = scaleZ * cos - oldShearZY * sin;
        onChange();
    }
    
	/**
	 * <p>Set this Transform to be a rotation around the X axis (by an angle in radians).
	 */
    public void setToXRotation(double r)
    {
        // The Y and Z rows hold the rotation; X is unchanged and the translation is cleared.
        double cos = Math.cos(r);
        double sin = Math.sin(r);
        shearZX = 0.0;
        shearYX = 0.0;
        shearXZ = 0.0;
        shearXY = 0.0;
        translateZ = 0.0;
        translateY = 0.0;
        translateX = 0.0;
        scaleX = 1.0;
        scaleY = cos;
        shearYZ = -sin;
        shearZY = sin;
        scaleZ = cos;
        onChange();
    }

	/**
	 * <p>Rotate this Transform by an angle around the Y axis (in radians).
	 */
    public void rotateY(double r)
    {
        // Right-multiplies by the Y rotation that setToYRotation builds, mixing the X and Z
        // columns. The saved old X column feeds the new Z column.
        double cos = Math.cos(r);
        double sin = Math.sin(r);
        double oldScaleX = scaleX;
        double oldShearYX = shearYX;
        double oldShearZX = shearZX;
        scaleX = scaleX * cos - shearXZ * sin;
        shearYX = shearYX * cos - shearYZ * sin;
        shearZX = shearZX * cos - scaleZ * sin;
        shearXZ = shearXZ * cos + oldScaleX * sin;
        shearYZ = shearYZ * cos + oldShearYX * sin;
        scaleZ = scaleZ * cos + oldShearZX * sin;
        onChange();
    }

	/**
	 * <p>Set this Transform to be a rotation around the Y axis (by an angle in radians).
	 */
    public void setToYRotation(double r)
    {
        // Here the sine signs sit opposite to the X and Z rotations: shearXZ gets +sin and shearZX
        // gets -sin.
        double cos = Math.cos(r);
        double sin = Math.sin(r);
        shearZY = 0.0;
        shearYZ = 0.0;
        shearYX = 0.0;
        shearXY = 0.0;
        translateZ = 0.0;
        translateY = 0.0;
        translateX = 0.0;
        scaleY = 1.0;
        scaleX = cos;
        shearXZ = sin;
        shearZX = -sin;
        scaleZ = cos;
        onChange();
    }

	/**
	 * <p>Rotate this Transform by an angle around the Z axis (in radians).
	 */
    public void rotateZ(double r)
    {
        // Right-multiplies by the Z rotation that setToZRotation builds, mixing the X and Y
        // columns. The old X column is saved so the new Y column can use it.
        double cos = Math.cos(r);
        double sin = Math.sin(r);
        double oldScaleX = scaleX;
        double oldShearYX = shearYX;
        double oldShearZX = shearZX;
        scaleX = scaleX * cos + shearXY * sin;
        shearYX = shearYX * cos + scaleY * sin;
        shearZX = shearZX * cos + shearZY * sin;
        shearXY = shearXY * cos - oldScaleX * sin;
        scaleY = scaleY * cos - oldShearYX * sin;
        shearZY = shearZY * cos - oldShearZX * sin;
        onChange();
    }

	/**
	 * <p>Set this Transform to be a rotation around the Z axis (by an angle in radians).
	 */
    public void setToZRotation(double r)
    {
        // The X and Y rows hold the standard 2D rotation, so getAsAffineTransform on the result
        // gives the matching 2D rotation.
        double cos = Math.cos(r);
        double sin = Math.sin(r);
        shearZY = 0.0;
        shearZX = 0.0;
        shearYZ = 0.0;
        shearXZ = 0.0;
        translateZ = 0.0;
        translateY = 0.0;
        translateX = 0.0;
        scaleZ = 1.0;
        scaleX = cos;
        shearXY = -sin;
        shearYX = sin;
        scaleY = cos;
        onChange();
    }

	/**
	 * <p>Change the x,y,z coordinate scaling of this Transform
	 */
    public void scale(double x, double y, double z)
    {
        // Scales whole columns, not just the diagonal, so the scaling reaches points before any
        // existing rotation or shear. The translation stays. For example, the identity with
        // translateX 5 after scale(2, 1, 1) maps x = 1 to 7.
        scaleX *= x;
        shearYX *= x;
        shearZX *= x;
        shearXY *= y;
        scaleY *= y;
        shearZY *= y;
        shearXZ *= z;
        shearYZ *= z;
        scaleZ *= z;
        onChange();
    }

	/**
	 * <p>Set the scaling of this Transform
	 */
    public void setToScale(double x, double y, double z)
    {
        // Clears the translation and all shears; unlike scale, it ignores the previous matrix.
        translateX = 0.0;
        shearXZ = 0.0;
        shearXY = 0.0;
        translateY = 0.0;
        shearYZ = 0.0;
        shearYX = 0.0;
        translateZ = 0.0;
        shearZY = 0.0;
        shearZX = 0.0;
        scaleX = x;
        scaleY = y;
        scaleZ = z;
        onChange();
    }

    /**
     * Each factory starts from the identity and then calls the matching setTo method, which
     * overwrites every field anyway.
     */
    public static AffineTransform3D getXRotationInstance(double r)
    {
        AffineTransform3D t = new AffineTransform3D();
        t.setToXRotation(r);
        return t;
    }

    public static AffineTransform3D getYRotationInstance(double r)
    {
        AffineTransform3D t = new AffineTransform3D();
        t.setToYRotation(r);
        return t;
    }

    public static AffineTransform3D getZRotationInstance(double r)
    {
        AffineTransform3D t = new AffineTransform3D();
        t.setToZRotation(r);
        return t;
    }

    public static AffineTransform3D getScaleInstance(double x, double y, double z)
    {
        AffineTransform3D t = new AffineTransform3D();
        t.setToScale(x, y, z);
        return t;
    }

    public static AffineTransform3D getTranslateInstance(double x, double y, double z)
    {
        AffineTransform3D t = new AffineTransform3D();
        t.setToTranslation(x, y, z);
        return t;
    }

	/**
	 * <p>Concatenate an AffineTransform3D to this one.
	 * If the Transform represented by <tt>ATOB</tt> converts the point <tt>A</tt> to <tt>B</tt>, and <tt>this</tt>
	 * converts <tt>B</tt> to <tt>C</tt>, then after calling this method, <tt>this</tt> converts <tt>A</tt> to <tt>C</tt>.
	 *
	 * @param ATOB An Affine Transform to Concatenate to this Transform.
	 */
    public void concatenate(AffineTransform3D ATOB)
    {
        // Computes this = this × ATOB. All of ATOB is read into locals first, so passing this as
        // ATOB still uses its original values.
        double scaleX2 = ATOB.scaleX;
        double shearxy2 = ATOB.shearXY;
        double shearxz2 = ATOB.shearXZ;
        double translatex2 = ATOB.translateX;
        
		double shearyx2 = ATOB.shearYX;
        double scaleY2 = ATOB.scaleY;
        double shearyz2 = ATOB.shearYZ;
        double translatey2 = ATOB.translateY;
        
		double zxshear2 = ATOB.shearZX;
        double zyshear2 = ATOB.shearZY;
        double scaleZ2 = ATOB.scaleZ;
        double translatez2 = ATOB.translateZ;

        // Each row of this is saved before it is overwritten, because its three new linear entries
        // and its translation all need the old row.
        double thisscalex = scaleX;
        double thisshearxy = shearXY;
        double thisshearxz = shearXZ;
        scaleX = thisscalex * scaleX2 + thisshearxy * shearyx2 + thisshearxz * zxshear2;
        shearXY = thisscalex * shearxy2 + thisshearxy * scaleY2 + thisshearxz * zyshear2;
        shearXZ = thisscalex * shearxz2 + thisshearxy * shearyz2 + thisshearxz * scaleZ2;
        // The new translation is the old translation plus the old row dotted with ATOB's
        // translation column.
        translateX += thisscalex * translatex2 + thisshearxy * translatey2 + thisshearxz * translatez2;
        // The local named thisscalex is reused for the first entry of the Y row and then of the Z
        // row.
        thisscalex = shearYX;
        double thisscaley = scaleY;
        double thisshearyz = shearYZ;
        shearYX = thisscalex * scaleX2 + thisscaley * shearyx2 + thisshearyz * zxshear2;
        scaleY = thisscalex * shearxy2 + thisscaley * scaleY2 + thisshearyz * zyshear2;
        shearYZ = thisscalex * shearxz2 + thisscaley * shearyz2 + thisshearyz * scaleZ2;
        translateY += thisscalex * translatex2 + thisscaley * translatey2 + thisshearyz * translatez2;
        thisscalex = shearZX;
        double thisshearzy = shearZY;
        double thisscalez = scaleZ;
        shearZX = thisscalex * scaleX2 + thisshearzy * shearyx2 + thisscalez * zxshear2;
        shearZY = thisscalex * shearxy2 + thisshearzy * scaleY2 + thisscalez * zyshear2;
        scaleZ = thisscalex * shearxz2 + thisshearzy * shearyz2 + thisscalez * scaleZ2;
        translateZ += thisscalex * translatex2 + thisshearzy * translatey2 + thisscalez * translatez2;
        onChange();
    }

	/**
	 * <p>Pre-Concatenate an AffineTransform3D to this one.
	 * If <tt>this</tt> converts the point <tt>A</tt> to <tt>B</tt>, and the Transform represented by
	 * <tt>AFIRST</tt> converts <tt>B</tt> to <tt>C</tt>, then after calling this method, <tt>this</tt> 
	 * converts <tt>A</tt> to <tt>C</tt>.
	 *
	 * @param AFIRST an Affine Transform
	 */
    public void preConcatenate(AffineTransform3D AFIRST)
    {
        // Takes a copy of this before loading AFIRST's values, so the old matrix survives. This
        // also holds when AFIRST is this.
        AffineTransform3D t = (AffineTransform3D)clone();
        scaleX = AFIRST.scaleX;
        shearXY = AFIRST.shearXY;
        shearXZ = AFIRST.shearXZ;
        translateX = AFIRST.translateX;
        shearYX = AFIRST.shearYX;
        scaleY = AFIRST.scaleY;
        shearYZ = AFIRST.shearYZ;
        translateY = AFIRST.translateY;
        shearZX = AFIRST.shearZX;
        shearZY = AFIRST.shearZY;
        scaleZ = AFIRST.scaleZ;
        translateZ = AFIRST.translateZ;
        // Concatenating the saved copy onto AFIRST leaves this = AFIRST × old, so the old
        // transform reaches points first.
        concatenate(t);
    }
    
    /**
	 * <p>Returns the 2D Transform corresponding to the Z = 0 plane of this Transform3D. 
     */
    public AffineTransform getAsAffineTransform()
    {
        // AffineTransform's constructor takes values in column order (m00, m10, m01, m11, m02,
        // m12). The Z row, the Z column and translateZ are dropped, so the x and y outputs match
        // transform only when z is 0.
        return new AffineTransform(scaleX, shearYX, shearXY, scaleY, translateX, translateY);
    }

	/**
	 * <p>Returns true if this represents an Identity Transform.
	 */
    public boolean isIdentity()
    {
        // Uses exact comparisons, so a matrix that is the identity only up to rounding, for
        // instance after rotateX by 2π, returns false.
        return scaleX == 1.0 && shearXY == 0.0 && shearXZ == 0.0 && translateX == 0.0 && shearYX == 0.0 && scaleY == 1.0 && shearYZ == 0.0 && translateY == 0.0 && shearZX == 0.0 && shearZY == 0.0 && scaleZ == 1.0 && translateZ == 0.0;
    }

	/**
	 * <p>Returns TYPE_GENERAL_SCALER if any of the scaling values differs from 1, or 0 otherwise.
	 */
    public int getType()
    {
        // The compound |= narrows the int constant back to byte, which is safe while the flag fits
        // in a byte.
        byte type = 0;
        // Only the diagonal is checked; a pure rotation by π/2 leaves cosines near 0 on the
        // diagonal and also reports the flag.
        if(scaleX != 1.0 || scaleY != 1.0 || scaleZ != 1.0)
            type |= TYPE_GENERAL_SCALER;
        return type;
    }

	/**
	 * <p>Called whenever the Matrix changes. This does nothing.
	 */
    private void onChange()
    {
    }
    
    /**
     * Returns the string's characters, XORing the single character with 0x5c when there is exactly
     * one.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length==1) {
            chars[0] ^= 0x5c;
        }
        return chars;
    }
    
    /**
     * XORs each character in place with a key chosen by its position modulo 5, then returns the
     * interned string.
     */
    private static String decodeChars(char[] chars) {
        for (int i=0,l=chars.length; i<l; i++) {
            int base;
            switch (i%5) {
                case 0:  base = 0x4b; break;
                case 1:  base = 0x6d; break;
                case 2:  base = 0x6d; break;
                case 3:  base = 0x0b; break;
                default: base = 0x5c; break;
            }
            chars[i] = (char)(chars[i]^base);
        }
        return (new String(chars)).intern();
    }

    /**
     * Both entries are computed once when the class loads: decoded[0] starts the number pattern in
     * formatNumber, and decoded[1] separates rows in toString.
     */
    private static final String[] decoded = { decodeChars(toXorChars("")), decodeChars(toXorChars("")) };
}
