/*
 * Shows one of two pages depending on the position stored in the arguments. Position 0 lists
 * questions from the statistics database that were attempted but never answered correctly. Tapping
 * one opens a read-only dialog with its correct answers ticked, and the retake button offers all
 * of them or one section as a custom untimed test. Any other position lists the theory sections,
 * each opening a section activity. The database is open only while the view is built; click
 * handlers work from lists captured at that time.
 */
package jsf.driving.drivingtutor;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TheoryTestQuestionsFragment extends Fragment{

    /**
     * Set by the constructor but always replaced with the activity in onCreateView.
     */
    Context context;
    /**
     * 0 selects the incorrect-questions page; any other value selects the sections page.
     */
    int position;
    ListView mainList;
    ListView sectionsList;

    public TheoryTestQuestionsFragment() {
        // The framework makes a saved page again with this constructor; onCreateView then reads the
        // position from the arguments and the context from the activity.
    }

    /**
     * Stores the position in the arguments under "POSITION" so a page rebuilt through the
     * no-argument constructor still knows which page it is.
     */
    public TheoryTestQuestionsFragment(int position, Context c) {
        this.position = position;
        this.context = c;
        Bundle arguments = new Bundle();
        arguments.putInt("POSITION", position);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.theorytest_questions_fragment, container, false);
        // Bundle.getInt returns 0 for a missing key, so a fragment without "POSITION" shows the
        // incorrect-questions page.
        position = getArguments().getInt("POSITION");
        context = getActivity();

        // Opened here and closed just before returning; the click handlers below never read it, so
        // they still work after it is closed.
        final StatisticsDatabase db = new StatisticsDatabase(getActivity());
        db.open();

        if (position == 0) {
            mainList = (ListView) rootView.findViewById(R.id.theorytest_question_list);
            final List<TheoryTestQuestionIncorrectInstance> questionNumbersWrong = new ArrayList<>();

            //adds all wrong questions to list
            for (int i = 0; i < db.fetchPlacesCount(); i++) {
                // Keeps only questions never once answered correctly: attempted 3, successful 0 is
                // kept; attempted 3, successful 1 is dropped; never attempted is dropped. The loop
                // index is used both as the database row and as the position in
                // R.array.theoryquestions, so the two must line up.
                if (db.getAttempted(i) != 0 && db.getSuccessful(i) == 0) {
                    // Field 1 of a "#"-separated entry is the question text.
                    String question = context.getResources().getStringArray(R.array.theoryquestions)[i].
                            split("#")[1];
                    questionNumbersWrong.add(new TheoryTestQuestionIncorrectInstance(context, i, db.getAttempted(i), -1,
                            question, false));
                }
            }

            //if the list is empty
            if (questionNumbersWrong.size() == 0) {
                // Clears the whole layout, list and retake button included, and puts a centred
                // message and a large second line in its place.
                RelativeLayout parent = (RelativeLayout) rootView.findViewById(R.id.theorytest_questions_layout);
                parent.removeAllViewsInLayout();

                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

                TextView text = new TextView(context);
                // One typeface is loaded from the assets and shared by both text views.
                Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "thin.ttf");
                text.setTypeface(font);
                text.setTextSize(20);
                text.setTextColor(getResources().getColor(R.color.black));
                text.setGravity(Gravity.CENTER_HORIZONTAL);
                text.setText(context.getString(R.string.theorytest_question_fragment_noquestions));

                TextView smiley = new TextView(context);
                smiley.setTypeface(font);
                smiley.setTextSize(100);
                smiley.setTextColor(getResources().getColor(R.color.black));
                smiley.setGravity(Gravity.CENTER_HORIZONTAL);
                smiley.setText(context.getString(R.string.theorytest_question_fragment_smiley));

                layout.addView(text);
                layout.addView(smiley);
                parent.addView(layout);
            } else {

                mainList.setAdapter(new TheoryTestQuestionIncorrectAdapter(getActivity(), R.layout.theorytest_incorrect, questionNumbersWrong));

                mainList.setFastScrollEnabled(true);
                mainList.setFastScrollAlwaysVisible(true);

                //when a question is selected that isn't a header, this opens a dialog showing the question with its correct answers checked
                mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Click position i indexes straight into questionNumbersWrong, so the
                        // adapter must show exactly that list in the same order.
                        if (!questionNumbersWrong.get(i).getHeader()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            LayoutInflater inflater = getActivity().getLayoutInflater();
                            // Inflated with no parent because the dialog takes the view through
                            // setView.
                            final View v = inflater.inflate(R.layout.theorytest_question_dialog, null);

                            TextView question = (TextView) v.findViewById(R.id.theorytest_question_question);
                            LinearLayout answersLayout = (LinearLayout) v.findViewById(R.id.theorytest_questions_layout);
                            TextView knowledgeAndUnderstanding = (TextView) v.findViewById(R.id.theorytest_question_knowledge);

                            // Re-reads the raw entry using the question index saved in the list
                            // item, not the click position.
                            String[] questionInQuestion = getResources().
                                    getStringArray(R.array.theoryquestions)[questionNumbersWrong.get(i).getIndex()].
                                    split("#");

                            question.setText(questionInQuestion[1]);
                            // Field 0 is the answer key, field 1 the question, and the last field
                            // the explanation. Answers are taken from field 2 for length - 4
                            // fields, so an entry with 7 fields gives 3 answers in fields 2, 3 and
                            // 4.
                            int numberOfAnswers = questionInQuestion.length - 4;
                            List<Integer> indexesOfCorrectAnswers = new ArrayList<>();

                            // Each character is one answer number counted from the first answer. A
                            // key of "02" ticks the first and third answers. Integer.parseInt
                            // throws NumberFormatException on a non-digit character.
                            String answerString = questionInQuestion[0];
                            for (char cc : answerString.toCharArray()) {
                                indexesOfCorrectAnswers.add(Integer.parseInt(cc + ""));
                            }

                            for (int a = 0; a < numberOfAnswers; a++) {
                                CheckBox answer = new CheckBox(context);
                                // Disabled so the box only shows the stored state and cannot be
                                // toggled.
                                answer.setEnabled(false);
                                answer.setText(questionInQuestion[a + 2]);
                                for (int b = 0; b < indexesOfCorrectAnswers.size(); b++) {
                                    if (a == indexesOfCorrectAnswers.get(b)) {
                                        answer.setChecked(true);
                                    }
                                }
                                answer.setTextColor(getResources().getColor(R.color.gray));
                                answer.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox));
                                answersLayout.addView(answer);
                            }

                            // The last field shows the explanation under the answers.
                            knowledgeAndUnderstanding.setText(questionInQuestion[questionInQuestion.length - 1]);

                            builder.setView(v);
                            // A null listener means the button only dismisses the dialog.
                            builder.setPositiveButton(getString(R.string.boxconfirm), null);
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }
                });

                // Joins the stored indexes with "#" and no trailing separator, so indexes 4, 9 and
                // 12 give "4#9#12". The list is never empty in this branch.
                String finalArray = "";

                for (int i = 0; i < questionNumbersWrong.size(); i++) {
                    if (i != questionNumbersWrong.size() - 1) {
                        finalArray += questionNumbersWrong.get(i).getIndex() + "#";
                    } else {
                        finalArray += questionNumbersWrong.get(i).getIndex();
                    }
                }

                // A final copy so the anonymous listeners below can capture it.
                final String referenceFinalArray = finalArray;

                Button b = (Button) rootView.findViewById(R.id.theorytest_question_button);

                //when the retake button is pressed
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<TheoryTestRetakeInstance> sections = new ArrayList<>();
                        List<String> options = new ArrayList<>();
                        String[] sectionsFromMemory = getResources().getStringArray(R.array.theory_sections);

                        // One bucket per entry in R.array.theory_sections. The bucket's position
                        // in the list is its section number.
                        for (int i = 0; i < sectionsFromMemory.length; i++) {
                            sections.add(new TheoryTestRetakeInstance(sectionsFromMemory[i], i, new ArrayList<Integer>()));
                        }

                        for (int i = 0; i < questionNumbersWrong.size(); i++) {
                            // Each question's getSection value picks its bucket by list position,
                            // so it must lie within the number of sections.
                            sections.get(questionNumbersWrong.get(i).getSection()).addIndex(questionNumbersWrong.get(i).getIndex());
                        }

                        List<Integer> toAdd = new ArrayList<>();

                        // Option 0 always retakes every incorrect question.
                        options.add("All : " + questionNumbersWrong.size() + " questions");
                        for (int i = 0; i < sections.size(); i++) {
                            // Empty sections get no option. toAdd records which sections did get
                            // one, in order.
                            if (sections.get(i).getSize() != 0) {
                                options.add(sections.get(i).getName() + " : " + sections.get(i).getSize() + " questions");
                                toAdd.add(i);
                            }
                        }

                        CharSequence[] convertedOptions = options.toArray(new CharSequence[options.size()]);

                        // finalSections lines up with options from position 1 onward. If only
                        // sections 0 and 2 have questions, options are [All, S0, S2], and tapping
                        // item 2 uses finalSections.get(1), which is section 2.
                        final List<TheoryTestRetakeInstance> finalSections = new ArrayList<>();
                        for (int i = 0; i < toAdd.size(); i++) {
                            finalSections.add(sections.get(toAdd.get(i)));
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(context.getString(R.string.theorytest_questions_retakeincorrect));
                        builder.setItems(convertedOptions, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (i == 0) {
                                    // SECTION -1 with CUSTOMQUESTIONS sends a fixed "#"-joined
                                    // list of question indexes, and QUESTIONS gives its length;
                                    // TIMER false turns the timer off.
                                    Intent intent = new Intent("ACTIVITY_SLIDINGTHEORY");
                                    intent.putExtra("TIMER", false);
                                    intent.putExtra("SECTION", -1);
                                    intent.putExtra("QUESTIONS", questionNumbersWrong.size());
                                    intent.putExtra("CUSTOMQUESTIONS", referenceFinalArray);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent("ACTIVITY_SLIDINGTHEORY");
                                    intent.putExtra("TIMER", false);
                                    intent.putExtra("SECTION", -1);
                                    intent.putExtra("QUESTIONS", finalSections.get(i - 1).getSize());
                                    // Sends only that section's indexes, in the order they were
                                    // added from questionNumbersWrong.
                                    intent.putExtra("CUSTOMQUESTIONS", finalSections.get(i - 1).returnPassingString());
                                    startActivity(intent);
                                }
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });
            }
        } else {
            sectionsList = (ListView) rootView.findViewById(R.id.theorytest_question_list);
            // Overrides getView only to force black text on each row of the built-in layout.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), android.R.layout.simple_list_item_1,
                    getResources().getStringArray(R.array.theory_sections)) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view.findViewById(android.R.id.text1);
                    tv.setTextColor(Color.BLACK);
                    return view;
                }
            };

            sectionsList.setAdapter(adapter);

            //when a new section is selected
            sectionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int index, long l) {
                    Intent i = new Intent("ACTIVITY_THEORYSECTION");
                    // The clicked row position is passed as the section number, matching the order
                    // of R.array.theory_sections.
                    i.putExtra("SECTION", index);
                    startActivity(i);
                }
            });

            Button button = (Button) rootView.findViewById(R.id.theorytest_question_button);
            // The sections page has no retake action, so the shared layout's button is hidden.
            button.setVisibility(View.GONE);
        }

        db.close();
        return rootView;
    }
}
