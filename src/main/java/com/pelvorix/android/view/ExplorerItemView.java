/*
 * Gives a view a root View plus helpers for resource lookup, child lookup and starting activities.
 * The constructor either inflates the layout from getLayoutId or, when not attaching, reuses a
 * child of the parent whose id equals that layout id. getLayoutId and getContext are called from
 * the constructor, so subclass overrides run before the subclass's own fields are set.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.pop.esclasses.ThemedInflater;

public abstract class ExplorerItemView {
	protected final View rootView;
	protected final LayoutInflater inflater;
	/**
	 * Stays null until setListener is called.
	 */
	protected ExplorerItemView.ResultListener listener;

	public final Context context;

	/**
	 * With a null parent, inflate returns the root of the inflated layout.
	 */
	public ExplorerItemView(final Context context) {
		this(context, null, true);
	}

	public ExplorerItemView(final Context context, final ViewGroup parent, final boolean attachToRoot) {
		this.context = context;
		this.inflater = ThemedInflater.from(getContext());
		if (attachToRoot) {
			// With a non-null parent, inflate attaches the layout and returns the parent, so
			// rootView is then the parent rather than the inflated layout.
			this.rootView = inflater.inflate(getLayoutId(), parent);
		} else {
			// reuse an existing child with the layout id, falling back to the parent itself
			View view = parent.findViewById(getLayoutId());
			// This path dereferences parent, so parent must be non-null here.
			this.rootView = view != null ? view : parent;
		}
	}

	/**
	 * Searches only below rootView and returns null when the id is absent; the cast to T is
	 * unchecked.
	 */
	protected <T extends View> T findView(int id) {
		return rootView.findViewById(id);
	}

	protected String getString(int resId) {
		return context.getString(resId);
	}

	protected CharSequence getText(int resId) {
		return context.getText(resId);
	}

	public View getView() {
		return rootView;
	}

	/**
	 * Any exception is swallowed, so a failed start, such as no matching activity, passes
	 * silently.
	 */
	public void startActivity(Intent intent) {
		try {
			context.startActivity(intent);
		} catch (final Exception e) {
		}
	}

	public void setListener(ExplorerItemView.ResultListener listener) {
		this.listener = listener;
	}

	protected abstract int getLayoutId();

	public Context getContext() {
		return context;
	}

	/**
	 * Returns null when the context is not an Activity, for example an application context.
	 */
	public Activity getActivity() {
		if (context instanceof Activity) {
			return (Activity) context;
		} else {
			return null;
		}
	}

	public interface ResultListener {
		void onResult(Object result);
	}
}
