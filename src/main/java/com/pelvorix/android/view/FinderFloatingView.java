/*
 * Adds a view whose single button shows or hides the FloatingButtonManager overlay, depending on
 * whether it is showing, and re-enables itself through onEnableChanged(true) when the manager
 * reports the finder closed.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.file.es.explorer.cleaner.manager.R;

import app.common.FileContext;
import app.common.FloatingButtonManager;

/**
 * A view with a floating button that toggles the FloatingButtonManager overlay. It registers as
 * its listener in initView and releases the manager in onDestroy.
 */
public class FinderFloatingView extends BaseExplorerView implements FloatingButtonManager.FloatingButtonListener {
	private ImageView floatingButton;
	public FinderFloatingView(Activity activity, FileContext fileContext, ViewCallback callback) {
		super(activity, fileContext, callback);
	}
	
	@Override
	public String getPath() {
		return super.getPath();
	}
	
	@Override
	protected void initView() {
		super.initView();
		// Registration comes before the button is bound, so the view is already the manager's
		// listener when the first tap shows the overlay.
		FloatingButtonManager.getInstance().register(this); 
		floatingButton = (ImageView)findView(R.id.finder_floating_button); 
		floatingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isShowing picks the action, so each tap flips the overlay.
				if (!FloatingButtonManager.getInstance().isShowing()) {
                    FloatingButtonManager.getInstance().show(getActivity());
				} else {
					FloatingButtonManager.getInstance().hide();
				}
            } 
		});
	} 
	
	@Override
	public void onShow() {
		super.onShow();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The shared manager is released after the base teardown.
		FloatingButtonManager.getInstance().release();
	}
	
	@Override
	public void onResumeView() {
		super.onResumeView();
	}

	@Override
	public void onFinderClosed() {
		// Closing the finder turns this view back on and lets the base class refresh its state.
		onEnableChanged(true);
	}
	
	@Override
    protected int getLayoutId() {
        return R.layout.finder_floating_view;
    }
}
