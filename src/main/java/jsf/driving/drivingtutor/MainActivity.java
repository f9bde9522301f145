/*
 * Runs the app's main screen: a navigation list of sections, a fragment container and the action
 * bar menu. The list is built from a string array resource; in portrait, detected as height
 * greater than width, it sits in a swipeable drawer with an action bar toggle. Picking a section
 * stores its title in titleForActionBar and adds the matching fragment after a short delay, and
 * onResumeFragments later reads that same title to rebuild the fragment, unless runStatsOrSettings
 * says Statistics or Settings was just opened. Preferences under spName record the last version
 * whose change notes were shown and whether the drawer tutorial has run.
 */
package jsf.driving.drivingtutor;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.espian.showcaseview.ShowcaseView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity
{
    /**
     * Screen size in pixels, set in onCreate; every portrait test in this class compares these
     * two, and being public static they keep the values from the most recent onCreate.
     */
    public static int globalWidth, globalHeight;
    /**
     * Preferences file name, also used by Manoeveur; this class reads and writes the keys
     * VERSION_NAME and SLIDEIN_SEEN in it.
     */
    public static String spName = "DrivingPrepJSF";
    /**
     * When true, the tutorial showcases are set to TYPE_ONE_SHOT.
     */
    public static boolean showOnce = false;

    /**
     * Set only in portrait and null in landscape; its uses outside the try block below are guarded
     * by the same height-versus-width test.
     */
    private DrawerLayout drawerLayout;
    private ListView list;
    /**
     * Created only in portrait, together with drawerLayout; syncState, onConfigurationChanged and
     * onOptionsItemSelected reach it only under the portrait test.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Title shown while the drawer is closed. It is also the key onResumeFragments matches against
     * string resources to pick a fragment, so each value set on a click must equal one of those
     * resource strings.
     */
    private String titleForActionBar;
    /**
     * Set when Statistics or Settings is launched from the list; the next delayed task from
     * onResumeFragments skips the rebuild, resets the title and clears this flag.
     */
    private boolean runStatsOrSettings = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Get device width and height
        Display display = getWindowManager().getDefaultDisplay();
        // The size reflects the current orientation, so the portrait or landscape choice made
        // below holds for this activity instance.
        globalWidth = display.getWidth();
        globalHeight = display.getHeight();

        if (globalHeight > globalWidth)
        {
            drawerLayout = (DrawerLayout) findViewById(R.id.activity_main_drawer);
        }
        list = (ListView) findViewById(R.id.activity_main_drawer_list);

        String[] arrayOfElements = getResources().getStringArray(R.array.main_activity);
        // The custom object kept across a configuration change. This activity keeps none, so this
        // is null and the list is rebuilt from resources.
        List<MainInstance> listOfSelections = (ArrayList<MainInstance>) getLastCustomNonConfigurationInstance();

        if (listOfSelections == null)
        {
            // Create string array for listview
            listOfSelections = new ArrayList<MainInstance>();
            for (int i = 0; i < arrayOfElements.length; i++)
            {
                // Each entry is split on '#': one starting with h, such as h#Learn, becomes a
                // header titled Learn with no image; any other, such as Signs#sign_icon, becomes a
                // row titled Signs with image name sign_icon. Every entry needs a '#', or index 1
                // is out of bounds.
                String[] componentsOfArray = arrayOfElements[i].split("#");
                if (componentsOfArray[0].equals("h"))
                {
                    listOfSelections.add(new MainInstance(componentsOfArray[1], null, true));
                }
                else
                {
                    listOfSelections.add(new MainInstance(componentsOfArray[0], componentsOfArray[1], false));
                }
            }
        }

        // MainAdapter chooses the header or row layout from each item's header flag.
        ArrayAdapter<MainInstance> adapter = new MainAdapter(getApplicationContext(), R.layout.activity_main_item, listOfSelections);

        list.setAdapter(adapter);

        // Starts as the app name, which onResumeFragments reads as no section chosen yet.
        titleForActionBar = getResources().getString(R.string.app_name);

        // Set the drawer toggle as the DrawerListener
        if (globalHeight > globalWidth)
        {
            // Closing the drawer restores the chosen section's title; opening it shows the app
            // name.
            mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.app_helper, R.string.app_name)
            {
                @Override
                public void onDrawerClosed(View v)
                {
                    getActionBar().setTitle(titleForActionBar);
                }

                @Override
                public void onDrawerOpened(View v)
                {
                    getActionBar().setTitle(getResources().getString(R.string.app_name));
                }
            };

            drawerLayout.setDrawerListener(mDrawerToggle);
            // Makes the home icon tappable so onOptionsItemSelected can hand it to the toggle.
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Only on a fresh start; after recreation the fragment manager restores the fragments it
        // already held, and adding again would stack duplicates.
        if (savedInstanceState == null)
        {
            // LoadingFragment is added first and HomeFragment over it in the same container, each
            // given the launching intent's extras as arguments.
            LoadingFragment loadingFragment = new LoadingFragment();
            loadingFragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(R.id.main_fragment_container, loadingFragment).commit();
            HomeFragment homeFragment = new HomeFragment();
            homeFragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(R.id.main_fragment_container, homeFragment).commit();
            getFragmentManager().beginTransaction().addToBackStack(null);
        }

        // Widen the edge area from which the drawer can be swiped open
        try
        {
            // Reads DrawerLayout's private left-edge ViewDragHelper by reflection and multiplies
            // its edge touch zone by five, so a 20 px zone becomes 100 px. Any failure, such as a
            // field name the support library lacks, is caught and printed, leaving the default
            // zone.
            Field mDragger = drawerLayout.getClass().getDeclaredField("mLeftDragger");//mRightDragger for right obviously
            mDragger.setAccessible(true);
            ViewDragHelper draggerObj = (ViewDragHelper) mDragger.get(drawerLayout);

            Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
            mEdgeSize.setAccessible(true);
            int edge = mEdgeSize.getInt(draggerObj);

            mEdgeSize.setInt(draggerObj, edge * 5);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                // Case numbers must match the order of entries in R.array.main_activity. Positions
                // 0, 3 and 8, the headers, only close the drawer.
                if (position != 0 && position != 3 && position != 8)
                {
                    // The transaction is begun here but only filled and committed inside the
                    // delayed runnable below.
                    final FragmentManager manager = getFragmentManager();
                    final FragmentTransaction fragmentTransaction = manager.beginTransaction();
                    Fragment frag;

                    // Each section case sets titleForActionBar to the same resource string
                    // onResumeFragments compares against, so a new section needs a case here and a
                    // matching branch there.
                    switch(position)
                    {
                        case 1: // Theory test
                            frag = new TheoryTest();
                            titleForActionBar = getResources().getString(R.string.app_name_theorytest);
                            break;
                        case 2: // Hazard perception
                            frag = new HazardPerception();
                            titleForActionBar = getResources().getString(R.string.app_name_hazardperception);
                            break;
                        case 4: // Manoeveurs
                            frag = new Manoeveur();
                            titleForActionBar = getResources().getString(R.string.app_name_manoeveur);
                            break;
                        case 5: // Show me tell me
                            frag = new ShowMeTellMe();
                            titleForActionBar = getResources().getString(R.string.app_name_showmetellme);
                            break;
                        case 6: // Signs
                            frag = new Signs();
                            titleForActionBar = getResources().getString(R.string.app_name_signs);
                            break;
                        case 7: // Situations
                            frag = new Situations();
                            titleForActionBar = getResources().getString(R.string.app_name_situations);
                            break;
                        case 9: // Statistics

                            // Statistics and Settings open separate activities by action string
                            // and leave the title unchanged; the flag stops onResumeFragments from
                            // rebuilding a section on return, and a HomeFragment is added behind
                            // them.
                            runStatsOrSettings = true;
                            Intent i = new Intent("ACTIVITY_STATISTICS");
                            startActivity(i);

                            frag = new HomeFragment();
                            break;
                        case 10: // Settings
                            runStatsOrSettings = true;
                            Intent i2 = new Intent("ACTIVITY_SETTINGS");
                            startActivity(i2);
                            frag = new HomeFragment();
                            break;
                        case 11: // Exit
                            // The activity finishes. The posted transaction below still
                            // commits an empty fragment, or is dropped if the activity has
                            // been destroyed by then.
                            finish();
                            frag = new Fragment();
                            break;
                        // Header positions never reach this switch, so the default only covers
                        // positions past the known entries and adds an empty fragment.
                        default:
                            frag = new Fragment();
                            break;
                    }

                    final Fragment finalFrag = frag;

                    try
                    {
                        // popBackStack only queues a pop, so the count stays fixed through the
                        // loop and one pop is queued per existing entry; those pops run before the
                        // delayed add, removing earlier selections that were added with
                        // addToBackStack. Any exception is ignored.
                        for (int i = 0; i < manager.getBackStackEntryCount(); i++)
                            manager.popBackStack();
                    }
                    catch (Exception x) {}

                    final Handler mHandler = new Handler();

                    // Runs 200 ms later: adds the chosen fragment to the container with a fade and
                    // records it on the back stack. By then Statistics, Settings or Exit may have
                    // stopped or finished this activity, so state loss is allowed.
                    mHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            fragmentTransaction.setCustomAnimations(android.R.animator.fade_in,android.R.animator.fade_out);

                            fragmentTransaction.add(R.id.main_fragment_container, finalFrag);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    }, 200);

                    // Rebuilds the options menu right away, before the delayed add runs.
                    invalidateOptionsMenu();
                }

                // The drawer is closed for header taps too; in landscape there is no drawer.
                if (globalHeight > globalWidth)
                    drawerLayout.closeDrawers();
            }
        });

        // Shows the change notes only when the stored version differs from the installed one.
        whatsNew(false);

    }

    /**
     * Shows a scrollable dialog of the change notes when checking is true or when the stored
     * VERSION_NAME differs from the installed versionName; on first run the stored value is the
     * default Error., which differs from a normal version name. Both the OK button and cancelling
     * store the current version, so the automatic check stays quiet until the version changes. Any
     * exception, including a failed package lookup, is swallowed and no dialog appears.
     */
    public void whatsNew(boolean checking)
    {
        try
        {
            final String storedVersionName = getSharedPreferences(spName, MODE_PRIVATE).getString("VERSION_NAME", "Error.");
            // Final so both listeners below can store it.
            final String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            if (!storedVersionName.equals(versionName) || checking)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.main_changes_title));

                TextView text = new TextView(this);

                text.setText(getString(R.string.changes));
                text.setTextSize(14);
                text.setPadding(10, 10, 10, 10);

                ScrollView view = new ScrollView(this);
                view.addView(text);
                builder.setView(view);

                builder.setPositiveButton(getString(R.string.boxconfirm), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        getSharedPreferences(spName, MODE_PRIVATE).edit().putString("VERSION_NAME", versionName).commit();
                    }
                });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        getSharedPreferences(spName, MODE_PRIVATE).edit().putString("VERSION_NAME", versionName).commit();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
        catch (Exception e) { }
    }

    /**
     * Once creation finishes, matches the drawer indicator to the drawer's restored open or closed
     * state, in portrait only.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        if (globalHeight > globalWidth)
            mDrawerToggle.syncState();
    }

    // Slide in helper
    @Override
    protected void onResume()
    {
        // The first portrait resume shows a showcase over the home icon with an animated gesture,
        // then sets SLIDEIN_SEEN so it is not shown again; in landscape nothing is shown or
        // stored, so it waits for a later portrait resume.
        SharedPreferences sp = getSharedPreferences(spName, MODE_PRIVATE);
        if (!sp.getBoolean("SLIDEIN_SEEN", false))
        {
            if (globalHeight > globalWidth)
            {
                ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
                if (showOnce) co.shotType = ShowcaseView.TYPE_ONE_SHOT;
                co.showcaseId = 1;

                ShowcaseView showCaseView = ShowcaseView.insertShowcaseViewWithType(0, android.R.id.home, this,
                        R.string.tutorial_01_title, R.string.tutorial_01_message, co);

                showCaseView.animateGesture(-20.0f, 300.0f, 300.0f, 300.0f);
                sp.edit().putBoolean("SLIDEIN_SEEN", true).commit();
            }
        }

        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Keeps the toggle's indicator in step when the configuration changes without recreating
        // the activity.
        if (globalHeight > globalWidth)
            mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Every menu action below returns true; other items, such as the home icon, go to the drawer
     * toggle in portrait, where it exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event

        boolean toReturn;

        switch(item.getItemId())
        {
            case R.id.action_booking:
                AlertDialog.Builder booking = new AlertDialog.Builder(this);
                booking.setTitle(getString(R.string.action_booking_title));
                booking.setMessage(getResources().getString(R.string.action_booking_description));
                // Each booking button starts an ACTION_VIEW intent for its page; startActivity
                // throws ActivityNotFoundException if no app can open it.
                booking.setPositiveButton(getResources().getString(R.string.action_booking_theory), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String url = "https://www.gov.uk/book-a-driving-theory-test";
                        Uri uri = Uri.parse(url);
                        Intent searchIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(searchIntent);
                    }
                });
                booking.setNeutralButton(getString(R.string.action_booking_practical), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String url = "https://www.gov.uk/book-practical-driving-test";
                        Uri uri = Uri.parse(url);
                        Intent searchIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(searchIntent);
                    }
                });
                booking.setNegativeButton(getString(R.string.action_search_cancel), null);
                AlertDialog bookingDialog = booking.create();
                bookingDialog.show();
                toReturn = true;
                break;
            case R.id.action_search:
                AlertDialog.Builder search = new AlertDialog.Builder(this);
                search.setTitle(getString(R.string.action_search_for_school_title));
                search.setMessage(getResources().getString(R.string.action_search_for_school_description));
                search.setPositiveButton(getResources().getString(R.string.action_search_for_school), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String url = "http://www.google.com/#q=driving%20schools";
                        Uri uri = Uri.parse(url);
                        Intent searchIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(searchIntent);
                    }
                });
                // ACTION_DIAL only fills in the number in the dialer, so no call permission is
                // needed and the user still places the call.
                search.setNeutralButton(getString(R.string.action_search_call), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                        dialIntent.setData(Uri.parse("tel:01632960000"));
                        startActivity(dialIntent);
                    }
                });
                search.setNegativeButton(getString(R.string.action_search_cancel), null);
                AlertDialog dialog2 = search.create();
                dialog2.show();
                toReturn = true;
                break;
            case R.id.action_contactus:
                // The message/rfc822 type limits the chooser to mail apps, which may prefill the
                // recipient and subject extras.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                String[] to = {"contact@mail.example"};
                emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                Intent mailer = Intent.createChooser(emailIntent, "Send email");
                startActivity(mailer);
                toReturn = true;
                break;
            case R.id.action_whatsnew:
                whatsNew(true);
                toReturn = true;
                break;
            case R.id.action_about:
                AlertDialog.Builder about = new AlertDialog.Builder(this);
                about.setTitle(getResources().getString(R.string.action_about));

                TextView message = new TextView(this);
                // Linkify turns web addresses in the about text into spans, and LinkMovementMethod
                // makes them tappable inside the dialog.
                SpannableString s = new SpannableString(getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.action_about_description) +
                        "\nVersion code: " + getResources().getString(R.string.version_name));
                Linkify.addLinks(s, Linkify.WEB_URLS);
                message.setText(s);
                message.setTextSize(16);
                message.setPadding(10, 10, 10, 10);
                message.setMovementMethod(LinkMovementMethod.getInstance());

                about.setView(message);
                about.setPositiveButton("Ok", null);
                AlertDialog dialog3 = about.create();
                dialog3.show();
                toReturn = true;

                break;
            default:
                // The toggle is asked only in portrait; when it handles the item, such as the home
                // icon opening or closing the drawer, true is returned.
                if (globalHeight > globalWidth && mDrawerToggle.onOptionsItemSelected(item))
                {
                    if (globalHeight > globalWidth)
                        toReturn = true;
                    else
                        toReturn = super.onOptionsItemSelected(item);
                }
                else
                    toReturn = super.onOptionsItemSelected(item);
                break;
        }

        return toReturn;
    }

    // Will replace fragment view when view is recreated after using the menu e.g. going form portrait to landscape
    @Override
    protected void onResumeFragments()
    {
        // After 140 ms, if the title names a section and the resume does not follow Statistics or
        // Settings, the back stack is cleared and a fresh fragment for that section is added,
        // rebuilding the content each time fragments resume in this instance. Titles are tried in
        // order, and one matching no section gives a HomeFragment. After Statistics or Settings
        // the title becomes the literal Driving Tutor and the flag is cleared, so the next resume
        // can rebuild again.
        final Handler mHandler = new Handler();

        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The app name means nothing was chosen, so the container keeps what onCreate
                // added.
                if (!titleForActionBar.equals(getResources().getString(R.string.app_name)) && runStatsOrSettings == false)
                {
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    Fragment frag;
                    if (titleForActionBar.equals(getResources().getString(R.string.app_name_theorytest)))
                    { frag = new TheoryTest(); }
                    else if (titleForActionBar.equals(getResources().getString(R.string.app_name_hazardperception)))
                    { frag = new HazardPerception(); }
                    else if (titleForActionBar.equals(getResources().getString(R.string.app_name_manoeveur)))
                    { frag = new Manoeveur(); }
                    else if (titleForActionBar.equals(getResources().getString(R.string.app_name_showmetellme)))
                    { frag = new ShowMeTellMe(); }
                    else if (titleForActionBar.equals(getResources().getString(R.string.app_name_signs)))
                    { frag = new Signs(); }
                    else if (titleForActionBar.equals(getResources().getString(R.string.app_name_situations)))
                    { frag = new Situations(); }
                    else
                    { frag = new HomeFragment(); }

                    try
                    {
                        final FragmentManager manager = getFragmentManager();
                        // As in the click handler, one pop is queued per existing entry, and the
                        // pops run after this task.
                        for (int i = 0; i < manager.getBackStackEntryCount(); i++)
                            manager.popBackStack();
                    }
                    catch (Exception x) {}
                    fragmentTransaction.add(R.id.main_fragment_container, frag);
                    fragmentTransaction.addToBackStack(null);
                    // The activity may have been left again within the 140 ms.
                    fragmentTransaction.commitAllowingStateLoss();

                }

                if (runStatsOrSettings)
                    titleForActionBar = "Driving Tutor";

                runStatsOrSettings = false;
            }
        }, 140);

        super.onResumeFragments();
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // In portrait, releasing Back opens the drawer if it is closed and never closes it; super
        // still runs, which reaches the empty onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && globalHeight > globalWidth)
        {
            if (!drawerLayout.isDrawerOpen(list))
            {
                drawerLayout.openDrawer(list);
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Empty, so Back neither pops fragments nor finishes the activity; leaving goes through the
     * Exit entry instead.
     */
    @Override
    public void onBackPressed()
    {
    }

}
