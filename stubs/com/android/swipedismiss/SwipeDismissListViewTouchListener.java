/*
 * Stand-in for SwipeDismissListViewTouchListener (an outside swipe-to-dismiss helper), written from
 * its callers: a row dragged sideways by more than half the list's width is dismissed through
 * DismissCallbacks.onDismiss with its position. No animation. Scrolling pauses it.
 */
package com.android.swipedismiss;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class SwipeDismissListViewTouchListener implements View.OnTouchListener {
	private final ListView iListView;
	private final DismissCallbacks iCallbacks;
	private boolean iPaused = false;
	private float iDownX;
	private int iDownPosition = ListView.INVALID_POSITION;

	public interface DismissCallbacks {
		boolean canDismiss(int position);

		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
		iListView = listView;
		iCallbacks = callbacks;
	}

	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				iPaused = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}

	/**
	 * This stub ignores ACTION_MOVE, so the row never follows the finger and only the distance
	 * counts; the library helper also slides the row and dismisses on a fast enough fling.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				iDownPosition = iPaused ? ListView.INVALID_POSITION : iListView.pointToPosition((int) event.getX(), (int) event.getY());
				iDownX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				int position = iDownPosition;
				iDownPosition = ListView.INVALID_POSITION;
				if ((position != ListView.INVALID_POSITION) && (Math.abs(event.getX() - iDownX) > iListView.getWidth() / 2) && iCallbacks.canDismiss(position)) {
					iCallbacks.onDismiss(iListView, new int[] { position });
					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				iDownPosition = ListView.INVALID_POSITION;
				break;
		}
		return false;
	}
}
