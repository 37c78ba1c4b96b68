package com.pelvorix.android.ui.recycler;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Toggles the child between VISIBLE and INVISIBLE from vertical nested scrolls. Only a RecyclerView
 * target changes it; other scrolling targets leave it as it is.
 */
public class AddressBarBottomBehavior extends CoordinatorLayout.Behavior<View> {

	public AddressBarBottomBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child,
			View target, int dx, int dy, int[] consumed) {
		super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
		if (target instanceof RecyclerView) {
			RecyclerView recyclerView = (RecyclerView) target;
			// An upward or zero pre-scroll while the list is already at its top hides the child.
			// Any downward pre-scroll shows it. An upward scroll below the top changes nothing.
			if (dy <= 0 && !recyclerView.canScrollVertically(-1)) {
				hideView(child);
			} else if (dy > 0) {
				showView(child);
			}
		}
	}

	@Override
	public void onNestedScroll(CoordinatorLayout coordinatorLayout,
			View child,
			View target,
			int dxConsumed, int dyConsumed,
			int dxUnconsumed, int dyUnconsumed) {
		super.onNestedScroll(coordinatorLayout,
				child,
				target,
				dxConsumed, dyConsumed,
				dxUnconsumed, dyUnconsumed);
	}

	@Override
	public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
		super.onStopNestedScroll(coordinatorLayout, child, target);
		if (target instanceof RecyclerView) {
			RecyclerView recyclerView = (RecyclerView) target;
			RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

			if (!recyclerView.canScrollVertically(-1)) {
				hideView(child);
			} else if (layoutManager != null && recyclerView.getChildAdapterPosition(layoutManager.getChildAt(0)) == 0
					&& layoutManager.getChildAt(0).getTop() >= -10) {
				hideView(child);
			}
		}
	}

	/**
	 * Hides with INVISIBLE, as CoordinatorLayout sends no nested scrolls to a GONE child, which
	 * could then never be shown again. A GONE child is never touched by hideView or showView.
	 */
	private void hideView(View view) {
		if (view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	private void showView(View view) {
		if (view.getVisibility() == View.INVISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
		// Only vertical scrolls are accepted. Returning false means the other callbacks are not
		// delivered for that scroll.
		return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
	}
}
