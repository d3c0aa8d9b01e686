/*
 * Takes up to MAX distinct keywords through feedKeyword. go2Show then replaces the frame's
 * children with one styled, animated TextView per keyword. Each view's tag holds a random
 * horizontal fraction that onLayout reads back, and onLayout spreads the views evenly down the
 * height in the order they were added. Keywords stay queued after a show until rubKeywords clears
 * them, so another go2Show redraws the same words with new random styles.
 */
package com.pelneza;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

/** Shows the fed keywords as clickable texts spread over the frame, animated in. */
public class KeywordsFlow extends FrameLayout {
	/** 最多同时显示的关键词数 */
	public static final int MAX = 10;
	/** go2Show的动画：1 从外向里飞入，2 从中间放大 */
	public static final int ANIMATION_IN = 1;
	/**
	 * Any value other than ANIMATION_IN picks the scale animation, so this constant takes effect
	 * through the else branch of animation.
	 */
	public static final int ANIMATION_OUT = 2;
	private static final int[] COLORS = { 0xff4db9fa, 0xff61c514, 0xffc487e7, 0xfffe9c03, 0xfff6c02f, 0xffe74c3c };

	/**
	 * Milliseconds per keyword animation, read when each animation is built, so a change affects
	 * only later shows.
	 */
	private long duration = 800;
	private View.OnClickListener itemClickListener;
	private final ArrayList<String> keywords = new ArrayList<String>();
	private final Random random = new Random();

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		itemClickListener = listener;
	}

	/** 加入一个待显示的关键词；已满或重复时返回false */
	public boolean feedKeyword(String keyword) {
		// Duplicates are found with equals, so the same text fed twice is rejected and returns
		// false.
		if (keywords.size() >= MAX || keywords.contains(keyword)) {
			return false;
		}
		return keywords.add(keyword);
	}

	/** 显示已加入的关键词，替换之前显示的 */
	public boolean go2Show(int animType) {
		if (keywords.isEmpty()) {
			return false;
		}
		removeAllViews();
		for (int i = 0; i < keywords.size(); i++) {
			TextView textView = new TextView(getContext());
			textView.setText(keywords.get(i));
			textView.setTextColor(COLORS[random.nextInt(COLORS.length)]);
			// Text sizes run from 14 to 21, since nextInt(8) yields 0 to 7.
			textView.setTextSize(14 + random.nextInt(8));
			textView.setShadowLayer(1, 1, 1, Color.DKGRAY);
			// All keywords share one listener, which receives the clicked TextView.
			textView.setOnClickListener(itemClickListener);
			// 横向位置(0到1)，纵向按行依次排开
			textView.setTag(random.nextFloat());
			// onLayout casts every child's tag to Float, so children of this frame must come from
			// this loop.
			addView(textView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			textView.startAnimation(animation(animType));
		}
		return true;
	}

	/** 清除待显示的关键词 */
	public void rubKeywords() {
		keywords.clear();
	}

	private AnimationSet animation(int animType) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new AlphaAnimation(0, 1));
		if (animType == ANIMATION_IN) {
			// Starts offset by between -0.5 and 0.5 of the parent's width and height and slides to
			// its laid-out place.
			set.addAnimation(new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, random.nextFloat() - 0.5f,
					TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_PARENT,
					random.nextFloat() - 0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0));
		} else {
			// Grows from zero size about the view's own centre.
			set.addAnimation(new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
		}
		set.setDuration(duration);
		return set;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left, height = bottom - top;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// x is the tag's share of the free width: a 100-wide child in a 400-wide frame with
			// tag 0.25 gets 300 * 0.25 = 75; max keeps a child wider than the frame at 0.
			int x = (int) (Math.max(0, width - w) * (Float) child.getTag());
			// Rows share the free height evenly: five 20-high children in a 500-high frame sit at
			// 480 * i / 4, that is 0, 120, 240, 360 and 480; a single child sits at the top, so
			// there is no division by zero.
			int y = count > 1 ? Math.max(0, height - h) * i / (count - 1) : 0;
			child.layout(x, y, x + w, y + h);
		}
	}
}
