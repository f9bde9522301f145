/*
 * Turns ShowTellInstance objects into list rows showing the numbered question and a viewed label.
 * Each call inflates the row layout, fills the text, colours the "Viewed"/"Not viewed" label with
 * the pass or fail colour and attaches a quick fade-in animation.
 */
package jsf.driving.drivingtutor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

class ShowTellAdapter extends ArrayAdapter
{

    /**
     * Row layout id given by the caller, inflated again for every row in getView.
     */
    private int resource;
    private Context context;
    private LayoutInflater inflater;


    public ShowTellAdapter(Context context, int textViewResourceId, List<ShowTellInstance> objects) {
        super(context, textViewResourceId, objects);
        resource = textViewResourceId;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView is replaced rather than reused, so every call builds a new row.
        convertView = inflater.inflate(resource, null);
        ShowTellInstance instance = (ShowTellInstance)getItem(position);
        TextView question = (TextView)convertView.findViewById(R.id.showtell_view_question);
        TextView seen = (TextView)convertView.findViewById(R.id.showtell_view_seen);
        LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.showtell_view_layout);
        layout.setBackgroundResource(R.drawable.listview_selecter);

        // The instance position is already one-based, so the first row reads "1: " followed by its
        // question.
        question.setText(instance.getPosition() + ": " +instance.getQuestion());
        // Rows are built fresh, so both branches must set text and colour.
        if (instance.getViewed())
        {
            seen.setText("Viewed");
            seen.setTextColor(context.getResources().getColor(R.color.pass));
        }
        else
        {
            seen.setText("Not viewed");
            seen.setTextColor(context.getResources().getColor(R.color.fail));
        }

        convertView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.quick_fade_in));
        return convertView;
    }

}
