/*
 * A bar view whose measured width is the value's share of max, taken from the width measured by
 * the base class. setValue caps the value at max and requests a layout. onMeasure then rebuilds
 * the display rectangle from the original bounds and measures to that rectangle.
 */
package com.meizu.familyguard.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ProgressBar extends View {

	private Rect originalBounds = new Rect();
	private Rect displayBounds = new Rect();
	private long max;
	private long min;
	private long value;
	private int minLength;
	
	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void updateDisplayBounds() {
		// While max is zero or negative the rectangle keeps its previous size, which is empty at
		// the start.
		if (originalBounds == null || max <=0) {
			return;
		}
		final long max = getMax();
		final long min = getMin();
		long value = getValue();
		
		int width = getMeasuredWidth();
		if (width < 0) {
			width = 0;
		}
		// A zero value collapses the rectangle to a point at the bottom-left, giving zero width
		// and height.
		if (value == 0) {
			displayBounds.set(originalBounds.left, originalBounds.bottom,
					originalBounds.left, originalBounds.bottom);	
		} else {
			final int minLength = getMinLength();
			// Values below min are raised to min. Example: width 200, max 100, value 5, min 10 and
			// minLength 30 give a scale of 0.1 and a display of 20, which is raised to 30.
			value = value < min ? min : value;
			final double scale = value / (double) max;
			int display = (int) (width * scale);
			if (display < minLength) {
				display = minLength;
			}
			displayBounds.set(originalBounds.left, originalBounds.top,
					originalBounds.left + display, originalBounds.bottom);
		}
	}
	
	public Rect getDisplayBounds() {
		return displayBounds;
	}

	public long getMax() {
		return max;
	}

	public long getMin() {
		return min;
	}

	public int getMinLength() {
		return minLength;
	}

	public Rect getOriginalBounds() {
		return originalBounds;
	}

	public long getValue() {
		return value;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		updateDisplayBounds();
		// The width is the bar length; the height is resolved from the rectangle's height against
		// the parent's constraint.
		setMeasuredDimension(getDisplayBounds().width(),
				resolveSize(getDisplayBounds().height(), heightMeasureSpec));
	}

	public void setMax(long max) {
		this.max = max;
	}

	public void setMin(long min) {
		this.min = min;
	}

	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

	public void setValue(long value) {
		// Only the upper end is capped here, so calling setMax after setValue leaves the earlier
		// value as it was.
		this.value = value > max ? max : value;
		requestLayout();
	}
}
