/*
 * Stand-in for the achartengine charting library, which no registry serves: only the members that
 * this app calls, written for it, drawing plainly. Not the library itself.
 */
package org.achartengine.renderer;

public class SimpleSeriesRenderer {
    private int color = 0xFF0000FF;
    /**
     * Stored only; this stub draws no legend.
     */
    private boolean showLegendItem = true;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setShowLegendItem(boolean showLegendItem) {
        this.showLegendItem = showLegendItem;
    }
}
