/*
 * Binds SignsInstance rows to the signs list with the view-holder pattern. A row is inflated only
 * when the list offers no recycled view, and its child views are looked up once and kept in a
 * ViewHolder tag. Each call then rewrites the title, the "Viewed!"/"Not viewed!" label with its
 * pass or fail colour, and the image, so a recycled row keeps nothing from the item it showed
 * before.
 */
package jsf.driving.drivingtutor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The signs adapter to display the items correctly.
 */
class SignsAdapter extends ArrayAdapter
{
    private int resource;
    private LayoutInflater inflater;

    public SignsAdapter(Context context, int textViewResourceId, List<SignsInstance> list) {
        super(context, textViewResourceId, list);
        resource = textViewResourceId;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        ViewHolder holder = null;
        if (view == null)
        {
            // Inflating against parent without attaching gives the row the list's layout
            // parameters; the list attaches it itself.
            view = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.signs_element_title);
            holder.seen = (TextView) view.findViewById(R.id.signs_element_viewed);
            holder.mainView = (LinearLayout) view.findViewById(R.id.signs_element_layout);
            holder.image = (ImageView) view.findViewById(R.id.signs_element_image);
            holder.mainView.setBackgroundResource(R.drawable.listview_selecter);
            // Storing the holder on the row lets a recycled view skip the findViewById lookups in
            // the else branch.
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)view.getTag();
        }
        SignsInstance item = (SignsInstance)getItem(position);
        holder.title.setText(item.getTitle());
        // Viewed is compared as a string; anything but exactly "true" shows as not viewed.
        if (item.getViewed().equals("true"))
        {
            holder.seen.setText("Viewed!");
            holder.seen.setTextColor(getContext().getResources().getColor(R.color.pass));
        }
        else
        {
            holder.seen.setText("Not viewed!");
            holder.seen.setTextColor(getContext().getResources().getColor(R.color.fail));
        }
        // The literal "null" marks a sign without an image; the recycled row's image is then
        // cleared.
        if (!item.getImage().equals("null"))
        {
            String drawableID = "drawable/" + item.getImage();

            // The image name becomes a drawable id by lookup by name in this package.
            int imageResource = getContext().getResources().getIdentifier(drawableID, null, getContext().getPackageName());
            holder.image.setImageResource(imageResource);
        }
        else
        {
            holder.image.setImageDrawable(null);
        }
        return view;
    }


    private static class ViewHolder
    {
        public TextView title;
        public TextView description;
        public TextView seen;
        public ImageView image;
        public LinearLayout mainView;
    }

}
