/*
 * Paints a strip dividerHeight pixels high under each visible child of a RecyclerView, and
 * optionally one above the first child, all with a single shared Drawable. getItemOffsets reserves
 * the same height, so the strip fills space the layout leaves empty instead of covering items. The
 * setters change fields that both callbacks read on the next layout and draw pass.
 */
package com.pelvorix.android.ui.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.file.es.explorer.cleaner.manager.R;

import app.common.DensityUtils;

/**
 *  自定义Item分割线
 */


public class DividerDecoration extends RecyclerView.ItemDecoration {

	private Drawable dividerDrawable;
	private Drawable defaultDrawable;

	/**
	 * Used as raw pixels, not passed through dpToPx, so the default strip is one pixel high.
	 */
	private int defaultHeight = 1;
	private int dividerHeight;

	private boolean drawTopDivider = false;


	private Context context;

	public DividerDecoration(Context context) {
		this.context = context;
		defaultDrawable = new ColorDrawable(context.getResources().getColor(R.color.es_base_divider_color));
		dividerDrawable = defaultDrawable;
		dividerHeight = defaultHeight;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		//对Item下方绘制Divider
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);


			//对Item上方绘制Divider
			if (drawTopDivider && (i == 0)) {
				// The strip fills the dividerHeight pixels just above the child at index 0 of the
				// parent, which is the first visible child and not always adapter position 0.
				dividerDrawable.setBounds(left, child.getTop() - dividerHeight, right, child.getTop());
				dividerDrawable.draw(c);
			}


			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Example: a child with bottom 300 and bottomMargin 4, at height 2, gets a strip from
			// y 304 to 306.
			int top = child.getBottom() + params.bottomMargin;
			int bottom = top + dividerHeight;

			dividerDrawable.setBounds(left, top, right, bottom);
			dividerDrawable.draw(c);
		}
	}

	//getItemOffsets 是确定Divider位置的
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

		int position = parent.getChildAdapterPosition(view);
		//对Item上方绘制Divider
		if (drawTopDivider && position == 0) {
			outRect.set(0, dividerHeight, 0, dividerHeight);
		} else {
			//0 : left ，0 : top，0 : right，outRect.bottom : height

			outRect.set(0, 0, 0, dividerHeight);
		}
	}

	public void setDividerColor(int color) {
		dividerDrawable = new ColorDrawable(color);
	}

	public void setDividerHeight(int height) {
		// Negative heights are ignored. Zero removes both the reserved space and the strip.
		if (height >= 0) {
			dividerHeight = DensityUtils.dpToPx(context, height);
		}
	}

	public void setShowFirstDivider(boolean showFirstDivider) {
		drawTopDivider = showFirstDivider;
	}
}
