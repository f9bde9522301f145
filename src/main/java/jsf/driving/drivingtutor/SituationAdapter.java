/*
 * Binds SituationInstance rows to a list with the view-holder pattern. When no recycled row is
 * given, one is inflated and its title, description, viewed label, image and layout views are
 * looked up once into a ViewHolder stored as the row's tag. Each call then overwrites every field
 * from the item at that position, colouring the label with the pass or fail colour, so a recycled
 * row carries nothing over from its previous item.
 */
package jsf.driving.drivingtutor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The custom adapter to display the items correctly.
 */
class SituationAdapter extends ArrayAdapter {

    private int resource;
    private LayoutInflater inflater;

    public SituationAdapter(Context context, int textViewResourceId, List<SituationInstance> list) {
        super(context, textViewResourceId, list);
        resource = textViewResourceId;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Sets up the list.
     * @param position The position to set up.
     * @param convertView The convertview for recycling.
     * @param parent The parent of the view (list).
     * @return The view for the item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        ViewHolder holder = null;
        if (view == null)
        {
            // Inflated with parent for its layout parameters but not attached; the list adds the
            // row itself.
            view = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.situation_element_title);
            holder.description = (TextView) view.findViewById(R.id.situation_element_description);
            holder.seen = (TextView) view.findViewById(R.id.situation_element_viewed);
            holder.mainView = (LinearLayout) view.findViewById(R.id.situation_element_layout);
            holder.image = (ImageView) view.findViewById(R.id.situation_element_image);
            holder.mainView.setBackgroundResource(R.drawable.listview_selecter);
            // Later calls that get this row back read the holder from its tag instead of searching
            // the views again.
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)view.getTag();
        }
        SituationInstance item = (SituationInstance)getItem(position);
        holder.title.setText(item.getTitle());
        holder.description.setText(item.getDescription());
        // Viewed is a string flag; only exactly "true" shows "Viewed!", anything else "Not
        // viewed!".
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
        // The literal "null" means the situation has no image, and the image view, which may be a
        // recycled row's, is then cleared.
        if (!item.getImage().equals("null"))
        {
            String drawableID = "drawable/" + item.getImage();
            // The name is resolved to a drawable id by name in this package, so it must match a
            // drawable file name.
            int imageResource = getContext().getResources().getIdentifier(drawableID, null, getContext().getPackageName());
            holder.image.setImageResource(imageResource);
            // The fade-in is set on every bind that shows an image, recycled rows included.
            holder.image.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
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
