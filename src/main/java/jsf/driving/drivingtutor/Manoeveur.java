/*
 * Shows the manoeuvres from the manoeveurs string array, each paired with a viewed flag kept in
 * preferences, and opens a detail screen for the tapped one. The flags are stored as one
 * '#'-joined string under MANOEVEUR; createBlankList resets it to all false when it is missing or
 * its count no longer matches the array.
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

public class Manoeveur extends Fragment
{
    ListView mainList;
    ManoeveurAdapter manoeveurAdapter;
    List<ManoeveurInstance> listOfItems;

    String[] arrayOfManoeveurs;
    String[] viewedOrNot;

    // On create view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Define view location
        View v = inflater.inflate(R.layout.manoeveur, container, false);
        mainList = (ListView) v.findViewById(R.id.manoeveur_main_list);

        // List of items - passed onto listview
        listOfItems = new ArrayList<ManoeveurInstance>();

        // Builds arrayOfManoeveurs and viewedOrNot arrays
        arrayOfManoeveurs = getResources().getStringArray(R.array.manoeveurs);

        if (mainList != null)
            mainList.removeAllViewsInLayout();

        String manoeveurValues = getActivity().getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE).getString("MANOEVEUR", "Error.");

        // If record doesn't exist or doesn't match, create blank
        if (!manoeveurValues.equals("Error."))
        {
            String[] splitter = manoeveurValues.split("#");

            // The length check is the only validation: with four manoeuvres a stored
            // true#false#false is replaced by four false flags, while any four-part record is used
            // as is.
            if (splitter.length == arrayOfManoeveurs.length)
            {
                viewedOrNot = splitter;
            }
            else
            {
                viewedOrNot = createBlankList();
            }

        }
        else
        {
            viewedOrNot = createBlankList();
        }

        // Now create a list of objects (manoeveurInstance)
        for (int i = 0; i < arrayOfManoeveurs.length; i++)
        {
            // Each manoeuvre entry needs at least three '#'-separated parts; part 2 goes to
            // ManoeveurInstance first, then parts 0 and 1, then the flag at the same index.
            String[] manoeveurSplitter = arrayOfManoeveurs[i].split("#");
            listOfItems.add(new ManoeveurInstance(manoeveurSplitter[2], manoeveurSplitter[0], manoeveurSplitter[1], viewedOrNot[i]));
        }

        // Assign value to adapter
        manoeveurAdapter = new ManoeveurAdapter(getActivity(), R.layout.manoeveurview, listOfItems);

        // Set adapter to listview
        mainList.setAdapter(manoeveurAdapter);
        mainList.setDivider(null);

        // Set listener
        mainList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                // Send user to sliding manoeuvre activity
                Intent i = new Intent("ACTIVITY_SLIDINGMANOEUVRE");
                // The tapped position equals the index into arrayOfManoeveurs and is passed as the
                // POSITION extra.
                i.putExtra("POSITION", position);
                startActivity(i);
            }
        });

        return v;
    }

    // Create a blank list of viewed flags for the manoeuvres and store it in the shared preferences
    public String[] createBlankList()
    {
        // One "false" per manoeuvre, joined by '#' with no trailing separator: three manoeuvres
        // give false#false#false, committed under MANOEVEUR before the array is returned, and zero
        // manoeuvres store an empty string.
        String[] output = new String[getResources().getStringArray(R.array.manoeveurs).length];

        for (int i = 0; i < output.length; i++)
        {
            output[i] = "false";
        }

        String outputString = "";

        for (int i = 0; i < output.length; i++)
        {
            if (i != output.length - 1)
                outputString += output[i] + "#";
            else
                outputString += output[i];
        }

        getActivity().getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE).edit().putString("MANOEVEUR", outputString).commit();

        return output;
    }
}
