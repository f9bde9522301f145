/*
 * Runs Splash from the launcher intent under Robolectric for the two starts that come after a
 * first install. In the first, the statistics table already has rows from an earlier start. In the
 * second, the lite package is installed beside this one. Both tests use the shared launch helper.
 * The first test then waits through StartTest.nextStarted for the hand-off to the main screen, and
 * only after that reopens the database to check that rows were appended and stored counts kept.
 */
package jsf.driving.drivingtutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Splash's two later paths; the first start is StartTest's. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private static Splash launch() {
        // This is the same launcher intent StartTest builds, so Splash gets the action and
        // category of a real launcher start.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), Splash.class.getName());
        return Robolectric.buildActivity(Splash.class, launcher).setup().get();
    }

    @Test
    public void questionsAddedSinceTheLastStartAreAppended() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // A stored FIRST_TIME_RUN plus existing rows makes this a later start, so the status
        // expected below is splashscreen_theory_adding, not the first-install text StartTest
        // checks.
        context.getSharedPreferences(MainActivity.spName, 0).edit().putBoolean("FIRST_TIME_RUN", true).commit();
        StatisticsDatabase db = new StatisticsDatabase(context).open();
        // Question 0 gets 3 attempts and 2 successes so the test can prove afterwards that
        // appending left them untouched.
        db.createEntry(0, 3, 2);
        db.createEntry(1, 0, 0);
        db.close();

        Splash splash = launch();
        assertEquals(splash.getString(R.string.splashscreen_theory_adding),
                ((TextView) splash.findViewById(R.id.splashscreen_status)).getText().toString());
        assertNotNull(((ImageView) splash.findViewById(R.id.splashscreen_steeringwheel)).getAnimation());

        // This blocks until Splash's background work has started the next activity. The database
        // must not be reopened before this, or the appended rows may not be there yet.
        assertEquals("ACTIVITY_MAIN", StartTest.nextStarted(splash).getAction());

        int questions = context.getResources().getStringArray(R.array.theoryquestions).length;
        db.open();
        // The row count must equal the question array's length, so rows 2 up to questions - 1 were
        // added; the last one is expected to start at 0 attempts.
        assertEquals(questions, db.fetchPlacesCount());
        assertEquals(3, db.getAttempted(0));
        assertEquals(2, db.getSuccessful(0));
        assertEquals(0, db.getAttempted(questions - 1));
        db.close();
    }

    @Test
    public void liteEditionBesideItAsksToUninstallIt() {
        PackageInfo lite = new PackageInfo();
        lite.packageName = "jsf.driving.drivingtutorlite";
        Context context = RuntimeEnvironment.getApplication();
        // The shadow package manager now reports the lite package as installed, which is what
        // Splash checks for on start.
        shadowOf(context.getPackageManager()).installPackage(lite);

        Splash splash = launch();
        // Nothing is started yet: with the lite edition present, Splash waits on the uninstall
        // button instead of handing on.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        splash.findViewById(R.id.free_uninstall).performClick();

        Intent uninstall = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // The delete intent's data must be a package: URI naming exactly the lite package.
        assertEquals("package:jsf.driving.drivingtutorlite", uninstall.getDataString());
    }
}
