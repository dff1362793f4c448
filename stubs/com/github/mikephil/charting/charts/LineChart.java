// Stand-in for MPAndroidChart's LineChart (not served by any registry here): only the members this project calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * A view that draws its data set as a plain polyline, scaled so the entries' x and y ranges fill
 * the view (larger y higher up). Axes, legend, description, grid and touch settings are accepted
 * and not drawn.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private LineData data;

    /** An empty chart. */
    public LineChart(Context context) {
        super(context);
    }

    /** The x axis. */
    public XAxis getXAxis() {
        return xAxis;
    }

    /** The left y axis. */
    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /** The right y axis. */
    public YAxis getAxisRight() {
        return axisRight;
    }

    /** The legend. */
    public Legend getLegend() {
        return legend;
    }

    /** The description. */
    public Description getDescription() {
        return description;
    }

    /** Sets the data to draw and invalidates the view. */
    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /** Ignored: no grid background is drawn. */
    public void setGridBackgroundColor(int color) {
    }

    /** Ignored: an empty chart draws nothing. */
    public void setNoDataText(String text) {
    }

    /** Ignored: the stand-in handles no touch. */
    public void setDragEnabled(boolean enabled) {
    }

    /** Ignored: the stand-in handles no touch. */
    public void setTouchEnabled(boolean enabled) {
    }

    /** Ignored: the stand-in handles no touch. */
    public void setScaleEnabled(boolean enabled) {
    }

    /**
     * A new ARGB_8888 bitmap of the view's size with the view drawn into it. The view must have
     * been laid out to a non-zero size, else Bitmap.createBitmap throws.
     */
    public Bitmap getChartBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet() == null) {
            return;
        }
        LineDataSet set = data.getDataSet();
        List<Entry> entries = set.getEntries();
        if (entries == null || entries.isEmpty()) {
            return;
        }

        float minX = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        for (Entry e : entries) {
            minX = Math.min(minX, e.getX());
            maxX = Math.max(maxX, e.getX());
            minY = Math.min(minY, e.getY());
            maxY = Math.max(maxY, e.getY());
        }
        float width = getWidth();
        float height = getHeight();
        // A zero range (one entry, or equal values) puts the points in the middle of that axis.
        float rangeX = maxX - minX;
        float rangeY = maxY - minY;

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth());
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        if (entries.size() == 1) {
            // A lone entry shows as a dot as wide as the line, in the middle.
            canvas.drawPoint(width / 2f, height / 2f, paint);
            return;
        }

        Path path = new Path();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float px = rangeX > 0 ? (e.getX() - minX) / rangeX * width : width / 2f;
            float py = rangeY > 0 ? height - (e.getY() - minY) / rangeY * height : height / 2f;
            if (i == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
        }
        canvas.drawPath(path, paint);
    }
}
