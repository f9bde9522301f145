/*
 * Shows every sign in one category and records that category as viewed. onCreate maps the POSITION
 * extra to one of five sign arrays, inflates a row for each "description#drawable" entry and puts
 * the description beside or under the image according to the image's proportions. It then sets
 * this position's token to "true" in the SIGNS preference, which Signs reads to label its list,
 * and shows the shared back-button tutorial once.
 */
package jsf.driving.drivingtutor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.espian.showcaseview.ShowcaseView;

public class SignsElement extends Activity {

    LinearLayout mainLayout;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signsarray);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        mainLayout = (LinearLayout)findViewById(R.id.signsarray_main_layout);
        int position = getIntent().getExtras().getInt("POSITION");
        String[] signsArray = null;
        // Only positions 0 to 4 have an array; any other value leaves signsArray null, so no rows
        // are added, though the viewed update below still runs.
        switch(position)
        {
            case 0: signsArray = getResources().getStringArray(R.array.signs1);
                break;
            case 1: signsArray = getResources().getStringArray(R.array.signs2);
                break;
            case 2: signsArray = getResources().getStringArray(R.array.signs3);
                break;
            case 3: signsArray = getResources().getStringArray(R.array.signs4);
                break;
            case 4: signsArray = getResources().getStringArray(R.array.signs5);
                break;
        }
        if (signsArray != null) {
            for (int i = 0; i < signsArray.length; i++) {
                // Index 0 is the description text and index 1 the drawable name.
                String[] parserForDescriptionAndResource = signsArray[i].split("#");
                LayoutInflater factory = LayoutInflater.from(this);
                View layoutView = factory.inflate(R.layout.signsarrayelement, null);
                TextView descriptionLeft = (TextView) layoutView.findViewById(R.id.signsarray_element_text_left);
                TextView descriptionUnder = (TextView) layoutView.findViewById(R.id.signsarray_element_text_under);
                ImageView sign = (ImageView) layoutView.findViewById(R.id.signsarray_element_image);

                String drawableID = "drawable/" + parserForDescriptionAndResource[1];

                int imageResource = getApplicationContext().getResources().getIdentifier(drawableID, null, getApplicationContext().getPackageName());
                Drawable imageInQuestion = getApplication().getResources().getDrawable(imageResource);
                sign.setImageDrawable(imageInQuestion);

                // The bitmap is decoded only to measure it; just its width-to-height ratio is used
                // below.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inTargetDensity = 160;
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageResource, options);
                double width = bitmap.getWidth();
                double height = bitmap.getHeight();

                double ratio = (width / height);
                // Sizes the sign as if 150 tall, e.g. a 300x100 image gives ratio 3 and width 450.
                double signWidth = 150 * ratio;

                sign.setMinimumWidth((int) signWidth);
                sign.setMaxWidth((int) signWidth);

                // Signs under 350 wide keep the description on their left; ratios of about 2.33 or
                // more, such as the 450 above, put it underneath.
                if (signWidth < 350)
                {
                    descriptionLeft.setText(parserForDescriptionAndResource[0]);
                    descriptionUnder.setVisibility(View.GONE);
                }
                else
                {
                    descriptionLeft.setVisibility(View.GONE);
                    descriptionUnder.setText(parserForDescriptionAndResource[0]);
                }


                layoutView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.quick_fade_in));
                mainLayout.addView(layoutView);
            }
        }
        // Reads the list Signs wrote; if it is absent nothing is written here.
        String info = getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE).getString("SIGNS", "Error.");
        if (!info.equals("Error."))
        {
            String[] array = info.split("#");
            // e.g. "false#false#false" at position 2 becomes "false#false#true" once rejoined
            // below.
            array[position] = "true";
            String output = "";
            for (int i = 0; i < array.length; i++)
            {
                if (i == array.length - 1)
                    output += array[i];
                else
                    output += array[i] + "#";
            }
            getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE).edit().
                    putString("SIGNS", output).commit();
        }
        // BACK_SEEN is shared with ShowTellElement, so the back-button tutorial appears only on
        // the first of those screens opened.
        if (!getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE).getBoolean("BACK_SEEN", false))
        {
            ShowcaseView.ConfigOptions options = new ShowcaseView.ConfigOptions();
            if (MainActivity.showOnce)
                options.shotType = ShowcaseView.TYPE_ONE_SHOT;
            options.showcaseId = 10;
            ShowcaseView.insertShowcaseView(android.R.id.home, this, R.string.tutorial_10_title,
                    R.string.tutorial_10_message, options);
            getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE).edit().putBoolean("BACK_SEEN", true).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                super.onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
