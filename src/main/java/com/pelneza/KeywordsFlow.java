package com.pelneza;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** Shows the fed keywords as clickable texts spread over the frame, animated in. */
public class KeywordsFlow extends FrameLayout {
	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) { throw new UnsupportedOperationException("issue 4"); }

	public void setOnItemClickListener(View.OnClickListener listener) { throw new UnsupportedOperationException("issue 4"); }

	public boolean feedKeyword(String keyword) { throw new UnsupportedOperationException("issue 4"); }

	public boolean go2Show(int animType) { throw new UnsupportedOperationException("issue 4"); }

	public void rubKeywords() { throw new UnsupportedOperationException("issue 4"); }
}
