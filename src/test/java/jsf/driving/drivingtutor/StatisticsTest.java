/*
 * Tests the Statistics screen against data written straight into its stores: StatisticsDatabase
 * rows per question, ExamDatabase rows per exam, and '#'-joined strings in the shared preferences.
 * Each test seeds data with the static helpers, opens the screen through open(), and calls waitFor
 * to idle the main looper until the screen's background loading has posted its views. The dialog
 * tests use waitForDialog to spot a newly shown dialog, and custom() to reach the view handed to
 * the dialog's builder. The view walkers allText and overlays read the row text and count the
 * tutorial overlays.
 */
package jsf.driving.drivingtutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences(MainActivity.spName, 0);
    }

    static String[] questions() {
        return app().getResources().getStringArray(R.array.theoryquestions);
    }

    /** One statistics row per question with no attempts, as Splash seeds them. */
    static void seedQuestions() {
        StatisticsDatabase db = new StatisticsDatabase(app()).open();
        // Rows are keyed by question index, from 0 to the array length minus 1, matching the
        // indices the exam strings and setCounts use.
        for (int i = 0; i < questions().length; i++) db.createEntry(i, 0, 0);
        db.close();
    }

    static void setCounts(int question, int attempted, int successful) {
        StatisticsDatabase db = new StatisticsDatabase(app()).open();
        db.updateAttempted(question, attempted);
        db.updateSuccessful(question, successful);
        db.close();
    }

    /** Stores an exam as SlidingTheory does: _id one past the count. */
    static void addExam(String date, int total, int incorrect, String correctIdx, String incorrectIdx) {
        ExamDatabase db = new ExamDatabase(app()).open();
        // With no deletions this gives exams _id 1, 2, 3 in the order they are added; the "#1"
        // labels and getDateTime(2) further down rely on that.
        db.createEntry(db.fetchPlacesCount() + 1, date, total, incorrect, correctIdx, incorrectIdx);
        db.close();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the background work the screen started has posted its result. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds, 10 ms apart, about five seconds. The condition is checked after each
        // idle so that results just posted are seen, and the method ends with an AssertionError if
        // the condition never holds.
        for (int i = 0; i < 500; i++) {
            idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    static Statistics open() throws InterruptedException {
        Statistics s = Robolectric.buildActivity(Statistics.class, new Intent("ACTIVITY_STATISTICS")).setup().get();
        // Loading is done once theoryList holds its two cards; the tests read the theory card at
        // index 0 and the hazard perception card at index 1.
        waitFor(() -> s.theoryList.getChildCount() == 2);
        return s;
    }

    static AlertDialog waitForDialog(AlertDialog before) throws InterruptedException {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // This skips the dialog that was already there, the progress dialogs shown while
            // loading, and any dialog no longer showing.
            return d != before && !(d instanceof ProgressDialog) && d.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int colour(View root, int id) {
        View v = root.findViewById(id);
        // For a TextView the text colour is used; anything else must have a ColorDrawable
        // background, or the cast fails.
        return v instanceof TextView ? ((TextView) v).getCurrentTextColor() : ((ColorDrawable) v.getBackground()).getColor();
    }

    static int res(int colourId) {
        return app().getResources().getColor(colourId);
    }

    static LinearLayout examRows(Statistics s) {
        // The exam rows sit inside the theory card, the first child of theoryList.
        return (LinearLayout) s.theoryList.getChildAt(0).findViewById(R.id.reviewresource_theory_parent);
    }

    /** All text a row shows, its TextViews joined by spaces. */
    static String allText(View v) {
        // Leaf TextViews give their text plus a space; other leaves give nothing, so contains()
        // checks below match text across nested rows.
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(allText(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    static int overlays(View v) {
        // Counts only visible ShowcaseViews and never descends into one, so a hidden overlay
        // counts 0.
        if (v instanceof com.github.amlcurran.showcaseview.ShowcaseView) return v.getVisibility() == View.VISIBLE ? 1 : 0;
        int n = 0;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += overlays(((ViewGroup) v).getChildAt(i));
        return n;
    }

    /** The overlay on show in this view's tree, or null. */
    static com.github.amlcurran.showcaseview.ShowcaseView overlay(View v) {
        if (v instanceof com.github.amlcurran.showcaseview.ShowcaseView && v.getVisibility() == View.VISIBLE)
            return (com.github.amlcurran.showcaseview.ShowcaseView) v;
        com.github.amlcurran.showcaseview.ShowcaseView found = null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            found = overlay(((ViewGroup) v).getChildAt(i));
        return found;
    }

    /** Checks that the window's overlay is drawn over all of it, its spot on the target and its title inside it. */
    static void assertDrawnOn(Activity a, View target, int title) {
        View window = a.getWindow().getDecorView();
        com.github.amlcurran.showcaseview.ShowcaseView o = overlay(window);
        assertEquals(window.getWidth(), o.getWidth());
        assertEquals(window.getHeight(), o.getHeight());
        assertNotNull(ReflectionHelpers.getField(o, "bitmapBuffer"));
        int[] at = new int[2];
        target.getLocationInWindow(at);
        assertEquals(at[0] + target.getWidth() / 2, o.getShowcaseX());
        assertEquals(at[1] + target.getHeight() / 2, o.getShowcaseY());
        Object text = ReflectionHelpers.getField(o, "textDrawer");
        assertEquals(a.getString(title), ReflectionHelpers.getField(text, "titleString").toString());
        float[] place = ReflectionHelpers.callInstanceMethod(text, "getBestTextPosition");
        assertTrue(place[0] >= 0 && place[1] >= 0 && place[2] > 0);
        assertTrue(place[0] + place[2] <= window.getWidth() && place[1] < window.getHeight());
    }

    @Test
    public void drawerOpensStatisticsWithExamRowsAndLongPressHidesOne() throws Exception {
        seedQuestions();
        // 4 attempts with 3 successes is why the theory card must read "75%".
        setCounts(0, 4, 3);
        // Stored as SlidingTheory stores it, through the app's date pattern.
        String date = new SimpleDateFormat(app().getString(R.string.dateformat_datetime)).format(new GregorianCalendar(2024, 2, 7, 9, 5).getTime());
        // 50 questions with 7 incorrect leaves 43 correct, and 43/50 is 86% in the pass colour.
        // The next exam has 8 incorrect, so 42/50 is 84% in the fail colour. The index strings are
        // '#'-joined question indices.
        addExam(date, 50, 7, "0#1", "2");
        // This one stores the date as a literal '#'-separated string, not through the date
        // pattern, yet is expected to list beside the first.
        addExam("2024#04#11#16#30", 50, 8, "", "0");

        // The drawer's Statistics entry sends the action the manifest gives to this screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent("ACTIVITY_MAIN")).setup().get();
        ListView drawer = main.findViewById(R.id.activity_main_drawer_list);
        // Position 9 counts header rows too, so it is not the Statistics title's place in the
        // title-only list that StartTest builds.
        drawer.performItemClick(null, 9, 9);
        idle();
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals("ACTIVITY_STATISTICS", sent.getAction());
        // Resolving through the package manager confirms that the manifest maps this action to
        // Statistics.
        assertEquals(Statistics.class.getName(), app().getPackageManager().resolveActivity(sent, 0).activityInfo.name);

        Statistics s = open();
        View theory = s.theoryList.getChildAt(0);
        assertEquals("75%", text(theory, R.id.reviewresource_theory_percentage));
        LinearLayout rows = examRows(s);
        assertEquals(2, rows.getChildCount());
        View first = rows.getChildAt(0), second = rows.getChildAt(1);
        assertEquals("#1", text(first, R.id.reviewindividual_examnumber));
        assertEquals("07/03/2024", text(first, R.id.reviewindividual_date));
        assertEquals("09:05", text(first, R.id.reviewindividual_time));
        assertEquals("(43", text(first, R.id.reviewindividual_correct));
        assertEquals("/ 50) 86%", text(first, R.id.reviewindividual_total));
        assertEquals(res(R.color.pass), colour(first, R.id.reviewindividual_total));
        assertEquals("/ 50) 84%", text(second, R.id.reviewindividual_total));
        assertEquals(res(R.color.fail), colour(second, R.id.reviewindividual_correct));
        // practicalList is expected to hold four cards, and still four after the rebuild below.
        assertEquals(4, s.practicalList.getChildCount());

        // Press and hold, then lift: only the hide question opens, no exam. Confirming marks the
        // exam and rebuilds the list without it.
        View button = second.findViewById(R.id.reviewindividual_examnumber);
        long t = SystemClock.uptimeMillis();
        // A down at (1,1), then the looper advanced 200 ms past the long-press timeout so the long
        // press fires, then an up. A plain click opens the exam dialog, as the next test shows,
        // but here only the hide question may appear.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
        button.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.statistics_theory_exam_title), shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming rebuilds the list, so this waits again for theoryList to reach two children
        // before rows are read.
        waitFor(() -> s.theoryList.getChildCount() == 2);
        assertEquals(1, examRows(s).getChildCount());
        assertEquals("#1", text(examRows(s).getChildAt(0), R.id.reviewindividual_examnumber));
        assertEquals(4, s.practicalList.getChildCount());
        ExamDatabase db = new ExamDatabase(app()).open();
        // The hidden exam, _id 2, keeps its row, but "viewed" replaces its date.
        assertEquals("viewed", db.getDateTime(2));
        db.close();
    }

    @Test
    public void examDialogListsCorrectThenIncorrectAndOpensAQuestion() throws Exception {
        seedQuestions();
        addExam("2024#03#07#09#05", 3, 1, "0#1", "2");
        Statistics s = open();

        examRows(s).getChildAt(0).findViewById(R.id.reviewindividual_examnumber).performClick();
        AlertDialog exam = waitForDialog(null);
        ListView list = (ListView) custom(exam);
        // Five items: the correct header, two correct questions ("0#1"), the incorrect header, and
        // one incorrect question ("2").
        assertEquals(5, list.getAdapter().getCount());
        String[] q = questions();
        // Questions are '#'-separated, and field 1 holds the question text shown in each row.
        String[] rowsExpected = {app().getString(R.string.statistics_exam_header_correct), q[0].split("#")[1],
                q[1].split("#")[1], app().getString(R.string.statistics_exam_header_incorrect), q[2].split("#")[1]};
        for (int i = 0; i < 5; i++)
            assertTrue(rowsExpected[i], allText(list.getAdapter().getView(i, null, list)).contains(rowsExpected[i]));

        // A header opens nothing; a question row opens it with its correct answers ticked.
        list.performItemClick(null, 3, 3);
        idle();
        assertEquals(exam, ShadowAlertDialog.getLatestAlertDialog());
        list.performItemClick(null, 4, 4);
        AlertDialog question = waitForDialog(exam);
        // In the layout this test reads, field 0 holds the correct answer indices as digits, field
        // 1 the question, fields 2 onwards the answers, the second last the section, and the last
        // the knowledge text. That leaves length - 4 answers.
        String[] fields = q[2].split("#");
        assertEquals(fields[1], text(question.getWindow().getDecorView(), R.id.theorytest_question_question));
        assertEquals(fields[fields.length - 1], text(question.getWindow().getDecorView(), R.id.theorytest_question_knowledge));
        LinearLayout answers = question.findViewById(R.id.theorytest_questions_layout);
        int boxes = 0;
        for (int i = 0; i < answers.getChildCount(); i++) {
            if (!(answers.getChildAt(i) instanceof CheckBox)) continue;
            CheckBox box = (CheckBox) answers.getChildAt(i);
            assertEquals(fields[2 + boxes], box.getText().toString());
            // Box n is expected to be ticked exactly when field 0 contains the digit n.
            assertEquals(fields[0].contains("" + boxes), box.isChecked());
            // Boxes are disabled, so the dialog only shows answers and takes none.
            assertFalse(box.isEnabled());
            boxes++;
        }
        assertEquals(fields.length - 4, boxes);
    }

    /** The view the code gave the dialog's builder. */
    static View custom(AlertDialog d) {
        // The builder's view is placed as the first child of the android.R.id.custom frame.
        return ((ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0);
    }

    @Test
    public void emptyCasesAndSectionProgress() throws Exception {
        seedQuestions();
        // No attempts, no exams, no hazard or practical progress stored.
        Statistics s = open();
        assertEquals("0%", text(s.theoryList.getChildAt(0), R.id.reviewresource_theory_percentage));
        assertEquals(0, examRows(s).getChildCount());
        View hazard = s.theoryList.getChildAt(1);
        assertEquals("0%", text(hazard, R.id.statistics_details));
        assertEquals(res(R.color.fail), colour(hazard, R.id.statistics_progresscolour1));
        // Nothing was stored before opening, so these defaults show that the screen wrote its own
        // hazard preferences.
        assertEquals("0#0", prefs().getString("HAZARDPERCEPTIONSCORE", null));
        assertEquals("false#false", prefs().getString("HAZARDPERCEPTION", null));
        assertEquals("(0 / 0) 0%", text(s.practicalList.getChildAt(0), R.id.statistics_details));

        // Sections: "" without attempts, "0%" with attempts but no successes, else the share.
        String[] q = questions();
        // The second-last field is the section number, so this finds the first question in section
        // 0 and the first in section 1.
        int inSection0 = -1, inSection1 = -1;
        for (int i = 0; i < q.length; i++) {
            String[] f = q[i].split("#");
            if (f[f.length - 2].equals("0") && inSection0 < 0) inSection0 = i;
            if (f[f.length - 2].equals("1") && inSection1 < 0) inSection1 = i;
        }
        // Each section total is empty until it has attempts.
        assertEquals(",,", sections(s, null));
        setCounts(inSection0, 2, 0);
        setCounts(inSection1, 4, 3);
        // Section 0 has 2 attempts and 0 successes, so it reads "0%"; section 1 has 4 attempts and
        // 3 successes, so it reads "75%". Passing the earlier sections dialog makes waitForDialog
        // wait for the new one.
        assertEquals("0%,75%,", sections(s, ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void aDeletedRowLeavesTheOthersTheirOwnData() throws Exception {
        // Only the exam table is involved here, so no questions are seeded first.
        addExam("2026#01#10#09#00", 10, 1, "", "");
        addExam("2026#01#11#09#00", 10, 2, "", "");
        addExam("2026#01#12#09#00", 10, 3, "", "");
        ExamDatabase eb = new ExamDatabase(app()).open();
        eb.deleteRow(2);
        eb.createEntry(3, "2026#01#13#09#00", 10, 4, "", "");
        // The new attempt takes _id 4, and attempt 3 keeps its own; _id 2 reads as missing.
        assertEquals(3, eb.getIncorrect(3));
        assertEquals(4, eb.getIncorrect(4));
        assertNull(eb.getDateTime(2));
        // A missing exam row reads as a null date and a total of -1.
        assertEquals(-1, eb.getTotal(2));
        eb.close();
        seedQuestions();
        StatisticsDatabase db = new StatisticsDatabase(app()).open();
        db.deleteEntry(0);
        // A deleted statistics row reads as -1 attempts.
        assertEquals(-1, db.getAttempted(0));
        db.close();
    }

    /** Opens the sections dialog and returns the first three rows' percentages. */
    static String sections(Statistics s, AlertDialog before) throws InterruptedException {
        s.theoryList.getChildAt(0).findViewById(R.id.reviewresource_theory_more).performClick();
        AlertDialog d = waitForDialog(before);
        // The custom view is a ScrollView whose single child holds one row for each
        // theory_sections entry.
        ViewGroup rows = (ViewGroup) ((ScrollView) custom(d)).getChildAt(0);
        assertEquals(app().getResources().getStringArray(R.array.theory_sections).length, rows.getChildCount());
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < Math.min(3, rows.getChildCount()); i++)
            b.append(text(rows.getChildAt(i), R.id.reviewindividual_total)).append(i < 2 ? "," : "");
        return b.toString();
    }

    @Test
    public void colourBands() throws Exception {
        seedQuestions();
        Statistics s = open();
        // Hazard perception: 40 viewed clips are worth 200 points; an unviewed clip's score is ignored.
        int[][] bands = {{118, 59, R.color.good}, {117, 58, R.color.average}, {90, 45, R.color.average}, {89, 44, R.color.fail}};
        for (int[] band : bands) {
            // The leading "5" is paired with "false", making an unviewed clip whose score must not
            // count, or 118 would become 123.
            StringBuilder scores = new StringBuilder("5"), viewed = new StringBuilder("false");
            for (int i = 0; i < 40; i++) {
                // The points are spread over 40 clips: 118 = 40 × 2 + 38, so the first 38 clips
                // score 3 and the last 2 score 2.
                scores.append("#").append(band[0] / 40 + (i < band[0] % 40 ? 1 : 0));
                viewed.append("#true");
            }
            prefs().edit().putString("HAZARDPERCEPTIONSCORE", scores.toString()).putString("HAZARDPERCEPTION", viewed.toString()).commit();
            // hazardPerception builds a fresh card from the preferences just committed, so the
            // screen does not need reopening for each band.
            View card = s.hazardPerception();
            assertEquals(band[1] + "%", text(card, R.id.statistics_details));
            assertEquals("" + band[1], res(band[2]), colour(card, R.id.statistics_progresscolour1));
        }
        // Practical sections: all viewed good, one short average, else poor.
        String[][] practical = {{"true#true#true", "(3 / 3) 100%"}, {"true#false#true", "(2 / 3) 66%"}, {"false#true#false", "(1 / 3) 33%"}};
        int[] colours = {R.color.good, R.color.average, R.color.poor};
        for (int i = 0; i < 3; i++) {
            prefs().edit().putString("SIGNS", practical[i][0]).commit();
            View card = s.finishedPracticalOverview("Signs", "SIGNS");
            assertEquals(practical[i][1], text(card, R.id.statistics_details));
            assertEquals(res(colours[i]), colour(card, R.id.statistics_progresscolour1));
        }
    }

    @Test
    public void tutorialOverlaysShowOnceEach() throws Exception {
        seedQuestions();
        Statistics s = open();
        // The first open shows one overlay and records STATISTICS_SEEN_1, so later opens skip it.
        assertEquals(1, overlays(s.getWindow().getDecorView()));
        assertTrue(prefs().getBoolean("STATISTICS_SEEN_1", false));
        // The second needs an exam row.
        assertEquals(0, overlays(open().getWindow().getDecorView()));
        addExam("2024#03#07#09#05", 50, 7, "0", "1");
        // Once an exam row exists, the second overlay shows once and sets STATISTICS_SEEN_2, after
        // which no open shows either overlay.
        assertEquals(1, overlays(open().getWindow().getDecorView()));
        assertTrue(prefs().getBoolean("STATISTICS_SEEN_2", false));
        assertEquals(0, overlays(open().getWindow().getDecorView()));
    }
}
