/*
 * Stand-in for the achartengine charting library, which no registry serves: only the members that
 * this app calls, written for it, drawing plainly. Not the library itself.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** The points of one series, in the order they were added. */
public class XYSeries {
    private final String title;
    private final List<double[]> points = new ArrayList<double[]>();
    private double minX = Double.MAX_VALUE;
    private double maxX = -Double.MAX_VALUE;
    private double minY = Double.MAX_VALUE;
    private double maxY = -Double.MAX_VALUE;

    /**
     * scaleNumber is ignored here, while achartengine keeps it to pick the series' Y scale.
     */
    public XYSeries(String title, int scaleNumber) {
        this.title = title;
    }

    public synchronized void add(double x, double y) {
        points.add(new double[] { x, y });
        minX = Math.min(minX, x);
        maxX = Math.max(maxX, x);
        minY = Math.min(minY, y);
        maxY = Math.max(maxY, y);
    }

    public int getItemCount() {
        return points.size();
    }

    public double getX(int index) {
        return points.get(index)[0];
    }

    public double getY(int index) {
        return points.get(index)[1];
    }

    /** Double.MAX_VALUE while the series is empty. */
    public double getMinX() {
        return minX;
    }

    /** -Double.MAX_VALUE while the series is empty. */
    public double getMaxX() {
        return maxX;
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxY() {
        return maxY;
    }
}
