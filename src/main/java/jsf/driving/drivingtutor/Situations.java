/*
 * Builds the list screen of situations. Each entry of the situations string array is split on "#"
 * and paired with a viewed flag taken from the "SITUATION" preference string, and tapping a row
 * opens the detail screen for that row's position. The stored string must hold exactly one
 * "#"-separated flag per situation; otherwise createBlankList resets it to all "false" and saves
 * that.
 */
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

import java.util.ArrayList;
import java.util.List;

/**
 * Controller class for situations.java
 */
public class Situations extends Fragment {

    View v;
    LayoutInflater inflater;
    ListView mainView;
    SituationAdapter situationAdapter;
    String[] arrayOfSituations;
    List<SituationInstance> listOfItems;
    String[] viewedOrNot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.situation, container, false);
        mainView = (ListView) v.findViewById(R.id.situation_main_list);

        listOfItems = new ArrayList<SituationInstance>();
        arrayOfSituations = getResources().getStringArray(R.array.situations);

        if(mainView != null){
            mainView.removeAllViewsInLayout();
        }

        // The "Error." default stands for a missing preference and leads to createBlankList.
        String situationValues = getActivity().getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE).getString("SITUATION", "Error.");
        //Create the blank list to start if its empty.
        if(!situationValues.equals("Error.")){
            String[] splitter = situationValues.split("#");
            // A count mismatch throws away every stored flag; for example, three stored flags for
            // four situations after the array grew.
            if(splitter.length == arrayOfSituations.length){
                //They match, continue.
                viewedOrNot = splitter;
            } else {
                viewedOrNot = createBlankList();
            }
        } else {
            viewedOrNot = createBlankList();
        }

        for(int i = 0; i < arrayOfSituations.length; i++){
            String[] situationSplitter = arrayOfSituations[i].split("#");
            // Index i of viewedOrNot matches index i of the situations array, which the length
            // check above guarantees.
            listOfItems.add(new SituationInstance(situationSplitter[2], situationSplitter[0],situationSplitter[1], viewedOrNot[i]));
        }

        situationAdapter = new SituationAdapter(getActivity(), R.layout.situationview, listOfItems);

        mainView.setAdapter(situationAdapter);
        mainView.setDivider(null);

        mainView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The clicked position goes out as "POSITION". The detail screen uses it to index
                // its data array and to set the same flag index to "true".
                Intent i = new Intent("ACTIVITY_SITUATIONELEMENT");
                i.putExtra("POSITION", position);
                startActivity(i);
            }
        });

        return v;

    }

    /**
     * Returns one "false" per situation and also saves them joined by "#". For example, three
     * situations store "false#false#false", and with no situations the stored string is empty.
     */
    public String[] createBlankList(){
        String[] returner = new String[getResources().getStringArray(R.array.situations).length];
        for(int i = 0; i < returner.length; i++){
            returner[i] = "false";
        }
        String output = "";
        for(int i = 0; i < returner.length; i++){
            if(i == returner.length -1){
                output += "false";
            } else {
                output += "false#";
            }
        }
        getActivity().getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE).edit().putString("SITUATION", output).commit();
        return returner;
    }

}
