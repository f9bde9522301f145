/*
 * Binds TheoryTestQuestionIncorrectInstance items into one row layout that holds four text views,
 * and chooses which of them show. A header row shows only the header view, filled from
 * getQuestion. A question row shows the question and the attempted count, plus the successful
 * count when it is not negative. Rows are recycled, so every branch sets the visibility of all
 * four views.
 */
package jsf.driving.drivingtutor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of theory questions with their counts, used by the theory test's incorrect-questions page
 * and by the statistics exam dialog. A header row shows only its title.
 */
class TheoryTestQuestionIncorrectAdapter extends ArrayAdapter<TheoryTestQuestionIncorrectInstance> {

    private int resource;
    private LayoutInflater inflater;

    public TheoryTestQuestionIncorrectAdapter(Context context, int resource, List<TheoryTestQuestionIncorrectInstance> list) {
        super(context, resource, list);
        // Kept so that getView inflates the same layout the superclass was given.
        this.resource = resource;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view may last have shown a header or a question row. That is why neither
        // branch below leaves any view's visibility untouched.
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(resource, parent, false);
        }
        TextView header = (TextView) view.findViewById(R.id.theorytest_incorrect_header);
        TextView question = (TextView) view.findViewById(R.id.theorytest_incorrect_question);
        TextView attempted = (TextView) view.findViewById(R.id.theorytest_incorrect_attempted);
        TextView successful = (TextView) view.findViewById(R.id.theorytest_incorrect_successful);
        TheoryTestQuestionIncorrectInstance item = getItem(position);
        // For a header row, getQuestion holds the title, and the counts are ignored.
        if (item.getHeader()) {
            header.setText(item.getQuestion());
            header.setVisibility(View.VISIBLE);
            question.setVisibility(View.GONE);
            attempted.setVisibility(View.GONE);
            successful.setVisibility(View.GONE);
        } else {
            header.setVisibility(View.GONE);
            question.setText(item.getQuestion());
            question.setVisibility(View.VISIBLE);
            // The count is formatted into a string resource as its argument, rather than
            // concatenated.
            attempted.setText(getContext().getString(R.string.theorytest_incorrect_attempted, item.getAttempted()));
            attempted.setVisibility(View.VISIBLE);
            // Successes are shown only where the caller gives them (-1 means not given).
            if (item.getSuccessful() >= 0) {
                successful.setText(getContext().getString(R.string.theorytest_incorrect_successful, item.getSuccessful()));
                successful.setVisibility(View.VISIBLE);
            } else {
                successful.setVisibility(View.GONE);
            }
        }
        return view;
    }
}
