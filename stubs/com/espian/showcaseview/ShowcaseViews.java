/*
 * Stand-in for the old com.espian.showcaseview tutorial-overlay library, which no registry serves:
 * a queue of overlays shown one after another, each when the one before is dismissed, handed on
 * to com.github.amlcurran.showcaseview 5.4.3.
 */
package com.espian.showcaseview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues overlays and shows them one at a time: show posts to the decor view, then showNext
 * inserts each queued item against the first on-screen view with its id, passes over any that is
 * not left showing, and plays the item's gesture if one was added. Dismissing an overlay calls the
 * acknowledged callback and then show again for the next one.
 */
public class ShowcaseViews {

    public interface OnShowcaseAcknowledged {
        void onShowCaseAcknowledged(ShowcaseView showcaseView);
    }

    public static class ItemViewProperties {
        final int viewId, titleRes, messageRes;
        final ShowcaseView.ConfigOptions options;

        public ItemViewProperties(int viewId, int titleRes, int messageRes, ShowcaseView.ConfigOptions options) {
            this.viewId = viewId;
            this.titleRes = titleRes;
            this.messageRes = messageRes;
            this.options = options;
        }
    }

    private final Activity activity;
    private final OnShowcaseAcknowledged acknowledged;
    private final List<ItemViewProperties> items = new ArrayList<ItemViewProperties>();
    private final List<float[]> gestures = new ArrayList<float[]>();
    private int next = 0;

    public ShowcaseViews(Activity activity, OnShowcaseAcknowledged acknowledged) {
        this.activity = activity;
        this.acknowledged = acknowledged;
    }

    public void addView(ItemViewProperties properties) {
        items.add(properties);
        gestures.add(null);
    }

    public void addAnimatedGestureToView(int index, float startX, float startY, float endX, float endY) {
        gestures.set(index, new float[]{startX, startY, endX, endY});
    }

    /**
     * Shows the next overlay in the queue once the window has been laid out; a one-shot overlay
     * already seen is passed over.
     */
    public void show() {
        activity.getWindow().getDecorView().post(new Runnable() {
            public void run() {
                showNext();
            }
        });
    }

    /** The first view with this id that is on the screen, such as a button of the page on show. */
    static View onScreen(View view, int id) {
        if (view.getId() == id && view.getGlobalVisibleRect(new Rect())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = onScreen(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void showNext() {
        while (next < items.size()) {
            final int index = next++;
            ItemViewProperties item = items.get(index);
            final ShowcaseView[] shown = new ShowcaseView[1];
            shown[0] = ShowcaseView.insert(onScreen(activity.getWindow().getDecorView(), item.viewId), activity, item.titleRes, item.messageRes,
                    item.options, new OnShowcaseEventListener() {
                        public void onShowcaseViewHide(com.github.amlcurran.showcaseview.ShowcaseView view) {
                        }

                        public void onShowcaseViewDidHide(com.github.amlcurran.showcaseview.ShowcaseView view) {
                            acknowledged.onShowCaseAcknowledged(shown[0]);
                            show();
                        }

                        public void onShowcaseViewShow(com.github.amlcurran.showcaseview.ShowcaseView view) {
                        }

                        public void onShowcaseViewTouchBlocked(MotionEvent event) {
                        }
                    });
            if (shown[0].isShowing()) {
                float[] gesture = gestures.get(index);
                if (gesture != null) {
                    shown[0].animateGesture(gesture[0], gesture[1], gesture[2], gesture[3]);
                }
                return;
            }
        }
    }
}
