/*
 * Robolectric tests of the hazard perception section. They cover opening its list from the drawer
 * and playing a clip with simulated taps. They then check the finishing score text and the
 * '#'-separated per-clip score and viewed strings in preferences. Further tests check grading at
 * the edges of each band, spam detection, keeping only a better score, and the long-press review
 * run, whose text a background thread updates. play drives a scored run end to end, reviewText
 * waits for the review thread's text, and polling detects that thread by its stack frames.
 */
package jsf.driving.drivingtutor;

import static jsf.driving.drivingtutor.StatisticsTest.prefs;
import static jsf.driving.drivingtutor.StatisticsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HazardPerceptionTest {

    /** A video view whose clip is 11 s long, as hazard_clip2 is (the plain shadow reports 0). */
    @Implements(VideoView.class)
    public static class ShadowClipView extends ShadowVideoView {
        public ShadowClipView() {
            // Set in the constructor, so every VideoView shadow created under this shadow reports
            // 11000 ms. Only longPressPlaysTheReviewRun applies it through @Config, so the other
            // tests keep the plain shadow.
            setDuration(11000);
        }
    }

    private static ListView openList(MainActivity main) {
        // Drawer row 2 is Hazard perception, as MainActivityTest asserts.
        MainActivityTest.choose(main, 2);
        return (ListView) ((HazardPerception) MainActivityTest.shownSection(main)).getView()
                .findViewById(R.id.hazardperception_list);
    }

    /** Taps the video at each playback time, then completes the clip. */
    private static HazardPerceptionElement play(Intent intent, long... taps) {
        HazardPerceptionElement element = Robolectric.buildActivity(HazardPerceptionElement.class, intent).setup().get();
        VideoView video = (VideoView) element.findViewById(R.id.hazardperception_element_video);
        for (long tap : taps) {
            // Seeking first sets the playback time at which the following tap is graded.
            video.seekTo((int) tap);
            long now = SystemClock.uptimeMillis();
            // Only ACTION_DOWN is sent. Each one is expected to add one flag view, which the count
            // below checks.
            video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        }
        ViewGroup flags = (ViewGroup) element.findViewById(R.id.hazardperception_element_image_clicker);
        // Checks that every tap was registered before the run is scored.
        assertEquals(taps.length, flags.getChildCount());
        // Calling the completion listener directly ends the run, which shows the score and stores
        // it.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        return element;
    }

    /** Whether a thread of the review is still running. */
    private static boolean polling() {
        // Scans every live thread's stack for a frame whose class name starts with
        // HazardPerceptionElement followed by '$'. This matches its nested and anonymous classes,
        // so the review thread is found without a reference to it.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().startsWith(HazardPerceptionElement.class.getName() + "$")) return true;
        return false;
    }

    private static Intent clip(int position) {
        // REVIEW false selects the scored run, and POSITION selects the clip. Position 0 is the
        // clip the grading tests describe as hazard_clip1.
        return new Intent("ACTIVITY_HAZARDPERCEPTIONELEMENT").putExtra("POSITION", position).putExtra("REVIEW", false);
    }

    @Test
    public void scoredRunFromTheListStoresTheScore() {
        // Seeds a single value although the list has two clips. Opening the list is expected to
        // reset it, as the next asserts show.
        prefs().edit().putString("HAZARDPERCEPTIONSCORE", "5").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent("ACTIVITY_MAIN")).setup();
        MainActivity main = controller.get();
        ListView list = openList(main);
        // Because the stored count did not match the two clips, the value is reset to one zero per
        // clip.
        assertEquals("0#0", prefs().getString("HAZARDPERCEPTIONSCORE", null));
        assertEquals("false#false", prefs().getString("HAZARDPERCEPTION", null));
        assertTrue(prefs().getBoolean("HAZARD_SEEN", false));
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("0 / 5", text(row, R.id.hazardperceptionview_title));
        assertEquals("Not viewed!", text(row, R.id.hazardperceptionview_status));

        // Clicking row 1 starts a scored run of that clip, so REVIEW must be false.
        list.performItemClick(row, 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("ACTIVITY_HAZARDPERCEPTIONELEMENT", intent.getAction());
        assertFalse(intent.getBooleanExtra("REVIEW", true));

        // hazard_clip2#3000: the first band is 3000-3899 ms, the second 3900-4799 ms.
        HazardPerceptionElement element = play(intent, 1200, 4000, 4500);
        assertEquals("(4 / 5)", text(element.getWindow().getDecorView(), R.id.hazardperception_element_finish_score));
        assertEquals("0#4", prefs().getString("HAZARDPERCEPTIONSCORE", null));
        // A scored run also marks its clip as viewed.
        assertEquals("false#true", prefs().getString("HAZARDPERCEPTION", null));
        element.findViewById(R.id.hazardperception_element_finish_close).performClick();
        assertTrue(element.isFinishing());

        // Coming back to the main screen rebuilds the list from preferences.
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list = (ListView) ((HazardPerception) MainActivityTest.shownSection(main)).getView()
                .findViewById(R.id.hazardperception_list);
        row = list.getAdapter().getView(1, null, list);
        assertEquals("4 / 5", text(row, R.id.hazardperceptionview_title));
        assertEquals("Viewed!", text(row, R.id.hazardperceptionview_status));
        // 4 of 5 is 80 percent.
        assertEquals(80, ((ProgressBar) row.findViewById(R.id.hazardperceptionview_progress)).getProgress());
    }

    @Test
    public void bandsAreGradedFromTheReferenceFrame() {
        // Starts from the state that opening the list would leave.
        prefs().edit().putString("HAZARDPERCEPTIONSCORE", "0#0").putString("HAZARDPERCEPTION", "false#false").commit();
        // hazard_clip1#2000: five 900 ms bands from 2000 ms; the first tap inside a band counts.
        long[][] cases = {{2000, 5}, {2899, 5}, {2900, 4}, {3799, 4}, {3800, 3}, {4699, 3}, {4700, 2},
                {5600, 1}, {6499, 1}, {6500, 0}, {1999, 0}};
        for (long[] c : cases) {
            HazardPerceptionElement element = play(clip(0), c[0]);
            assertEquals("tap at " + c[0], "(" + c[1] + " / 5)",
                    text(element.getWindow().getDecorView(), R.id.hazardperception_element_finish_score));
        }
        // 1000 is outside every band and is ignored. 3000 is the first tap in a band, the second,
        // so it gives 4. The later tap at 4000 does not change that.
        assertEquals("(4 / 5)", text(play(clip(0), 1000, 3000, 4000).getWindow().getDecorView(),
                R.id.hazardperception_element_finish_score));
    }

    @Test
    public void spamScoresZeroAndOnlyABetterScoreIsStored() {
        prefs().edit().putString("HAZARDPERCEPTIONSCORE", "0#0").putString("HAZARDPERCEPTION", "false#false").commit();
        // 3000 in clip 0 scores 4, which is stored in slot 0.
        play(clip(0), 3000);
        assertEquals("4#0", prefs().getString("HAZARDPERCEPTIONSCORE", null));
        // 4000 scores 3, lower than the stored 4, so the stored value stays.
        play(clip(0), 4000);
        assertEquals("4#0", prefs().getString("HAZARDPERCEPTIONSCORE", null));

        // Taps 199 ms apart are judged as spam, while 2000 and 2200 below, 200 ms apart, are not.
        HazardPerceptionElement spam = play(clip(0), 2000, 2199);
        assertEquals(spam.getString(R.string.hazardperception_review_spam),
                text(spam.getWindow().getDecorView(), R.id.hazardperception_element_finish_score));
        // One earlier tap out of the window does not keep the close pair at 2000 and 2100 from
        // counting as spam.
        spam = play(clip(0), 1000, 2000, 2100);
        assertEquals(spam.getString(R.string.hazardperception_review_spam),
                text(spam.getWindow().getDecorView(), R.id.hazardperception_element_finish_score));
        // Spam runs store nothing.
        assertEquals("4#0", prefs().getString("HAZARDPERCEPTIONSCORE", null));

        // These taps are 200 ms apart and not spam. 2000 is in the first band, so the score is 5,
        // higher than 4, and it replaces the stored value.
        play(clip(0), 2000, 2200);
        assertEquals("5#0", prefs().getString("HAZARDPERCEPTIONSCORE", null));
    }

    /** Waits for the review thread to show the text for the current playback position. */
    private static String reviewText(HazardPerceptionElement element, VideoView video, int position, String expected)
            throws InterruptedException {
        video.seekTo(position);
        TextView review = (TextView) element.findViewById(R.id.hazardperception_element_text);
        // Waits up to 40 × 50 ms, that is 2 s. Each round idles the main looper, so the updates
        // the review thread posts get applied.
        for (int i = 0; i < 40 && !expected.equals(review.getText().toString()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Returns whatever is shown, so on a timeout the assertion reports the last text seen.
        return review.getText().toString();
    }

    @Test
    @Config(shadows = ShadowClipView.class)
    public void longPressPlaysTheReviewRun() throws InterruptedException {
        MainActivity main = MainActivityTest.launch();
        ListView list = openList(main);
        View row = list.getAdapter().getView(1, null, list);
        // A long click returns true and starts the review run of that row's clip.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("REVIEW", false));

        HazardPerceptionElement element = Robolectric.buildActivity(HazardPerceptionElement.class, intent).setup().get();
        VideoView video = (VideoView) element.findViewById(R.id.hazardperception_element_video);
        Uri uri = Uri.parse(shadowOf(video).getVideoURIString());
        assertEquals("android.resource://jsf.driving.drivingtutor/raw/hazard_clip2#3000", uri.toString());
        // The part after '#' is the URI fragment, not part of the path. So the last path segment
        // is just the clip name, which resolves to the raw resource.
        assertEquals(R.raw.hazard_clip2, element.getResources().getIdentifier(uri.getLastPathSegment(), "raw", element.getPackageName()));
        // hazard_clip2#3000: 5 from 3000 ms, down to 1 in the fifth band, blank after 7500 ms.
        assertEquals("5", reviewText(element, video, 3450, "5"));
        assertEquals("4", reviewText(element, video, 4350, "4"));
        assertEquals("1", reviewText(element, video, 7000, "1"));
        assertEquals(" ", reviewText(element, video, 7600, " "));

        // The review thread must be alive before the clip ends for the check below to mean
        // anything.
        assertTrue(polling());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(element.isFinishing());
        // Finished short of the clip's length, the review stops polling.
        for (int i = 0; i < 50 && polling(); i++) Thread.sleep(20);
        assertFalse(polling());
        // The review run leaves the viewed flags as opening the list set them.
        assertEquals("false#false", prefs().getString("HAZARDPERCEPTION", null));
    }
}
