/*
 * Fills each row of a manoeuvre list from a ManoeveurInstance: title, description, a coloured
 * viewed or not-viewed label, and an optional picture looked up by drawable name. Rows are reused
 * through the ViewHolder kept in each row's tag, so the row's child views are looked up once when
 * it is first inflated. After that, every call to getView only rebinds values.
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

class ManoeveurAdapter extends ArrayAdapter<ManoeveurInstance> {

    /**
     * Layout id passed to the constructor; getView inflates it for every new row, so it must
     * contain all five ids looked up there.
     */
    private int resource;
    private LayoutInflater inflater;

    public ManoeveurAdapter( Context ctx, int resourceId, List<ManoeveurInstance> objects ) {
        super( ctx, resourceId, objects );
        resource = resourceId;
        inflater = LayoutInflater.from( ctx );
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            // Inflated without a parent, so the row is not attached here; the list attaches the
            // returned view itself.
            convertView = inflater.inflate(resource, null);

            holder = new ViewHolder();
            holder.title = (TextView)convertView.findViewById(R.id.manoeveur_element_title);
            holder.description = (TextView)convertView.findViewById(R.id.manoeveur_element_description);
            holder.seen = (TextView)convertView.findViewById(R.id.manoeveur_element_viewed);
            holder.mainView = (LinearLayout)convertView.findViewById(R.id.manoeveur_element_layout);
            holder.image = (ImageView)convertView.findViewById(R.id.manoeveur_element_image);
            // The selector background is set only when the row is first made; reused rows keep it,
            // so it does not need to be set again on each bind.
            holder.mainView.setBackgroundResource(R.drawable.listview_selecter);

            // The holder rides on the view so the else branch below can get it back without
            // calling findViewById again.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ManoeveurInstance element = getItem( position );

        holder.title.setText( element.getTitle() );
        holder.description.setText( element.getDescription() );

        // Only the exact string "true" counts as viewed; anything else, such as "false", shows the
        // not-viewed label. Both branches set text and colour, because a recycled row still
        // carries the previous item's values.
        if(element.getViewed().equals("true")){

            holder.seen.setText("Viewed!");
            holder.seen.setTextColor(getContext().getResources().getColor(R.color.pass));

        }else{

            holder.seen.setText("Not viewed!");
            holder.seen.setTextColor(getContext().getResources().getColor(R.color.fail));

        }

        // The string "null", not a Java null, marks an item with no picture, and clears the
        // recycled row's picture. Any other name is looked up as a drawable at runtime, so it must
        // match a drawable resource name.
        if(!element.getImage().equals("null")) {

            String pathImage = "drawable/" + element.getImage();

            // Turns a name such as "drawable/corner1" into a resource id at runtime; Android
            // returns 0 when no resource has that name.
            int imageResource = getContext().getResources().getIdentifier(pathImage, null, getContext().getPackageName());

            holder.image.setImageResource(imageResource);

            // The fade-in is attached on every bind that has a picture, including rebinds of
            // recycled rows.
            holder.image.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));

        }else{

            holder.image.setImageDrawable(null);

        }

        return convertView;

    }

    private static class ViewHolder{

        public TextView title;
        public TextView description;
        public TextView seen;
        public LinearLayout mainView;
        public ImageView image;

    }
}
