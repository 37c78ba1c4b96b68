/*
 * A rating prompt with a looping hand animation that demonstrates tapping the fifth star. Once the
 * view is laid out, the hand slides from the view's far corner toward the rating bar and briefly
 * shows five stars on each repeat. The first rating the user picks stops the animation and sets
 * the bottom button: disabled at zero, a feedback action for one to four stars, and a store-rating
 * action for five. Clicking the button opens either the feedback link or the app's store page and
 * then notifies the click listener; the close image only notifies the close listener.
 */
package app.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.file.es.explorer.cleaner.manager.R;

import com.pelvorix.android.pop.utils.PackageUtils;
import com.pelvorix.android.util.LinkOpener;

/**
 *
 *    5 星反馈弹窗
 */
public class FeedbackView extends RelativeLayout {
    private ImageView handImage;
    private ImageView closeImage;
    private Context context;
    private Button bottomButton;
    private TranslateAnimation handAnimation;
    private RatingBar ratingBar;
    /**
     * True only between startHandAnimation and stopHandAnimation; every animation callback checks
     * it, so nothing changes the rating once the animation is stopped.
     */
    private boolean animating = false;
    private View.OnClickListener clickListener,closeListener;

    public FeedbackView(Context context) {
        this(context, null);
    }

    public FeedbackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(this.context, R.layout.feedback_view, this);
        bottomButton = (Button) findViewById(R.id.feedback_bottom_btn);
        ratingBar = (RatingBar) findViewById(R.id.feedback_rating_bar);
        // Stays disabled until the user picks a rating, so it cannot be clicked at zero stars.
        bottomButton.setEnabled(false);
        bottomButton.setText(this.context.getString(R.string.feedback_rate_5_star_text));
        handImage = (ImageView) findViewById(R.id.feedback_hand_iv);
        // Posted so the animation starts after layout, when the measured sizes it uses are no
        // longer zero.
        handImage.post(new Runnable() {
            @Override
            public void run() {
                startHandAnimation();
            }
        });
        closeImage = (ImageView) findViewById(R.id.feedback_close_iv);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The animation sets the rating from code, which arrives with fromUser false and
                // must neither stop the animation nor change the button.
                if (!fromUser) {
                    return;
                }
                stopHandAnimation();
                if (rating == 0) {
                    bottomButton.setEnabled(false);
                    bottomButton.setText(FeedbackView.this.context.getString(R.string.feedback_rate_5_star_text));
                } else if (rating <= 4) {
                    bottomButton.setText(FeedbackView.this.context.getString(R.string.about_feedback));
                    bottomButton.setEnabled(true);
                } else {
                    bottomButton.setText(FeedbackView.this.context.getString(R.string.feedback_rate_5_star_text));
                    bottomButton.setEnabled(true);
                }
            }
        });
        bottomButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses the same threshold as the rating listener: 4 or below opens the feedback
                // link, and above 4 opens the store page for this app's own package.
                if(ratingBar.getRating() <= 4){
                    LinkOpener.openFeedback(FeedbackView.this.context);
                }else{
                    String pkgName = FeedbackView.this.context.getPackageName();
                    PackageUtils.openMarket(FeedbackView.this.context,pkgName,"pname");
                }
                if(FeedbackView.this.clickListener!=null){
                    FeedbackView.this.clickListener.onClick(view);
                }
            }
        });
        closeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(FeedbackView.this.closeListener!=null){
                    FeedbackView.this.closeListener.onClick(view);
                }
            }
        });

    }

    public void setOnClickedListener(OnClickListener onClickListener){
        this.clickListener = onClickListener;
    }

    public void setOnCloseListener(OnClickListener onClickListener) {
        this.closeListener = onClickListener;
    }


    private void startHandAnimation() {
        // Built once on the first start; later calls reuse the same animation and only restart it.
        if (handAnimation == null) {
            // TranslateAnimation treats these values as offsets from the hand image's laid-out
            // position, so the hand starts offset by this view's full width and height and ends
            // near the rating bar.
            float fromX = getMeasuredWidth();
            float fromY = getMeasuredHeight();
            float handWidth = handImage.getMeasuredWidth();
            float handHeight = handImage.getMeasuredHeight();
            // Target X is the rating bar's x plus four fifths of its width plus half the hand
            // width; e.g. a 200 px bar and a 40 px hand add 160 + 20 = 180.
            float toX = ratingBar.getX() + 4f * ratingBar.getMeasuredWidth() / 5 + handWidth / 2;
            // A third of the hand height moves the end point below the bar's top edge.
            float toY = ratingBar.getY() + handHeight / 3;
            handAnimation = new TranslateAnimation(fromX, toX, fromY, toY);
            handAnimation.setDuration(1500);
            // Each 1.5-second pass restarts from the start point and repeats until it is
            // cancelled.
            handAnimation.setRepeatMode(Animation.RESTART);
            handAnimation.setRepeatCount(Animation.INFINITE);
            handAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // At the start of the run the stars are cleared and the hand is shown.
                    if (animating) {
                        ratingBar.setRating(0);
                        handImage.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (animating) {
                        handImage.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if (animating) {
                        // On each repeat the bar shows five stars for 500 ms, then the delayed
                        // task clears them unless the animation was stopped in the meantime.
                        ratingBar.setRating(5);
                        ratingBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (animating) {
                                    ratingBar.setRating(0);
                                }
                            }
                        }, 500);
                    }
                }
            });
            handAnimation.setInterpolator(new HandInterpolator());
        }
        handImage.setAnimation(handAnimation);
        animating = true;
        handAnimation.startNow();
    }

    public void stopHandAnimation() {
        // The flag is cleared first so that callbacks fired by cancel, or a delayed task still
        // pending, make no changes; the hand is then hidden directly.
        animating = false;
        if (handAnimation != null) {
            handAnimation.cancel();
        }
        handImage.clearAnimation();
        handImage.setVisibility(View.GONE);
    }

    private class HandInterpolator extends DecelerateInterpolator {
        @Override
        public float getInterpolation(float input) {
            // Adds nothing to the standard decelerating curve.
            return super.getInterpolation(input);
        }
    }
}
