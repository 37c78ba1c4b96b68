/*
 * A draggable floating button window added through WindowManager: it follows the finger while
 * touched, glides to the nearer side edge after release, and saves where it stops together with
 * the orientation it was saved in. show and hide add and remove the window and register or
 * unregister an accelerometer listener, whose orientation callbacks recompute the position from
 * that saved value. On the first show ever, a tip window is added beside the button and removed on
 * touch or when its fade sequence ends. The state field lets only one scale, fade or flip
 * animation start at a time, and a callback whose animation ends while the finger is down waits in
 * pendingCallback until release.
 */
package com.pelvorix.android.ui.floatingwindows;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings2;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.utils.DpUtil;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.Logger;
import com.file.es.explorer.cleaner.manager.R;
import com.permission.runtime.PermissionChecker;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the orientation listener so the accelerometer listener built in registerSensor can
 * report device rotation to onOrientationChanged.
 */
public class FloatViewLayout extends RelativeLayout implements OrientationSensorListener.OrientationListener {
    /**
     * Duration in ms of each scale, fade and flip-side alpha animation, and the start delay of the
     * tip's fade sequence.
     */
    private static final int ANIM_PERIOD = 1000;
    /**
     * Duration in ms of the tip's fade-in, which sits between its two one-second fade-outs.
     */
    private static final int SHOW_POP_DURATION = 4500;
    /**
     * The STATE_ values are shared by state, which is STATE_IDLE whenever no animation is running,
     * and by stateCode, which records the kind of animation that last finished; they are only
     * compared for equality.
     */
    private static final int STATE_COLLAPSE = 102;
    private static final int STATE_COLLAPSE_QUIET = 101;
    private static final int STATE_EXPAND = 104;
    private static final int STATE_FADEOUT = 106;
    private static final int STATE_IDLE = 105;
    private static final int STATE_NONE = -1;
    private static final int STATE_SHRINK = 100;
    private static final int STATE_SHRINK_QUIET = 103;
    /**
     * Selects drawables, tip layout and alpha targets; most switches treat any other value like
     * STYLE_01, but setFloatViewBackgroundStyle leaves the backgrounds unchanged for it.
     */
    private static final int STYLE_01 = 1;
    private static final int STYLE_02 = 2;
    /**
     * Default minimum gap in ms between two handled orientation callbacks.
     */
    private static final int TIME_ORIENTATION_INTERVAL_DEFAULT = 1000;
    /**
     * Raw touch position at ACTION_DOWN, with the status bar height already subtracted, compared
     * against the ACTION_UP position to detect a click.
     */
    private float downRawX;
    private float downRawY;
    private RelativeLayout foregroundLayout;
    private View foregroundBg;
    /**
     * Set by any ACTION_MOVE and cleared on ACTION_UP; a press with no moves may count as a click
     * even when it is long.
     */
    private boolean moved;
    /**
     * The tip window's view while it is added, null otherwise; removePopView relies on the null to
     * do nothing on repeat calls.
     */
    private View popView;
    private WindowManager.LayoutParams popLayoutParams;
    private WindowManager windowManager;
    /**
     * True from ACTION_DOWN until endPress finishes; while it is true, animation-end handlers
     * store their callback instead of running it.
     */
    private boolean pressed;
    private long downTime;
    private long upTime;
    /**
     * Callback of an animation that ended during a press; endPress runs it once and clears it, and
     * it takes priority over starting shrink.
     */
    private FlipCallback pendingCallback;
    private TextView centerText;
    private RelativeLayout backgroundLayout;
    private RelativeLayout contentLayout;
    /**
     * Latest touch position in the same coordinates as the window's x and y, updated on every
     * touch event.
     */
    private float rawX;
    private float rawY;
    /**
     * Created once in initWindow and reused: updatePosition, moveToEdgeStep and updateLayoutParams
     * change it in place and then push it to WindowManager.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Position of the finger inside the view at ACTION_DOWN, so the window's top-left corner stays
     * at that offset from the finger while dragging.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    private View.OnClickListener clickListener;
    private OrientationSensorListener sensorListener;
    /**
     * STATE_IDLE means a new animation may start; expand, fadeOut, fadeOutQuietly, shrink and
     * collapseWithCallback each return at once otherwise.
     */
    private int state = STATE_IDLE;
    private int stateCode = STATE_NONE;
    /**
     * Wall-clock time in ms of the last successful show, 0 before the first one.
     */
    private long showTimeMillis = 0;
    /**
     * Click tolerance in pixels per axis; the limit is exclusive.
     */
    private static final int CLICK_THRESHOLD = 5;
    /**
     * Press duration in ms under which a press still counts as a click after moves.
     */
    private static final int LONG_CLICK_THRESHOLD = 200;
    /**
     * Delay in ms between edge-snap steps; at 15 px per step that is roughly 1.9 px per ms.
     */
    private final long moveStepDelay = 8L;
    private int style = STYLE_01;
    /**
     * True only between a successful addView in show and the removal in hide; moveToEdgeStep also
     * checks it to stop the snap loop.
     */
    private boolean shown = false;

    /**
     * 新的方向改变间隔时长
     */
    private long orientationInterval = TIME_ORIENTATION_INTERVAL_DEFAULT;
    /**
     * 记录最近一次方向改变回调的时间
     */
    private long lastOrientationTime = 0;
    /**
     * 当前是否是竖屏
     */
    private boolean portrait = true;

    /**
     * Constructor used when inflating from XML; it prepares the window manager and layout params
     * at once so show can be called right after.
     */
    public FloatViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWindow(context);
    }

    /**
     * Returns early when either field is already set, so repeat calls keep the existing params.
     * Any exception is logged and reported through reportFail; show, hide and snapToEdge then
     * return early if either field stayed null.
     */
    public void initWindow(Context context) {
        if (windowManager != null || layoutParams != null) {
            return;
        }
        try {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            layoutParams = createLayoutParams();
            // Records the starting orientation that onOrientationChanged compares against to skip
            // portrait-to-portrait readings.
            portrait = DpUtil.isPortrait(context);
            updateLayoutParams(layoutParams, portrait);
        } catch (Exception e) {
            e.printStackTrace();
            reportFail();
        }
    }

    public boolean isFloatShown() {
        return shown;
    }

    /**
     * Consumes every event and handles the click itself; on release it always finishes with
     * endPress, which shrinks or runs a pending callback and then snaps to the edge.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw Y is measured from the top of the screen, so the top of the visible display frame
        // (the status bar height) is subtracted before the value is used as the window's y.
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        rawX = event.getRawX();
        rawY = event.getRawY() - statusBarHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                // beginPress must run before moves so the expand animation plays during the drag;
                // the tip window is dismissed on any touch of the button.
                beginPress();
                removePopView();
                // Offsets are local to the view, so for a finger 20 px inside the left edge the
                // window keeps its x 20 px left of the finger.
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downRawX = rawX;
                downRawY = rawY;
                break;
            case MotionEvent.ACTION_MOVE:
                moved = true;
                updatePosition();
                break;
            case MotionEvent.ACTION_UP:
                upTime = System.currentTimeMillis();
                // Applies the final finger position before the offsets are reset, so the window
                // does not jump to the raw finger point.
                updatePosition();
                touchOffsetY = 0;
                touchOffsetX = 0;
                // A click needs the finger to end less than CLICK_THRESHOLD px from the down point,
                // either way, and either a press under LONG_CLICK_THRESHOLD ms or no
                // MOVE events. Example: down (100,100), up (103,102) after 350 ms with no moves
                // still counts as a click.
                boolean shortDistance = Math.abs(rawX - downRawX) < CLICK_THRESHOLD && Math.abs(rawY - downRawY) < CLICK_THRESHOLD;
                boolean shortTime = upTime - downTime < LONG_CLICK_THRESHOLD;
                if (shortDistance && (shortTime || !moved)) {
                    if (clickListener != null) {
                        this.clickListener.onClick(this);
                    }
                }
                // moved is cleared before endPress, which starts the snap to the edge from the
                // position just applied.
                moved = false;
                endPress();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Keeps the listener in a field without passing it to the superclass, so View's own click
     * handling never sees it and only onTouchEvent calls it.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }


    /**
     * Places the window so the finger keeps its place inside it; for example rawX 300 and
     * touchOffsetX 20 give x = 280. Requires initWindow to have set both fields.
     */
    private void updatePosition() {
        WindowManager.LayoutParams params = layoutParams;
        params.x = (int) (rawX - touchOffsetX);
        params.y = (int) (rawY - touchOffsetY);
        windowManager.updateViewLayout(FloatViewLayout.this, params);
    }

    /**
     * Chooses the direction once from the current x against half the screen width, then a Runnable
     * reposts itself every moveStepDelay ms until moveToEdgeStep reports done.
     */
    private void snapToEdge() {
        if (windowManager == null || layoutParams == null) {
            return;
        }
        int screenWidth = DpUtil.getScreenWidth(FexApplication.getInstance());
        int left = layoutParams.x;
        // The handler uses the main looper so the repeated updateViewLayout calls run on the UI
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Example: width 1080 and x 700 move right; x 540 is not greater than 540, so it moves
        // left.
        if (left > screenWidth / 2) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    boolean done = moveToEdgeStep(true, screenWidth);
                    if (!done) {
                        handler.postDelayed(this, moveStepDelay);
                    }
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    boolean done = moveToEdgeStep(false, screenWidth);
                    if (!done) {
                        handler.postDelayed(this, moveStepDelay);
                    }
                }
            });
        }
    }

    /**
     * One 15 px step toward the chosen edge, allowed only while x is still inside the half it
     * started from. When no step is made the loop ends and the position is saved. Example for the
     * left: x 40 becomes 25, 10, then -5; at -5 the test x > 0 fails, so -5 is saved. For the
     * right on width 1080, x 1070 becomes 1085 and is saved on the next call.
     */
    private boolean moveToEdgeStep(boolean toRight, int screenWidth) {
        int x = layoutParams.x;
        boolean done = true;
        // Reports done after hide so the posted Runnable stops instead of updating a removed
        // window; nothing is saved in that case.
        if (!shown) {
            return done;
        }
        if (toRight) {
            if (x < screenWidth && x >= screenWidth / 2) {
                layoutParams.x = x + 15;
                windowManager.updateViewLayout(FloatViewLayout.this, layoutParams);
                done = false;
            }
        } else {
            if (x > 0 && x <= screenWidth / 2) {
                layoutParams.x = x - 15;
                windowManager.updateViewLayout(FloatViewLayout.this, layoutParams);
                done = false;
            }
        }

        if (done) {
            // Stored as "x_y", the form updateLayoutParams splits on "_"; the orientation flag is
            // saved next to it so later reads know which orientation the coordinates belong to.
            AppSettings2.getInstance().putString("key_float_view_position", layoutParams.x + "_" + layoutParams.y);
            boolean orientationPort = DpUtil.isPortrait(FexApplication.getInstance());
            AppSettings2.getInstance().putBoolean("key_hide_float_view_orientation_port", orientationPort);
        }
        return done;
    }

    /**
     * Reports no permission when the app may not draw over other apps; a null context counts as
     * permitted.
     */
    public boolean checkPermission() {
        Context context = getContext();
        if (context == null) {
            return true;
        }
        // The missing-permission statistics event is sent before returning false.
        if (!PermissionChecker.hasOverlayPermission(context)) {
            reportNoPermission();
            return false;
        }
        return true;
    }

    /**
     * Adds the window only when not shown. The sensor is registered and the layout recomputed for
     * the current orientation before the add, and the show time is recorded for
     * getFloatViewShowTime.
     */
    public void show() {
        try {
            if (windowManager == null || layoutParams == null) {
                return;
            }
            if (!shown) {
                registerSensor();
                // Position is recomputed on each show because the orientation may have changed
                // while the window was hidden.
                updateLayoutParams(layoutParams, DpUtil.isPortrait(FexApplication.getInstance()));
                windowManager.addView(FloatViewLayout.this, layoutParams);
                // shown is set only after addView returns, so a failed add leaves it false and the
                // failure goes to reportFail.
                shown = true;
                // Runs after addView and needs the style already set; it returns at once on every
                // show after the first, because its flag is stored in AppSettings2.
                showPopTip(getContext());
                showTimeMillis = Calendar.getInstance().getTimeInMillis();
                StatisticsManager.getInstance().onEvent("act4");
                reportShowStats();
            }
        } catch (Exception e) {
            e.printStackTrace();
            reportFail();
        }
    }

    /**
     * Sends a JSON event carrying the style and a per-style event; any unknown style is reported
     * as "01", matching the STYLE_01 fallback used elsewhere.
     */
    private void reportShowStats() {
        try {
            JSONObject json = new JSONObject();
            json.put("eventValue", "button_show");
            switch (style) {
                case STYLE_01:
                    json.put("style", "01");
                    StatisticsManager.getInstance().onEvent("newfile_float_show_style1", "show");
                    break;
                case STYLE_02:
                    json.put("style", "02");
                    StatisticsManager.getInstance().onEvent("newfile_float_show_style2", "show");
                    break;
                default:
                    json.put("style", "01");
                    StatisticsManager.getInstance().onEvent("newfile_float_show_style1", "show");
                    break;
            }
            StatisticsManager.getInstance().onEvent("newfile_float_button_show", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates one layout holding both tip variants and shows only the one matching the style,
     * starting with the recent-file text that startPopAnimation later replaces.
     */
    private void showPopTip(Context context) {
        AppSettings2 appSettings = AppSettings2.getInstance();
        boolean isPopShown = appSettings.getBoolean("FLOAT_VIEW_POP_SHOWN", false);
        if (isPopShown) {
            return;
        }
        // The flag is written before the window is added, so an exception later in this method
        // still marks the tip as shown.
        appSettings.putBoolean("FLOAT_VIEW_POP_SHOWN", true);
        View view = LayoutInflater.from(context).inflate(R.layout.float_view_pop_tip, null);
        popView = view;
        switch (style) {
            case STYLE_01:
                view.findViewById(R.id.lay_pop_02).setVisibility(View.GONE);
                view.findViewById(R.id.lay_pop).setVisibility(View.VISIBLE);
                break;
            case STYLE_02:
                view.findViewById(R.id.lay_pop).setVisibility(View.GONE);
                view.findViewById(R.id.lay_pop_02).setVisibility(View.VISIBLE);
                break;
            default:
                view.findViewById(R.id.lay_pop_02).setVisibility(View.GONE);
                view.findViewById(R.id.lay_pop).setVisibility(View.VISIBLE);
                break;
        }
        String recentLog = FexApplication.getInstance().getString(R.string.log_recent_file);
        setPopText(view, recentLog);
        popLayoutParams = createLayoutParams();
        boolean isPort = DpUtil.isPortrait(context);
        // Positions the tip from the default button position rather than the saved one; see
        // updatePopLayoutParams.
        updatePopLayoutParams(popLayoutParams, view, isPort);
        windowManager.addView(view, popLayoutParams);
        windowManager.updateViewLayout(view, popLayoutParams);
        // Touching the tip text removes it, and so does the end of the animation sequence; the
        // repeat removal does nothing because popView is null by then.
        setPopViewTextTouch(view);
        startPopAnimation(context, view);
    }

    /**
     * 设置文字变化 以及 动画
     */
    private void startPopAnimation(Context context, final View view) {
        // Animates the visible tip variant, chosen with the same style fallback as showPopTip.
        View pop;
        switch (style) {
            case STYLE_01:
                pop = view.findViewById(R.id.lay_pop);
                break;
            case STYLE_02:
                pop = view.findViewById(R.id.lay_pop_02);
                break;
            default:
                pop = view.findViewById(R.id.lay_pop);
                break;
        }
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(pop, "alpha", 1f, 0f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(pop, "alpha", 1f, 0f);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(pop, "alpha", 0f, 0.9f, 1f);
        animator1.setDuration(ANIM_PERIOD);
        animator2.setDuration(ANIM_PERIOD);
        animator3.setDuration(SHOW_POP_DURATION);
        animator2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                removePopView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                String desc = FexApplication.getInstance().getString(R.string.float_enter_to_set);
                setPopText(view, desc);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Sequence after the one-second start delay: fade out over 1000 ms, switch the text when
        // that ends, fade back in over 4500 ms, fade out over 1000 ms, then remove the window,
        // about 7.5 s after the start.
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator1).before(animator3);
        animatorSet.play(animator2).after(animator3);
        animatorSet.setStartDelay(ANIM_PERIOD);
        animatorSet.start();
    }

    /**
     * Writes into the text view of the variant made visible in showPopTip; both ids must exist in
     * the inflated layout.
     */
    private void setPopText(View view, String text) {
        TextView textView;
        switch (style) {
            case STYLE_01:
                textView = view.findViewById(R.id.tv_pop_view);
                textView.setText(text);
                break;
            case STYLE_02:
                textView = view.findViewById(R.id.tv_pop_view_02);
                textView.setText(text);
                break;
            default:
                textView = view.findViewById(R.id.tv_pop_view);
                textView.setText(text);
                break;
        }
    }

    private void setPopViewTextTouch(View view) {
        TextView textView;
        switch (style) {
            case STYLE_01:
                textView = view.findViewById(R.id.tv_pop_view);
                break;
            case STYLE_02:
                textView = view.findViewById(R.id.tv_pop_view_02);
                break;
            default:
                textView = view.findViewById(R.id.tv_pop_view);
                break;
        }
        // Returns false so the touch is not consumed and continues to normal handling after the
        // tip is dismissed.
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        removePopView();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Builds params shared by the button and tip windows: an application overlay type from Android
     * O on, since TYPE_PHONE cannot be used for app windows there, top-left gravity so x and y are
     * offsets from the top-left corner, and flags that keep the window from taking key focus and
     * let touches outside it reach windows below.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        return params;
    }

    /**
     * Sets x, y, width and height for the current orientation, converting a saved position when it
     * was recorded in the other orientation. A malformed saved string makes Integer.valueOf throw,
     * which initWindow, show and onOrientationChanged each catch.
     */
    private void updateLayoutParams(WindowManager.LayoutParams params, boolean isPort) {
        if (windowManager == null || params == null) {
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int realSize = FexApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.float_view_width_height);
        boolean savedInPortrait = AppSettings2.getInstance().getBoolean("key_hide_float_view_orientation_port", true);
        String posConf = AppSettings2.getInstance().getString("key_float_view_position", "");
        if (posConf != "") {
            String[] split = posConf.split("_");
            int widthPixels = metrics.widthPixels;
            int heightPixels = metrics.heightPixels;
            // Saved in portrait and now landscape on a 2340x1080 display: "1085_800" has x 1085 >
            // 540, so x becomes 2340 and y = 1080 * 800 / 2340 = 369 after integer division.
            if (savedInPortrait) {
                if (isPort) {
                    params.x = Integer.valueOf(split[0]);
                    params.y = Integer.valueOf(split[1]);
                } else {
                    int locatedX = Integer.valueOf(split[0]);
                    int locatedY = Integer.valueOf(split[1]);
                    if (locatedX > heightPixels / 2) {
                        params.x = widthPixels;
                        locatedY = heightPixels * locatedY / widthPixels;
                        params.y = locatedY;
                    } else {
                        params.x = Integer.valueOf(split[0]);
                        locatedY = heightPixels * locatedY / widthPixels;
                        params.y = locatedY;
                    }
                }
            } else {
                // Saved in landscape and now portrait on a 1080x2340 display: "2350_369" has x
                // 2350 > 1170, so x becomes 1080 and y = 2340 * 369 / 1080 = 799.
                if (isPort) {
                    int locatedX = Integer.valueOf(split[0]);
                    if (locatedX > heightPixels / 2) {
                        params.x = widthPixels;
                        params.y = heightPixels * Integer.valueOf(split[1]) / widthPixels;
                    } else {
                        params.x = Integer.valueOf(split[0]);
                        params.y = heightPixels * Integer.valueOf(split[1]) / widthPixels;
                    }
                } else {
                    params.x = Integer.valueOf(split[0]);
                    params.y = Integer.valueOf(split[1]);
                }
            }

        } else {
            // With nothing saved the button sits at the right edge; for size 150 on 1080x2340
            // portrait that is x 930 and y 1170 - 300 = 870, and in landscape y is half the
            // height.
            if (isPort) {
                params.x = metrics.widthPixels - realSize;
                params.y = metrics.heightPixels / 2 - realSize * 2;
            } else {
                params.x = metrics.widthPixels - realSize;
                params.y = metrics.heightPixels / 2;
            }
        }
        // The window is always square with the dimension resource as its side, whichever branch
        // chose the position.
        params.width = realSize;
        params.height = realSize;
    }

    /**
     * Places the tip, 100 dp wide and 40 dp high, just left of the button's default position and a
     * third of its height lower. Example at density 3 on 1080x2340 portrait with size 150: width
     * 300, height 120, x 1080 - 150 - 300 = 630, y 870 + 40 = 910. Returns early once popView is
     * null.
     */
    private void updatePopLayoutParams(WindowManager.LayoutParams params, View view, boolean isPort) {
        if (windowManager == null || params == null || view == null) {
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int realSize = FexApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.float_view_width_height);
        int width = (int) dpToPx(100);
        int height = (int) dpToPx(40);
        if (isPort) {
            params.x = metrics.widthPixels - realSize - width;
            params.y = metrics.heightPixels / 2 - realSize * 2 + height / 3;
        } else {
            params.x = metrics.widthPixels - realSize - width;
            params.y = metrics.heightPixels / 2 + height / 3;
        }
        params.width = width;
        params.height = height;
    }

    /**
     * The listener is created once and kept, so unregisterSensor removes the same instance that
     * each show registers.
     */
    private void registerSensor() {
        if (sensorListener == null) {
            sensorListener = new OrientationSensorListener(this);
        }
        SensorManager manager = (SensorManager) FexApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        manager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Handles at most one reading per orientationInterval ms; the timestamp advances only when a
     * reading passes both early returns. Angles strictly between 45 and 135 or between 225 and 315
     * count as landscape, so 270 is landscape and 45 is portrait.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - lastOrientationTime < orientationInterval) {
                return;
            }
            if (windowManager == null) {
                return;
            }
            lastOrientationTime = currentTimeMillis;
            boolean land;
            if (orientation > 225 && orientation < 315) {
                land = true;
            } else if (orientation > 45 && orientation < 135) {
                land = true;
            } else {
                land = false;
            }
            // A portrait reading while already portrait changes nothing; a landscape reading
            // re-applies the landscape layout even when already landscape.
            if (!land && portrait) {
                return;
            }
            portrait = !land;
            updateLayoutParams(layoutParams, portrait);
            updatePopLayoutParams(popLayoutParams, popView, portrait);
            // Layout updates are pushed only to windows currently added, since updateViewLayout
            // needs an attached view; the params are recomputed either way.
            if (isFloatShown()) {
                windowManager.updateViewLayout(FloatViewLayout.this, layoutParams);
            }
            if (popView != null) {
                windowManager.updateViewLayout(popView, popLayoutParams);
            }

        } catch (Exception e) {
            Logger.e("text", e.toString());
        }
    }

    /**
     * Does nothing if the sensor was never registered.
     */
    private void unregisterSensor() {
        if (sensorListener != null) {
            SensorManager manager = (SensorManager) FexApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            manager.unregisterListener(sensorListener, sensor);
        }
    }

    /**
     * 移除天提示顾虑图
     */
    private void removePopView() {
        // popView is cleared only after a successful removal; exceptions are printed and
        // swallowed. It is called on button press, tip touch, the end of the tip animation and
        // hide.
        try {
            if (popView != null) {
                windowManager.removeView(popView);
                popView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets both state fields so a later show starts idle even if an animation was interrupted,
     * and removes the window synchronously before clearing shown; clearing shown also stops a
     * running edge snap.
     */
    public void hide() {
        try {
            if (windowManager == null || layoutParams == null) {
                return;
            }
            if (shown) {
                unregisterSensor();
                state = STATE_IDLE;
                stateCode = STATE_NONE;
                windowManager.removeViewImmediate(FloatViewLayout.this);
                shown = false;
                removePopView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the bitmap in the round image view and hides the plain one; a null or recycled bitmap,
     * or any exception, falls back to the resource image overload instead.
     */
    public void setCenterImage(Bitmap bitmap) {
        try {
            if (bitmap == null || bitmap.isRecycled()) {
                Logger.e("text", "图片解析异常 bitmap:" + bitmap);
                setCenterImage(R.drawable.icon_new_file_word);
                return;
            }
            ImageView centerImg = this.findViewById(R.id.center_img);
            centerImg.setVisibility(View.INVISIBLE);
            FloatRoundImageView roundImg = this.findViewById(R.id.center_img_round);
            roundImg.setVisibility(View.VISIBLE);
            // Resource 0 clears any background the round view had.
            roundImg.setBackgroundResource(0);
            roundImg.setImageDrawable(new BitmapDrawable(bitmap));
        } catch (Exception e) {
            Logger.e("text", "图片解析异常:" + e.toString());
            setCenterImage(R.drawable.icon_new_file_word);
        }
    }

    public void showRoundImage() {
        ImageView centerImg = this.findViewById(R.id.center_img);
        centerImg.setVisibility(View.INVISIBLE);
        FloatRoundImageView roundImg = this.findViewById(R.id.center_img_round);
        roundImg.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the background drawables and text colour for the given style and caches the layout
     * views. It must run before collapseWithCallback, because flipOut and flipIn use
     * contentLayout, foregroundLayout and backgroundLayout, which are assigned only here. It does
     * not change the style field.
     */
    public void setFloatViewBackgroundStyle(int bgstyle) {
        if (backgroundLayout == null) {
            backgroundLayout = this.findViewById(R.id.rl_background);
        }
        if (foregroundBg == null) {
            foregroundBg = this.findViewById(R.id.foreground_bg);
        }
        if (centerText == null) {
            centerText = this.findViewById(R.id.center_text);
        }
        switch (bgstyle) {
            case STYLE_01:
                backgroundLayout.setBackgroundResource(R.drawable.background_float_view);
                foregroundBg.setBackgroundResource(R.drawable.background_float_view);
                centerText.setTextColor(ThemeManager.getInstance().getColor(R.color.home_sdcard_progress_color));
                break;
            case STYLE_02:
                backgroundLayout.setBackgroundResource(R.drawable.background_float_view_02);
                foregroundBg.setBackgroundResource(R.drawable.background_float_view_02);
                centerText.setTextColor(ThemeManager.getInstance().getColor(R.color.window_bg_color_white));
                break;
            default:
                break;
        }
        if (foregroundLayout == null) {
            foregroundLayout = this.findViewById(R.id.rl_foreground);
        }
        if (contentLayout == null) {
            contentLayout = this.findViewById(R.id.rl_content);
        }
    }

    public ImageView getCenterImageView() {
        return this.findViewById(R.id.center_img_round);
    }

    /**
     * The reverse of the bitmap overload: hides the round view and shows the drawable in the plain
     * image view.
     */
    public void setCenterImage(int resId) {
        FloatRoundImageView roundImg = this.findViewById(R.id.center_img_round);
        roundImg.setVisibility(View.INVISIBLE);
        ImageView centerImg = this.findViewById(R.id.center_img);
        centerImg.setVisibility(View.VISIBLE);
        centerImg.setImageDrawable(this.getResources().getDrawable(resId));
    }

    public void setCenterText(String text) {
        TextView centerText = this.findViewById(R.id.center_text);
        centerText.setText(text);
    }

    /**
     * From idle only: scales the content from 0.8 to 1 and drops its alpha to 0.6, or 0.5 for
     * STYLE_02, over one second. The listener sits on the alpha animator, which ends with the
     * other two since all share the same duration.
     */
    public void expand(final FlipCallback callback) {
        if (!isIdle()) {
            return;
        }
        state = STATE_EXPAND;
        View view = this.findViewById(R.id.rl_content);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "scaleX", 0.8f, 1f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "scaleY", 0.8f, 1f);
        ObjectAnimator animator3;
        switch (style) {
            case STYLE_01:
                animator3 = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.6f);
                break;
            case STYLE_02:
                animator3 = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.5f);
                break;
            default:
                animator3 = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.6f);
                break;
        }

        animator1.setDuration(ANIM_PERIOD);
        animator2.setDuration(ANIM_PERIOD);
        animator3.setDuration(ANIM_PERIOD);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator1).with(animator2).with(animator3);
        animator3.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            // End and cancel both return to idle; the callback runs now unless the finger is down,
            // in which case it waits in pendingCallback. A null callback takes the else branch and
            // clears pendingCallback.
            @Override
            public void onAnimationEnd(Animator animation) {
                state = STATE_IDLE;
                stateCode = STATE_SHRINK;
                if (callback != null && !pressed) {
                    callback.onFinished();
                } else {
                    pendingCallback = callback;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                state = STATE_IDLE;
                stateCode = STATE_SHRINK;
                if (callback != null && !pressed) {
                    callback.onFinished();
                } else {
                    pendingCallback = callback;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * From idle only: fades the content's alpha to 0.6, or 0.5 for STYLE_02, over one second with
     * no scaling, then returns to idle and runs or defers the callback as expand does.
     */
    public void fadeOut(FlipCallback callback) {
        if (!isIdle()) {
            return;
        }
        state = STATE_FADEOUT;
        View view = this.findViewById(R.id.rl_content);
        ObjectAnimator animator3;
        switch (style) {
            case STYLE_01:
                animator3 = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.6f);
                break;
            case STYLE_02:
                animator3 = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.5f);
                break;
            default:
                animator3 = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.6f);
                break;
        }
        animator3.setDuration(ANIM_PERIOD);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator3);
        animator3.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                state = STATE_IDLE;
                stateCode = STATE_COLLAPSE_QUIET;
                if (callback != null && !pressed) {
                    callback.onFinished();
                } else {
                    pendingCallback = callback;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                state = STATE_IDLE;
                stateCode = STATE_COLLAPSE_QUIET;
                if (callback != null && !pressed) {
                    callback.onFinished();
                } else {
                    pendingCallback = callback;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Same animation and end handling as fadeOut; the callback may be null.
     */
    public void fadeOutQuietly(FlipCallback callback) {
        if (!isIdle()) {
            return;
        }
        state = STATE_FADEOUT;
        View view = this.findViewById(R.id.rl_content);
        ObjectAnimator animator3;
        switch (style) {
            case STYLE_01:
                animator3 = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.6f);
                break;
            case STYLE_02:
                animator3 = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.5f);
                break;
            default:
                animator3 = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.6f);
                break;
        }
        animator3.setDuration(ANIM_PERIOD);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator3);
        animator3.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                state = STATE_IDLE;
                stateCode = STATE_COLLAPSE_QUIET;
                if (callback != null && !pressed) {
                    callback.onFinished();
                } else {
                    pendingCallback = callback;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                state = STATE_IDLE;
                stateCode = STATE_COLLAPSE_QUIET;
                if (callback != null && !pressed) {
                    callback.onFinished();
                } else {
                    pendingCallback = callback;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * From idle only: scales the content from 1 to 0.8 with the same style-based alpha drop over
     * one second; state is STATE_SHRINK_QUIET while it runs and the callback is run or deferred as
     * in expand.
     */
    public void shrink(FlipCallback callback) {
        if (!isIdle()) {
            return;
        }
        state = STATE_SHRINK_QUIET;
        View view = this.findViewById(R.id.rl_content);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.8f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.8f);
        ObjectAnimator animator3;
        switch (style) {
            case STYLE_01:
                animator3 = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.6f);
                break;
            case STYLE_02:
                animator3 = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.5f);
                break;
            default:
                animator3 = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.6f);
                break;
        }
        animator1.setDuration(ANIM_PERIOD);
        animator2.setDuration(ANIM_PERIOD);
        animator3.setDuration(ANIM_PERIOD);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator1).with(animator2).with(animator3);
        animator3.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                state = STATE_IDLE;
                stateCode = STATE_COLLAPSE_QUIET;
                if (callback != null && !pressed) {
                    callback.onFinished();
                } else {
                    pendingCallback = callback;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                state = STATE_IDLE;
                stateCode = STATE_COLLAPSE_QUIET;
                if (callback != null && !pressed) {
                    callback.onFinished();
                } else {
                    pendingCallback = callback;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    public interface FlipCallback {

        void onFinished();
    }

    /**
     * A press starts expand only from idle, so a running animation is left to finish.
     */
    private void beginPress() {
        this.pressed = true;
        if (isIdle()) {
            expand(null);
        }
    }

    /**
     * Order matters: a deferred callback runs instead of shrinking; otherwise an idle button
     * shrinks; if expand is still running, state is forced to idle so shrink's guard lets it
     * start. pressed is cleared only after these checks, and every release ends with the edge
     * snap.
     */
    private void endPress() {
        if (pendingCallback != null) {
            pendingCallback.onFinished();
            pendingCallback = null;
        } else if (isIdle()) {
            shrink(null);
        }else if(pressed){
            if(state == STATE_EXPAND){
                state = STATE_IDLE;
                stateCode = STATE_SHRINK;
                shrink(null);
            }
        }
        this.pressed = false;
        snapToEdge();
    }

    /**
     * Flips the content out and back in, then runs the callback.
     */
    public void collapseWithCallback(FlipCallback callback) {
        // State stays STATE_COLLAPSE through the flip and the following 3000 ms wait, so presses
        // and other animations cannot start until FlipEndListener resets it.
        if (!isIdle()) {
            return;
        }
        state = STATE_COLLAPSE;
        // Needs setFloatViewBackgroundStyle to have run first, since flipOut reads contentLayout.
        flipOut(callback);
    }

    public boolean isIdle() {
        return state == STATE_IDLE;
    }

    /**
     * Listens for the end of flipOut: starts flipIn to show the other face, then after 3000 ms
     * returns to idle and runs or defers the callback the same way the property animations do.
     */
    class FlipEndListener implements Animation.AnimationListener {

        FlipCallback callback;

        FlipEndListener(FlipCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            flipIn();
            // The handler is created on the thread delivering the animation callback, so the
            // delayed state reset runs on that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    state = STATE_IDLE;
                    if (callback != null && !pressed) {
                        callback.onFinished();
                    } else {
                        pendingCallback = callback;
                    }
                }
            }, 3000);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Turns the content from 0 to 90 degrees about its centre over 300 ms with an accelerating
     * curve; fillAfter keeps it edge-on until flipIn starts.
     */
    private void flipOut(FlipCallback callback) {
        Animation animation = new FlipAnimation(0.0f,
                90.0f,
                contentLayout.getWidth() / 2.0f,
                contentLayout.getHeight() / 2.0f,
                67.5f,
                true);
        animation.setAnimationListener(new FlipEndListener(callback));
        animation.setDuration(300L);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateInterpolator());
        contentLayout.startAnimation(animation);
    }

    /**
     * Swaps which of the foreground and background layers is visible while the content is edge-on,
     * then turns it from 270 to 360 degrees over 300 ms with a decelerating curve so it ends
     * face-on.
     */
    private void flipIn() {
        if (foregroundLayout.getVisibility() == View.GONE) {
            foregroundLayout.setVisibility(View.VISIBLE);
            backgroundLayout.setVisibility(View.GONE);
        } else {
            foregroundLayout.setVisibility(View.GONE);
            backgroundLayout.setVisibility(View.VISIBLE);
        }

        Animation animation = new FlipAnimation(270.0f,
                360.0f,
                contentLayout.getWidth() / 2.0f,
                contentLayout.getHeight() / 2.0f,
                67.5f,
                false);
        animation.setDuration(300L);
        animation.setFillAfter(true);
        animation.setInterpolator(new DecelerateInterpolator());
        contentLayout.startAnimation(animation);
    }

    /**
     * Adds 0.5 so that callers' int cast rounds to nearest: 41 dp at density 1.5 gives 61.5 + 0.5
     * = 62.0, cast to 62.
     */
    public float dpToPx(float dp) {
        return dp * (this.getResources().getDisplayMetrics().density) + 0.5f;
    }

    /**
     * Exceptions from the statistics call are printed and swallowed so reporting never throws back
     * into initWindow or show.
     */
    private void reportFail() {
        try {
            StatisticsManager.getInstance().onEvent("newfile_float", "fail");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportNoPermission() {
        try {
            StatisticsManager.getInstance().onEvent("newfile_float", "no_permission");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Epoch milliseconds of the last successful show, 0 if the window has never been shown.
     */
    public long getFloatViewShowTime() {
        return showTimeMillis;
    }

    /**
     * Read when the window is shown and when animations start, by the statistics, the tip and the
     * alpha targets; backgrounds change only through setFloatViewBackgroundStyle.
     */
    public void setFloatViewStyle(int style) {
        this.style = style;
    }
}
