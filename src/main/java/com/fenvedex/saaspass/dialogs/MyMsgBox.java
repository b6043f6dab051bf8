/*
 * Shows a banner with text, an icon and a background at the bottom of the screen in an overlay
 * window of the system-alert type, through one shared instance. The constructor adds an empty
 * container to the WindowManager once and keeps the banner layout in it, hidden. Each show rebinds
 * the content, reloads both animations, plays the entry animation and posts a runnable that plays
 * the exit animation 4000 ms later. A tap on the banner plays the exit animation early. The exit
 * animation's end listener hides the layout again.
 */
package com.fenvedex.saaspass.dialogs;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvedex.saaspass.R;

public class MyMsgBox {

    /**
     * Singleton: the Context passed on the first getInstance call is the one used for the window
     * and for inflation from then on.
     */
    private static MyMsgBox me;
    private static final int ANIMATION_DURATION = 300;
    private final int HIDE_DELAY = 4000;
    private final View layout;
    private TextView text1;
    private ImageView img;
    private Animation slideDownAnimation, slideUpAnimation;
    private Handler mHandler;
    private final Context context;
    private final int gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
    private final ViewGroup mParentView;
    private final WindowManager wm;

    public MyMsgBox(final Context context) {

        this.context = context;
        // The window is not focusable and is not touch-modal, so touches outside the banner still
        // reach the app underneath. The width matches the parent and the height wraps the content.
        final WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layout = inflater
                .inflate(R.layout.toast_custom_dialog, null);

        localLayoutParams.gravity = gravity;

        // The container is added to the window once, here; only the banner inside it is shown and
        // hidden.
        mParentView = new FrameLayout(context);

        wm.addView(mParentView, localLayoutParams);

        mParentView.addView(layout);

        layout.setVisibility(View.GONE);

        // The tap handler uses slideUpAnimation, which init creates, so the animation exists only
        // after show has run at least once.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.startAnimation(slideUpAnimation);
            }
        });

    }

    public static MyMsgBox getInstance(Context context) {

        // When an instance already exists, the context argument is ignored.
        if (me == null) {
            me = new MyMsgBox(context);
        }

        return me;
    }

    /**
     * Runs on every show: it looks up the views, sets the message, the icon resource and the
     * background resource, then reloads both animations and creates a fresh Handler.
     */
    private void init(View anchor, String msg, int icon, int color) {
        text1 = (TextView) layout.findViewById(R.id.text1);
        img = (ImageView) layout.findViewById(R.id.img);
        text1.setText(msg);
        img.setImageResource(icon);
        layout.setBackgroundResource(color);

        layout.setVisibility(View.GONE);

        // The entry animation loads toast_slide_up and the exit animation loads toast_slide_down,
        // the reverse of what the field names suggest; both run for 300 ms.
        slideDownAnimation = AnimationUtils.loadAnimation(context,
                R.anim.toast_slide_up);

        slideUpAnimation = AnimationUtils.loadAnimation(context,
                R.anim.toast_slide_down);
        slideUpAnimation.setDuration(ANIMATION_DURATION);
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Set to GONE only once the exit animation ends, so the banner stays visible while
                // it slides out.
                layout.setVisibility(View.GONE);

            }
        });

        // A Handler created this way binds to the calling thread's Looper, so show must be called
        // on a thread that has one.
        mHandler = new Handler();
    }

    public void show(String msg, int icon, int color) {

        initBeforeShow(msg, icon, color);

        layout.setVisibility(View.VISIBLE);
        ((RelativeLayout) layout).setGravity(gravity);

        slideDownAnimation.setDuration(ANIMATION_DURATION);
        layout.startAnimation(slideDownAnimation);
        // Exits after HIDE_DELAY (4000 ms) unless a tap exits it sooner.
        mHandler.postDelayed(mHideRunnable, HIDE_DELAY);
    }

    private void initBeforeShow(String msg, int icon, int color) {
        this.init(layout, msg, icon, color);
    }

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            layout.startAnimation(slideUpAnimation);
        }
    };

    /**
     * These setters take effect only after init has run, except setBackgroundColor, whose layout
     * is set in the constructor; before the first show, text1 and img are null and the calls do
     * nothing.
     */
    public void setBackgroundColor(int color) {
        if (layout != null) {
            layout.setBackgroundResource(color);
        }
    }

    public void setIcon(int icon) {
        if (img != null) {
            img.setImageResource(icon);
        }
    }

    public void setText(String str) {
        if (text1 != null) {
            text1.setText(str);
        }
    }

}
