/*
 * Stand-in for the achartengine charting library, which no registry serves: only the members that
 * this app calls, written for it, drawing plainly. Not the library itself.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
    private final List<XYSeries> series = new ArrayList<XYSeries>();

    public synchronized void addSeries(XYSeries s) {
        series.add(s);
    }

    public synchronized int getSeriesCount() {
        return series.size();
    }

    public synchronized XYSeries[] getSeries() {
        return series.toArray(new XYSeries[series.size()]);
    }
}
