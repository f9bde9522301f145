/*
 * Drives the Settings preference screen under Robolectric and checks what each preference does to
 * the shared preferences, the statistics and exam databases, toasts and started activities.
 * Preferences are tapped by key through the list adapter, and reset preferences are confirmed or
 * cancelled through their alert dialog. The seeding helpers come from StatisticsTest. fillProgress
 * first puts every progress key into one non-blank value, so a reset shows up as a change. Resets
 * that show a loading dialog finish off the main thread, so waitForLoadingDialog has to run before
 * the databases are read.
 */
package jsf.driving.drivingtutor;

import static jsf.driving.drivingtutor.StatisticsTest.addExam;
import static jsf.driving.drivingtutor.StatisticsTest.app;
import static jsf.driving.drivingtutor.StatisticsTest.idle;
import static jsf.driving.drivingtutor.StatisticsTest.overlays;
import static jsf.driving.drivingtutor.StatisticsTest.prefs;
import static jsf.driving.drivingtutor.StatisticsTest.questions;
import static jsf.driving.drivingtutor.StatisticsTest.seedQuestions;
import static jsf.driving.drivingtutor.StatisticsTest.setCounts;
import static jsf.driving.drivingtutor.StatisticsTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Progress keys that fillProgress writes. The full reset must blank all six; a single reset
     * must blank only its own.
     */
    static final String[] KEYS = {"HAZARDPERCEPTION", "HAZARDPERCEPTIONSCORE", "SHOWTELLSEEN", "SITUATION", "SIGNS", "MANOEVEUR"};

    static Settings open() {
        // Uses the same action string callers send. setup() runs the activity through create,
        // start and resume, so the list view exists before click looks it up.
        return Robolectric.buildActivity(Settings.class, new Intent("ACTIVITY_SETTINGS")).setup().get();
    }

    /** Taps the preference with this key in the screen's list. */
    static void click(Settings s, String key) {
        // Rows are matched by preference key, not by position, so reordering the screen does not
        // break the tests.
        ListView list = s.getListView();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            if (a.getItem(i) instanceof Preference && key.equals(((Preference) a.getItem(i)).getKey())) {
                // A null view is accepted here and fires the same item listener a real tap would.
                // idle() then drains the main looper, so any dialog or toast the tap posts exists
                // before the caller looks for it.
                list.performItemClick(null, i, a.getItemId(i));
                idle();
                return;
            }
        // Reached only when no row has the key, so a renamed key fails with that key as the
        // message.
        throw new AssertionError(key);
    }

    /** Taps the preference and answers its confirmation dialog. */
    static void reset(Settings s, String key, int button) {
        click(s, key);
        // Relies on click having just shown the preference's confirmation, so it is the latest
        // alert dialog. The button is one of the AlertDialog.BUTTON_* constants.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    static String blanks(int arrayId, String filler) {
        // Builds the value a reset is expected to write: one filler per entry of the array
        // resource, joined by '#'. For example, a three-entry array with "false" gives
        // "false#false#false".
        return String.join("#", java.util.Collections.nCopies(app().getResources().getStringArray(arrayId).length, filler));
    }

    static void fillProgress() {
        for (String key : KEYS) prefs().edit().putString(key, "true#3").commit();
    }

    /**
     * Sums attempted and successful counts over every question index and counts the stored exams.
     * Returning {attempted, successful, exams} lets one assertArrayEquals check that all three
     * were cleared.
     */
    static int[] countsAndExams() {
        StatisticsDatabase s = new StatisticsDatabase(app()).open();
        int attempted = 0, successful = 0;
        for (int i = 0; i < questions().length; i++) {
            attempted += s.getAttempted(i);
            successful += s.getSuccessful(i);
        }
        s.close();
        ExamDatabase e = new ExamDatabase(app()).open();
        int exams = e.fetchPlacesCount();
        e.close();
        return new int[]{attempted, successful, exams};
    }

    static void waitForLoadingDialog() throws InterruptedException {
        // Captured at once, while the loading dialog is still the latest one. If another dialog
        // appeared first, the wait would watch the wrong one.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
    }

    @Test
    public void statisticsResetThenFullReset() throws Exception {
        seedQuestions();
        // Counts on the first and the last question prove the reset clears the whole index range,
        // not just its start.
        setCounts(0, 5, 4);
        setCounts(questions().length - 1, 2, 1);
        addExam("2024#03#07#09#05", 50, 7, "0", "1");
        fillProgress();
        Settings s = open();

        reset(s, "settings_tutorial_preference_reset_statistics", AlertDialog.BUTTON_POSITIVE);
        waitForLoadingDialog();
        assertArrayEquals(new int[]{0, 0, 0}, countsAndExams());
        // The statistics reset leaves tutorial progress alone; only the full reset below clears
        // it.
        assertEquals("true#3", prefs().getString("SIGNS", null));

        // Fresh data after the first reset gives the full reset something of its own to clear.
        setCounts(1, 3, 3);
        addExam("2024#03#08#10#00", 50, 0, "0", "");
        reset(s, "settings_tutorial_preference_reset_all", AlertDialog.BUTTON_POSITIVE);
        waitForLoadingDialog();
        assertArrayEquals(new int[]{0, 0, 0}, countsAndExams());
        // Hazard scores reset to "0" and every other key resets to "false", one entry per item of
        // the matching array.
        assertEquals(blanks(R.array.hazardperception, "false"), prefs().getString("HAZARDPERCEPTION", null));
        assertEquals(blanks(R.array.hazardperception, "0"), prefs().getString("HAZARDPERCEPTIONSCORE", null));
        assertEquals(blanks(R.array.showmetellmequestions, "false"), prefs().getString("SHOWTELLSEEN", null));
        assertEquals(blanks(R.array.situations, "false"), prefs().getString("SITUATION", null));
        assertEquals(blanks(R.array.signs, "false"), prefs().getString("SIGNS", null));
        assertEquals(blanks(R.array.manoeveurs, "false"), prefs().getString("MANOEVEUR", null));
    }

    @Test
    public void singleResetsTouchOnlyTheirOwnProgressAndCancelKeepsIt() {
        fillProgress();
        Settings s = open();
        reset(s, "settings_tutorial_preference_reset_signs", AlertDialog.BUTTON_NEGATIVE);
        // Cancelling writes nothing and shows no toast.
        assertEquals("true#3", prefs().getString("SIGNS", null));
        assertNull(ShadowToast.getTextOfLatestToast());

        reset(s, "settings_tutorial_preference_reset_signs", AlertDialog.BUTTON_POSITIVE);
        assertEquals(blanks(R.array.signs, "false"), prefs().getString("SIGNS", null));
        assertEquals("Finished.", ShadowToast.getTextOfLatestToast());
        // A neighbouring progress key keeps its value after the signs reset.
        assertEquals("true#3", prefs().getString("SITUATION", null));

        reset(s, "settings_tutorial_preference_reset_hazard", AlertDialog.BUTTON_POSITIVE);
        assertEquals(blanks(R.array.hazardperception, "false"), prefs().getString("HAZARDPERCEPTION", null));
        assertEquals(blanks(R.array.hazardperception, "0"), prefs().getString("HAZARDPERCEPTIONSCORE", null));
        assertEquals("true#3", prefs().getString("MANOEVEUR", null));
    }

    @Test
    public void rateOpensTheStoreAppElseTheWebPage() {
        Settings s = open();
        click(s, "settings_rating_rate");
        // With no activity check yet, the store intent is recorded as started even though nothing
        // resolves it.
        assertEquals("market://details?id=jsf.driving.drivingtutor", shadowOf(s).getNextStartedActivity().getDataString());

        // Nothing handles market:, a browser handles the web page.
        String web = "http://play.google.com/store/apps/details?id=jsf.driving.drivingtutor";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        // Only a browser resolves the web page address. With checkActivities on, starting an
        // intent nothing handles throws, and the assertion below shows Settings then opens the web
        // page instead.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(app()).checkActivities(true);
        click(s, "settings_rating_rate");
        assertEquals(web, shadowOf(s).getNextStartedActivity().getDataString());
    }

    @Test
    public void resetTutorialsShowsTheOverlaysAgain() throws Exception {
        seedQuestions();
        String[] flags = {"SLIDEIN_SEEN", "STATISTICS_SEEN_1", "STATISTICS_SEEN_2", "HAZARD_SEEN", "THEORY_SEEN", "BACK_SEEN"};
        for (String f : flags) prefs().edit().putBoolean(f, true).commit();
        // With every tutorial flag set, the statistics screen shows no overlay.
        assertEquals(0, overlays(StatisticsTest.open().getWindow().getDecorView()));

        click(open(), "settings_tutorial_reset");
        // The default true would be returned for a removed key, so this passes only if each flag
        // was written as false.
        for (String f : flags) assertFalse(f, prefs().getBoolean(f, true));
        assertEquals("Tutorials have been reset", ShadowToast.getTextOfLatestToast());
        // After the reset, the statistics screen shows its overlay again.
        assertEquals(1, overlays(StatisticsTest.open().getWindow().getDecorView()));
    }
}
