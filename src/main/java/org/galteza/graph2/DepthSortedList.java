package org.galteza.graph2;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A list of items sorted in order of depth.
 */
class DepthSortedList {

    private SortedSet items;

    /**
     * Create a new order list.
     *
     * @param unsortedList the GraphElements to sort.
     */
    DepthSortedList(List unsortedList) {
        items = new TreeSet(new DepthComparator());
        for (int i=0; i<unsortedList.size(); i++) {
            GraphElement se = (GraphElement)unsortedList.get(i);
            items.add(se);
        }
    }

    /**
     * Draw all items to the output in depth order, stopping
     * early if the graph is interrupted.
     */
    void draw(Point3D centre, Output output, Graph graph) {
        for (Iterator i=items.iterator(); i.hasNext(); ) {
            if (graph.isInterrupted()) {
                return;
            }
            ((GraphElement)i.next()).draw(output, graph);
        }
        output.flush();
    }


    /**
     * Orders elements by depth, placing quads before other elements.
     * Never returns 0 for two different elements.
     */
    private static class DepthComparator implements Comparator {

        public boolean equals(Object o1, Object o2) {
            return (o1 == o2);
        }

        public int compare(Object o1, Object o2) {
            if (o1 == o2) {
                return 0;
            }
            GraphElement se1 = (GraphElement)o1;
            GraphElement se2 = (GraphElement)o2;

            double d = 0;
            if (se1 instanceof Quad && se2 instanceof Quad) {
                Point3D p1 = ((Quad)se1).getReferencePoint();
                Point3D p2 = ((Quad)se2).getReferencePoint();
                d = (p2.getZ() - p1.getZ());
                if (d == 0.0 && ((se1.getName() == se2.getName()) || (se1.getName() != null && se1.getName().equals(se2.getName())))) {
                    d = p1.getX() - p2.getX();
                }
            } else if (se1 instanceof Quad) {
                d = -1;
            } else if (se2 instanceof Quad) {
                d = 1;
            }
            if (d == 0) {
                d = se2.getDepth() - se1.getDepth();
            }
            return (d < 0 ? -1 : 1);
        }

    }
}
