/*
 * Robolectric tests of MainActivity. They cover the twelve-row navigation drawer and its headers,
 * choosing sections with the delayed swap, the back key and the home page, and the landscape
 * layout where the list sits beside the content. They also cover the what's-new dialog keyed on
 * the stored VERSION_NAME, the menu's dialogs and intents, and the first-start tutorial overlay.
 * The static helpers launch, frames, choose and shownSection are reused by HazardPerceptionTest to
 * reach its section.
 */
package jsf.driving.drivingtutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** MainActivity as Splash starts it. */
    static MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent("ACTIVITY_MAIN")).setup().get();
        // 300 ms covers the 200 ms delay that choosing from the drawer uses, so delayed work
        // posted at start has also run.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return main;
    }

    /** Runs a second of frames, so that the drawer's slide (driven from drawing) settles. */
    static void frames(MainActivity main) {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.activity_main_drawer);
        // 60 × 16 ms is about one second of frames. computeScroll advances the drawer's slide each
        // frame, as drawing would. In landscape there is no DrawerLayout, so drawer is null.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            if (drawer != null) drawer.computeScroll();
        }
    }

    /** Taps a drawer row (opening the drawer first in portrait) and waits out the 200 ms delay. */
    static void choose(MainActivity main, int position) {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.activity_main_drawer);
        ListView list = (ListView) main.findViewById(R.id.activity_main_drawer_list);
        // In landscape the list is always visible, so it is tapped without opening anything.
        if (drawer != null) {
            drawer.openDrawer(list);
            frames(main);
        }
        // A freshly built row is passed as the clicked view, and the position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Covers both the 200 ms delay and the drawer closing.
        frames(main);
    }

    static Object shownSection(MainActivity main) {
        // Uses the framework fragment manager, which holds the sections.
        return main.getFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    @Test
    public void drawerListsTheSectionsAndOpensThem() {
        MainActivity main = launch();
        ListView list = (ListView) main.findViewById(R.id.activity_main_drawer_list);
        // The count includes header rows. Row 3 is the Practical header and row 6 the Signs entry.
        assertEquals(12, list.getAdapter().getCount());
        LinearLayout header = (LinearLayout) list.getAdapter().getView(3, null, list);
        assertEquals("Practical", ((TextView) header.findViewById(R.id.activity_main_header_title)).getText().toString());
        LinearLayout item = (LinearLayout) list.getAdapter().getView(6, null, list);
        assertEquals("Signs", ((TextView) item.findViewById(R.id.activity_main_title)).getText().toString());
        assertTrue(((ImageView) item.findViewById(R.id.activity_main_image)).getDrawable() != null);

        choose(main, 2);
        assertTrue(shownSection(main) instanceof HazardPerception);
        assertEquals("Hazard perception", main.getActionBar().getTitle().toString());
        assertFalse(((DrawerLayout) main.findViewById(R.id.activity_main_drawer)).isDrawerOpen(list));

        // The "More" header only closes the drawer, leaving the section on show.
        choose(main, 7);
        // Added over the home page, the section hides it.
        assertNotNull(((Situations) shownSection(main)).getView().getBackground());
        // Row 8 leaves Situations, chosen from row 7, on show and only closes the drawer.
        choose(main, 8);
        assertTrue(shownSection(main) instanceof Situations);
        assertEquals("Situations", main.getActionBar().getTitle().toString());
        assertFalse(((DrawerLayout) main.findViewById(R.id.activity_main_drawer)).isDrawerOpen(list));

        // Row 9 opens Statistics as its own activity. Afterwards the container shows HomeFragment
        // and the main screen stays open.
        choose(main, 9);
        assertEquals("ACTIVITY_STATISTICS", shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(shownSection(main) instanceof HomeFragment);
        assertFalse(main.isFinishing());

        // Row 11 finishes the activity.
        choose(main, 11);
        assertTrue(main.isFinishing());
    }

    @Test
    public void homePageShowsThePortraitFooterAndBackOpensTheDrawer() {
        MainActivity main = launch();
        TextView footer = (TextView) main.findViewById(R.id.home_fragment_footer);
        assertEquals(main.getString(R.string.main_activity_home_footer_portrait), footer.getText().toString());
        // The footer uses the typeface loaded from thin.ttf.
        assertEquals("thin.ttf", shadowOf(footer.getTypeface()).getFontDescription().getFamilyName());

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.activity_main_drawer);
        View list = main.findViewById(R.id.activity_main_drawer_list);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Both the key events and the direct onBackPressed call end with the drawer opening
        // instead of the activity finishing.
        main.onBackPressed();
        frames(main);
        assertTrue(drawer.isDrawerOpen(list));
        assertFalse(main.isFinishing());

        // The loading page beneath the home page goes with its fragment.
        Fragment loading = main.getFragmentManager().getFragments().get(0);
        assertTrue(loading instanceof LoadingFragment);
        assertNotNull(main.findViewById(R.id.loading_fragment_text));
        // commitNow removes the fragment synchronously, so the view check can follow at once.
        main.getFragmentManager().beginTransaction().remove(loading).commitNow();
        assertNull(main.findViewById(R.id.loading_fragment_text));
    }

    @Test
    public void leavingWithinTheDrawersDelayKeepsTheMainScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent("ACTIVITY_MAIN")).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.activity_main_drawer_list);
        // Statistics covers the main screen, which saves its state before the 200 ms are up.
        list.performItemClick(null, 9, 9);
        controller.pause().saveInstanceState(new Bundle()).stop();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        controller.restart().start().resume();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(shownSection(controller.get()) instanceof HomeFragment);
        // Back to a section, and away again before it is put back 140 ms later.
        list.performItemClick(null, 7, 7);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // The activity resumes and stops again with no idling in between. The pending work
        // therefore comes due while it is stopped with its state saved, and the assertion below
        // expects Situations on show afterwards.
        controller.pause().saveInstanceState(new Bundle()).stop().restart().start().resume()
                .pause().saveInstanceState(new Bundle()).stop();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        controller.restart().start().resume();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(shownSection(controller.get()) instanceof Situations);
        // Exit finishes it, and it is gone before they are up.
        list.performItemClick(null, 11, 11);
        // The activity is destroyed before the delay ends. The idle that follows runs the pending
        // work after destruction, and the test fails if that throws.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(controller.get().isDestroyed());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsTheListBesideTheContent() {
        MainActivity main = launch();
        assertNull(main.findViewById(R.id.activity_main_drawer));
        View list = main.findViewById(R.id.activity_main_drawer_list);
        // In landscape the drawer list and the fragment container share one parent.
        assertSame(list.getParent(), main.findViewById(R.id.main_fragment_container).getParent());
        assertEquals(main.getString(R.string.main_activity_home_footer_landscape),
                ((TextView) main.findViewById(R.id.home_fragment_footer)).getText().toString());

        choose(main, 6);
        assertTrue(shownSection(main) instanceof Signs);
        // With no drawer toggle here, the home icon goes to the activity.
        assertFalse(shadowOf(main).clickMenuItem(android.R.id.home));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // In landscape, back does not finish the main screen here.
        assertFalse(main.isFinishing());
    }

    @Test
    public void changesDialogShowsOncePerVersionAndFromTheMenu() {
        MainActivity main = launch();
        SharedPreferences sp = main.getSharedPreferences(MainActivity.spName, 0);
        // On the first launch no VERSION_NAME is stored, so the changes dialog shows.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(first.isShowing());
        assertEquals(main.getString(R.string.main_changes_title), shadowOf(first).getTitle().toString());
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the dialog stores the current version name.
        assertEquals("1.0", sp.getString("VERSION_NAME", null));

        launch();
        // With the version already stored, a second launch shows no new dialog, and the shown
        // count stays at 1.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // An older stored version makes the next launch show the dialog again.
        sp.edit().putString("VERSION_NAME", "0.9").commit();
        launch();
        AlertDialog upgraded = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(upgraded != first && upgraded.isShowing());
        upgraded.cancel();
        ShadowLooper.idleMainLooper();
        // Cancelling also records the version.
        assertEquals("1.0", sp.getString("VERSION_NAME", null));

        MainActivity again = launch();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        shadowOf(again).clickMenuItem(R.id.action_whatsnew);
        // The menu item shows the dialog whatever version is stored.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    /** Clicks a menu item, then the given button of the dialog it shows; returns the intent started. */
    private static Intent menuButton(MainActivity main, int item, int button) {
        shadowOf(main).clickMenuItem(item);
        // The dialog the menu item just showed is the latest one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void menuOpensBookingSearchDialContactAndAbout() {
        MainActivity main = launch();
        ShadowAlertDialog.getLatestAlertDialog().cancel();

        assertEquals("https://www.gov.uk/book-a-driving-theory-test",
                menuButton(main, R.id.action_booking, DialogInterface.BUTTON_POSITIVE).getDataString());
        // On the booking dialog, the positive button opens theory booking and the neutral button
        // practical booking.
        assertEquals("https://www.gov.uk/book-practical-driving-test",
                menuButton(main, R.id.action_booking, DialogInterface.BUTTON_NEUTRAL).getDataString());
        Intent search = menuButton(main, R.id.action_search, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("http://www.google.com/#q=driving%20schools", search.getDataString());
        // On the search dialog, the positive button searches the web and the neutral button dials.
        Intent dial = menuButton(main, R.id.action_search, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01632960000", dial.getDataString());

        shadowOf(main).clickMenuItem(R.id.action_contactus);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent as its EXTRA_INTENT.
        Intent email = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Driving Tutor", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("contact@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        shadowOf(main).clickMenuItem(R.id.action_about);
        String about = ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString();
        // The about text joins the app name, the description resource and the version name.
        assertEquals("Driving Tutor " + main.getString(R.string.action_about_description) + "\nVersion code: 1.0", about);
    }

    @Test
    public void firstStartTutorialShowsOnce() {
        MainActivity main = launch();
        // SLIDEIN_SEEN is set on the first launch, so the second launch below, which shares the
        // same preferences, shows no overlay.
        assertTrue(main.getSharedPreferences(MainActivity.spName, 0).getBoolean("SLIDEIN_SEEN", false));
        assertEquals(1, StatisticsTest.overlays(main.getWindow().getDecorView()));
        // Aimed at the action bar's home icon, above the content view.
        StatisticsTest.assertDrawnOn(main, main.findViewById(android.R.id.home), R.string.tutorial_01_title);
        assertEquals(0, StatisticsTest.overlays(launch().getWindow().getDecorView()));
    }
}
