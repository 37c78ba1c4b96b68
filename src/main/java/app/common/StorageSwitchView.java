/*
 * Wraps a list of views in an expandable layout whose header row toggles it open or closed, and
 * hides that header when there are two views or fewer.
 */
package app.common;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.ui.topclassify.ExpandableLayout;

import java.util.List;

public class StorageSwitchView extends InflatedViewHolder {
	LinearLayout container;
	ExpandableLayout expandLayout;
	ImageView switchIcon;
	
	public StorageSwitchView(Context context,List<View> views) {
		super(context, R.layout.storage_switch_view);
		setupViews(views);
	}

	@Override
	protected void bindView(View layout) {
		
        container = layout.findViewById(R.id.layout_switch);
        container.setFocusable(true);
        container.setBackgroundResource(R.drawable.background_content_grid);
        expandLayout = layout.findViewById(R.id.exlayout);
        switchIcon = layout.findViewById(R.id.iv_switch);
        expandLayout.setSwitcher(switchIcon);
	}
	
	/**
	 * items must be a List; any other type throws ClassCastException here.
	 */
	public void setItems(Object items) {
		List<View> views = (List<View>)items;
		setupViews(views);
	}
	
	public void setupViews(List<View> views) {
		expandLayout.setShowViews(views);
        // With 0 to 2 views the header is gone, since there is nothing more to reveal.
        container.setVisibility(views.size() <= 2 ? View.GONE : View.VISIBLE);
        // Each call sets a new listener, replacing the one from the previous call.
        container.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				expandLayout.toggle();
			}
        	
        });
	}

}
