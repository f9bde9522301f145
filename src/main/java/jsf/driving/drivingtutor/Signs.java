/*
 * Builds the road-sign category list and shows which categories have been opened. Viewed state is
 * kept in the SIGNS preference as "#"-joined "true"/"false" tokens parallel to the signs array,
 * and SignsElement sets a token to "true" when a category opens. onCreateView reads that string,
 * replaces it with an all-false one when it is missing or has the wrong length, builds
 * SignsInstance rows for SignsAdapter, and a tap starts an activity by action string with the
 * zero-based row position.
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

public class Signs extends Fragment {


    ListView list;
    String[] arrayOfSigns, viewedOrNot;
    List<SignsInstance> listOfSigns;
    public SignsAdapter signAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.signsmain, container, false);

        list = (ListView)v.findViewById(R.id.signs_main_list);
        arrayOfSigns = getResources().getStringArray(R.array.signs);
        listOfSigns = new ArrayList<>();
        if (list != null)
            list.removeAllViewsInLayout();
        String signValues = getActivity().getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE).
                getString("SIGNS", "Error.");
        if (!signValues.equals("Error."))
        {
            String[] splitter = signValues.split("#");
            // A count that differs from the array, e.g. 6 tokens against 5 signs, is dropped so
            // viewedOrNot[i] has an entry for each sign.
            if (splitter.length == arrayOfSigns.length)
                viewedOrNot = splitter;
            else
                viewedOrNot = createBlankList();
        }
        else
        {
            viewedOrNot = createBlankList();
        }

        for(int i = 0; i < arrayOfSigns.length; i++)
        {
            // Entries read as "title#image": index 0 is the title and index 1 the image name,
            // passed in SignsInstance's (image, title, viewed) order.
            String[] signsSplitter = arrayOfSigns[i].split("#");
            listOfSigns.add(new SignsInstance(signsSplitter[1], signsSplitter[0], viewedOrNot[i]));
        }

        signAdapter = new SignsAdapter(getActivity(), R.layout.signsview, listOfSigns);
        list.setAdapter(signAdapter);
        list.setDivider(null);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent i = new Intent("ACTIVITY_SIGNSARRAY");
                i.putExtra("POSITION", position);
                startActivity(i);
            }
        });
        return v;
    }

    /**
     * Creates a blank list, marked false for compunding use into a list later.
     * @return The newly created blank string array.
     */
    public String[] createBlankList()
    {
        // Returns the all-"false" array and commits the same values joined by "#", e.g.
        // "false#false#false" for three signs, so the stored string and the array agree.
        String[] array = new String[getResources().getStringArray(R.array.signs).length];
        for (int i = 0; i < array.length; i++)
            array[i] = "false";
        String output = "";
        for (int i = 0; i < array.length; i++)
        {
            if (i == array.length - 1)
                output += "false";
            else
                output += "false#";
        }
        getActivity().getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE).edit()
                .putString("SIGNS", output).commit();
        return array;

    }



}
