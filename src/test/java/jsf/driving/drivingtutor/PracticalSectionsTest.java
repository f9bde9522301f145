/*
 * Robolectric tests of the four practical sections opened from the drawer: manoeuvres (row 4),
 * show me tell me (5), signs (6) and situations (7). Each test taps a list row and builds the
 * detail activity from the intent that was sent. It checks the detail layout, then returns to the
 * main screen to check that the row's viewed flag was stored as a '#'-separated boolean string.
 * The last test checks that a stored string whose count does not match the list is reset to all
 * false. open creates the shared controller main, which tap, comeBack and prefs rely on.
 */
package jsf.driving.drivingtutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PracticalSectionsTest {

    /**
     * Null until open or a test builds it. One controller serves a whole test.
     */
    ActivityController<MainActivity> main;

    /** Starts MainActivity as Splash does and picks a drawer entry; returns the section's list. */
    ListView open(int drawerPosition, int listId) {
        if (main == null)
            main = Robolectric.buildActivity(MainActivity.class, new Intent("ACTIVITY_MAIN")).setup();
        ListView drawer = (ListView) main.get().findViewById(R.id.activity_main_drawer_list);
        // Clicking by position with a null view needs no open drawer. The 300 ms idle covers the
        // 200 ms delay before the section is shown.
        drawer.performItemClick(null, drawerPosition, drawerPosition);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return (ListView) main.get().getFragmentManager().findFragmentById(R.id.main_fragment_container)
                .getView().findViewById(listId);
    }

    /** Taps a row and returns the intent the list sent, checked against the action it must carry. */
    Intent tap(ListView list, int row, String action) {
        list.performItemClick(null, row, row);
        // getNextStartedActivity returns the intent the row started. POSITION must equal the
        // tapped row.
        Intent sent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(action, sent.getAction());
        assertEquals(row, sent.getIntExtra("POSITION", -1));
        return sent;
    }

    /** Comes back to MainActivity from the opened screen; returns the rebuilt section's list. */
    ListView comeBack(int listId) {
        // Replays returning from the detail activity. The section's list is rebuilt and reads the
        // flags again.
        main.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return (ListView) main.get().getFragmentManager().findFragmentById(R.id.main_fragment_container)
                .getView().findViewById(listId);
    }

    static String text(ListView list, int row, int id) {
        // A fresh row is built each time, so no recycled state affects the text.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    SharedPreferences prefs() {
        return main.get().getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE);
    }

    static View page(SlidingManoeuvres screen, int i) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        // FragmentPagerAdapter tags its pages "android:switcher:" plus the pager id and the
        // position. The page must already be instantiated, or findFragmentByTag returns null.
        return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i).getView();
    }

    @Test
    public void manoeuvreIsWalkedThroughAndMarkedViewed() {
        ListView list = open(4, R.id.manoeveur_main_list);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Parallel park", text(list, 2, R.id.manoeveur_element_title));
        assertEquals("Not viewed!", text(list, 2, R.id.manoeveur_element_viewed));
        Intent sent = tap(list, 2, "ACTIVITY_SLIDINGMANOEUVRE");

        ActivityController<SlidingManoeuvres> controller = Robolectric.buildActivity(SlidingManoeuvres.class, sent).setup();
        SlidingManoeuvres screen = controller.get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        // Parallel park has 4 pages, and page titles are "position+1 / count".
        int pages = pager.getAdapter().getCount();
        assertEquals(4, pages);
        assertEquals("Parallel park", screen.getTitle().toString());
        assertEquals("1 / 4", pager.getAdapter().getPageTitle(0).toString());
        // Opening the walkthrough sets BACK_SEEN.
        assertTrue(prefs().getBoolean("BACK_SEEN", false));
        View first = page(screen, 0);
        assertEquals(R.drawable.sliding_cant, shadowOf(((ImageButton) first.findViewById(R.id.slidingmanoeuvre_back)).getDrawable()).getCreatedFromResId());
        assertNotNull(((ImageView) first.findViewById(R.id.manoeveur_element_image)).getDrawable());
        first.findViewById(R.id.slidingmanoeuvre_back).performClick();
        // Back on the first page shows the sliding_cant image and leaves the pager on page 0.
        assertEquals(0, pager.getCurrentItem());
        // Nothing is marked until the last page is reached.
        assertEquals("false#false#false#false#false", prefs().getString("MANOEVEUR", null));

        for (int i = 0; i < pages - 1; i++) {
            // Page i is the current page, so it is instantiated and found by tag.
            page(screen, i).findViewById(R.id.slidingmanoeuvre_next).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(i + 1, pager.getCurrentItem());
        }
        // Reaching the last page marks element 2 before finish is pressed.
        assertEquals("false#false#true#false#false", prefs().getString("MANOEVEUR", null));
        // A rotation brings the walkthrough back on the same page.
        screen = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        assertEquals(pages - 1, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
        View last = page(screen, pages - 1);
        assertNull(((ImageView) last.findViewById(R.id.manoeveur_element_image)).getDrawable());
        ImageButton finish = (ImageButton) last.findViewById(R.id.slidingmanoeuvre_next);
        // On the last page the next button shows the finish image and closes the screen.
        assertEquals(R.drawable.sliding_finish, shadowOf(finish.getDrawable()).getCreatedFromResId());
        assertFalse(screen.isFinishing());
        finish.performClick();
        assertTrue(screen.isFinishing());

        list = comeBack(R.id.manoeveur_main_list);
        assertEquals("Viewed!", text(list, 2, R.id.manoeveur_element_viewed));
        assertEquals("Not viewed!", text(list, 1, R.id.manoeveur_element_viewed));
    }

    @Test
    public void showMeTellMeQuestionIsShownAndMarkedViewed() {
        ListView list = open(5, R.id.showtell_list_main);
        // Row 1 is numbered "2:", its position plus one.
        assertEquals("2: Show me how you would check that the horn works.", text(list, 1, R.id.showtell_view_question));
        assertEquals("Not viewed", text(list, 1, R.id.showtell_view_seen));
        Intent sent = tap(list, 1, "ACTIVITY_SHOWMETELLME_ELEMENT");

        ShowTellElement screen = Robolectric.buildActivity(ShowTellElement.class, sent).setup().get();
        LinearLayout layout = (LinearLayout) screen.findViewById(R.id.showtell_layout);
        // The three children are the question, the image and the answer.
        assertEquals(3, layout.getChildCount());
        assertEquals("Show me how you would check that the horn works.", ((TextView) layout.getChildAt(0)).getText().toString());
        assertNotNull(((ImageView) layout.getChildAt(1)).getDrawable());
        assertTrue(((TextView) layout.getChildAt(2)).getText().toString().startsWith("Switch on the ignition"));
        // Opening marks question 1 as viewed.
        assertEquals("false#true#false#false", prefs().getString("SHOWTELLSEEN", null));

        // A question without an image shows just its question and answer.
        sent.putExtra("POSITION", 0);
        screen = Robolectric.buildActivity(ShowTellElement.class, sent).setup().get();
        // Question 0 has no image, so two children. Opening it marks it as viewed too, as the list
        // shows below.
        assertEquals(2, ((LinearLayout) screen.findViewById(R.id.showtell_layout)).getChildCount());

        list = comeBack(R.id.showtell_list_main);
        assertEquals("Viewed", text(list, 1, R.id.showtell_view_seen));
        assertEquals("Viewed", text(list, 0, R.id.showtell_view_seen));
        assertEquals("Not viewed", text(list, 2, R.id.showtell_view_seen));
    }

    @Test
    public void signCategoryListsItsSignsAndIsMarkedViewed() {
        ListView list = open(6, R.id.signs_main_list);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Direction signs", text(list, 2, R.id.signs_element_title));
        assertEquals("Not viewed!", text(list, 2, R.id.signs_element_viewed));
        Intent sent = tap(list, 2, "ACTIVITY_SIGNSARRAY");

        SignsElement screen = Robolectric.buildActivity(SignsElement.class, sent).setup().get();
        LinearLayout signs = (LinearLayout) screen.findViewById(R.id.signsarray_main_layout);
        // Category 2 has two signs.
        assertEquals(2, signs.getChildCount());
        // The 3:1 primary route sign has its text under it, the 1.5:1 local sign beside it.
        View wide = signs.getChildAt(0), narrow = signs.getChildAt(1);
        assertEquals(View.GONE, wide.findViewById(R.id.signsarray_element_text_left).getVisibility());
        assertTrue(((TextView) wide.findViewById(R.id.signsarray_element_text_under)).getText().toString().startsWith("Direction sign on a primary route"));
        // The wide sign's image is capped at 450 in width.
        assertEquals(450, ((ImageView) wide.findViewById(R.id.signsarray_element_image)).getMaxWidth());
        assertEquals(View.GONE, narrow.findViewById(R.id.signsarray_element_text_under).getVisibility());
        assertEquals("Local direction to a nearby place.", ((TextView) narrow.findViewById(R.id.signsarray_element_text_left)).getText().toString());
        assertEquals("false#false#true#false#false", prefs().getString("SIGNS", null));

        list = comeBack(R.id.signs_main_list);
        assertEquals("Viewed!", text(list, 2, R.id.signs_element_viewed));
        assertEquals("Not viewed!", text(list, 0, R.id.signs_element_viewed));
    }

    @Test
    public void situationIsLaidOutAndMarkedViewed() {
        ListView list = open(7, R.id.situation_main_list);
        assertEquals("Zebra crossing", text(list, 0, R.id.situation_element_title));
        assertEquals("Not viewed!", text(list, 0, R.id.situation_element_viewed));
        Intent sent = tap(list, 0, "ACTIVITY_SITUATIONELEMENT");

        SituationsElement screen = Robolectric.buildActivity(SituationsElement.class, sent).setup().get();
        ViewGroup items = (ViewGroup) screen.findViewById(R.id.situation_element_list);
        assertEquals(5, items.getChildCount());
        // Children alternate text and image, with the images at odd indices 1 and 3.
        for (int i = 0; i < 5; i++)
            assertTrue(items.getChildAt(i) instanceof ImageView == (i % 2 == 1));
        assertTrue(((TextView) items.getChildAt(4)).getText().toString().startsWith("Move off only"));
        assertEquals("true#false#false", prefs().getString("SITUATION", null));
        // A recycled row that showed a picture shows none for the situation without one.
        View row = list.getAdapter().getView(0, null, list);
        assertNotNull(((ImageView) row.findViewById(R.id.situation_element_image)).getDrawable());
        // Row 0 is reused as convertView for row 2, which must clear the recycled picture.
        assertNull(((ImageView) list.getAdapter().getView(2, row, list).findViewById(R.id.situation_element_image)).getDrawable());

        list = comeBack(R.id.situation_main_list);
        assertEquals("Viewed!", text(list, 0, R.id.situation_element_viewed));
        assertEquals("Not viewed!", text(list, 1, R.id.situation_element_viewed));
    }

    /** SituationsElement whose application resources know no drawable called situation_zebra_wait. */
    public static class MissingImageSituation extends SituationsElement {
        @Override
        public Context getApplicationContext() {
            final Context app = super.getApplicationContext();
            final Resources res = app.getResources();
            return new ContextWrapper(app) {
                @Override
                public Resources getResources() {
                    // A new Resources object over the same assets, metrics and configuration, so
                    // only getIdentifier differs.
                    return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                        @Override
                        public int getIdentifier(String name, String type, String pkg) {
                            return name.endsWith("situation_zebra_wait") ? 0 : res.getIdentifier(name, type, pkg);
                        }
                    };
                }
            };
        }
    }

    @Test
    public void missingSituationImageIsReportedAndTheRestLaidOut() {
        Intent sent = new Intent("ACTIVITY_SITUATIONELEMENT").putExtra("POSITION", 0);
        Activity screen = Robolectric.buildActivity(MissingImageSituation.class, sent).setup().get();
        ViewGroup items = (ViewGroup) screen.findViewById(R.id.situation_element_list);
        assertEquals("Failed loading image", ShadowToast.getTextOfLatestToast());
        // The missing picture is left out. The other image stays at index 1 and the final text
        // moves to index 3.
        assertEquals(4, items.getChildCount());
        assertTrue(items.getChildAt(1) instanceof ImageView);
        assertTrue(((TextView) items.getChildAt(3)).getText().toString().startsWith("Move off only"));
    }

    @Test
    public void listsResetTheirFlagsWhenTheCountNoLongerMatches() {
        // Built first so that the flags can be seeded before any section opens.
        main = Robolectric.buildActivity(MainActivity.class, new Intent("ACTIVITY_MAIN")).setup();
        // Every count here differs from its list: 2 for 5 manoeuvres, 1 for 4 questions, 6 for 5
        // sign categories, and 4 for 3 situations.
        prefs().edit().putString("MANOEVEUR", "true#true").putString("SHOWTELLSEEN", "true")
                .putString("SIGNS", "true#true#true#true#true#true").putString("SITUATION", "true#true#true#true").commit();

        assertEquals("Not viewed!", text(open(4, R.id.manoeveur_main_list), 0, R.id.manoeveur_element_viewed));
        assertEquals("Not viewed", text(open(5, R.id.showtell_list_main), 0, R.id.showtell_view_seen));
        assertEquals("Not viewed!", text(open(6, R.id.signs_main_list), 0, R.id.signs_element_viewed));
        assertEquals("Not viewed!", text(open(7, R.id.situation_main_list), 0, R.id.situation_element_viewed));
        // Each string is reset to one false per list row.
        assertEquals("false#false#false#false#false", prefs().getString("MANOEVEUR", null));
        assertEquals("false#false#false#false", prefs().getString("SHOWTELLSEEN", null));
        assertEquals("false#false#false#false#false", prefs().getString("SIGNS", null));
        assertEquals("false#false#false", prefs().getString("SITUATION", null));
    }
}
