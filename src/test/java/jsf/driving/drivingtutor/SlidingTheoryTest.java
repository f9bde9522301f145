/*
 * Exercises the paged theory exam in SlidingTheory: it opens the exam with caller intents, ticks
 * answer check boxes on the pager's fragments, then reads the results layout, the statistics and
 * exam databases, the menus and the tutorial overlays. Question text comes from the
 * theoryquestions array split on '#'. Field 0 holds the digits of the correct answers, which
 * answer() both reads and counts, and field 1 holds the question. The @Before seed adds the
 * statistics rows that scoring updates. Marking and the clock complete asynchronously, so several
 * helpers poll with sleeps and idle() until a view appears or changes.
 */
package jsf.driving.drivingtutor;

import static jsf.driving.drivingtutor.StatisticsTest.idle;
import static jsf.driving.drivingtutor.StatisticsTest.overlays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The theory exam in SlidingTheory, opened with the intents its callers send.
 */
@RunWith(RobolectricTestRunner.class)
public class SlidingTheoryTest {

    /** The intent of the retake dialog: a '#'-joined list of theoryquestions indexes. */
    static Intent exam(String questions, boolean timer) {
        // SECTION -1 selects the custom list, and QUESTIONS is the number of '#'-separated
        // indexes. For example, "2#9#14" gives QUESTIONS 3.
        return new Intent("ACTIVITY_SLIDINGTHEORY").putExtra("TIMER", timer).putExtra("SECTION", -1)
                .putExtra("QUESTIONS", questions.split("#").length).putExtra("CUSTOMQUESTIONS", questions);
    }

    static SlidingTheory open(Intent intent) {
        SlidingTheory a = Robolectric.buildActivity(SlidingTheory.class, intent).setup().get();
        // Runs posted work such as page fragments and overlays before tests look up views.
        idle();
        return a;
    }

    static View page(SlidingTheory a, int i) {
        // This is the tag FragmentPagerAdapter gives its pages. A page the pager has not created
        // yet has no fragment under this tag.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView();
    }

    static CheckBox box(SlidingTheory a, int page, int answer) {
        // The answers area holds only the check boxes, in answer order, so the answer index equals
        // the child index.
        return (CheckBox) ((ViewGroup) page(a, page).findViewById(R.id.slidingtheory_answers_area)).getChildAt(answer);
    }

    static String[] question(Activity a, int index) {
        return a.getResources().getStringArray(R.array.theoryquestions)[index].split("#");
    }

    /** Ticks the page's correct answers, or as many wrong ones. */
    static void answer(SlidingTheory a, int page, boolean right) {
        // question_order maps the page to its theoryquestions index. With correct answers "02",
        // right ticks boxes 0 and 2 and wrong ticks boxes 1 and 3. Either way exactly
        // correct.length() boxes are ticked, so the count check passes.
        String correct = question(a, a.question_order[page])[0];
        for (int b = 0, ticked = 0; ticked < correct.length(); b++) {
            if (correct.contains("" + b) == right) {
                box(a, page, b).performClick();
                idle();
                ticked++;
            }
        }
    }

    /** Clicks a button of the page on show. */
    static void press(SlidingTheory a, int id) {
        // Acts on whichever page is showing, so a sequence of press calls follows the pager as it
        // moves.
        page(a, a.pager.getCurrentItem()).findViewById(id).performClick();
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Confirms the finish dialog and waits for the results layout. */
    static void finish(SlidingTheory a) throws InterruptedException {
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Waits at most 250 × 20 ms, about five seconds. If the layout never appears it returns
        // quietly and the caller's assertions fail instead.
        for (int i = 0; i < 250 && a.findViewById(R.id.theoryresults_score) == null; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** Ticks through the model: every correct answer, except on the first `wrong` questions. */
    static void mark(SlidingTheory a, int wrong) throws InterruptedException {
        for (TheoryExamAnswer answer : a.answers) {
            // Sets the model directly, bypassing the check boxes. Questions numbered below wrong
            // are left unticked and so count as wrong. For example, mark(a, 7) on 50 questions
            // leaves 43 right.
            answer.setChecked(answer.getCorrectAnswer() && answer.getQuestionNumber() >= wrong);
        }
        // Submitting brings up the finish dialog, which finish then confirms.
        a.submitScores();
        finish(a);
    }

    @Before
    public void seed() {
        // Splash's job on a fresh install: one statistics row per question.
        StatisticsDatabase db = new StatisticsDatabase(RuntimeEnvironment.getApplication());
        db.open();
        for (int i = 0; i < RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.theoryquestions).length; i++) {
            // Every index gets a row with zero attempts and zero successes, so scoring has a row
            // to update.
            db.createEntry(i, 0, 0);
        }
        db.close();
    }

    @Test
    public void examIsTakenMarkedStoredAndReviewed() throws InterruptedException {
        SlidingTheory a = open(exam("2#9#14", false));
        TextView q = (TextView) page(a, 0).findViewById(R.id.slidingtheory_question);
        // The question is shown bold, followed by a hint giving the number of answers wanted;
        // question 2 wants two.
        assertEquals(Html.fromHtml("<b>" + question(a, 2)[1] + "</b>").toString() + "\nPlease select 2 answers.",
                q.getText().toString());
        assertEquals(4, ((ViewGroup) page(a, 0).findViewById(R.id.slidingtheory_answers_area)).getChildCount());
        // Back, Flag and Next share the bar's width, so Next is whole on the screen.
        View next = page(a, 0).findViewById(R.id.slidingtheory_next);
        int[] at = new int[2];
        next.getLocationInWindow(at);
        // Widths may differ by one pixel to allow for rounding when the bar is split.
        assertTrue(Math.abs(page(a, 0).findViewById(R.id.slidingtheory_back).getWidth() - next.getWidth()) <= 1);
        assertTrue(at[0] + next.getWidth() <= a.getWindow().getDecorView().getWidth());
        // Pages 0 and 2 are answered right and page 1 wrong. Next on the last page brings up the
        // finish dialog.
        answer(a, 0, true);
        press(a, R.id.slidingtheory_next);
        assertTrue(((TextView) page(a, 1).findViewById(R.id.slidingtheory_question)).getText().toString()
                .endsWith("Please select 1 answer."));
        answer(a, 1, false);
        press(a, R.id.slidingtheory_next);
        answer(a, 2, true);
        press(a, R.id.slidingtheory_next);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .endsWith("All questions have been answered"));
        finish(a);

        assertEquals("2 / 3", text(a, R.id.theoryresults_score));
        // 2 of 3 is shown as 66%, so the percentage is rounded down, not to nearest.
        assertEquals("Failed (66%)", text(a, R.id.theoryresults_passfail));
        assertEquals(a.getString(R.string.theoryexam_results_fail), text(a, R.id.theoryresults_status));
        StatisticsDatabase db = new StatisticsDatabase(a);
        db.open();
        // Each row is {question index, attempted, successful}. Index 3 was not in the exam and
        // stays at zero.
        int[][] counts = {{2, 1, 1}, {9, 1, 0}, {14, 1, 1}, {3, 0, 0}};
        for (int[] c : counts) {
            assertEquals(c[1], db.getAttempted(c[0]));
            assertEquals(c[2], db.getSuccessful(c[0]));
        }
        db.close();
        ExamDatabase eb = new ExamDatabase(a);
        eb.open();
        assertEquals(1, eb.fetchPlacesCount());
        // The stored time is five two-or-four-digit fields joined by '#'.
        assertTrue(eb.getDateTime(1).matches("\\d{4}#\\d\\d#\\d\\d#\\d\\d#\\d\\d"));
        assertEquals(3, eb.getTotal(1));
        assertEquals(1, eb.getIncorrect(1));
        // Indexes are kept in exam order, joined by '#'.
        assertEquals("2#14", eb.getCorrectIndexesString(1));
        assertEquals("9", eb.getIncorrectIndexesString(1));
        eb.close();

        a.findViewById(R.id.theoryexam_review_incorrectquestions).performClick();
        // The review holds only the wrong question, and "(1/1)" counts within that set.
        assertEquals("(1/1) " + question(a, 9)[1], text(a, R.id.theory_exam_question));
        ViewGroup content = (ViewGroup) a.findViewById(R.id.theory_exam_content);
        assertTrue(((TextView) content.getChildAt(4)).getText().toString().endsWith(question(a, 9)[7]));
        // With one question to review, the only page is the last, so its button reads Finish and
        // closes the activity.
        assertEquals(a.getString(R.string.theoryexam_button_finish), text(a, R.id.theory_test_buttonNext));
        a.findViewById(R.id.theory_test_buttonNext).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void passMarkIs86Percent() throws InterruptedException {
        // 43 of 50 is exactly 86%: a pass, as Statistics shows it.
        SlidingTheory a = open(new Intent("ACTIVITY_SLIDINGTHEORY").putExtra("SECTION", -1)
                .putExtra("QUESTIONS", 50).putExtra("CUSTOMQUESTIONS", "null"));
        mark(a, 7);
        assertEquals("43 / 50", text(a, R.id.theoryresults_score));
        assertEquals("Passed (86%)", text(a, R.id.theoryresults_passfail));
        assertEquals(a.getResources().getColor(R.color.pass),
                ((TextView) a.findViewById(R.id.theoryresults_passfail)).getCurrentTextColor());
        assertEquals(View.VISIBLE, a.findViewById(R.id.theoryexam_review_incorrectquestions).getVisibility());
        // 6 of 7 (85.7%) is just below.
        SlidingTheory b = open(new Intent("ACTIVITY_THEORYSECTION").putExtra("SECTION", 0));
        // This section has seven questions, so one wrong gives 6 of 7. That is shown as 85 because
        // the percentage is rounded down.
        mark(b, 1);
        assertEquals("Failed (85%)", text(b, R.id.theoryresults_passfail));
        // A full mark hides the review.
        SlidingTheory c = open(exam("5", false));
        mark(c, 0);
        assertEquals("Passed (100%)", text(c, R.id.theoryresults_passfail));
        assertEquals(View.GONE, c.findViewById(R.id.theoryexam_review_incorrectquestions).getVisibility());
    }

    @Test
    public void aWrongAnswerTickedMarksTheQuestionWrong() throws InterruptedException {
        // Question 2 wants two answers; all four are ticked and the user swipes on.
        SlidingTheory a = open(exam("2#14", false));
        // Four ticks where two are wanted would make Next refuse, so the test moves the pager
        // directly. The over-ticked page still counts as attempted but not successful.
        for (int b = 0; b < 4; b++) {
            box(a, 0, b).performClick();
        }
        a.pager.setCurrentItem(1);
        idle();
        answer(a, 1, true);
        // Finishing from the menu brings up the same finish dialog that finish() confirms.
        shadowOf(a).clickMenuItem(R.id.theoryexam_menu_finish);
        finish(a);
        assertEquals("1 / 2", text(a, R.id.theoryresults_score));
        StatisticsDatabase db = new StatisticsDatabase(a);
        db.open();
        assertEquals(1, db.getAttempted(2));
        assertEquals(0, db.getSuccessful(2));
        assertEquals(1, db.getSuccessful(14));
        db.close();
        ExamDatabase eb = new ExamDatabase(a);
        eb.open();
        assertEquals("2", eb.getIncorrectIndexesString(1));
        eb.close();
    }

    @Test
    public void oneAnswerUnticksTheOtherAndNextChecksTheCount() {
        SlidingTheory a = open(exam("0#2#9", false));
        // Back on the first page does nothing.
        press(a, R.id.slidingtheory_back);
        assertEquals(0, a.pager.getCurrentItem());
        press(a, R.id.slidingtheory_next);
        // Next with no ticks refuses with a toast and the pager stays put.
        assertEquals("Too few / too many answers given.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, a.pager.getCurrentItem());
        box(a, 0, 0).performClick();
        // Question 0 wants one answer, so ticking box 2 unticks box 0.
        box(a, 0, 2).performClick();
        idle();
        assertFalse(box(a, 0, 0).isChecked());
        assertTrue(box(a, 0, 2).isChecked());
        press(a, R.id.slidingtheory_next);
        assertEquals(1, a.pager.getCurrentItem());
        // Two answers wanted: one or three ticks stay on the page.
        box(a, 1, 0).performClick();
        // Clearing the toast record before each press makes sure the assertion sees a new toast,
        // not the earlier one.
        ShadowToast.reset();
        press(a, R.id.slidingtheory_next);
        assertEquals("Too few / too many answers given.", ShadowToast.getTextOfLatestToast());
        box(a, 1, 1).performClick();
        box(a, 1, 2).performClick();
        ShadowToast.reset();
        press(a, R.id.slidingtheory_next);
        assertEquals("Too few / too many answers given.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, a.pager.getCurrentItem());
        // The finish dialog names the pages with the wrong number of ticks.
        shadowOf(a).clickMenuItem(R.id.theoryexam_menu_finish);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .endsWith("Question 2 and 3 have been answered incorrectly"));
    }

    @Test
    public void flaggedPagesAreFoundInBothDirections() {
        SlidingTheory a = open(exam("0#1#2#3", false));
        ImageButton flag = (ImageButton) page(a, 0).findViewById(R.id.slidingtheory_flag);
        flag.performClick();
        assertEquals(R.drawable.sliding_flag_clicked, shadowOf(flag.getDrawable()).getCreatedFromResId());
        a.pager.setCurrentItem(3);
        idle();
        press(a, R.id.slidingtheory_flag);
        // Three presses on page 3 flag it, unflag it, then flag it again, checking both icons on
        // the way.
        press(a, R.id.slidingtheory_flag);
        assertEquals(R.drawable.sliding_flag_unclicked,
                shadowOf(((ImageButton) page(a, 3).findViewById(R.id.slidingtheory_flag)).getDrawable()).getCreatedFromResId());
        press(a, R.id.slidingtheory_flag);

        shadowOf(a).clickMenuItem(R.id.theoryexam_menu_flag_next);
        // From page 3 no later page is flagged.
        assertEquals(a.getString(R.string.theoryexam_flagged_nomoreflagged), ShadowToast.getTextOfLatestToast());
        shadowOf(a).clickMenuItem(R.id.theoryexam_menu_flag_previous);
        // Searching back from page 3 skips the unflagged pages 2 and 1 and stops at page 0.
        assertEquals(0, a.pager.getCurrentItem());
        ShadowToast.reset();
        shadowOf(a).clickMenuItem(R.id.theoryexam_menu_flag_previous);
        assertEquals(a.getString(R.string.theoryexam_flagged_nomoreflagged), ShadowToast.getTextOfLatestToast());
        shadowOf(a).clickMenuItem(R.id.theoryexam_menu_flag_next);
        // Searching forward from 0 skips pages 1 and 2 and lands on 3.
        assertEquals(3, a.pager.getCurrentItem());

        a.pager.setCurrentItem(2);
        shadowOf(a).clickMenuItem(R.id.theoryexam_menu_finish);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("You have 2 questions flagged"));
        assertEquals("Review flagged", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // Review flagged jumps to the first flagged page, 0, even from page 2.
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, a.pager.getCurrentItem());
    }

    static int seconds(String clock) {
        // Reads an "MM:SS" clock: "02:16" gives 2 × 60 + 16 = 136.
        return Integer.parseInt(clock.substring(0, 2)) * 60 + Integer.parseInt(clock.substring(3));
    }

    /** Waits for the clock's next tick. */
    static String tick(SlidingTheory a) throws InterruptedException {
        String before = text(a, R.id.timer);
        // Polls up to 60 × 50 ms, about three seconds. On timeout it returns the unchanged text.
        for (int i = 0; i < 60 && text(a, R.id.timer).equals(before); i++) {
            Thread.sleep(50);
            idle();
        }
        return text(a, R.id.timer);
    }

    @Test
    public void timerPausesResumesAndSubmitsOnce() throws InterruptedException {
        ActivityController<SlidingTheory> controller = Robolectric.buildActivity(SlidingTheory.class, exam("0#1", true))
                .create().start().resume();
        SlidingTheory a = controller.get();
        // 68 seconds per question.
        assertEquals("02:16", text(a, R.id.timer));
        controller.visible();
        String before = tick(a);
        // Pausing drops the timer thread. That is why the resumed clock continues from where it
        // stood.
        controller.pause();
        assertNull(a.timingsThread);
        Thread.sleep(1500);
        idle();
        controller.resume();
        // One second on from where it stood, not from where it would be without the pause.
        assertEquals(seconds(before) - 1, seconds(tick(a)));
        // Run out: the exam submits itself.
        a.timingsThread.setTime(2);
        for (int i = 0; i < 200 && a.findViewById(R.id.theoryresults_score) == null; i++) {
            Thread.sleep(30);
            idle();
        }
        assertEquals("0 / 2", text(a, R.id.theoryresults_score));
        // Stops this clock so it does not keep running into the next part of the test.
        controller.pause();

        // Finished by hand, the exam is not submitted again when its clock runs out.
        SlidingTheory b = open(exam("0", true));
        shadowOf(b).clickMenuItem(R.id.theoryexam_menu_finish);
        finish(b);
        b.timingsThread.setTime(2);
        // Waits up to 100 × 30 ms for the clock thread to end, then gives any late submit 500 ms
        // more to land.
        for (int i = 0; i < 100 && b.timingsThread.isAlive(); i++) {
            Thread.sleep(30);
            idle();
        }
        Thread.sleep(500);
        idle();
        ExamDatabase eb = new ExamDatabase(b);
        eb.open();
        // Two exams: a's automatic submit and b's manual one. A third would mean b's timeout
        // submitted again.
        assertEquals(2, eb.fetchPlacesCount());
        eb.close();

        // Paused before its thread began to run, the timer neither counts down nor submits.
        SlidingTheory c = open(exam("0", false));
        // timerThread is an inner class, so it needs c as its enclosing instance. c runs without a
        // clock of its own, leaving this thread the only one.
        SlidingTheory.timerThread t = c.new timerThread(5);
        t.setRunTimer(false);
        t.setTime(0);
        t.start();
        t.join();
        idle();
        // join() ensures the thread has ended. showMenu still being false is the check here that
        // it submitted nothing.
        assertFalse(c.showMenu);
    }

    @Test
    public void theExamComesBackOnItsPageWhenRestored() {
        ActivityController<SlidingTheory> controller = Robolectric.buildActivity(SlidingTheory.class, exam("0#2#9", false)).setup();
        controller.get().pager.setCurrentItem(2);
        idle();
        // Recreation rebuilds the activity from its saved state.
        SlidingTheory a = controller.recreate().get();
        idle();
        assertEquals(2, a.pager.getCurrentItem());
        // Page 2 still shows question 9, so the question order is restored along with the page.
        assertTrue(((TextView) page(a, 2).findViewById(R.id.slidingtheory_question)).getText().toString()
                .startsWith(Html.fromHtml("<b>" + question(a, 9)[1] + "</b>").toString()));
    }

    @Test
    public void reviewStepsThroughWrongQuestionsInOrder() throws InterruptedException {
        SlidingTheory a = open(exam("9#2#0", false));
        for (int page = 0; page < 3; page++) {
            // Every page gets as many wrong ticks as it has right answers, so all three questions
            // are wrong.
            answer(a, page, false);
            press(a, R.id.slidingtheory_next);
        }
        finish(a);
        a.findViewById(R.id.theoryexam_review_incorrectquestions).performClick();
        TextView next = (TextView) a.findViewById(R.id.theory_test_buttonNext);
        View back = a.findViewById(R.id.theory_test_buttonBack);
        // Review follows exam order (9, 2, 0), not index order.
        assertTrue(text(a, R.id.theory_exam_question).startsWith("(1/3) " + question(a, 9)[1]));
        next.performClick();
        assertTrue(text(a, R.id.theory_exam_question).startsWith("(2/3) " + question(a, 2)[1]));
        // Question 2 wants answers 0 and 2; 1 and 3 were ticked.
        ViewGroup content = (ViewGroup) a.findViewById(R.id.theory_exam_content);
        int pass = a.getResources().getColor(R.color.pass);
        int fail = a.getResources().getColor(R.color.fail);
        // Boxes of correct answers take the pass colour and the others the fail colour. Checked
        // state still shows what the user ticked.
        int[] colours = {pass, fail, pass, fail};
        for (int b = 0; b < 4; b++) {
            CheckBox box = (CheckBox) content.getChildAt(b);
            assertEquals(colours[b], box.getCurrentTextColor());
            assertEquals(b % 2 == 1, box.isChecked());
        }
        assertTrue(((TextView) content.getChildAt(4)).getText().toString().endsWith(question(a, 2)[7]));
        back.performClick();
        assertTrue(text(a, R.id.theory_exam_question).startsWith("(1/3)"));
        next.performClick();
        next.performClick();
        assertTrue(text(a, R.id.theory_exam_question).startsWith("(3/3) " + question(a, 0)[1]));
        // Only the last review page labels its button Finish; stepping back restores Next.
        assertEquals("Finish", next.getText().toString());
        back.performClick();
        assertEquals("Next", next.getText().toString());
        next.performClick();
        assertFalse(a.isFinishing());
        next.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void leavingAsksUntilTheResultsAndTheTutorialShowsOnce() throws InterruptedException {
        SlidingTheory a = open(exam("0#1", false));
        // Lets the delayed tutorial overlay appear.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(1, overlays(a.getWindow().getDecorView()));
        // Each overlay points at the button of the page on show; OK brings the next.
        StatisticsTest.assertDrawnOn(a, page(a, 0).findViewById(R.id.slidingtheory_next), R.string.tutorial_04_title);
        a.findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button).performClick();
        // OK replaces the first overlay with the next one after a delay.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        StatisticsTest.assertDrawnOn(a, page(a, 0).findViewById(R.id.slidingtheory_flag), R.string.tutorial_05_title);
        a.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.theoryexam_menu_exit), shadowOf(dialog).getTitle().toString());
        // Cancelling the exit dialog keeps the exam open.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        shadowOf(a).clickMenuItem(android.R.id.home);
        // Home and the exit item only bring up the confirmation. The activity finishes only after
        // the positive button.
        shadowOf(a).clickMenuItem(R.id.theoryexam_menu_exit);
        assertFalse(a.isFinishing());
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());

        SlidingTheory b = open(exam("0", false));
        // The tutorial already shown earlier in this test is not shown a second time.
        assertEquals(0, overlays(b.getWindow().getDecorView()));
        mark(b, 1);
        Menu menu = shadowOf(b).getOptionsMenu();
        b.onPrepareOptionsMenu(menu);
        for (int i = 0; i < 3; i++) {
            // Once results are shown, the first three menu items are disabled and only the fourth
            // stays enabled.
            assertFalse(menu.getItem(i).isEnabled());
        }
        assertTrue(menu.getItem(3).isEnabled());
        b.onBackPressed();
        // On the results, back leaves at once without asking.
        assertTrue(b.isFinishing());
    }
}
