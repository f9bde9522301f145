/*
 * Preference screen whose entries wipe stored learning progress, reset tutorial flags, or open the
 * app's store page. Progress lives in shared preferences under keys such as "MANOEVEUR" and
 * "SIGNS". Each key holds a '#'-joined list with one value per entry of a matching string array,
 * which pushBlankMethod rebuilds with every value blank. The full wipe runs on a worker thread
 * behind a loading dialog: it clears the statistics and exam databases and then rewrites every
 * progress key. The narrower entries each rewrite one or two keys on the UI thread, or clear the
 * databases only.
 */
package jsf.driving.drivingtutor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

public class Settings extends PreferenceActivity {

    /**
     * Each handle is found by key in onCreate and used straight away, so every key must match an
     * entry in R.xml.preferences.
     */
    Preference resetStatistics;
    Preference resetShowMeTellMe;
    Preference resetManoeveurs;
    Preference resetSituations;
    Preference resetSigns;
    Preference resetAll;
    Preference resetHazardPerception;
    Preference ratingRate;
    Preference tutorial;

    /**
     * Read only in onPause; onCreate sets it to false each time the screen is created.
     */
    boolean launchingTutorial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // This must come before the findPreference calls below, which look up entries defined by
        // this XML.
        addPreferencesFromResource(R.xml.preferences);

        launchingTutorial = false;

        resetAll = findPreference("settings_tutorial_preference_reset_all");
        // Full wipe. Only the confirmation dialog's positive button does any work.
        resetAll.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);

                builder.setTitle(getResources().getString(R.string.settings_reset_confirmtitle));
                builder.setMessage(getResources().getString(R.string.settings_reset_confirmmessage));

                builder.setPositiveButton(getResources().getString(R.string.settings_reset_wipe), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Shown before the worker thread starts and dismissed as the thread's last
                        // step, so it stays up for the whole wipe.
                        final Dialog loadingDialog = new Dialog(Settings.this);

                        loadingDialog.setContentView(R.layout.loadingdialog);

                        loadingDialog.setTitle(getString(R.string.settings_reset_title));
                        TextView message = ((TextView)loadingDialog.findViewById(R.id.loadingdialog_message));
                        message.setText(getString(R.string.settings_reset_working));
                        loadingDialog.show();

                        // The database and preference writes run off the UI thread, so the screen
                        // can still draw the loading dialog while they run.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                StatisticsDatabase statisticsDatabase = new StatisticsDatabase(Settings.this);
                                statisticsDatabase.open();

                                // Calls updateAttempted and updateSuccessful with 0 for each index
                                // from 0 to one less than the number of theory questions. It runs
                                // between open and close.
                                for (int i = 0; i < getResources().getStringArray(R.array.theoryquestions).length; i++) {

                                    statisticsDatabase.updateAttempted(i, 0);
                                    statisticsDatabase.updateSuccessful(i, 0);

                                }

                                statisticsDatabase.close();

                                // Its own open/close pair; deleteEntry is the only operation made
                                // on this database.
                                ExamDatabase examDatabase = new ExamDatabase(Settings.this);
                                examDatabase.open();
                                examDatabase.deleteEntry();
                                examDatabase.close();

                                // Each key gets one blank value per entry of its source array, so
                                // its indices line up with that array. Hazard perception writes
                                // two keys from the same array: a list of "false" flags and a list
                                // of "0" scores.
                                pushBlankMethod(getResources().getStringArray(R.array.hazardperception), "HAZARDPERCEPTION");
                                pushBlankMethod(getResources().getStringArray(R.array.hazardperception), "HAZARDPERCEPTIONSCORE", 0);
                                pushBlankMethod(getResources().getStringArray(R.array.showmetellmequestions), "SHOWTELLSEEN");
                                pushBlankMethod(getResources().getStringArray(R.array.situations), "SITUATION");
                                pushBlankMethod(getResources().getStringArray(R.array.signs), "SIGNS");
                                pushBlankMethod(getResources().getStringArray(R.array.manoeveurs), "MANOEVEUR");

                                loadingDialog.dismiss();

                            }
                        }).start();

                    }
                });
                // A null listener means the negative button only closes the dialog.
                builder.setNegativeButton(getResources().getString(R.string.settings_reset_cancel), null);

                AlertDialog dialog = builder.create();
                dialog.show();

                // Returning true marks the click as handled.
                return true;

            }
        });

        resetStatistics = findPreference("settings_tutorial_preference_reset_statistics");
        // Same confirm-then-work flow as the full wipe, but only the statistics and exam databases
        // are cleared; the progress lists in shared preferences are untouched.
        resetStatistics.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);

                builder.setTitle(getResources().getString(R.string.settings_reset_confirmtitle));
                builder.setMessage(getResources().getString(R.string.settings_reset_confirmmessage));

                builder.setPositiveButton(getResources().getString(R.string.settings_reset_wipe), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        final Dialog loadingDialog = new Dialog(Settings.this);

                        loadingDialog.setContentView(R.layout.loadingdialog);

                        loadingDialog.setTitle(getString(R.string.settings_reset_title));
                        TextView message = ((TextView)loadingDialog.findViewById(R.id.loadingdialog_message));
                        message.setText(getString(R.string.settings_reset_working));
                        loadingDialog.show();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                StatisticsDatabase statisticsDatabase = new StatisticsDatabase(Settings.this);
                                statisticsDatabase.open();

                                for (int i = 0; i < getResources().getStringArray(R.array.theoryquestions).length; i++) {

                                    statisticsDatabase.updateAttempted(i, 0);
                                    statisticsDatabase.updateSuccessful(i, 0);

                                }

                                statisticsDatabase.close();

                                ExamDatabase examDatabase = new ExamDatabase(Settings.this);
                                examDatabase.open();
                                examDatabase.deleteEntry();
                                examDatabase.close();

                                loadingDialog.dismiss();

                            }
                        }).start();

                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.settings_reset_cancel), null);

                AlertDialog dialog = builder.create();
                dialog.show();

                return true;

            }
        });

        resetShowMeTellMe = findPreference("settings_tutorial_preference_reset_showmetellme");
        resetShowMeTellMe.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);

                builder.setTitle(getString(R.string.settings_reset_showtell_title));
                builder.setMessage(getString(R.string.settings_reset_showtell_message));

                // A single preference write, so it runs directly on the UI thread with no loading
                // dialog. The toast follows the commit.
                builder.setPositiveButton(getResources().getString(R.string.settings_reset_wipe), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        pushBlankMethod(getResources().getStringArray(R.array.showmetellmequestions), "SHOWTELLSEEN");

                        Toast.makeText(getApplicationContext(), "Finished.", Toast.LENGTH_SHORT).show();

                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.settings_reset_cancel), null);

                AlertDialog dialog = builder.create();
                dialog.show();

                return true;

            }
        });

        resetManoeveurs = findPreference("settings_tutorial_preference_reset_manoeveurs");
        resetManoeveurs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);

                builder.setTitle(getString(R.string.settings_reset_manoeveur_title));
                builder.setMessage(getString(R.string.settings_reset_manoeveur_message));

                builder.setPositiveButton(getResources().getString(R.string.settings_reset_wipe), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Rewrites the list that ManoeveurElement reads and updates by elementID,
                        // with one "false" per entry of the manoeveurs array, so every manoeuvre
                        // shows as not viewed.
                        pushBlankMethod(getResources().getStringArray(R.array.manoeveurs), "MANOEVEUR");

                        Toast.makeText(getApplicationContext(), "Finished.", Toast.LENGTH_SHORT).show();

                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.settings_reset_cancel), null);

                AlertDialog dialog = builder.create();
                dialog.show();

                return true;

            }
        });

        resetSituations = findPreference("settings_tutorial_preference_reset_situations");
        resetSituations.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);

                builder.setTitle(getString(R.string.settings_reset_manoeveur_title));
                builder.setMessage(getString(R.string.settings_reset_manoeveur_message));

                builder.setPositiveButton(getResources().getString(R.string.settings_reset_wipe), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Rewrites "SITUATION" with one "false" per entry of the situations array.
                        pushBlankMethod(getResources().getStringArray(R.array.situations), "SITUATION");

                        Toast.makeText(getApplicationContext(), "Finished.", Toast.LENGTH_SHORT).show();

                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.settings_reset_cancel), null);

                AlertDialog dialog = builder.create();
                dialog.show();

                return true;

            }
        });

        resetSigns = findPreference("settings_tutorial_preference_reset_signs");
        resetSigns.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);

                builder.setTitle(getString(R.string.settings_reset_manoeveur_title));
                builder.setMessage(getString(R.string.settings_reset_manoeveur_message));

                builder.setPositiveButton(getResources().getString(R.string.settings_reset_wipe), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Rewrites "SIGNS" with one "false" per entry of the signs array.
                        pushBlankMethod(getResources().getStringArray(R.array.signs), "SIGNS");

                        Toast.makeText(getApplicationContext(), "Finished.", Toast.LENGTH_SHORT).show();

                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.settings_reset_cancel), null);

                AlertDialog dialog = builder.create();
                dialog.show();

                return true;

            }
        });

        resetHazardPerception = findPreference("settings_tutorial_preference_reset_hazard");
        resetHazardPerception.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);

                builder.setTitle(getString(R.string.settings_reset_hazard));
                builder.setMessage(getString(R.string.settings_reset_hazard_description));

                builder.setPositiveButton(getResources().getString(R.string.settings_reset_wipe), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Resets both hazard-perception keys together: the flag list becomes all
                        // "false" and the score list all "0".
                        pushBlankMethod(getResources().getStringArray(R.array.hazardperception), "HAZARDPERCEPTION");
                        pushBlankMethod(getResources().getStringArray(R.array.hazardperception), "HAZARDPERCEPTIONSCORE", 0);

                        Toast.makeText(getApplicationContext(), "Finished.", Toast.LENGTH_SHORT).show();

                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.settings_reset_cancel), null);

                AlertDialog dialog = builder.create();
                dialog.show();

                return true;

            }
        });

        ratingRate = findPreference("settings_rating_rate");
        // Opens the store listing for this package. If no installed app can handle the first URI,
        // the catch retries with a web address.
        ratingRate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Uri uri = null;
                String appPackageName = getPackageName();

                try {

                    uri = Uri.parse("market://details?id=" + appPackageName);

                    startActivity(new Intent(Intent.ACTION_VIEW, uri));

                } catch (ActivityNotFoundException e) {

                    // Only reached when the first startActivity throws ActivityNotFoundException.
                    // This second call has no catch of its own.
                    uri = Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName);

                    startActivity(new Intent(Intent.ACTION_VIEW, uri));

                }

                return true;

            }
        });

        tutorial = findPreference("settings_tutorial_reset");
        tutorial.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Sets six boolean flags to false, each through its own editor and commit. The
                // toast appears after all of them are written.
                getSharedPreferences(MainActivity.spName, MODE_PRIVATE).edit().putBoolean("SLIDEIN_SEEN", false).commit();

                getSharedPreferences(MainActivity.spName, MODE_PRIVATE).edit().putBoolean("STATISTICS_SEEN_1", false).commit();
                getSharedPreferences(MainActivity.spName, MODE_PRIVATE).edit().putBoolean("STATISTICS_SEEN_2", false).commit();

                getSharedPreferences(MainActivity.spName, MODE_PRIVATE).edit().putBoolean("HAZARD_SEEN", false).commit();

                getSharedPreferences(MainActivity.spName, MODE_PRIVATE).edit().putBoolean("THEORY_SEEN", false).commit();

                getSharedPreferences(MainActivity.spName, MODE_PRIVATE).edit().putBoolean("BACK_SEEN", false).commit();

                Toast.makeText(getApplicationContext(), "Tutorials have been reset", Toast.LENGTH_LONG).show();

                return true;

            }
        });

    }

    /**
     * Builds a '#'-joined list of "false" with one entry per array element. For example, 3
     * elements give "false#false#false" and an empty array gives "". The list is stored under
     * identifier.
     */
    public void pushBlankMethod(String[] arrayInQuestion, String identifier){

        String output = "";

        for(int i = 0; i < arrayInQuestion.length; i++){

            // The last value gets no trailing '#'.
            if(i == arrayInQuestion.length - 1){
                output += "false";
            }else{
                output += "false#";
            }

        }

        // commit writes synchronously, so the new value is in place before the toast or dialog
        // dismissal that follows a call.
        getSharedPreferences(MainActivity.spName, MODE_PRIVATE).edit().putString(identifier, output).commit();

    }

    /**
     * Same as the overload above, but repeats the given integer. For example, 3 elements with
     * value 0 give "0#0#0".
     */
    public void pushBlankMethod(String[] arrayInQuestion, String identifier, int value){

        String output = "";

        for(int i = 0; i < arrayInQuestion.length; i++){

            if(i == arrayInQuestion.length - 1){
                output += Integer.toString(value);
            }else{
                output += Integer.toString(value) + "#";
            }

        }

        getSharedPreferences(MainActivity.spName, MODE_PRIVATE).edit().putString(identifier, output).commit();

    }

    @Override
    protected void onPause() {

        // When the flag is set, leaving the screen also finishes it, so it is not kept on the back
        // stack.
        if(launchingTutorial){

            finish();

        }

        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go back
                super.onBackPressed();
                break;
            default:
                break;
        }
        // The superclass still receives every item after the switch, and its answer is what gets
        // returned.
        return super.onOptionsItemSelected(item);
    }

}
