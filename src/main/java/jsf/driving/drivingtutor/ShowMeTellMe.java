/*
 * Builds the show-me/tell-me question list and marks which questions have been opened. Viewed
 * state lives in the SHOWTELLSEEN preference as "#"-joined "true"/"false" tokens, one for each
 * showmetellmequestions entry, and ShowTellElement sets a token to "true" when it shows that
 * question. onCreateView reads the string, rebuilds a blank one when it is missing or has the
 * wrong count, wraps each question in a ShowTellInstance for ShowTellAdapter, and a tap starts an
 * activity by action string with the zero-based row index.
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

public class ShowMeTellMe extends Fragment
{
    List<ShowTellInstance> listOfQuestions;
    ListView mainList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.showmetellme, container, false);
        String viewed = getActivity().getSharedPreferences(
                MainActivity.spName, Context.MODE_PRIVATE).getString("SHOWTELLSEEN", "Error.");
        // Each fallback branch saves a blank string and uses a new array, whose entries all
        // default to false to match it.
        boolean[] values;
        if (!viewed.equals("Error."))
        {
            String[] viewedArray = viewed.split("#");
            // A stored count that differs from the array, e.g. 4 tokens against 5 questions, is
            // discarded so values[i] never runs past the tokens; any token other than "true" reads
            // as false.
            if (viewedArray.length == getResources().getStringArray(R.array.showmetellmequestions).length)
            {
                values = new boolean[viewedArray.length];
                for (int i = 0; i < values.length; i++)
                    if (viewedArray[i].equals("true"))
                        values[i] = true;
                    else
                        values[i] = false;
            }
            else {
                pushBlankList();
                values = new boolean[getResources().getStringArray(R.array.showmetellmequestions).length];
            }
        }
        else {
            pushBlankList();
            values = new boolean[getResources().getStringArray(R.array.showmetellmequestions).length];
        }
        mainList = (ListView) v.findViewById(R.id.showtell_list_main);
        listOfQuestions = new ArrayList<>();
        String[] questionAnswerArray = getResources().getStringArray(R.array.showmetellmequestions);
        for (int i = 0; i < questionAnswerArray.length; i++)
        {
            String[] individualItem = questionAnswerArray[i].split("#");
            // i + 1 is a one-based display number, while the click handler and ShowTellElement use
            // the zero-based position.
            listOfQuestions.add(new ShowTellInstance(i + 1, individualItem[0], values[i]));
        }
        mainList.setAdapter(new ShowTellAdapter(getActivity(), R.layout.showtelllistview, listOfQuestions));
        mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent i = new Intent("ACTIVITY_SHOWMETELLME_ELEMENT");
                i.putExtra("POSITION", position);
                startActivity(i);
            }
        });

        return v;
    }

    /**
     * If no showtell exists, pushes a blank list to the Shared Preferences.
     */
    private void pushBlankList() {
        // Builds one "false" per question joined by "#", e.g. three questions give
        // "false#false#false".
        String output = "";
        for (int i = 0; i < getResources().getStringArray(R.array.showmetellmequestions).length; i++)
        {
            if (i == getResources().getStringArray(R.array.showmetellmequestions).length - 1)
                output += "false";
            else
                output += "false#";
        }
        getActivity().getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE).
                edit().putString("SHOWTELLSEEN", output).commit();
    }
}
