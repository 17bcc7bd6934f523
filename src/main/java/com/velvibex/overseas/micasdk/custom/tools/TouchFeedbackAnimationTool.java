/*
 * Gives a press effect: the view scales about its centre to 90% and back, and only then calls the
 * listener.
 */
package com.velvibex.overseas.micasdk.custom.tools;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Tap feedback: the view shrinks a little and comes back; the listener runs after that.
 */
public class TouchFeedbackAnimationTool {

    private static final long DURATION_MS = 100L;
    private static final float SCALE = 0.9f;

    public interface AnimListener {
        void onAnimEnd(Animation animation);
    }

    public static void startTextScaleAnim(View v, AnimListener l) {
        // Pivots at half the view's own width and height, so it shrinks toward its centre.
        ScaleAnimation anim = new ScaleAnimation(1f, SCALE, 1f, SCALE,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(DURATION_MS);
        // One repeat in REVERSE mode plays the way back, so the effect takes 200 ms and
        // onAnimationEnd comes after both legs.
        anim.setRepeatCount(1);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A null listener just plays the animation.
                if (l != null) {
                    l.onAnimEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(anim);
    }
}
