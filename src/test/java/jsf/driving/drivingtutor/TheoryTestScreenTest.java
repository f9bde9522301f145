/*
 * Robolectric tests that walk the theory test screen from the app's launch and check what its two
 * pager pages show: page 0 lists wrongly answered questions, or a two-line empty message, and page
 * 1 lists one row per theory section. start() reaches the screen through StartTest.start() and a
 * drawer click. page(), list() and tap() find a page's fragment by the pager's fragment tag and
 * click its rows. Exams run as SlidingTheory activities through SlidingTheoryTest's helpers, and
 * follow() first checks that an intent fired by the screen resolves to SlidingTheory before
 * opening it.
 */
package jsf.driving.drivingtutor;

import static jsf.driving.drivingtutor.SlidingTheoryTest.answer;
import static jsf.driving.drivingtutor.SlidingTheoryTest.exam;
import static jsf.driving.drivingtutor.SlidingTheoryTest.finish;
import static jsf.driving.drivingtutor.SlidingTheoryTest.open;
import static jsf.driving.drivingtutor.SlidingTheoryTest.press;
import static jsf.driving.drivingtutor.SlidingTheoryTest.question;
import static jsf.driving.drivingtutor.SlidingTheoryTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The theory test screen, opened from the app's start through the drawer's "Theory test".
 */
@RunWith(RobolectricTestRunner.class)
public class TheoryTestScreenTest {

    /** Splash from the launcher, followed to MainActivity, then the drawer's "Theory test". */
    static ActivityController<MainActivity> start() throws InterruptedException {
        ActivityController<MainActivity> main = StartTest.start();
        ListView drawer = (ListView) main.get().findViewById(R.id.activity_main_drawer_list);
        // Row 1 of the drawer is the theory test item; getView builds a fresh row only for the
        // click, and the position doubles as the id.
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        // Runs the work the click posted, such as the fragment change, with the looper clock moved
        // on by up to a second, before the helpers below look up the pages.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return main;
    }

    static View page(MainActivity main, int i) {
        // The tag has the form FragmentPagerAdapter gives the fragment at position i, so only a
        // page the pager has already made can be found; any other gives null, and getView() then
        // throws NullPointerException.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.theorytest_pager + ":" + i).getView();
    }

    static ListView list(MainActivity main, int page) {
        return (ListView) page(main, page).findViewById(R.id.theorytest_question_list);
    }

    static void tap(ListView list, int position) {
        // As in start(), a freshly built row stands in for the clicked one, and the position is
        // passed as the id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Runs what the click posted, such as showing a dialog or starting an activity, before the
        // caller inspects the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity an intent of the screen resolves to, started with that intent. */
    static SlidingTheory follow(Intent intent) {
        // Resolving the intent against the manifest proves that it reaches SlidingTheory before
        // the activity is opened from it.
        assertEquals(SlidingTheory.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        return open(intent);
    }

    @Test
    public void wrongAnswersAreListedAndRetaken() throws InterruptedException {
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        // With no wrong answers yet, the first child of page 0 holds two text views: the
        // no-questions message and the smiley.
        ViewGroup empty = (ViewGroup) ((ViewGroup) page(main, 0)).getChildAt(0);
        assertEquals(main.getString(R.string.theorytest_question_fragment_noquestions), ((TextView) empty.getChildAt(0)).getText());
        assertEquals(main.getString(R.string.theorytest_question_fragment_smiley), ((TextView) empty.getChildAt(1)).getText());
        int sections = main.getResources().getStringArray(R.array.theory_sections).length;
        assertEquals(sections, list(main, 1).getAdapter().getCount());

        // An exam with questions 0 (Alertness) and 7 (Attitude) answered wrongly.
        controller.pause().stop();
        // Question indexes 0, 7 and 8 are separated by '#' and are answered in that order, so
        // positions 0 and 1 are the two wrong ones.
        SlidingTheory exam = open(exam("0#7#8", false));
        answer(exam, 0, false);
        press(exam, R.id.slidingtheory_next);
        answer(exam, 1, false);
        press(exam, R.id.slidingtheory_next);
        answer(exam, 2, true);
        press(exam, R.id.slidingtheory_next);
        finish(exam);
        // Leaving the results screen, then restarting and resuming MainActivity, lets the screen
        // pick up the exam's outcome.
        exam.findViewById(R.id.theoryexam_results_finish).performClick();
        controller.restart().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // A new TheoryTest, whose pager shows new pages.
        assertSame(main.findViewById(R.id.theorytest_pager), page(main, 0).getParent());
        ListView wrong = list(main, 0);
        // There is one row per wrong answer, and row 1 is question 7; element 1 of question() is
        // the text the row must show.
        assertEquals(2, wrong.getAdapter().getCount());
        View row = wrong.getAdapter().getView(1, null, wrong);
        assertEquals(question(main, 7)[1], ((TextView) row.findViewById(R.id.theorytest_incorrect_question)).getText());
        // The question was tried once, and answered wrongly, so the success marker stays hidden.
        assertEquals("Attempted: 1", ((TextView) row.findViewById(R.id.theorytest_incorrect_attempted)).getText());
        assertEquals(View.GONE, row.findViewById(R.id.theorytest_incorrect_successful).getVisibility());
        assertEquals(sections, list(main, 1).getAdapter().getCount());

        tap(wrong, 1);
        // Tapping a wrong answer opens a dialog with the question, its answer boxes and element 7
        // of question() as the knowledge text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question(main, 7)[1], ((TextView) dialog.findViewById(R.id.theorytest_question_question)).getText());
        ViewGroup answers = (ViewGroup) dialog.findViewById(R.id.theorytest_questions_layout);
        boolean[] ticked = new boolean[answers.getChildCount()];
        for (int i = 0; i < ticked.length; i++) {
            ticked[i] = ((CheckBox) answers.getChildAt(i)).isChecked();
        }
        // Of the four answer boxes, only the third is ticked when the dialog opens.
        assertArrayEquals(new boolean[]{false, false, true, false}, ticked);
        assertEquals(question(main, 7)[7], ((TextView) dialog.findViewById(R.id.theorytest_question_knowledge)).getText());
        dialog.dismiss();

        page(main, 0).findViewById(R.id.theorytest_question_button).performClick();
        // The retake dialog lists every wrong answer first, then one item per section that has
        // any, each with its count.
        AlertDialog retake = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"All : 2 questions", "Alertness : 1 questions", "Attitude : 1 questions"},
                shadowOf(retake).getItems());
        // Item 2 is Attitude, so the new exam holds only question 7 and runs without a timer.
        shadowOf(retake).clickOnItem(2);
        SlidingTheory again = follow(shadowOf(main).getNextStartedActivity());
        assertArrayEquals(new int[]{7}, again.question_order);
        assertEquals("No timer", text(again, R.id.timer));
    }

    @Test
    public void aSectionIsPractisedUntimed() throws InterruptedException {
        MainActivity main = start().get();
        // Row 3 of the sections list opens an untimed exam of seven questions, and every index
        // drawn has "3" as element 6 of question().
        tap(list(main, 1), 3);
        SlidingTheory exam = follow(shadowOf(main).getNextStartedActivity());
        assertEquals(7, exam.pager.getAdapter().getCount());
        for (int index : exam.question_order) {
            assertEquals("3", question(main, index)[6]);
        }
        assertEquals("No timer", text(exam, R.id.timer));
    }

    @Test
    public void theMockTestIsFiftyQuestionsAgainstTheClock() throws InterruptedException {
        MainActivity main = start().get();
        main.findViewById(R.id.theorytest_mocktest).performClick();
        // The intent fired by the mock test button is run through create(), start() and resume().
        // The timer then reads 56:40, and the question order holds 50 different indexes.
        ActivityController<SlidingTheory> controller = Robolectric.buildActivity(SlidingTheory.class,
                shadowOf(main).getNextStartedActivity()).create().start().resume();
        SlidingTheory exam = controller.get();
        assertEquals("56:40", text(exam, R.id.timer));
        Set<Integer> distinct = new HashSet<>();
        for (int index : exam.question_order) {
            distinct.add(index);
        }
        assertEquals(50, distinct.size());
        controller.pause();
    }

    @Test
    public void theScreenComesBackAfterARotation() throws InterruptedException {
        ActivityController<MainActivity> controller = start();
        // The "+land" qualifier switches to landscape, and configurationChange() applies it to
        // MainActivity. The checks then require page 1 to sit again under the activity's pager
        // with one row per section.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange().visible();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MainActivity main = controller.get();
        assertSame(main.findViewById(R.id.theorytest_pager), page(main, 1).getParent());
        assertEquals(main.getResources().getStringArray(R.array.theory_sections).length,
                list(main, 1).getAdapter().getCount());
    }
}
