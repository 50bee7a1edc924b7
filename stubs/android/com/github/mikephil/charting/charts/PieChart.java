// Stand-in for the chart library's PieChart: a View that draws the data set's slices clockwise from
// the rotation angle in their colours, as a ring around the centre hole (hole radius in percent of
// the chart radius), the highlighted slice pushed out by the selection shift, and the centre text
// (size in dp, lines split at '\n'). A tap on a slice (found from the touch angle) or highlightTouch()
// highlights it and calls OnChartValueSelectedListener.onValueSelected(entry, dataSetIndex, highlight)
// with the slice position as x index; a tap outside the ring or in the hole, on the highlighted slice
// again, or highlightTouch(null) clears it and calls onNothingSelected(). highlightValues() only
// changes the highlight. Descriptions, animation, rotation and the like are stored only.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

import java.util.List;

public class PieChart extends View {
	private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final RectF rect = new RectF();
	private final Legend legend = new Legend();

	private PieData data;
	private Highlight[] highlighted;
	private OnChartValueSelectedListener listener;
	private boolean touchEnabled = true;
	private boolean drawHole = true, holeTransparent, drawCenterText = true;
	private boolean rotationEnabled = true, usePercentValues;
	private float holeRadius = 50f, transparentCircleRadius = 55f, rotationAngle = 270f;
	private float centerTextSizeDp = 12f;
	private String centerText, description;
	private int animateMillisX, animateMillisY;

	public PieChart(Context context) {
		this(context, null);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		holePaint.setColor(Color.WHITE);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	// ---- data, listener and highlight ----

	public void setData(PieData data) {
		this.data = data;
		highlighted = null;
		invalidate();
	}

	public PieData getData() {
		return data;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
		listener = l;
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	/** Sets the highlight without calling the listener; null or empty clears it. */
	public void highlightValues(Highlight[] highs) {
		highlighted = highs == null || highs.length == 0 || !valid(highs[0]) ? null : highs;
		invalidate();
	}

	/** Highlights a slice and reports it to the listener, or clears and reports nothing selected. */
	public void highlightTouch(Highlight h) {
		if (!valid(h)) {
			highlighted = null;
			invalidate();
			if (listener != null) {
				listener.onNothingSelected();
			}
			return;
		}
		highlighted = new Highlight[] { h };
		invalidate();
		if (listener != null) {
			Entry e = data.getDataSet().getYVals().get(h.getXIndex());
			listener.onValueSelected(e, h.getDataSetIndex(), h);
		}
	}

	private boolean valid(Highlight h) {
		return h != null && data != null && data.getDataSet() != null && h.getDataSetIndex() == 0
				&& h.getXIndex() >= 0 && h.getXIndex() < data.getDataSet().getEntryCount();
	}

	private boolean isHighlighted(int i) {
		return highlighted != null && highlighted[0].getXIndex() == i;
	}

	// ---- style (stored) ----

	public void setHoleColorTransparent(boolean transparent) {
		holeTransparent = transparent;
		invalidate();
	}

	public void setHoleRadius(float percent) {
		holeRadius = percent;
		invalidate();
	}

	public void setTransparentCircleRadius(float percent) {
		transparentCircleRadius = percent;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		drawHole = enabled;
		invalidate();
	}

	public void setDescription(String desc) {
		description = desc;
	}

	public void setCenterText(String text) {
		centerText = text;
		invalidate();
	}

	public String getCenterText() {
		return centerText;
	}

	public void setCenterTextSize(float sizeDp) {
		centerTextSizeDp = sizeDp;
		invalidate();
	}

	public void setCenterTextColor(int color) {
		textPaint.setColor(color);
		invalidate();
	}

	public void setDrawCenterText(boolean draw) {
		drawCenterText = draw;
		invalidate();
	}

	/** Where the first slice starts, in degrees clockwise from 3 o'clock (-90 is 12 o'clock). */
	public void setRotationAngle(float degrees) {
		rotationAngle = degrees;
		invalidate();
	}

	public void setRotationEnabled(boolean enabled) {
		rotationEnabled = enabled;
	}

	public void setUsePercentValues(boolean use) {
		usePercentValues = use;
	}

	public Legend getLegend() {
		return legend;
	}

	/** No animation in this stand-in: the chart is simply redrawn. */
	public void animateXY(int millisX, int millisY) {
		animateMillisX = millisX;
		animateMillisY = millisY;
		invalidate();
	}

	// ---- geometry ----

	private float shift() {
		return data == null || data.getDataSet() == null ? 0 : data.getDataSet().getSelectionShift();
	}

	private float centerX() {
		return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
	}

	private float centerY() {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
	}

	private float radius() {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		return Math.max(0, Math.min(w, h) / 2f - shift());
	}

	private float holeRadiusPx() {
		return drawHole ? radius() * holeRadius / 100f : 0;
	}

	/** Sweep of each slice in degrees (negative values count as 0); null when nothing to draw. */
	private float[] sweeps() {
		if (data == null || data.getDataSet() == null) {
			return null;
		}
		List<Entry> es = data.getDataSet().getYVals();
		float total = 0;
		for (Entry e : es) {
			total += Math.max(0, e.getVal());
		}
		if (total <= 0) {
			return null;
		}
		float[] s = new float[es.size()];
		for (int i = 0; i < s.length; i++) {
			s[i] = Math.max(0, es.get(i).getVal()) / total * 360f;
		}
		return s;
	}

	/** The slice under the point (view coordinates), or -1 outside the ring or in the hole. */
	public int sliceAt(float x, float y) {
		float[] s = sweeps();
		if (s == null) {
			return -1;
		}
		float dx = x - centerX(), dy = y - centerY();
		double dist = Math.sqrt(dx * dx + dy * dy);
		if (dist > radius() + shift() || dist < holeRadiusPx()) {
			return -1;
		}
		double a = Math.toDegrees(Math.atan2(dy, dx)) - rotationAngle;
		a = ((a % 360) + 360) % 360;
		float cum = 0;
		for (int i = 0; i < s.length; i++) {
			cum += s[i];
			if (s[i] > 0 && a < cum) {
				return i;
			}
		}
		return -1;
	}

	/** A point in the middle of slice i (view coordinates), e.g. to tap it; null if it is not drawn. */
	public float[] getSliceCenter(int i) {
		float[] s = sweeps();
		if (s == null || i < 0 || i >= s.length || s[i] <= 0) {
			return null;
		}
		float start = rotationAngle;
		for (int k = 0; k < i; k++) {
			start += s[k];
		}
		double mid = Math.toRadians(start + s[i] / 2f);
		float r = (radius() + holeRadiusPx()) / 2f;
		return new float[] { centerX() + (float) (r * Math.cos(mid)), centerY() + (float) (r * Math.sin(mid)) };
	}

	// ---- drawing and touch ----

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = centerX(), cy = centerY(), r = radius(), inner = holeRadiusPx();
		float[] s = sweeps();
		if (s != null && r > 0) {
			PieDataSet set = data.getDataSet();
			int drawn = 0;
			for (float v : s) {
				if (v > 0) {
					drawn++;
				}
			}
			float start = rotationAngle;
			for (int i = 0; i < s.length; i++) {
				if (s[i] > 0) {
					float outer = isHighlighted(i) ? r + shift() : r;
					float gap = drawn > 1 ? Math.min((float) Math.toDegrees(set.getSliceSpace() / outer), s[i] / 2f) : 0;
					slicePaint.setColor(set.getColor(i));
					drawSlice(canvas, cx, cy, outer, inner, start + gap / 2f, s[i] - gap);
				}
				start += s[i];
			}
		}
		if (drawHole && !holeTransparent && inner > 0) {
			canvas.drawCircle(cx, cy, inner, holePaint);
		}
		if (drawCenterText && centerText != null) {
			textPaint.setTextSize(centerTextSizeDp * getResources().getDisplayMetrics().density);
			String[] lines = centerText.split("\n", -1);
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			float lh = fm.descent - fm.ascent;
			float top = cy - lh * lines.length / 2f;
			for (int k = 0; k < lines.length; k++) {
				canvas.drawText(lines[k], cx, top + k * lh - fm.ascent, textPaint);
			}
		}
	}

	private void drawSlice(Canvas canvas, float cx, float cy, float outer, float inner, float start, float sweep) {
		path.reset();
		if (sweep >= 359.99f) {
			path.setFillType(Path.FillType.EVEN_ODD);
			path.addCircle(cx, cy, outer, Path.Direction.CW);
			if (inner > 0) {
				path.addCircle(cx, cy, inner, Path.Direction.CCW);
			}
		} else {
			path.setFillType(Path.FillType.WINDING);
			rect.set(cx - outer, cy - outer, cx + outer, cy + outer);
			path.arcTo(rect, start, sweep);
			if (inner > 0) {
				rect.set(cx - inner, cy - inner, cx + inner, cy + inner);
				path.arcTo(rect, start + sweep, -sweep);
			} else {
				path.lineTo(cx, cy);
			}
			path.close();
		}
		canvas.drawPath(path, slicePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!touchEnabled || data == null) {
			return super.onTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			int i = sliceAt(ev.getX(), ev.getY());
			highlightTouch(i < 0 || isHighlighted(i) ? null : new Highlight(i, 0));
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
