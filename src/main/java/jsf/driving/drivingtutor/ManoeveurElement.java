/*
 * Steps through the instructions for one manoeuvre, chosen by the "POSITION" extra, showing one
 * step's text and optional picture at a time. Each step string has the form text#imageName, with
 * "null" as the image name for no picture. The Back and Next buttons move a shared position index
 * and call showQuestion to redraw. Reaching the last step marks this manoeuvre as viewed in the
 * "MANOEVEUR" shared-preferences entry. That entry is a '#'-joined list of "true"/"false" values
 * indexed by elementID.
 */
package jsf.driving.drivingtutor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ManoeveurElement extends Activity {

    TextView message;
    ImageView image;
    Button next, back;

    /**
     * Step strings for the chosen manoeuvre, each split on '#' by showQuestion into the text
     * (index 0) and the image name (index 1).
     */
    String manoeveurInstructions[];

    /**
     * Index of the step on screen; the buttons keep it between 0 and manoeveurInstructions.length
     * - 1.
     */
    int position = 0;

    /**
     * Both the index into the manoeveurs title array and the slot in the stored MANOEVEUR list
     * that is set to "true".
     */
    int elementID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manoeveur_element);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        elementID = getIntent().getExtras().getInt("POSITION");

        // Manoeuvre entries are also '#'-separated; only the part before the first '#' is used as
        // the screen title.
        this.setTitle(getResources().getStringArray(R.array.manoeveurs)[elementID].split("#")[0]);

        // Maps the manoeuvre index to its step array; indices outside 0 to 4 get a two-entry error
        // array instead.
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
            default:
                manoeveurInstructions = new String[]{"Error.", "String file cannot be loaded."};
                break;

        }

        image = (ImageView)findViewById(R.id.manoeveur_element_image);

        message = (TextView)findViewById(R.id.manoeveur_element_title);

        next = (Button)findViewById(R.id.manoeveur_element_button_next);
        back = (Button)findViewById(R.id.manoeveur_element_button_back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(position > 0) position--;

                // Stepping back from the last step resets the label that Next changed to "Finish".
                // For example, with 4 steps, moving from 3 to 2 matches 4 - 2 and restores "Next".
                if(position == manoeveurInstructions.length - 2) next.setText("Next");

                showQuestion();

            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On the last step a further press calls finish(), but the code below still runs,
                // so the viewed flag is written again and the step is redrawn before the activity
                // closes.
                if(position < manoeveurInstructions.length - 1) position++;
                else finish();

                // Reached by moving onto the final step, for example position 3 of 4. Reaching it
                // counts as having viewed the whole manoeuvre.
                if(position == manoeveurInstructions.length - 1){

                    next.setText("Finish");

                    SharedPreferences settings = getSharedPreferences(MainActivity.spName, MODE_PRIVATE);

                    String result = settings.getString("MANOEVEUR", "Error.");

                    // "Error." is the default returned when the key has never been written; in
                    // that case nothing is stored.
                    if(!result.equals("Error.")){

                        String resultSplit[] = result.split("#");

                        // Only this manoeuvre's slot changes. For example,
                        // "false#false#false#false#false" with elementID 2 becomes
                        // "false#false#true#false#false".
                        resultSplit[elementID] = "true";

                        String output = "";

                        // Rejoins the values with '#' between them and none after the last,
                        // keeping the format written by Settings.pushBlankMethod.
                        for(int i = 0; i < resultSplit.length; i++){

                            if(i == resultSplit.length - 1){
                                output += resultSplit[i];
                            }else{
                                output += resultSplit[i] + "#";
                            }

                        }

                        getSharedPreferences(MainActivity.spName, MODE_PRIVATE).edit().putString("MANOEVEUR", output).commit();

                    }

                }

                showQuestion();

            }
        });

        showQuestion();

    }

    /**
     * Redraws the screen from position. It is called once from onCreate and after every button
     * press.
     */
    public void showQuestion(){

        String pathImage = "";

        String parser[] = manoeveurInstructions[position].split("#");

        message.setText(parser[0]);

        if(position == 0){

            // There is no earlier step at index 0, so Back is disabled there and enabled anywhere
            // else.
            back.setEnabled(false);

        }else{

            back.setEnabled(true);

        }

        // An image name of "null" clears any picture left from the previous step; any other name
        // must match a drawable resource.
        if(!parser[1].equals("null")) {

            pathImage = "drawable/" + parser[1];

            int imageResource = getApplicationContext().getResources().getIdentifier(pathImage, null, getApplicationContext().getPackageName());

            image.setImageResource(imageResource);

        }else{

            image.setImageDrawable(null);

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // The action-bar home button behaves like the system back button. The item is
                // still passed to the superclass afterwards.
                super.onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
