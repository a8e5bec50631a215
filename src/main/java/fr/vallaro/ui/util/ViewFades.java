/*
 * Fades a view in or out with a custom `Animation` that sets the view's alpha on each frame
 * through `setViewAlpha`. It lasts the system short animation time. Both methods set the start
 * alpha and make the view visible before animating. `fadeOut` applies the requested visibility on
 * the final frame.
 */
package fr.vallaro.ui.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewFades {
    private static Logger logger = LoggerFactory.getLogger(ViewFades.class);

    public static void fadeIn(final View _view) {
        // Alpha goes to 0 before the view becomes visible, so it does not flash at full opacity.
        setViewAlpha(_view, 0f);
        _view.setVisibility(View.VISIBLE);

        final Animation a = new Animation() {
            @Override
            protected void applyTransformation(final float interpolatedTime, final Transformation t) {
                setViewAlpha(_view, interpolatedTime);
                _view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Only alpha changes, so the animation does not report bounds changes.
                return false;
            }
        };

        a.setDuration(_view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
        _view.startAnimation(a);
    }

    public static void fadeOut(final View _view, final int newVisibility) {
        setViewAlpha(_view, 1f);
        _view.setVisibility(View.VISIBLE);

        final Animation a = new Animation() {
            @Override
            protected void applyTransformation(final float interpolatedTime, final Transformation t) {
                // On the final frame only the visibility changes, so alpha keeps the previous
                // frame's value; each fade method resets alpha at its start.
                if (interpolatedTime == 1) _view.setVisibility(newVisibility);
                else setViewAlpha(_view, 1f - interpolatedTime);
                _view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return false;
            }
        };

        a.setDuration(_view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
        _view.startAnimation(a);
    }

    public static void setViewAlpha(final View _view, final float alpha) {
        _view.setAlpha(alpha);
    }
}
