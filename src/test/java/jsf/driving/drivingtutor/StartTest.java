/*
 * Runs the app's start as the launcher does on a fresh install, with no stored preferences or
 * database rows. start() builds Splash, checks the first-install status text and the spinning
 * wheel, then uses nextStarted to poll until Splash's background work starts the next activity. It
 * then feeds that same intent to MainActivity. The test reads the drawer and home footer, and
 * checks what Splash seeded: one statistics row per theory question, the FIRST_TIME_RUN flag, and
 * a '#'-joined "false" list for each practical section.
 */
package jsf.driving.drivingtutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The app's start, as the launcher runs it on a fresh install: Splash seeds the statistics
 * database and the progress lists, then hands on to MainActivity. Prints what the main screen
 * shows; the README's start command runs this test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Waits for the activity's background work to start the next activity, and returns its intent. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about ten seconds at most. The real sleep lets the
        // background thread run, and idling the main looper runs whatever it posted there.
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        // On timeout the failure message names the activity that opened nothing.
        assertNotNull(activity + " opened nothing", next);
        return next;
    }

    /** Starts Splash from the launcher intent and follows it to the main screen. */
    static ActivityController<MainActivity> start() throws InterruptedException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), "jsf.driving.drivingtutor.Splash");
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class, launcher).setup();
        // On a fresh install the status is splash_screen_status, not the
        // splashscreen_theory_adding text that SplashTest expects on a later start.
        assertEquals(splash.get().getString(R.string.splash_screen_status),
                ((TextView) splash.get().findViewById(R.id.splashscreen_status)).getText().toString());
        assertNotNull(splash.get().findViewById(R.id.splashscreen_steeringwheel).getAnimation());
        Intent next = nextStarted(splash.get());
        assertEquals("ACTIVITY_MAIN", next.getAction());
        // Reusing Splash's own intent gives MainActivity the action it would get on a real start.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Advances the main looper 300 ms so posts delayed after setup have run before the caller
        // inspects the screen.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return main;
    }

    @Test
    public void freshInstallStartsOnTheMainScreen() throws InterruptedException {
        MainActivity main = start().get();

        ListView drawer = (ListView) main.findViewById(R.id.activity_main_drawer_list);
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            MainInstance entry = (MainInstance) drawer.getAdapter().getItem(i);
            // Header entries are skipped, and every title, the last one too, is followed by ", ",
            // which is why the expected string ends with a comma.
            if (!entry.getHeader()) entries.append(entry.getTitle()).append(", ");
        }
        TextView footer = (TextView) main.findViewById(R.id.home_fragment_footer);
        System.out.println("Drawer: " + entries);
        System.out.println("Home: " + footer.getText());

        assertEquals("Theory test, Hazard perception, Manoeuvres, Show me tell me, Signs, Situations, "
                + "Statistics, Settings, Exit, ", entries.toString());
        assertEquals(main.getString(R.string.main_activity_home_footer_portrait), footer.getText().toString());

        String[] questions = main.getResources().getStringArray(R.array.theoryquestions);
        StatisticsDatabase db = new StatisticsDatabase(main);
        db.open();
        assertEquals(questions.length, db.fetchPlacesCount());
        assertEquals(0, db.getAttempted(questions.length - 1));
        db.close();
        SharedPreferences sp = main.getSharedPreferences(MainActivity.spName, 0);
        assertTrue(sp.getBoolean("FIRST_TIME_RUN", false));
        // Each pair holds the preference key and the name of the string array it tracks. The array
        // is looked up by name through getIdentifier at run time, so a renamed resource yields id
        // 0 and the lookup fails.
        String[][] lists = {{"SIGNS", "signs"}, {"MANOEVEUR", "manoeveurs"}, {"SITUATION", "situations"},
                {"SHOWTELLSEEN", "showmetellmequestions"}};
        for (String[] list : lists) {
            int length = main.getResources().getStringArray(
                    main.getResources().getIdentifier(list[1], "array", main.getPackageName())).length;
            // Splash is expected to store one "false" per array item, joined by '#'. If the key
            // were missing, "" would split into one empty element, and both the length check and
            // the "false" check would fail.
            String[] seen = sp.getString(list[0], "").split("#");
            assertEquals(list[0], length, seen.length);
            for (String s : seen) assertEquals("false", s);
        }
    }
}
