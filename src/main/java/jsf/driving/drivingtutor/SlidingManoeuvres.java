/*
 * Steps through one manoeuvre as swipeable pages. The "POSITION" extra picks an instruction array,
 * the pager adapter creates one ManoeuvreElement per instruction, and each page shows text, an
 * optional image, and next and back buttons that drive the pager. The inner page fragments read
 * this activity's instruction array, pager and preferences directly, so they work only while
 * attached to it. When the last page's view is built, this manoeuvre's flag in the "MANOEVEUR"
 * preference string becomes "true", and pressing next on that page closes the activity.
 */
package jsf.driving.drivingtutor;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.espian.showcaseview.ShowcaseView;

/**
 * Universal Code for showing a sliding manouever, shows all manoevures and images in predetermined display method.
 */
public class SlidingManoeuvres extends FragmentActivity {
    SlidingManoeuvreAdapter adapter;
    ViewPager pager;
    /**
     * Index of the chosen manoeuvre. It selects the instruction array, the title entry and the
     * preference flag to set.
     */
    int elementID;
    /**
     * One page per entry, each in the form text#imageName, where the image name "null" means no
     * image.
     */
    String[] manoeveurInstructions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are inner fragments that only this activity can make, so the saved ones are not
        // restored: the pager makes them again and still returns to the saved page.
        super.onCreate(null);
        setContentView(R.layout.slidingmanoeuvre);

        Bundle extras = getIntent().getExtras();
        elementID = extras.getInt("POSITION");

        switch(elementID){
            case 0:
                manoeveurInstructions = getResources().getStringArray(R.array.manoeveur_corner);
                break;
            case 1:
                manoeveurInstructions = getResources().getStringArray(R.array.manoeveur_turning);
                break;
            case 2:
                manoeveurInstructions = getResources().getStringArray(R.array.manoeveur_parallel);
                break;
            case 3:
                manoeveurInstructions = getResources().getStringArray(R.array.manoeveurs_bayparking);
                break;
            case 4:
                manoeveurInstructions = getResources().getStringArray(R.array.manoeveurs_emergancystop);
                break;
            // Any other index gets a two-page placeholder, so the pager still has content.
            default:
                manoeveurInstructions = new String[] {"Error.", "String file cannot be loaded."};
                break;
        }

        pager = (ViewPager)findViewById(R.id.pager);

        // The title is the part before the first "#" of this manoeuvre's entry in the manoeuvres
        // list.
        setTitle(getResources().getStringArray(R.array.manoeveurs)[elementID].split("#")[0]);

        adapter = new SlidingManoeuvreAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        this.getActionBar().setDisplayHomeAsUpEnabled(true);

        // This is the same BACK_SEEN key the situation detail screen uses, so the home-button
        // tutorial shows on whichever of the two opens first.
        if(!getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE).getBoolean("BACK_SEEN", false)) {
            ShowcaseView.ConfigOptions options = new ShowcaseView.ConfigOptions();
            //if this is the first time, show the user a different tutorial, if not, then just show this once.
            if (MainActivity.showOnce) {
                options.shotType = ShowcaseView.TYPE_ONE_SHOT;
            }
            options.showcaseId = 10;

            ShowcaseView.insertShowcaseView(android.R.id.home, this, R.string.tutorial_10_title, R.string.tutorial_10_message, options);
            getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE).edit().putBoolean("BACK_SEEN", true).commit();
        }
    }

    /**
     * On the last page this ends the activity instead of moving. With 4 pages and current page 3,
     * nextPage is 4, which is not below 4, so finish is called.
     */
    private void nextPage(){
        int currentPage = pager.getCurrentItem();
        int totalPages = pager.getAdapter().getCount();

        int nextPage = currentPage+1;
        if (nextPage >= totalPages) {
            finish();
        } else {
            pager.setCurrentItem(nextPage, true);
        }

    }

    private void previousPage(){
        int currentPage = pager.getCurrentItem();
        int previousPage = currentPage-1;
        // On the first page there is no earlier page, so nothing happens.
        if (previousPage >= 0) {
            pager.setCurrentItem(previousPage, true);
        }
    }

    public class SlidingManoeuvreAdapter extends FragmentPagerAdapter {

        public SlidingManoeuvreAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Each page receives its index through the constructor and reads its data from the
            // enclosing activity.
            return new ManoeuvreElement(i);
        }

        @Override
        public int getCount() {
            return manoeveurInstructions.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Numbers pages from 1, so position 0 of 5 pages reads "1 / 5".
            return (position+1) + " / " + manoeveurInstructions.length;
        }

    }

    /**
     * This class is non-static, so it reaches the activity's fields. getSharedPreferences and
     * getApplicationContext here resolve to the enclosing activity, because Fragment has neither.
     */
    public class ManoeuvreElement extends Fragment {

        int position;

        public ManoeuvreElement(int position){
            this.position = position;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.slidingmanoeuvre_element, container, false);
            ImageView image = (ImageView) rootView.findViewById(R.id.manoeveur_element_image);
            TextView message = (TextView) rootView.findViewById(R.id.manoeveur_element_title);

            // Part 0 is the page text and part 1 the image name, so every entry needs at least one
            // "#".
            String[] parser = manoeveurInstructions[position].split("#");

            message.setText(parser[0]);

            if (!parser[1].equals("null")) {
                String drawableID = "drawable/" + parser[1];
                int imageResource = getApplicationContext().getResources().getIdentifier(drawableID, null, getApplicationContext().getPackageName());
                image.setImageResource(imageResource);
            } else {
                image.setImageDrawable(null);
            }

            // This runs whenever the pager builds the last page's view, which can happen while the
            // page next to it is on screen, since the pager prepares adjacent pages.
            if(position == manoeveurInstructions.length-1){
                /*
                Program Sudo:

                Get the shared pref file
                Split the string.
                SET THE CURRENT INDEX = TRUE
                Recompile it.
                set the new string.

                 */
                    String viewedFile = getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE).getString("MANOEVEUR", "Error.");
                    if(!viewedFile.equals("Error.")){
                        String[] viewedFileSplit = viewedFile.split("#");
                        // Only the flag at this manoeuvre's index changes; for example, index 2
                        // turns "false#false#false#false#false" into
                        // "false#false#true#false#false". With no stored string, nothing is
                        // written.
                        viewedFileSplit[elementID] = "true";
                        String output = "";

                        for(int i = 0; i < viewedFileSplit.length; i++){
                            if(i == viewedFileSplit.length-1){
                                output += viewedFileSplit[i];
                            } else {
                                output+= viewedFileSplit[i] + "#";
                            }

                        }
                        getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE).edit().putString("MANOEVEUR", output).commit();
                    }
            }

            ImageButton next = (ImageButton)rootView.findViewById(R.id.slidingmanoeuvre_next);
            // The last page swaps the next icon for a finish icon, matching nextPage closing the
            // activity there.
            if(position == pager.getAdapter().getCount()-1){
                next.setImageDrawable(getResources().getDrawable(R.drawable.sliding_finish));
            }
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nextPage();
                }
            });

            ImageButton back = (ImageButton)rootView.findViewById(R.id.slidingmanoeuvre_back);
            // The first page uses a different back icon, since previousPage does nothing there.
            if(position == 0){
                back.setImageDrawable(getResources().getDrawable(R.drawable.sliding_cant));
            }

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previousPage();
                }
            });
            return rootView;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home acts as back, and the superclass result is still returned.
            case android.R.id.home:
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
