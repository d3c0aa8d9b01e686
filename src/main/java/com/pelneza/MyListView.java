/*
 * Adds a header that negative top padding hides above the first row and that is revealed as the
 * user drags down from the top. onTouchEvent tracks the drag through DONE, PULL_TO_REFRESH and
 * RELEASE_TO_REFRESH, and changeHeaderView redraws the header for each state. Releasing past the
 * header's height calls the listener and enters REFRESHING. The header stays open until
 * onRefreshComplete returns to DONE; without a listener, touches pass straight to ListView.
 */
package com.pelneza;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/** A ListView that refreshes when pulled down past its header and released. */
public class MyListView extends ListView {
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * DONE hides the header; REFRESHING pins it fully open, and drags are ignored until
	 * onRefreshComplete.
	 */
	private static final int DONE = 0, PULL_TO_REFRESH = 1, RELEASE_TO_REFRESH = 2, REFRESHING = 3;
	/** 手指移动距离与头部下移距离之比 */
	private static final int RATIO = 2;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView, lastUpdatedTextView;
	/**
	 * Measured once in the constructor with unspecified specs, so it is the header's natural
	 * height before any layout.
	 */
	private int headHeight;
	private int state = DONE;
	private float startY;
	/**
	 * True while a drag that began with the first row visible is being tracked; startY is only
	 * meaningful while this is set.
	 */
	private boolean recording;
	private OnRefreshListener refreshListener;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		// Top padding equal to minus the height pushes the header's content fully out of view.
		headView.setPadding(0, -headHeight, 0, 0);
		// Added with no data and not selectable, so taps on it select no item.
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** 刷新结束，收起头部 */
	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText("最近更新：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeaderView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only a press made with the first row visible starts a pull here; other drags are
				// picked up in ACTION_MOVE once the list reaches the top.
				if (getFirstVisiblePosition() == 0) {
					recording = true;
					startY = event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!recording && getFirstVisiblePosition() == 0) {
					recording = true;
					startY = event.getY();
				}
				if (recording && state != REFRESHING) {
					// The drag is divided by RATIO: a 300px pull gives offset 150, so with
					// headHeight 100 the state is RELEASE_TO_REFRESH and the padding is 50.
					int offset = (int) ((event.getY() - startY) / RATIO);
					// Dragging back above the start point collapses the header and lets the list
					// scroll normally.
					if (offset <= 0) {
						state = DONE;
					} else {
						state = offset >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						headView.setPadding(0, offset - headHeight, 0, 0);
					}
					changeHeaderView();
					if (state != DONE) {
						// 列表只收到取消的触摸：下拉不会点击或长按首行
						MotionEvent cancel = MotionEvent.obtain(event);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.onTouchEvent(cancel);
						cancel.recycle();
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			// A cancelled gesture counts as a release, so a pull past the threshold still
			// refreshes.
			case MotionEvent.ACTION_CANCEL:
				recording = false;
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderView();
					// Called on the touch thread after the state is already REFRESHING, so the
					// header stays open until onRefreshComplete.
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderView();
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderView() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("正在刷新…");
			break;
		case DONE:
			headView.setPadding(0, -headHeight, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		}
	}
}
