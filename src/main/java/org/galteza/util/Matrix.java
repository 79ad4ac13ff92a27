package org.galteza.util;

/**
 * A matrix of doubles with a fixed number of rows and columns.
 */
public class Matrix {

    /** The values, row by row */
    private final double[][] data;

    /**
     * Return a new Matrix holding a copy of the supplied rows
     */
    public Matrix(double[][] data) {
        // Each row is cloned, so later changes to the caller's arrays do not reach this Matrix.
        // Row lengths are not checked.
        this.data = new double[data.length][];
        for (int i=0;i<data.length;i++)
            this.data[i] = data[i].clone();
    }

    /**
     * Return a new Matrix of the specified size, with every value 0
     */
    public Matrix(int rows, int cols) {
        data = new double[rows][cols];
    }

    /**
     * Return the number of rows in the Matrix
     */
    public int getRows() {
        return data.length;
    }

    /** Set the value at the specified row and column */
    public void set(int r, int c, double v) {
        data[r][c] = v;
    }

    /** Get the value at the specified row and column */
    public double get(int r, int c) {
        return data[r][c];
    }

    /**
     * Return a new Matrix that is the product of this Matrix and another - this x m.
     * @throws IllegalArgumentException if the number of columns in this Matrix differs from
     * the number of rows in m
     */
    public Matrix mul(Matrix m) {
        // The column count is taken from the first row. A Matrix with no rows counts as having 0
        // columns, so it can only multiply a Matrix with no rows.
        int cols = data.length==0 ? 0 : data[0].length;
        if (cols != m.data.length)
            throw new IllegalArgumentException("Cannot multiply a "+data.length+"x"+cols+" matrix by a "+m.data.length+"-row matrix");
        int mcols = m.data.length==0 ? 0 : m.data[0].length;
        // The result has this Matrix's rows and m's columns, for example 2x3 times 3x4 gives 2x4.
        // It starts at zero, which the sums below rely on.
        Matrix result = new Matrix(data.length, mcols);
        for (int i=0;i<data.length;i++)
            for (int j=0;j<mcols;j++)
                for (int k=0;k<cols;k++)
                    result.data[i][j] += data[i][k] * m.data[k][j];
        return result;
    }

}
