package org.galteza.graph2;

/**
 * A container of graph elements that has a bounding box.
 */
interface BoundedContainer {

    /**
     * Add a child to the container.
     */
    void add(GraphElement child);
    
    /**
     * Return the bounding box of the container.
     */
    BoundingBox getBoundingBox(Output o);

}
