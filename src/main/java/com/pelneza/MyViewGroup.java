/*
 * Flows children left to right in rows, with SPACING around them. onMeasure and onLayout walk the
 * children with the same wrap rule, starting a new row when the next child would pass the right
 * edge. Keeping the two rules alike makes the measured height match where children are placed.
 */
package com.pelneza;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Lays its children out left to right, wrapping to a new line when a row is full. */
public class MyViewGroup extends ViewGroup {
	private static final int SPACING = 10;

	public MyViewGroup(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// With an unspecified width nothing wraps, and the group is as wide as one row holding
		// every child.
		boolean wrap = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int x = SPACING, y = SPACING, lineHeight = 0, maxX = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// x > SPACING keeps at least one child per row: in a 300-wide group, a 400-wide child
			// is placed alone instead of wrapping endlessly.
			if (wrap && x > SPACING && x + w + SPACING > width) {
				x = SPACING;
				y += lineHeight + SPACING;
				lineHeight = 0;
			}
			x += w + SPACING;
			maxX = Math.max(maxX, x);
			lineHeight = Math.max(lineHeight, h);
		}
		// Height is the last row's top plus its tallest child plus the bottom spacing: two rows of
		// 40-high children give 10 + (40 + 10) + 40 + 10 = 110.
		setMeasuredDimension(wrap ? width : maxX, resolveSize(y + lineHeight + SPACING, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int x = SPACING, y = SPACING, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// Same wrap test as onMeasure, applied to the width the group was laid out at.
			if (x > SPACING && x + w + SPACING > width) {
				x = SPACING;
				y += lineHeight + SPACING;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + SPACING;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
