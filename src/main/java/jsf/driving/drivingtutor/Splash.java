/*
 * Decides what happens at launch. If a package with the checked name is installed, it shows only
 * an uninstall prompt. Otherwise it makes sure the statistics table has one zeroed row per theory
 * question and that the seen-flag preference strings exist, then opens the main screen. Table and
 * preference setup run on a background thread behind a spinning-wheel animation, and the activity
 * finishes itself when paused.
 */
package jsf.driving.drivingtutor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * First class the program runs, just to load up the program for the first time and set up the database.
 */
public class Splash extends Activity {

    /**
     * Loading animation views.
     */
    TextView status;
    /**
     * The steering-wheel image that the rotate animation spins while setup runs.
     */
    ImageView wheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //This is where the fun begins, this method of the application is run when it loads up every time.

        setContentView(R.layout.splashscreen);

        // Opened only to count rows for the branch test below; each branch closes it before doing
        // anything else.
        StatisticsDatabase db = new StatisticsDatabase(this);
        db.open();

        //If the lite version is installed.
        if(isPackageInstalled("jsf.driving.drivingtutorlite", this)){
            db.close();
            setContentView(R.layout.uninstallfree);
            // The button sends a delete request for that package, and the splash stays on this
            // screen.
            Button b = (Button)findViewById(R.id.free_uninstall);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //request uninstall of lite.
                    Uri packageURI = Uri.parse("package:jsf.driving.drivingtutorlite");
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                    startActivity(uninstallIntent);
                }
            });
        } else if(db.fetchPlacesCount() != getResources().getStringArray(R.array.theoryquestions).length && getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE).getBoolean("FIRST_TIME_RUN", false)){
            /**
             * WE KNOW THAT THE USER HAS INSTALLED THE APPLICATION, BUT SOME NEW QUESTIONS WHERE ADDED.
             */
            db.close();
            // Reached when the app has run before but the table's row count differs from the
            // question count, for example after the questions array grew.
            setContentView(R.layout.splashscreen);

            status = (TextView) findViewById(R.id.splashscreen_status);
            wheel = (ImageView) findViewById(R.id.splashscreen_steeringwheel);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_wheel);
            wheel.startAnimation(animation);

            status.setText(getString(R.string.splashscreen_theory_adding));


            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    StatisticsDatabase datab = new StatisticsDatabase(Splash.this);
                    datab.open();

                    //STARTING NUMBER = FETCH PLACES COUNT.
                    int questionsInDatabase = datab.fetchPlacesCount();

                    //END NUMBER = THE CURRENT NUMBER OF THE ARRAY.

                    int lengthOfTheoryQuestionsArray = getResources().getStringArray(R.array.theoryquestions).length;

                    // Adds rows only for the missing question numbers. With 100 rows and 110
                    // questions it creates rows 100 to 109 with zero counts; if the rows already
                    // exceed the question count, the loop adds none.
                    for(int i = questionsInDatabase; i < lengthOfTheoryQuestionsArray; i++){
                        datab.createEntry(i, 0, 0);
                    }
                    datab.close();

                    try {
                        // Keeps the animation on screen for about a second before the main screen
                        // starts.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent i = new Intent("ACTIVITY_MAIN");
                    startActivity(i);
                }
            });
            t.start();
        }else {
            db.close();
            mainExecution();
        }
    }

    public void mainExecution(){
        // False only until the first-run branch below has run once.
        boolean hasRanBefore = getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE).getBoolean("FIRST_TIME_RUN", false);
        if(!hasRanBefore){
            //We know that this is the first time this program has run previously.

            //Start the load animation
            status = (TextView) findViewById(R.id.splashscreen_status);
            wheel = (ImageView) findViewById(R.id.splashscreen_steeringwheel);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_wheel);
            wheel.startAnimation(animation);

            SharedPreferences sharedPreferences = getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE);
            // Written before the background setup starts, so later launches take the row top-up
            // branch or go straight to the main screen.
            sharedPreferences.edit().putBoolean("FIRST_TIME_RUN", true).commit();

            status.setText(getResources().getString(R.string.splash_screen_status));

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    /**
                     * 1) INITIALISING THE DATABASE
                     */
                    StatisticsDatabase statisticsDatabase = new StatisticsDatabase(Splash.this);
                    statisticsDatabase.open();
                    // One zeroed row per theory question, numbered from 0 to match the array
                    // indices.
                    for(int i = 0; i < getResources().getStringArray(R.array.theoryquestions).length; i++){
                        statisticsDatabase.createEntry(i, 0, 0);
                    }
                    statisticsDatabase.close();

                    /**
                     * 2) INITIALISING THE SHARED PREFERENCES
                     */
                    pushBlankMethod(getResources().getStringArray(R.array.signs), "SIGNS");

                    pushBlankMethod(getResources().getStringArray(R.array.manoeveurs), "MANOEVEUR");

                    pushBlankMethod(getResources().getStringArray(R.array.situations), "SITUATION");

                    pushBlankMethod(getResources().getStringArray(R.array.showmetellmequestions), "SHOWTELLSEEN");

                    try {
                        Thread.sleep(300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent i = new Intent("ACTIVITY_MAIN");
                    startActivity(i);
                    // Finishing keeps the splash off the back stack, so back from the main screen
                    // does not return here.
                    finish();
                }
            });

            t.start();

        } else {
            //The program has already ran previously, don't do anything.
            Intent i = new Intent("ACTIVITY_MAIN");
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        this.finish();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Releases the orientation lock taken in onResume before the activity finishes.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        this.finish();
        super.onPause();
    }

    /**
     * Joins one "false" per array entry with "#": three entries give "false#false#false", and an
     * empty array gives an empty string.
     */
    public void pushBlankMethod(String[] arrayInQuestion, String identifier){
        String output = "";
        for(int i = 0; i < arrayInQuestion.length; i++){
            if(i == arrayInQuestion.length-1){
                output += "false";
            } else {
                output += "false#";
            }
        }

        getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE).edit().putString(identifier, output).commit();
    }

    private boolean isPackageInstalled(String packagename, Context context) {
        boolean installed;
        PackageManager packageManager = context.getPackageManager();
        try {
            // Only whether NameNotFoundException is thrown decides the answer; the returned info
            // is ignored.
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Locks the orientation to the one in use on resume, so turning the device does not change
        // it while the splash is shown.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
