package jsf.driving.drivingtutor;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.espian.showcaseview.ShowcaseView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the hazard perception videos with their best score and viewed state. Each entry in the
 * hazardperception array is "drawableName#referenceFrame".
 */
public class HazardPerception extends Fragment {
    public HazardPerceptionAdapter hazardAdapter;   //Hazard perception adapter
    ListView mainLayout;   //Main hazard perception activity screen
    List<HazardPerceptionInstance> listOfItems; //Array of the objects (Instances) for the ArrayAdapter
    String[] videoIDs;  //Entries of the hazardperception array, one per video ('#' delimited)
    String[] scoresSplitter;    //The Stack of all scores (will be a # delmited array for easy splitting) of the scores of all hazard perception videos saved by the user
    String[] viewedSplitter;    //The Stack of all 'true' or 'false' saved by the user in the SharedPreferences of the viewed status of all the videos

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.hazardperception,
                container, false);

        // When the view is recreated, rows bound to the previous list are cleared before the new
        // adapter is set.
        if (mainLayout !=null) {
            mainLayout.removeAllViewsInLayout();
        }

        listOfItems = new ArrayList<>();
        videoIDs = getResources().getStringArray(R.array.hazardperception);
        mainLayout = (ListView) v.findViewById(R.id.hazardperception_list);


        //Scores and viewed states are saved in SharedPreferences as # delimited strings and split into arrays here


        String scores = getActivity().getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE)
                .getString("HAZARDPERCEPTIONSCORE", "Error");

        // "Error" is the fallback for a missing preference. It is never a stored value, so it
        // means nothing has been saved yet.
        if (scores.equals("Error")){
            //No scores have been saved previously - so save a blank one containing '0'
            createBlankScores("HAZARDPERCEPTIONSCORE", "0");
            scoresSplitter = getActivity().getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE)
                    .getString("HAZARDPERCEPTIONSCORE", "Error").split("#");
        }
        else if (getActivity().getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE)
                .getString("HAZARDPERCEPTIONSCORE", "Error").split("#").length != getResources().getStringArray(R.array.hazardperception).length){
            //If the number of saved scores is greater or less than the number of scores expected, then override it entirely.
            createBlankScores("HAZARDPERCEPTIONSCORE", "0");
            scoresSplitter = getActivity().getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE)
                    .getString("HAZARDPERCEPTIONSCORE", "Error").split("#");
        }
        else{
            scoresSplitter = scores.split("#");
        }



        String viewed = getActivity().getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE)
                .getString("HAZARDPERCEPTION", "Error");

        // Same scheme as the scores: one "true"/"false" per video, in the order of the array.
        if (viewed.equals("Error")){
            //No viewed states have been saved previously - so save a blank one containing 'false'
            createBlankScores("HAZARDPERCEPTION", "false");
            viewedSplitter = getActivity().getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE)
                    .getString("HAZARDPERCEPTION", "Error").split("#");
        }
        else if (getActivity().getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE)
                .getString("HAZARDPERCEPTION", "Error").split("#").length != getResources().getStringArray(R.array.hazardperception).length){
            //If the number of saved states is greater or less than the number expected, then override it entirely.
            createBlankScores("HAZARDPERCEPTION", "false");
            viewedSplitter = getActivity().getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE)
                    .getString("HAZARDPERCEPTION", "Error").split("#");
        }
        else{
            viewedSplitter = viewed.split("#");
        }


        //Create a HazardPerceptionInstance for each video with its number, saved score and viewed state
        for (int i = 0; i < videoIDs.length; i++){
            // Numbers are 1-based for display. Every saved score must parse as an integer, or
            // parseInt throws here.
            listOfItems.add(new HazardPerceptionInstance(i+1, Integer.parseInt(scoresSplitter[i]), viewedSplitter[i]));
        }

        //Bind the adapter to the list

        hazardAdapter = new HazardPerceptionAdapter(getActivity(), R.layout.hazardperceptionview, listOfItems);
        mainLayout.setAdapter(hazardAdapter);
        mainLayout.setDivider(null);


        //When a video is clicked, start the video activity with its position in the list
        mainLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The implicit intent is resolved by its action name, which must match the filter
                // of the video activity.
                Intent intent = new Intent("ACTIVITY_HAZARDPERCEPTIONELEMENT");
                // The position doubles as the index into the hazardperception array and into both
                // saved '#' lists.
                intent.putExtra("POSITION", position);
                intent.putExtra("REVIEW", false); //Should review be triggered (different to regular as it does not assess score, only graphics)
                startActivity(intent);
            }
        });

        mainLayout.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {

                Intent intent = new Intent("ACTIVITY_HAZARDPERCEPTIONELEMENT");
                intent.putExtra("POSITION", position);
                intent.putExtra("REVIEW", true); //Should review be triggered (different to regular as it does not assess score, only graphics)
                startActivity(intent);

                // Returning true consumes the long press, so the normal click does not also start
                // a scored run.
                return true;
            }
        });

        // HAZARD_SEEN is set right after the tutorial is inserted, so it is only inserted the
        // first time this screen opens.
        if (!getActivity().getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE).getBoolean("HAZARD_SEEN", false)){
            ShowcaseView.ConfigOptions configOptions = new ShowcaseView.ConfigOptions();    //Create the configOptions which allows custom configuration for this specific ShowcaseView Process

            //If 'Show Once' was checked, show one time only
            if (MainActivity.showOnce){
                configOptions.shotType = ShowcaseView.TYPE_ONE_SHOT;
            }

            configOptions.showcaseId = 6;

            ShowcaseView.insertShowcaseView(mainLayout, getActivity(), R.string.tutorial_06_title, R.string.tutorial_06_message, configOptions);
            getActivity().getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE).edit().putBoolean("HAZARD_SEEN", true).commit();
        }


        return v;
    }

    /**
     * Writes one filler per video, joined by '#'. For example, 3 videos and "0" give "0#0#0", so
     * the split length matches the video count.
     */
    public void createBlankScores(String memoryReference, String filler){
        String data = "";
        for (int i = 0; i < videoIDs.length; i++){
            if (i == videoIDs.length-1){ data = data+filler; }
            else {data = data+ filler +"#"; }

        }

        getActivity().getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE).edit().putString(memoryReference, data).commit();
    }



}
