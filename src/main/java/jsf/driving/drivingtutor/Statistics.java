/*
 * Shows the user's progress across theory exams, hazard perception and practical topics. On
 * creation a StatASync task builds a theory card with the overall success rate from
 * StatisticsDatabase and one row per exam in ExamDatabase that has not been hidden. Its
 * onPostExecute then adds a hazard perception card and four practical cards, each built from
 * '#'-separated strings in shared preferences. The card's button starts LoadSections and each exam
 * row starts LoadExam; both show a progress dialog until their AlertDialog is built. The fields
 * more and firstExam are set while the card is built and read afterwards to place tutorial
 * showcases.
 */
package jsf.driving.drivingtutor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.espian.showcaseview.ShowcaseView;

import java.util.ArrayList;
import java.util.List;

/*
Statistics page, providing the user with information to improve their knowledge.
 */

public class Statistics extends Activity {

    /**
     * Containers for the theory and practical cards. StatASync empties both in onPreExecute and
     * refills them in onPostExecute, so rerunning it rebuilds the page rather than appending to
     * it.
     */
    public LinearLayout theoryList, practicalList;
    /**
     * Assigned while the theory card is built and later used as the anchor for the first tutorial
     * showcase, so it must be set before onPostExecute runs.
     */
    Button more;
    boolean loaded = false;
    /**
     * Holds the number button of the first exam row shown; it stays null when every exam is hidden
     * or none exist, which stops the second tutorial from being shown.
     */
    Button firstExam = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statistics);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        theoryList = (LinearLayout) findViewById(R.id.statistics_theory_list);
        practicalList = (LinearLayout) findViewById(R.id.statistics_practical_list);

        // The activity is passed as both the Context and the Activity: the first is used for
        // inflating views and dialogs, the second for anchoring showcases.
        StatASync task = new StatASync(this, this);
        task.execute();
    }

    /**
     * Splits on '#' and parses each part, so "3#17#40" gives {3, 17, 40}. For an empty string,
     * split returns one empty element, so the loop is skipped and a one-element array holding 0
     * comes back; LoadExam filters out empty strings before calling this.
     */
    public int[] convertStringToIntArray(String input) {
        String[] inputSplitter = input.split("#");

        int[] returnInt = new int[inputSplitter.length];

        if (!inputSplitter[0].equals("")) {
            for (int i = 0; i < inputSplitter.length; i++) {
                returnInt[i] = Integer.parseInt(inputSplitter[i]);
            }
        }

        return  returnInt;
    }

    /**
     * Builds the theory card and its exam rows in doInBackground, then attaches them along with
     * the other cards in onPostExecute; it runs on creation and again after an exam is hidden.
     */
    public class StatASync extends AsyncTask<String, Void, View> {

        ProgressDialog dialog;
        Context c;
        Activity act;

        public StatASync(Context c, Activity a) {
            this.c = c;
            this.act = a;
        }

        @Override
        protected View doInBackground(String... strings) {
            LayoutInflater factory = LayoutInflater.from(c);
            // Inflated without a parent, so it can be handed back and attached to theoryList later
            // in onPostExecute.
            final View element = factory.inflate(R.layout.reviewresource_theory, null);

            more = (Button) element.findViewById(R.id.reviewresource_theory_more);
            more.setBackgroundResource(R.drawable.button_drawable);
            more.setText(getString(R.string.statistics_theory_sectionsbutton));
            // Opens the per-section breakdown; LoadSections shows its own progress dialog while it
            // computes.
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoadSections sections = new LoadSections(c);
                    sections.execute();
                }
            });

            TextView title = (TextView) element.findViewById(R.id.reviewresource_theory_title);
            TextView percentageBox = (TextView) element.findViewById(R.id.reviewresource_theory_percentage);
            ProgressBar bar = (ProgressBar) element.findViewById(R.id.reviewresource_theory_progress);
            LinearLayout body = (LinearLayout) element.findViewById(R.id.reviewresource_theory_parent);

            title.setText(getString(R.string.statistics_header_theory));

            StatisticsDatabase db = new StatisticsDatabase(Statistics.this);
            db.open();

            int i, success, attempted;
            success = 0;
            attempted = 0;

            // A question's id is its position in the theoryquestions array; LoadSections and
            // LoadExam use the same positions to look up counts.
            for (i = 0; i < getResources().getStringArray(R.array.theoryquestions).length; i++) {
                success += db.getSuccessful(i);
                attempted += db.getAttempted(i);
            }
            db.close();

            double successD, attemptedD;
            successD = success;
            attemptedD = attempted;

            // For example, 45 successes out of 60 attempts gives 0.75, which becomes 75 and "75%".
            // With no attempts, 0.0/0.0 is NaN, and casting NaN to int gives 0, so the bar and the
            // text show 0.
            double percentage = successD / attemptedD;
            percentage *= 100;

            bar.setProgress((int) percentage);
            percentageBox.setText((int) percentage + "%");

            //Setup next stage
            ExamDatabase eB = new ExamDatabase(Statistics.this);
            eB.open();

            // Exam records are numbered from 1 up to this count, which is why the loop below
            // starts at 1 and includes length.
            int length = eB.fetchPlacesCount();

            final List<View> parentViews = new ArrayList<>();

            if (length > 0) {
                boolean first = true;

                for (i = 1; i <= length; i++) {
                    // A date-time of "viewed" marks an exam the user hid with a long press. Rows
                    // that remain keep their record number in the "#n" label, so the numbering can
                    // have gaps.
                    if (!eB.getDateTime(i).equals("viewed")) {
                        LayoutInflater newInflater = LayoutInflater.from(Statistics.this);
                        View examElement = newInflater.inflate(R.layout.reviewresourceindividual, null);

                        double dTotal = eB.getTotal(i);
                        double dIncorrect = eB.getIncorrect(i);

                        // Score as a share of questions answered correctly. For example, total 50
                        // and incorrect 7 give 43/50 = 0.86, which becomes 86 and counts as a pass
                        // at the check below.
                        double examPercentage = dTotal - dIncorrect;
                        examPercentage /= dTotal;

                        examPercentage *= 100;

                        Button examQuestion = (Button) examElement.findViewById(R.id.reviewindividual_examnumber);
                        TextView examDate = (TextView) examElement.findViewById(R.id.reviewindividual_date);
                        TextView examTime = (TextView) examElement.findViewById(R.id.reviewindividual_time);
                        TextView examCorrect = (TextView) examElement.findViewById(R.id.reviewindividual_correct);
                        TextView examTotal = (TextView) examElement.findViewById(R.id.reviewindividual_total);
                        ProgressBar examProgress = (ProgressBar) examElement.findViewById(R.id.reviewindividual_progress);

                        examQuestion.setText("#" + i);
                        examQuestion.setTextColor(Color.WHITE);
                        examQuestion.setBackgroundResource(R.drawable.button_drawable);

                        // The loop counter changes on each pass, so each listener captures its own
                        // copy of the record number.
                        final int passerI = i;

                        examQuestion.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                LoadExam exam = new LoadExam(c, passerI);
                                exam.execute();
                            }
                        });

                        // A long press asks whether to hide this exam. Confirming stores "viewed"
                        // in place of the record's date-time and reruns the whole task, so the row
                        // disappears.
                        examQuestion.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(Statistics.this);
                                builder.setTitle(getString(R.string.statistics_theory_exam_title));
                                builder.setMessage(getString(R.string.statistics_theory_exam_description));
                                builder.setPositiveButton(getString(R.string.statistics_theory_exam_hide), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        ExamDatabase db = new ExamDatabase(Statistics.this);
                                        db.open();
                                        db.updateViewed(passerI);
                                        db.close();

                                        StatASync async = new StatASync(Statistics.this, Statistics.this);
                                        async.execute();
                                    }
                                });

                                builder.setNegativeButton(getString(R.string.boxcancel), null);

                                AlertDialog newDialog = builder.create();
                                newDialog.show();

                                return true;
                            }
                        });

                        // 86 percent or more colours the score with the pass colour; anything
                        // lower, including a NaN score, takes the fail branch.
                        if (examPercentage >= 86) {
                            examCorrect.setTextColor(getResources().getColor(R.color.pass));
                            examTotal.setTextColor(getResources().getColor(R.color.pass));
                        } else {
                            examCorrect.setTextColor(getResources().getColor(R.color.fail));
                            examTotal.setTextColor(getResources().getColor(R.color.fail));
                        }

                        String dateTime = eB.getDateTime(i);

                        // The stored string holds five '#'-separated parts. Part 2, part 1 and
                        // part 0 are shown in that order as the date, and parts 3 and 4 as hours
                        // and minutes.
                        String[] dateTimeParser = dateTime.split("#");

                        examDate.setText(dateTimeParser[2] + "/" + dateTimeParser[1] + "/" + dateTimeParser[0]);
                        examTime.setText(dateTimeParser[3] + ":" + dateTimeParser[4]);

                        // The opening parenthesis here is closed in the total text on the next
                        // line, so the two views read together as "(correct / total) percent".
                        examCorrect.setText("(" + (eB.getTotal(i) - eB.getIncorrect(i)));
                        examTotal.setText("/ " + eB.getTotal(i) + ") " + (int) examPercentage + "%");

                        examProgress.setProgress((int) examPercentage);

                        parentViews.add(examElement);

                        // Only the first visible row is kept as the anchor for the exam tutorial.
                        if (first) {
                            firstExam = examQuestion;
                            first = false;
                        }
                    }
                }

            }

            eB.close();

            // The rows are attached only after all reads are done and the exam database is closed.
            for (i = 0; i < parentViews.size(); i++) {
                body.addView(parentViews.get(i));
            }

            // The height of the body is set to MATCH_PARENT through its existing layout params
            // before the card is returned and attached.
            ViewGroup.LayoutParams p = body.getLayoutParams();
            p.height = ViewGroup.LayoutParams.MATCH_PARENT;
            loaded = true;

            return element;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground. The dialog stays up until onPostExecute
            // dismisses it.
            dialog = new ProgressDialog(c);
            dialog.setMessage(getResources().getString(R.string.splash_screen_loading));
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);

            // Clearing both lists here lets a rerun after hiding an exam replace the old cards
            // instead of duplicating them.
            theoryList.removeAllViews();
            practicalList.removeAllViewsInLayout();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(View view) {
            super.onPostExecute(view);
            theoryList.addView(view);
            theoryList.addView(hazardPerception());

            // Each practical card reads its preference key as a '#'-separated list of
            // "true"/"false" viewed flags.
            practicalList.addView(finishedPracticalOverview(getResources().getString(R.string.app_name_manoeveur), "MANOEVEUR"));
            practicalList.addView(finishedPracticalOverview(getResources().getString(R.string.app_name_showmetellme), "SHOWTELLSEEN"));
            practicalList.addView(finishedPracticalOverview(getResources().getString(R.string.app_name_situations), "SITUATION"));
            practicalList.addView(finishedPracticalOverview(getResources().getString(R.string.app_name_signs), "SIGNS"));

            dialog.dismiss();

            // At most one showcase appears per run. On the first visit, tutorial 7 points at the
            // sections button and STATISTICS_SEEN_1 is stored. On later visits, if an exam row
            // exists and STATISTICS_SEEN_2 is unset, tutorial 8 points at the first exam. The
            // else-if condition is simply the negation of the first test.
            if (!getSharedPreferences(MainActivity.spName, MODE_PRIVATE).getBoolean("STATISTICS_SEEN_1", false)) {
                ShowcaseView.ConfigOptions options = new ShowcaseView.ConfigOptions();
                options.showcaseId = 7;
                ShowcaseView.insertShowcaseView(more, act, R.string.tutorial_07_title, R.string.tutorial_07_message, options);
                getSharedPreferences(MainActivity.spName, MODE_PRIVATE).edit().putBoolean("STATISTICS_SEEN_1", true).commit();
            } else if (getSharedPreferences(MainActivity.spName, MODE_PRIVATE).getBoolean("STATISTICS_SEEN_1", false)) {
                if (firstExam != null) {
                    if (!getSharedPreferences(MainActivity.spName, MODE_PRIVATE).getBoolean("STATISTICS_SEEN_2", false)) {
                        ShowcaseView.ConfigOptions options = new ShowcaseView.ConfigOptions();
                        options.showcaseId = 8;
                        ShowcaseView.insertShowcaseView(firstExam, act, R.string.tutorial_08_title, R.string.tutorial_08_message, options);
                        getSharedPreferences(MainActivity.spName, MODE_PRIVATE).edit().putBoolean("STATISTICS_SEEN_2", true).commit();
                    }
                }
            }
        }
    }

    /**
     * Builds a dialog with one progress row per theory section, working out each section's success
     * rate from the per-question counts.
     */
    public class LoadSections extends AsyncTask<String, Void, AlertDialog.Builder> {

        Context c;
        ProgressDialog dialog;

        public LoadSections(Context c) {
            this.c = c;
        }

        @Override
        protected AlertDialog.Builder doInBackground(String... strings) {
            AlertDialog.Builder builder = new AlertDialog.Builder(c);
            LinearLayout layout = new LinearLayout(getApplicationContext());
            layout.setOrientation(LinearLayout.VERTICAL);

            String[] sections = getResources().getStringArray(R.array.theory_sections);

            // Section i is matched by its position in theory_sections against the section number
            // stored in each question string.
            for (int i = 0; i < sections.length; i++) {
                Typeface font = Typeface.createFromAsset(c.getAssets(), "regular.ttf");
                LayoutInflater inflater = LayoutInflater.from(c);
                View v = inflater.inflate(R.layout.reviewresourceindividual_sections, null);

                TextView title = (TextView) v.findViewById(R.id.reviewindividual_date);
                ProgressBar bar = (ProgressBar) v.findViewById(R.id.reviewindividual_progress);
                TextView total = (TextView) v.findViewById(R.id.reviewindividual_total);

                title.setTypeface(font);
                title.setText(Html.fromHtml("<b>" + sections[i] + "</b>"));

                //Find the questions needed.
                List<Integer> indexesOfCorrect = new ArrayList<>();
                String[] theoryQuestions = getResources().getStringArray(R.array.theoryquestions);

                //Attempted
                int totalAttempted = 0;

                //Successful
                int totalSuccessful = 0;

                for (int a = 0; a < theoryQuestions.length; a++) {
                    // The section number is the second-to-last '#' field of a question string. For
                    // example, a string ending in "#3#explanation" belongs to section 3.
                    int sectionId = Integer.parseInt(theoryQuestions[a].split("#")[theoryQuestions[a].split("#").length - 2]);

                    if (sectionId == i) {
                        indexesOfCorrect.add(a);
                    }
                }

                // Counts are summed only over the question positions collected above for this
                // section.
                StatisticsDatabase db = new StatisticsDatabase(Statistics.this);
                db.open();

                for (int b = 0; b < indexesOfCorrect.size(); b++) {
                    totalAttempted += db.getAttempted(indexesOfCorrect.get(b));
                    totalSuccessful += db.getSuccessful(indexesOfCorrect.get(b));
                }

                double totalAttemptedD = totalAttempted;
                double totalSuccessfulD = totalSuccessful;

                // As in the theory card, no attempts gives NaN here, and the progress bar then
                // receives 0.
                double percentage = totalSuccessfulD / totalAttemptedD;
                percentage *= 100;

                bar.setProgress((int)percentage);

                // Three text cases: no attempts shows nothing, attempts without any success show
                // "0%", and otherwise the rate is shown. For example, 3 successes out of 4
                // attempts shows "75%".
                if (totalSuccessfulD == 0 && totalAttempted == 0) {
                    total.setText("");
                } else if (totalSuccessfulD == 0) {
                    total.setText("0%");
                } else {
                    total.setText((int) percentage + "%");
                }

                db.close();

                layout.addView(v);
            }

            // Only the builder is returned; the dialog is created and shown on the UI thread in
            // onPostExecute.
            builder.setTitle(getString(R.string.statistics_sections_title));
            builder.setPositiveButton(getResources().getString(R.string.boxconfirm), null);
            ScrollView scrollView = new ScrollView(c);
            scrollView.addView(layout);
            builder.setView(scrollView);

            return builder;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(c);
            dialog.setMessage(getResources().getString(R.string.splash_screen_loading));
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected void onPostExecute(AlertDialog.Builder builder) {
            // The result dialog is shown before the progress dialog is dismissed.
            AlertDialog dialogBox = builder.create();
            dialogBox.show();
            dialog.dismiss();
        }
    }

    /**
     * Builds a dialog for one exam record that lists the questions answered correctly and
     * incorrectly under two header rows. Tapping a question opens its answers and explanation.
     */
    public class LoadExam extends AsyncTask<String, Void, AlertDialog.Builder> {

        Context c;
        int examIndex;
        ProgressDialog dialog;

        public LoadExam(Context c, int examIndex) {
            this.examIndex = examIndex;
            this.c = c;
        }

        @Override
        protected AlertDialog.Builder doInBackground(String... strings) {
            AlertDialog.Builder builder = new AlertDialog.Builder(c);
            List<TheoryTestQuestionIncorrectInstance> listForBuilder = new ArrayList<>();

            //Fetch the main questions
            String[] theoryQuestions = getResources().getStringArray(R.array.theoryquestions);

            //Open the Database
            ExamDatabase eDB = new ExamDatabase(c);
            eDB.open();

            // Both strings hold '#'-separated question positions. A value of "null" or an empty
            // string means that group has no questions, and its header is then left out as well.
            String correct = eDB.getCorrectIndexesString(examIndex);
            String incorrect = eDB.getIncorrectIndexesString(examIndex);

            eDB.close();

            StatisticsDatabase sDB = new StatisticsDatabase(c);
            sDB.open();

            if (!correct.equals("null") && !correct.equals("")) {
                int[] correctIndexes = convertStringToIntArray(correct);

                // Header rows use -1 for the index and counts and set the header flag; the item
                // click handler ignores them.
                listForBuilder.add(new TheoryTestQuestionIncorrectInstance(c, -1, -1, -1, getString(R.string.statistics_exam_header_correct), true));

                for (int i = 0; i < correctIndexes.length; i++) {
                    // Each row carries the question position, its lifetime attempted and
                    // successful counts, and the question text from field 1 of the question
                    // string.
                    listForBuilder.add(new TheoryTestQuestionIncorrectInstance(c, correctIndexes[i], sDB.getAttempted(correctIndexes[i]), sDB.getSuccessful(correctIndexes[i]), theoryQuestions[correctIndexes[i]].split("#")[1], false));
                }
            }

            if (!incorrect.equals("null") && !incorrect.equals("")) {
                int[] incorrectIndexes = convertStringToIntArray(incorrect);

                listForBuilder.add(new TheoryTestQuestionIncorrectInstance(c, -1, -1, -1, getString(R.string.statistics_exam_header_incorrect), true));

                for (int i = 0; i < incorrectIndexes.length; i++) {
                    listForBuilder.add(new TheoryTestQuestionIncorrectInstance(c, incorrectIndexes[i], sDB.getAttempted(incorrectIndexes[i]), sDB.getSuccessful(incorrectIndexes[i]), theoryQuestions[incorrectIndexes[i]].split("#")[1], false));
                }
            }

            ListView view = new ListView(c);
            view.setAdapter(new TheoryTestQuestionIncorrectAdapter(c, R.layout.theorytest_incorrect, listForBuilder));
            // The listener reads this same list, so a clicked position maps directly to the entry
            // shown at that row.
            final List<TheoryTestQuestionIncorrectInstance> finalList = listForBuilder;

            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (!finalList.get(i).getHeader()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(c);
                        View v = View.inflate(c, R.layout.theorytest_question_dialog, null);
                        TextView question = (TextView) v.findViewById(R.id.theorytest_question_question);
                        LinearLayout answersLayout = (LinearLayout) v.findViewById(R.id.theorytest_questions_layout);
                        TextView knowledgeAndUnderstanding = (TextView) v.findViewById(R.id.theorytest_question_knowledge);

                        // Question strings are laid out as: field 0 holds the correct answer
                        // digits, field 1 the question text, fields 2 up to length-3 the answers,
                        // field length-2 the section, and the last field the explanation.
                        String[] questionInQuestion = getResources().getStringArray(R.array.theoryquestions)[finalList.get(i).getIndex()].split("#");
                        question.setText(questionInQuestion[1]);
                        // Four fields are not answers. For example, 8 fields give 4 answers in
                        // fields 2 to 5.
                        int numberOfAnswers = questionInQuestion.length - 4;

                        List<Integer> indexesOfCorrectAnswers = new ArrayList<>();

                        String answerString = questionInQuestion[0];
                        // Each character of field 0 is read as one zero-based answer position, so
                        // "13" marks the second and fourth answers as correct. Because of this,
                        // only positions 0 to 9 can be expressed.
                        char[] answerCharArray = answerString.toCharArray();

                        for (char cc : answerCharArray) {
                            indexesOfCorrectAnswers.add(Integer.parseInt("" + cc));
                        }

                        for (int a = 0; a < numberOfAnswers; a++) {
                            CheckBox answer = new CheckBox(c);
                            // The boxes are disabled and only display which answers are correct;
                            // the user cannot change them.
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

                        knowledgeAndUnderstanding.setText(questionInQuestion[questionInQuestion.length - 1]);

                        builder.setView(v);
                        builder.setPositiveButton(getString(R.string.boxconfirm), null);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
            });

            view.setDividerHeight(0);

            builder.setView(view);
            builder.setTitle(getString(R.string.statistics_exam_header_title) + " #" + examIndex);
            builder.setPositiveButton(getString(R.string.boxconfirm), null);

            // The statistics database stays open until every row has read its counts.
            sDB.close();
            return builder;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(c);
            dialog.setMessage(getResources().getString(R.string.splash_screen_loading));
            dialog.show();
        }

        @Override
        protected void onPostExecute(AlertDialog.Builder builder) {
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            dialog.dismiss();
        }
    }

    /**
     * Works out the hazard perception score from two parallel '#'-separated preference strings:
     * per-clip scores and per-clip viewed flags. Each viewed clip adds 5 to the possible total.
     * For example, viewed "true#false#true" with scores "4#0#3" gives 7/10, which is 70% and the
     * good colour. Scores of 45 to under 59 get the average colour and anything lower the fail
     * colour. If no clip was viewed, the total is 0, the result is NaN, the text shows 0% and the
     * fail branch is taken.
     */
    public View hazardPerception() {
        LayoutInflater factory = LayoutInflater.from(this);
        final View hazardOverview = factory.inflate(R.layout.reviewresource, null);
        TextView header = (TextView) hazardOverview.findViewById(R.id.statistics_title);
        TextView stats = (TextView) hazardOverview.findViewById(R.id.statistics_details);
        ProgressBar progress = (ProgressBar) hazardOverview.findViewById(R.id.statistics_progressbar);

        ImageView colour = (ImageView) hazardOverview.findViewById(R.id.statistics_progresscolour1);

        header.setText(getResources().getString(R.string.app_name_hazardperception));

        String scoreValues = getSharedPreferences(MainActivity.spName, MODE_PRIVATE).getString("HAZARDPERCEPTIONSCORE", "Error");
        String viewedValues = getSharedPreferences(MainActivity.spName, MODE_PRIVATE).getString("HAZARDPERCEPTION", "Error");

        // "Error" is the default that marks a missing key. If either key is missing, or the two
        // lists differ in length, both are rewritten as blank lists.
        if (!scoreValues.equals("Error") && !viewedValues.equals("Error")) {
            String[] scoresArray = scoreValues.split("#");
            String[] viewedArray = viewedValues.split("#");

            if (scoresArray.length == viewedArray.length) {
                int total = 0;
                int scores = 0;

                for (int i = 0; i < viewedArray.length; i++) {
                    if (viewedArray[i].equals("true")) {
                        total += 5;
                        // Only entries for viewed clips are parsed, so scores for unviewed clips
                        // are never read as numbers.
                        int score = Integer.parseInt(scoresArray[i]);
                        scores += score;
                    }
                }

                double totalD = total;
                double scoresD = scores;

                double percentage = scoresD / totalD;
                percentage *= 100;

                progress.setProgress((int) percentage);
                stats.setText((int) percentage + "%");

                if (percentage >= 59) {
                    colour.setBackgroundColor(getResources().getColor(R.color.good));
                } else if (percentage >= 45 && percentage < 59) {
                    colour.setBackgroundColor(getResources().getColor(R.color.average));
                } else {
                    colour.setBackgroundColor(getResources().getColor(R.color.fail));
                }
            } else {
                stats.setText("0%");
                progress.setProgress(0);
                colour.setBackgroundColor(getResources().getColor(R.color.fail));
                createBlankScores("HAZARDPERCEPTIONSCORE", "0");
                createBlankScores("HAZARDPERCEPTION", "false");
            }
        } else {
            stats.setText("0%");
            progress.setProgress(0);
            colour.setBackgroundColor(getResources().getColor(R.color.fail));
            createBlankScores("HAZARDPERCEPTIONSCORE", "0");
            createBlankScores("HAZARDPERCEPTION", "false");
        }

        return hazardOverview;
    }

    /**
     * Stores one filler value per entry of the hazardperception array, joined by '#'. For example,
     * three entries with "false" give "false#false#false", and an empty array stores an empty
     * string. commit writes synchronously before the method returns.
     */
    public void createBlankScores(String memoryReference, String filler) {
        String data = "";
        for (int i = 0; i < getResources().getStringArray(R.array.hazardperception).length; i++) {
            if (i == getResources().getStringArray(R.array.hazardperception).length-1) {
                data += filler;
            } else {
                data += filler + "#";
            }
        }

        getSharedPreferences(MainActivity.spName, MODE_PRIVATE).edit().putString(memoryReference, data).commit();
    }


    /**
     * Builds a card showing how many entries of a practical topic are marked "true". For example,
     * "true#false#true#true" gives 3 of 4, which is 75% and the average colour because it is one
     * short of the total. If the key is missing, both counts stay 0: the percentage is NaN and
     * shows as 0, and since the counts are equal the good colour is used.
     */
    public View finishedPracticalOverview(String appName, String preferencesName) {
        LayoutInflater factory = LayoutInflater.from(this);
        final View practicalOverview = factory.inflate(R.layout.reviewresource, null);
        TextView header = (TextView) practicalOverview.findViewById(R.id.statistics_title);
        TextView stats = (TextView) practicalOverview.findViewById(R.id.statistics_details);
        ProgressBar progress = (ProgressBar) practicalOverview.findViewById(R.id.statistics_progressbar);

        ImageView colour = (ImageView) practicalOverview.findViewById(R.id.statistics_progresscolour1);

        header.setText(appName);

        String relatedInfo = getSharedPreferences(MainActivity.spName, MODE_PRIVATE).getString(preferencesName, "Error.");

        double viewedCount = 0.0;
        double totalCount = 0.0;

        if (!relatedInfo.equals("Error.")) {
            String[] trueFalseArray = relatedInfo.split("#");

            viewedCount = 0;
            totalCount = trueFalseArray.length;

            for (int i = 0; i < trueFalseArray.length; i++) {
                if (trueFalseArray[i].equals("true")) {
                    viewedCount++;
                }
            }
        }

        double percentage = (viewedCount/totalCount)*100;

        stats.setText("(" + (int)viewedCount + " / " + (int)totalCount + ") " + (int)percentage + "%");

        // The colour is based on counts rather than the percentage: all viewed gives good, exactly
        // one missing gives average, and anything else gives poor.
        if (viewedCount == totalCount) {
            colour.setBackgroundColor(getResources().getColor(R.color.good));
        } else if (viewedCount == totalCount-1) {
            colour.setBackgroundColor(getResources().getColor(R.color.average));
        } else {
            colour.setBackgroundColor(getResources().getColor(R.color.poor));
        }

        progress.setProgress((int) percentage);

        return practicalOverview;
    }

    /**
     * The action bar's up arrow behaves like the back button, closing this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
