package org.galteza.graph2;

public class MarkerAxis extends BarAxis {

    private int scale;
    private int rotation;

    /**
     * Create a new MarkerAxis. A MarkerAxis is a bar axis whose labels are drawn as {@link Marker} shapes,
     * loaded by the name of the formatted label
     * @param scale the size each Marker is scaled to
     */
    public MarkerAxis(int scale) {
        super();
        this.scale = scale;
    }
    
    // Rotation applied to each Marker
    public void setRotate(int rotation) {
        this.rotation = rotation;
    }

    AbstractMarker createTickLabel(double x) {
        Marker marker = new Marker(format(x), scale);
        marker.setRotate(rotation);
        return marker;
    }

}
