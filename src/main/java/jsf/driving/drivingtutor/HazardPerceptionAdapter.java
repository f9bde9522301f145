package jsf.driving.drivingtutor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

/**
 * Builds one row per video. The position must match the index in the hazardperception array,
 * because the number image is read from there.
 */
class HazardPerceptionAdapter extends ArrayAdapter {
    private LayoutInflater inflater;    //Inflater will actually inflate the view and place it on the given ListView
    private int resource;
    private Context context;

    public HazardPerceptionAdapter(Context context, int textViewResourceId, List<HazardPerceptionInstance> objects) {
        super(context, textViewResourceId, objects);
        this.resource = textViewResourceId; //New view created will base itself upon the resource provided (hazardperceptionview)
        this.inflater = LayoutInflater.from(context); //Set inflater to the context given
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        LinearLayout hazardPerceptionView;  //New view that is the view linked to hazardperceptionview
        HazardPerceptionInstance hazardPerceptionInstance;

        //Create a new Linear Layout which has been inflated but is required as an overlay for the resource provided
        //Take a instance out of the list and place the values in the TextViews etc.
        hazardPerceptionView = (LinearLayout)inflater.inflate(resource, null);

        //Get the instance out of the list of items that were given
        hazardPerceptionInstance = (HazardPerceptionInstance) getItem(position);

        //Get the Views from the hazardPerceptionView

        ImageView number = (ImageView) hazardPerceptionView.findViewById(R.id.hazardperceptionview_number);
        TextView title = (TextView) hazardPerceptionView.findViewById(R.id.hazardperceptionview_title);
        TextView seen = (TextView) hazardPerceptionView.findViewById(R.id.hazardperceptionview_status);
        ProgressBar progress = (ProgressBar) hazardPerceptionView.findViewById(R.id.hazardperceptionview_progress);
        LinearLayout mainView = (LinearLayout) hazardPerceptionView.findViewById(R.id.hazardperceptionview_layout);

        mainView.setBackgroundResource(R.drawable.listview_selecter);

        //Place text into the Views
        title.setText(hazardPerceptionInstance.getScore() + " / 5");
        //Show whether the video has been viewed, in the pass or fail colour
        if (hazardPerceptionInstance.getViewed().equals("true")) {
            seen.setText("Viewed!");
            seen.setTextColor(context.getResources().getColor(R.color.pass));
        } else{
            seen.setText("Not viewed!");
            seen.setTextColor(context.getResources().getColor(R.color.fail));
        }
        // Scores are out of 5, so a score of 3 fills the bar to 60.
        progress.setProgress((int)(((double)hazardPerceptionInstance.getScore()/5)*100)); //Update the progress bar


        // Only the part before '#' is a drawable name; the part after it is the reference frame.
        // getIdentifier returns 0 if no drawable has that name.
        String drawableID = "drawable/" + context.getResources().getStringArray(R.array.hazardperception)[position].split("#")[0];
        int imageResource = getContext().getResources().getIdentifier(drawableID, null, getContext().getPackageName());
        number.setImageResource(imageResource);
        number.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));

        return hazardPerceptionView;
    }

}
