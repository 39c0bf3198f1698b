/*
 * Stand-in for the achartengine charting library, which no registry serves: only the members that
 * this app calls, written for it, drawing plainly. Not the library itself.
 */
package org.achartengine.chart;

public class BarChart {
    /**
     * Only DEFAULT here; achartengine also has STACKED.
     */
    public enum Type { DEFAULT }
}
