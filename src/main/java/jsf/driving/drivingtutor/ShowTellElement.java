/*
 * Shows one show-me/tell-me question in full and records it as viewed. onCreate reads the POSITION
 * extra, splits the matching showmetellmequestions entry on "#" into question, answer and image
 * name, then calls updateDisplay. updateDisplay clears the layout, adds the question, an optional
 * image and the answer, then rewrites SHOWTELLSEEN with this position set to "true". A back-button
 * tutorial is shown once, and home in the action bar acts as back.
 */
package jsf.driving.drivingtutor;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.espian.showcaseview.ShowcaseView;

public class ShowTellElement extends Activity
{
    LinearLayout layout;

    /**
     * Set once in onCreate from the split entry; updateDisplay only reads them, so they must be
     * set before it runs.
     */
    String question,
            answer,
            image;
    int position;

    public ShowTellElement()
    {
        position = 0;
    }
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showmetellme_element);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Zero-based index from the list click; it picks both the array entry and the token
        // rewritten in SHOWTELLSEEN.
        position = getIntent().getExtras().getInt("POSITION");
        layout = (LinearLayout)findViewById(R.id.showtell_layout);
        // Each entry needs three "#"-separated parts: question, answer, and a drawable name or the
        // literal "null".
        String[] valuesParser = getResources().getStringArray(
                R.array.showmetellmequestions)[position].split("#");
        question = valuesParser[0];
        answer = valuesParser[1];
        image = valuesParser[2];
        updateDisplay();
        // BACK_SEEN is shared with SignsElement, so this tutorial shows on whichever of the two
        // screens opens first.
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
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so a new page is built twice; clearing the
        // layout at the top of updateDisplay keeps views from doubling.
        updateDisplay();
    }

    /**
     * Updates display with the question, image and answer, and marks the question as seen.
     */
    public void updateDisplay()
    {
        layout.removeAllViewsInLayout();
        TextView questionTV = new TextView(this);
        questionTV.setText(question);
        questionTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
        questionTV.setPadding(15, 15, 15, 15);
        layout.addView(questionTV);
        if (!image.equals("null"))
        {
            ImageView view = new ImageView(this);
            // The image is found by name at run time, so the array's name must match a drawable in
            // this package.
            String imageRequestString = "drawable/" + image;
            int imageResource = getApplicationContext().getResources()
                    .getIdentifier(imageRequestString, null, getApplicationContext().getPackageName());
            Drawable imageDrawable = getApplicationContext().getResources().getDrawable(imageResource);
            view.setImageDrawable(imageDrawable);
            int width = FrameLayout.LayoutParams.MATCH_PARENT;
            int height = FrameLayout.LayoutParams.WRAP_CONTENT;

            final float scale = getResources().getDisplayMetrics().density;
            // Converts 10 dp to pixels with rounding, e.g. density 2.0 gives 20.5, cast to 20 px;
            // the margins below stay 10 raw pixels.
            int dpAsPixels = (int) (10*scale + 0.5f);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height,
                    Gravity.CENTER);
            lp.setMargins(10, 10, 10, 10);
            view.setPadding(dpAsPixels,dpAsPixels,dpAsPixels,dpAsPixels);
            view.setAdjustViewBounds(true);
            layout.addView(view, lp);
        }
        //Displays the answer to the respective question.
        TextView answerTV = new TextView(this);
        answerTV.setText(answer);
        answerTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        answerTV.setPadding(15, 15, 15, 15);
        layout.addView(answerTV);
        String vars = getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE).getString("SHOWTELLSEEN", "Error.");
        String recompiledString = "";
        // Only an existing list is updated; ShowMeTellMe creates it when the key is missing.
        if (!vars.equals("Error."))
        {
            String[] varsArray = vars.split("#");
            varsArray[position] = "true";
            // Rejoins with "#" and no trailing separator, e.g. "false#false#false" at position 1
            // becomes "false#true#false".
            for (int i = 0; i < varsArray.length; i++)
            {
                if (i == varsArray.length - 1)
                    recompiledString += varsArray[i];
                else
                    recompiledString += varsArray[i] + "#";
            }
            getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE).edit().putString(
                    "SHOWTELLSEEN", recompiledString).commit();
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
