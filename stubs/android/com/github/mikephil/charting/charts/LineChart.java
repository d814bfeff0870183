// Stand-in for MPAndroidChart's LineChart (no registry here serves MPAndroidChart): keeps its data, axes, marker and selection,
// draws the lines, x labels below and the left axis's range, and selects the entry nearest a tap or a highlightValue call.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;

public class LineChart extends View {
    private static final int MAX_X_LABELS = 10;

    private final XAxis _xAxis = new XAxis();
    private final YAxis _axisLeft = new YAxis();
    private final YAxis _axisRight = new YAxis();
    private final Description _description = new Description();
    private final Legend _legend = new Legend();
    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF _content = new RectF();
    private LineData _data;
    private MarkerView _marker;
    private OnChartValueSelectedListener _listener;
    private Highlight _highlight;
    private Entry _highlightedEntry;
    private float _xMin, _xMax, _yMin, _yMax;

    public LineChart(Context context, AttributeSet attrs) {
        // Only this constructor exists here; MPAndroidChart's LineChart also has one taking a
        // Context alone.
        super(context, attrs);
    }

    // New data drops the selection.
    public void setData(LineData data) {
        _data = data;
        _highlight = null;
        _highlightedEntry = null;
    }

    public XAxis getXAxis() {
        return _xAxis;
    }

    public YAxis getAxisLeft() {
        return _axisLeft;
    }

    public YAxis getAxisRight() {
        return _axisRight;
    }

    public Description getDescription() {
        return _description;
    }

    public Legend getLegend() {
        return _legend;
    }

    public void setMarker(MarkerView marker) {
        _marker = marker;
    }

    public MarkerView getMarker() {
        return _marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        _listener = listener;
    }

    public Highlight getHighlight() {
        return _highlight;
    }

    // The whole line is drawn at once: there is no animation.
    public void animateX(int durationMillis) {
        invalidate();
    }

    // Selects the entry of the data set whose x lies nearest to x, fills the marker with it and tells the
    // listener; with no such entry the selection is cleared.
    public void highlightValue(float x, int dataSetIndex) {
        Entry entry = null;
        if (_data != null && dataSetIndex >= 0 && dataSetIndex < _data.getDataSets().size()) {
            for (Entry e : _data.getDataSets().get(dataSetIndex).getEntries()) {
                if (entry == null || Math.abs(e.getX() - x) < Math.abs(entry.getX() - x)) {
                    entry = e;
                }
            }
        }
        _highlightedEntry = entry;
        _highlight = entry == null ? null : new Highlight();
        if (entry != null && _marker != null) {
            _marker.refreshContent(entry, _highlight);
        }
        if (_listener != null) {
            if (entry != null) {
                _listener.onValueSelected(entry, _highlight);
            } else {
                _listener.onNothingSelected();
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a lifted finger selects, always in data set 0 and again on a repeat tap;
        // MPAndroidChart's chart picks the nearest data set, clears the selection when the same
        // value is tapped twice, and drags and pinch-zooms by default.
        if (event.getAction() == MotionEvent.ACTION_UP && computeBounds()) {
            highlightValue(_xMin + (event.getX() - _content.left) / _content.width() * (_xMax - _xMin), 0);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!computeBounds()) {
            return;
        }
        float dp = Utils.convertDpToPixel(1);
        _paint.setTextSize(10 * dp);
        _paint.setStyle(Paint.Style.FILL);
        _paint.setColor(Color.DKGRAY);
        if (_xAxis.isEnabled()) {
            drawXLabels(canvas, dp);
        }
        if (_axisLeft.isEnabled()) {
            _paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(_axisLeft.getValueFormatter().getFormattedValue(_yMax), _content.left - 4 * dp, _content.top, _paint);
            canvas.drawText(_axisLeft.getValueFormatter().getFormattedValue(_yMin), _content.left - 4 * dp, _content.bottom, _paint);
        }
        // The legend, the description and the right axis are never drawn here even when enabled,
        // unlike MPAndroidChart, which draws each enabled one.
        for (LineDataSet set : _data.getDataSets()) {
            drawDataSet(canvas, set, dp);
        }
        if (_marker != null && _highlightedEntry != null) {
            _marker.draw(canvas, toPixelX(_highlightedEntry.getX()), toPixelY(_highlightedEntry.getY()));
        }
    }

    private void drawXLabels(Canvas canvas, float dp) {
        float granularity = Math.max(_xAxis.getGranularity(), 1e-3f);
        float step = granularity * (float) Math.ceil((_xMax - _xMin) / granularity / MAX_X_LABELS);
        float angle = _xAxis.getLabelRotationAngle();
        float y = _content.bottom + 12 * dp;
        _paint.setTextAlign(angle == 0 ? Paint.Align.CENTER : Paint.Align.RIGHT);
        for (float x = (float) Math.ceil(_xMin / step) * step; x <= _xMax; x += step) {
            int saved = canvas.save();
            canvas.translate(toPixelX(x), y);
            canvas.rotate(angle);
            canvas.drawText(_xAxis.getValueFormatter().getAxisLabel(x, _xAxis), 0, 0, _paint);
            canvas.restoreToCount(saved);
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, float dp) {
        Entry previous = null;
        for (Entry e : set.getEntries()) {
            if (previous != null) {
                _paint.setColor(set.getColor());
                _paint.setStrokeWidth(set.getLineWidth() * dp);
                canvas.drawLine(toPixelX(previous.getX()), toPixelY(previous.getY()), toPixelX(e.getX()), toPixelY(e.getY()), _paint);
            }
            previous = e;
        }
        _paint.setColor(set.getCircleColor());
        for (Entry e : set.getEntries()) {
            canvas.drawCircle(toPixelX(e.getX()), toPixelY(e.getY()), 4 * dp, _paint);
        }
    }

    // Finds the range of all entries and the area they are drawn in; false when there are none.
    private boolean computeBounds() {
        _xMin = _yMin = Float.POSITIVE_INFINITY;
        _xMax = _yMax = Float.NEGATIVE_INFINITY;
        if (_data != null) {
            for (LineDataSet set : _data.getDataSets()) {
                for (Entry e : set.getEntries()) {
                    _xMin = Math.min(_xMin, e.getX());
                    _xMax = Math.max(_xMax, e.getX());
                    _yMin = Math.min(_yMin, e.getY());
                    _yMax = Math.max(_yMax, e.getY());
                }
            }
        }
        if (_xMin > _xMax) {
            return false;
        }
        if (_xMax == _xMin) {
            _xMin -= 0.5f;
            _xMax += 0.5f;
        }
        if (_yMax == _yMin) {
            _yMin -= 1;
            _yMax += 1;
        }
        float dp = Utils.convertDpToPixel(1);
        _content.set((_axisLeft.isEnabled() ? 48 : 16) * dp, 16 * dp,
                getWidth() - 16 * dp, getHeight() - (_xAxis.isEnabled() ? 64 : 16) * dp);
        return true;
    }

    private float toPixelX(float x) {
        return _content.left + (x - _xMin) / (_xMax - _xMin) * _content.width();
    }

    private float toPixelY(float y) {
        return _content.bottom - (y - _yMin) / (_yMax - _yMin) * _content.height();
    }
}
