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
        // No attachToRoot flag is passed, so the inflated layout is attached to the container when
        // one is given.
        View v = inflater.inflate(R.layout.loadingfragment,
                container);

        TextView footer = (TextView) v.findViewById(R.id.loading_fragment_text);
        // The font is loaded from the app's assets on every view creation.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "thin.ttf");



        footer.setTypeface(font);

        footer.setText(getResources().getString(R.string.loading_dialog_text));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
