/*
 * Stand-in for the old com.espian.showcaseview tutorial-overlay library, which no registry serves.
 * It keeps only the calls this app makes and hands each overlay on to the same library's later
 * release, com.github.amlcurran.showcaseview 5.4.3.
 */
package com.espian.showcaseview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.amlcurran.showcaseview.MaterialShowcaseDrawer;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class ShowcaseView {

    public static final int TYPE_ONE_SHOT = 1;

    /**
     * Only two settings are kept here, whereas the espian library's ConfigOptions carries further
     * settings for the overlay.
     */
    public static class ConfigOptions {
        public int shotType;
        public int showcaseId;
    }

    final com.github.amlcurran.showcaseview.ShowcaseView overlay;

    private ShowcaseView(com.github.amlcurran.showcaseview.ShowcaseView overlay) {
        this.overlay = overlay;
    }

    public static ShowcaseView insertShowcaseView(View target, Activity activity, int titleRes, int messageRes, ConfigOptions options) {
        return insert(target, activity, titleRes, messageRes, options, null);
    }

    public static ShowcaseView insertShowcaseView(int viewId, Activity activity, int titleRes, int messageRes, ConfigOptions options) {
        return insert(activity.findViewById(viewId), activity, titleRes, messageRes, options, null);
    }

    /**
     * The type is ignored here, and itemId is looked up as an ordinary view id, whereas the espian
     * library uses the type to pick an action-bar item, such as the home button or the overflow
     * menu.
     */
    public static ShowcaseView insertShowcaseViewWithType(int type, int itemId, Activity activity, int titleRes, int messageRes, ConfigOptions options) {
        return insertShowcaseView(itemId, activity, titleRes, messageRes, options);
    }

    static ShowcaseView insert(View target, Activity activity, int titleRes, int messageRes, ConfigOptions options,
                               OnShowcaseEventListener listener) {
        com.github.amlcurran.showcaseview.ShowcaseView.Builder builder =
                new com.github.amlcurran.showcaseview.ShowcaseView.Builder(activity)
                        .setTarget(target == null ? Target.NONE : new ViewTarget(target))
                        .setContentTitle(titleRes)
                        .setContentText(messageRes)
                        // Laid over the whole window, action bar included, in the style for light
                        // screens; a small spot leaves room for the text beside its target.
                        .useDecorViewAsParent()
                        .setShowcaseDrawer(new MaterialShowcaseDrawer(activity.getResources()) {
                            // The style's faint wash, made nearly opaque so that the text stands
                            // clear of the screen beneath it.
                            @Override
                            public void setBackgroundColour(int colour) {
                                super.setBackgroundColour(0xEEFFFFFF);
                            }
                        })
                        .setStyle(com.github.amlcurran.showcaseview.R.style.ShowcaseView_Light);
        if (options != null && options.shotType == TYPE_ONE_SHOT) {
            builder.singleShot(options.showcaseId);
        }
        if (listener != null) {
            builder.setShowcaseEventListener(listener);
        }
        com.github.amlcurran.showcaseview.ShowcaseView overlay = builder.build();
        // The OK button sits at the bottom right; a target there gets it moved to the bottom left.
        View window = activity.getWindow().getDecorView();
        int[] at = new int[2];
        if (target != null) {
            target.getLocationInWindow(at);
            at[0] += target.getWidth() / 2;
            at[1] += target.getHeight() / 2;
        }
        if (at[0] > window.getWidth() / 2 && at[1] > window.getHeight() / 2) {
            int margin = activity.getResources().getDimensionPixelSize(com.github.amlcurran.showcaseview.R.dimen.button_margin);
            RelativeLayout.LayoutParams bottomLeft = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bottomLeft.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            bottomLeft.setMargins(margin, margin, margin, margin);
            overlay.setButtonPosition(bottomLeft);
        }
        return new ShowcaseView(overlay);
    }

    /**
     * Moves the library's hand image across the overlay, from (startX, startY) to (endX, endY).
     */
    public void animateGesture(float startX, float startY, float endX, float endY) {
        ImageView hand = new ImageView(overlay.getContext());
        hand.setImageResource(com.github.amlcurran.showcaseview.R.drawable.hand);
        overlay.addView(hand);
        Animation move = new TranslateAnimation(startX, endX, startY, endY);
        move.setDuration(1500);
        move.setRepeatCount(Animation.INFINITE);
        hand.startAnimation(move);
    }

    public boolean isShowing() {
        return overlay.isShowing();
    }
}
