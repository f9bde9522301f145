/*
 * Shows the welcome screen, with its footer in a font loaded from assets and its text chosen by
 * the current orientation, and clears the saved FIRSTRUN flag whenever the screen is paused.
 */
package jsf.driving.drivingtutor;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

//Welcome page, content inflated
public class HomeFragment extends Fragment {

    /**
     * The framework re-creates fragments through a public no-argument constructor, so one must
     * exist.
     */
    public HomeFragment(){
        //Require an empty constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.home_fragment,
                container, false);

        TextView footer = (TextView) v.findViewById(R.id.home_fragment_footer);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "thin.ttf");



        footer.setTypeface(font);


        // Portrait and landscape each get their own footer string.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            footer.setText(getResources().getString(R.string.main_activity_home_footer_portrait));
        }
        else{
            footer.setText(getResources().getString(R.string.main_activity_home_footer_landscape));
        }


        return v;
    }

    @Override
    public void onPause(){
        super.onPause();

        // Leaving the home screen once marks the first run as over; commit writes synchronously.
        getActivity().getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE).edit().putBoolean("FIRSTRUN", false).commit();
    }

}
