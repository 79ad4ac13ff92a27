package org.galteza.graph2;

import org.galteza.util.AffineTransform3D;

/**
 * Base class for all elements that can be rendered within a graph.
 */
abstract class GraphElement {

    protected Point3D centroid;
    
    private int index;
    private int depth;
    private String name;
    
    final void setDepth(int depth) {
        this.depth = depth;
    }
    
    final int getDepth() {
        return depth;
    }
    
    void setName(String name) {
        this.name = name;
    }
    
    final String getName() {
        return name;
    }
    
    /**
     * Get the bounding box of this element.
     * @param output the Output object
     * @return a BoundingBox for the element
     */
    abstract BoundingBox getBoundingBox(Output output);

    /**
     * Get the bounding box of this element, ignoring any text it may contain.
     * By default this is the same as {@link #getBoundingBox(Output)}.
     * @param output the Output object
     * @return a BoundingBox for the element
     */
    BoundingBox getBoundingBoxWithoutText(Output output) {
        return getBoundingBox(output);
    }
    
    /**
     * Apply an affine transformation to the object.
     * @param tx an affine transform describing how to transform the object
     */
    abstract void transform(AffineTransform3D tx);
        
    /**
     * Called when an element is added to a container. Does nothing by default.
     */
    protected void added(Container container) {
        
    }

    /**
     * Draw the object onto the {@link Output} interface.
     * @param output the Output object
     * @param g the graph this element belongs to
     */
    abstract void draw(Output output, Graph g);

    /**
     * Get the child elements of this one for the specified context.
     */
    abstract GraphElement[] getChildren(RenderContext rc);
    
    /**
     * Create a {@link RenderContext} for this element.
     */
    abstract RenderContext createContext();
        
    /*
     * Is the element visible?
     */
    abstract boolean isVisible();
    
    /*
     * Get the index number for the element.
     */
    int getIndex() { return index; }
    
    /*
     * Is this element locked? Returns false by default.
     */
    boolean isLocked() { return false; }

}
