/*
 * Shows one situation in detail. The entry at the passed "POSITION" in the situations data array
 * is split on "#" and laid out as text and image views in turn, then that situation's flag in the
 * "SITUATION" preference string is set to "true". The first time such a screen opens, it
 * highlights the action bar's home button, which onOptionsItemSelected treats as a back press.
 */
package jsf.driving.drivingtutor;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.espian.showcaseview.ShowcaseView;

public class SituationsElement  extends Activity {

    int position;
    int textSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.situation_element);

        this.getActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        // The index sent by the situations list; it must be a valid index into the situations data
        // array.
        position = extras.getInt("POSITION");

        String[] infoForLayout = getResources().getStringArray(R.array.situations_data)[position].split("#");

        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.situation_element_list);
        FrameLayout.LayoutParams lp;

        //init params for text
        int width = FrameLayout.LayoutParams.MATCH_PARENT;
        int height = FrameLayout.LayoutParams.WRAP_CONTENT;
        float scale = getResources().getDisplayMetrics().density;
        // Converts 10 dp to pixels, rounded to the nearest: at density 1.5, 10*1.5+0.5 = 15.5,
        // which truncates to 15 pixels.
        int dpAsPixels = (int) (10*scale + 0.5f);

        lp = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
        // These margins are raw pixels, unlike the dp-based padding.
        lp.setMargins(10,10,10,10);

        for(int i = 0; i < infoForLayout.length; i++){
            // Even parts are text and odd parts are image names, so "a#b#c" shows text a, the
            // drawable named b, then text c.
            if(i%2 !=0 && i != 0){
                try {
                    //Display Image.
                    ImageView image = new ImageView(this);
                    String drawableID = "drawable/" + infoForLayout[i];
                    int imageResource = getApplicationContext().getResources().getIdentifier(drawableID, null, getApplicationContext().getPackageName());
                    Drawable rawImage = getApplicationContext().getResources().getDrawable(imageResource);
                    image.setPadding(dpAsPixels,dpAsPixels,dpAsPixels,dpAsPixels);
                    image.setAdjustViewBounds(true);
                    image.setImageDrawable(rawImage);
                    mainLayout.addView(image, lp);

                } catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Failed loading image", Toast.LENGTH_SHORT).show();
                }
            } else {
                //Display Text, because its not an image.
                TextView text = new TextView(this);
                text.setText(infoForLayout[i]);
                text.setPadding(dpAsPixels,dpAsPixels,dpAsPixels,dpAsPixels);
                text.setTextSize(textSize);

                mainLayout.addView(text, lp);
            }
        }
        String seenInfo = getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE).getString("SITUATION", "Error");

        if(!seenInfo.equals("Error")){
            String[] seenArray = seenInfo.split("#");
            // Marks only this situation as seen, so "false#false#false" at position 1 becomes
            // "false#true#false". When the preference is absent, nothing is written.
            seenArray[position] = "true";

            String recompileOutput = "";

            for(int i = 0; i < seenArray.length; i++){
                if(i == seenArray.length-1){
                    recompileOutput += seenArray[i];
                } else {
                    recompileOutput += seenArray[i] + "#";
                }
            }
            getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE).edit().putString("SITUATION", recompileOutput).commit();
        }

        // BACK_SEEN is set to true right after the showcase is inserted, so this home-button
        // tutorial runs at most once across this screen and the manoeuvre screen, which checks the
        // same key.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home acts like the back button, and the superclass result is still returned.
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
