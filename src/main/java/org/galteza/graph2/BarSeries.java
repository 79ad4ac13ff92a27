package org.galteza.graph2;

/**
 * A series displayed as bars.
 *
 * @see GeneralBarSeries
 */
public class BarSeries extends GeneralBarSeries {

	/**
	 * Construct a new BarSeries
	 * 
	 * @param name the name of this series
	 */
	public BarSeries(String name) {
		super(name);
	}

	/**
	 * <p>This call is equivalent to <code>set(category, 0, value);</code>
	 */
	public void set(String category, double value) {
		set(category,0,value);
	}

	public void set(String category, double x, double y) {
		super.set(category, x, y);
	}
}
