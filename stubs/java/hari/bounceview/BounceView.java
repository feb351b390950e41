// Stand-in for the BounceView library (hari.bounceview): a press scale animation. It uses the
// view's pressed state (a StateListAnimator), so the view's own click and touch listeners stay
// as they are and no event is consumed.
package hari.bounceview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.StateListAnimator;
import android.view.View;

public class BounceView {

    private BounceView() {
    }

    public static void addAnimTo(View view) {
        StateListAnimator animator = new StateListAnimator();
        animator.addState(new int[]{android.R.attr.state_pressed}, scaleTo(view, 0.9f));
        animator.addState(new int[0], scaleTo(view, 1f));
        view.setStateListAnimator(animator);
    }

    private static Animator scaleTo(View view, float scale) {
        return ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, scale),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, scale)).setDuration(100);
    }
}
