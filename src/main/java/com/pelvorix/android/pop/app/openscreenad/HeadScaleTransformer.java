/*
 * Shrinks a page's head_layout vertically as the page moves away from the centre of a ViewPager.
 * The pivot is the view's bottom centre, so the bottom edge stays in place. Pages without that
 * view are left unchanged.
 */
package com.pelvorix.android.pop.app.openscreenad;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.file.es.explorer.cleaner.manager.R;

public class HeadScaleTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        View view = page.findViewById(R.id.head_layout);
        if (view == null) {
            return;
        }
        view.setPivotX(view.getWidth() / 2F);
        view.setPivotY(view.getHeight());

        // Scale is held at 0.9 beyond ±1. Inside that range it runs linearly from 1 at position 0;
        // for example, -0.5 gives 0.9 + 0.5 × 0.1 = 0.95.
        if (position < -1) {
            view.setScaleY(0.9f);
        } else if (position<=0){
            // [-1,0]
            view.setScaleY(0.9f + (1 - Math.abs(position)) * (1 - 0.9f));
        } else if (position<=1){
            // (0,1]
            view.setScaleY(0.9f + (1 - Math.abs(position)) * (1 - 0.9f));
        } else{
            view.setScaleY(0.9f);
        }
    }
}
