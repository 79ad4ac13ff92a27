package org.galteza.graph2;

import java.util.ArrayList;
import java.util.List;

import org.galteza.util.AffineTransform3D;

/**
 * A GraphElement made of other GraphElements. A Container is drawn by drawing its
 * children in order of depth.
 */
class Container extends GraphElement implements BoundedContainer {

    private final List children = new ArrayList();

    /**
     * Add a child to this container. Children are kept in the order they are added,
     * which breaks ties between children at the same depth.
     */
    public void add(GraphElement child) {
        // The first child gets depth 0, the second -1 and the third -2, so among children at the
        // same depth, a later one has the lower value.
        child.setDepth(-children.size());
        children.add(child);
        child.added(this);
    }

    /**
     * Add this container's children, and their children, to the list, leaving out the
     * containers themselves.
     */
    void flatten(List list) {
        for (int i=0;i<children.size();i++) {
            GraphElement e = (GraphElement)children.get(i);
            if (e instanceof Container) {
                ((Container)e).flatten(list);
            } else {
                list.add(e);
            }
        }
    }

    /**
     * Return the union of the children's bounding boxes, or null if there are no children.
     */
    public BoundingBox getBoundingBox(Output o) {
        BoundingBox box = null;
        for (int i=0;i<children.size();i++) {
            BoundingBox b = ((GraphElement)children.get(i)).getBoundingBox(o);
            // Children with no bounding box are left out of the union.
            box = box == null ? b : b == null ? box : box.union(b);
        }
        return box;
    }

    void transform(AffineTransform3D tx) {
        for (int i=0;i<children.size();i++) {
            ((GraphElement)children.get(i)).transform(tx);
        }
    }

    void draw(Output output, Graph g) {
        List list = new ArrayList();
        // The tree is flattened so that depth sorting compares every leaf together, not only
        // within each container.
        flatten(list);
        new DepthSortedList(list).draw(null, output, g);
    }

    GraphElement[] getChildren(RenderContext rc) {
        // The parts are added to new containers, so they get new depths in the order of the
        // children. A side with no parts is returned as null.
        Container front = new Container(), back = new Container();
        for (int i=0;i<children.size();i++) {
            GraphElement[] parts = ((GraphElement)children.get(i)).getChildren(rc);
            if (parts[0] != null) front.add(parts[0]);
            if (parts[1] != null) back.add(parts[1]);
        }
        return new GraphElement[] { front.children.isEmpty() ? null : front, back.children.isEmpty() ? null : back };
    }

    /**
     * A Container has no plane of its own.
     */
    RenderContext createContext() {
        return null;
    }

    boolean isVisible() {
        // An empty container is not visible.
        for (int i=0;i<children.size();i++) {
            if (((GraphElement)children.get(i)).isVisible()) return true;
        }
        return false;
    }
}
