/*
 * Stand-in for the achartengine charting library, which no registry serves: only the members that
 * this app calls, written for it, drawing plainly. Not the library itself.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.chart.BarChart;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartFactory {

    /**
     * This stub ignores type and always draws plain side-by-side bars, while the library uses it
     * to pick a bar layout such as stacked.
     */
    public static View getBarChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        return new ChartView(context, dataset, renderer, true);
    }

    public static View getLineChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        return new ChartView(context, dataset, renderer, false);
    }

    /** Draws the axes and each series, as bars or as joined points, inside the renderer's ranges. */
    static class ChartView extends View {
        private final XYMultipleSeriesDataset dataset;
        private final XYMultipleSeriesRenderer renderer;
        private final boolean bars;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
                boolean bars) {
            super(context);
            this.dataset = dataset;
            this.renderer = renderer;
            this.bars = bars;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int[] m = renderer.getMargins();
            float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
            double xMin = renderer.getXAxisMin(), yMin = renderer.getYAxisMin();
            double xSpan = renderer.getXAxisMax() - xMin, ySpan = renderer.getYAxisMax() - yMin;
            if (right <= left || bottom <= top || xSpan <= 0 || ySpan <= 0) {
                return;
            }
            float xScale = (float) ((right - left) / xSpan), yScale = (float) ((bottom - top) / ySpan);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(renderer.getAxesColor());
            paint.setStrokeWidth(2);
            canvas.drawLine(left, bottom, right, bottom, paint);
            canvas.drawLine(left, top, left, bottom, paint);

            XYSeries[] series = dataset.getSeries();
            // The library throws IllegalArgumentException when the dataset or renderer is null or
            // their series counts differ; this stub skips that check and draws only the series
            // that have a renderer.
            for (int s = 0; s < series.length && s < renderer.getSeriesRendererCount(); s++) {
                SimpleSeriesRenderer sr = renderer.getSeriesRendererAt(s);
                paint.setColor(sr.getColor());
                paint.setStrokeWidth(sr instanceof XYSeriesRenderer ? ((XYSeriesRenderer) sr).getLineWidth() : 1);
                float half = (float) ((1 - renderer.getBarSpacing()) * xScale / 2);
                float prevX = 0, prevY = 0;
                for (int i = 0; i < series[s].getItemCount(); i++) {
                    float x = left + (float) (series[s].getX(i) - xMin) * xScale;
                    float y = bottom - (float) (series[s].getY(i) - yMin) * yScale;
                    if (bars) {
                        canvas.drawRect(x - half, Math.max(y, top), x + half, bottom, paint);
                    } else {
                        canvas.drawCircle(x, y, renderer.getPointSize(), paint);
                        if (i > 0) {
                            canvas.drawLine(prevX, prevY, x, y, paint);
                        }
                    }
                    prevX = x;
                    prevY = y;
                }
            }
        }
    }
}
