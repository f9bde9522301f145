/*
 * Builds the navigation list's rows from MainInstance items, inflating a header layout for header
 * items and an icon-and-title row for the rest, with the icon looked up by drawable name.
 */
package jsf.driving.drivingtutor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class MainAdapter extends ArrayAdapter
{
    private LayoutInflater inflater;
    private Context context;
    private int resource;

    public MainAdapter(Context context, int textViewResourceId, List<MainInstance> objects)
    {
        super(context, textViewResourceId, objects);
        this.resource = textViewResourceId;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MainInstance instance = (MainInstance) getItem(position);

        if (!instance.getHeader())
        {
            // convertView is never reused and each call inflates anew, so a recycled header view
            // is never shown as a row or the reverse.
            convertView = inflater.inflate(resource, null);

            TextView title = (TextView) convertView.findViewById(R.id.activity_main_title);
            ImageView image = (ImageView) convertView.findViewById(R.id.activity_main_image);

            title.setText(instance.getTitle());

            String drawableID = "drawable/" + instance.getImageId();
            // getIdentifier resolves a name such as drawable/sign_icon in this package and returns
            // 0 when no drawable has that name.
            int imageResource = getContext().getResources().getIdentifier(drawableID, null, getContext().getPackageName());
            image.setImageResource(imageResource);
        }
        else
        {
            convertView = inflater.inflate(R.layout.main_item_header, null);

            TextView title = (TextView) convertView.findViewById(R.id.activity_main_header_title);
            title.setText(instance.getTitle());
        }

        return convertView;
    }

}
