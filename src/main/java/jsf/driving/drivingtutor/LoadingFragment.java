package jsf.driving.drivingtutor;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class LoadingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Not attached to the container here: the fragment manager adds the returned view and takes
        // it away with the fragment.
        View v = inflater.inflate(R.layout.loadingfragment,
                container, false);

        TextView footer = (TextView) v.findViewById(R.id.loading_fragment_text);
        // The font is loaded from the app's assets on every view creation.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "thin.ttf");



        footer.setTypeface(font);

        footer.setText(getResources().getString(R.string.loading_dialog_text));
        return v;
    }

}
