/*
 * Runs a driving-theory quiz as a swipeable pager of question pages, then scores it, stores the
 * result and lets the user step through the questions they got wrong. onCreate chooses
 * question_order from a custom list, a random draw or a section filter. setUpQuestions expands
 * each chosen question into one TheoryExamAnswer per option in the shared answers list, and the
 * pager makes one QuestionFragment per page that reads and writes those answers and
 * flaggedQuestionsArray. An optional countdown runs on timerThread: onResume starts it and onPause
 * stops it, keeping the seconds left. Finishing, from the dialog or when the countdown ends, runs
 * SubmitScores, which sets showMenu, updates the statistics and exam databases and swaps in a
 * results view.
 */
package jsf.driving.drivingtutor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.espian.showcaseview.ShowcaseView;
import com.espian.showcaseview.ShowcaseViews;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class SlidingTheory extends FragmentActivity {

	/**
	 * Shows either the countdown as mm:ss or the text "No timer"; it is set only from the UI
	 * thread.
	 */
	TextView timerBox;
	ViewPager pager;
	SlidingTheoryPageAdapter adapter;
	/**
	 * Stays false while the exam runs and becomes true once SubmitScores starts. It is volatile
	 * because timerThread reads it to decide whether to submit.
	 */
	volatile boolean showMenu = false;
	String[] mainQuestionArray;
	/**
	 * Maps each page position to an index into the theoryquestions array; its length is the page
	 * count and the size of flaggedQuestionsArray.
	 */
	int[] question_order;
	/**
	 * Holds one entry per answer option, added question by question in page order, so each
	 * question's options sit next to each other. Several scans depend on that grouping to stop
	 * early.
	 */
	List<TheoryExamAnswer> answers;
	private int sectionNumber;
	timerThread timingsThread;
	/**
	 * Comes from the QUESTIONS extra, but getSectionIndexes overwrites it with the section size;
	 * onResume gives 68 seconds of countdown per question.
	 */
	private int numberOfQuestions;
	/**
	 * Seconds left, saved by onPause; 0 tells onResume to start a fresh countdown.
	 */
	private int holderTime = 0;
	/**
	 * One flag per page position, toggled by each page's flag button.
	 */
	boolean[] flaggedQuestionsArray;
	private boolean timer;
	boolean tutorialPending = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are inner fragments that only this activity can make, so the saved ones are not
		// restored: the pager makes them again and still returns to the saved page.
		super.onCreate(null);
		setContentView(R.layout.slidingtheory);
		// The launching intent must carry extras; missing TIMER, QUESTIONS and SECTION keys read
		// as false, 0 and 0.
		timer = getIntent().getExtras().getBoolean("TIMER");
		numberOfQuestions = getIntent().getExtras().getInt("QUESTIONS");
		sectionNumber = getIntent().getExtras().getInt("SECTION");
		String customQuestions = getIntent().getExtras().getString("CUSTOMQUESTIONS", "null");
		mainQuestionArray = getResources().getStringArray(R.array.theoryquestions);
		// The literal string "null", or no extra at all, means no custom list was passed. Otherwise
		// the extra is a '#'-separated list of theoryquestions indexes, used in the given order.
		if (!customQuestions.equals("null")) {
			// For example "12#40#7" gives pages showing questions 12, 40 and 7, in that order.
			String[] tempQuestions = customQuestions.split("#");
			question_order = new int[tempQuestions.length];
			for (int i = 0; i < tempQuestions.length; i++) {
				question_order[i] = Integer.parseInt(tempQuestions[i]);
			}
		} else if (sectionNumber < 0 && numberOfQuestions > 0) {
			question_order = generateRandomOrder(numberOfQuestions, mainQuestionArray.length);
		} else {
			// Any other case takes every question of the given section, which also resets
			// numberOfQuestions.
			question_order = getSectionIndexes();
		}
		flaggedQuestionsArray = new boolean[question_order.length];
		// Must run after question_order is final and before the adapter exists, because each page
		// reads answers when it is built.
		setUpQuestions();
		adapter = new SlidingTheoryPageAdapter(getSupportFragmentManager());
		pager = (ViewPager)findViewById(R.id.pager);
		pager.setAdapter(adapter);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		timerBox = (TextView)findViewById(R.id.timer);
	}
	
	public SlidingTheoryPageAdapter getAdapter() {
		return adapter;
	}
	
	/**
	 * Each theoryquestions entry is a '#'-separated record whose second-to-last field is its
	 * section id. Matching indexes are collected in resource order, so an entry ending
	 * "...#3#text" goes into section 3. A non-numeric id throws NumberFormatException.
	 */
	private int[] getSectionIndexes() {
		List<Integer> list = new ArrayList<Integer>();
		String[] questions = getResources().getStringArray(R.array.theoryquestions);
		for (int i = 0; i < questions.length; i++) {
			String[] elementId = questions[i].split("#");
			int idOfQuestion = Integer.parseInt(elementId[elementId.length - 2]);
			if (sectionNumber == idOfQuestion) {
				list.add(i);
			}
		}
		int[] returnList = new int[list.size()];
		for (int i = 0; i < returnList.length; i++) {
			returnList[i] = list.get(i);
		}
		numberOfQuestions = returnList.length;
		return returnList;
	}

	/*
	 * Generate a randomized int[] for the purpose of question ordering.
	 * If desired_question_test_number is less than array_length_of_stored_questions
	 * then it is also the length of the array to be returned.
	 * If NOT, we return a null integer array.
	 */
	public int[] generateRandomOrder(int desired_question_test_number, int array_length_of_stored_questions) {
		int[] final_list;
		if (desired_question_test_number < array_length_of_stored_questions) {
			/*
			 * We need to generate a random selection of numbers, each related to
			 * a particular question in the stored questions array to make up the order
			 * of the questions in the generated list.
			 */
			final_list = new int[desired_question_test_number];
			/*
			 * We create a list to hold our store-array numbers that we have previously
			 * used to ensure we do not reuse a number.
			 */
			List<Integer> list_of_randomly_generated_taken_numbers = new ArrayList<Integer>();
			/*
			 * Using a for loop to cover all of the question numbers allow us the ensure
			 * that we have enough numbers for our final list and, equally importantly, in
			 * a manner that won't go over our final list's array length bounds.
			 */
			for (int i=0; i<desired_question_test_number; i++) {
				/*
				 * Using a while loop lets us keep generating numbers until we obtain
				 * one that has not been used yet.
				 */
				boolean number_completed = false;
				while (!number_completed) {
					/*
					 * We utilize the Random class because it allows us to provide a base number
					 * and automatically select within those boundaries. We will provide it with the
					 * maximum length of the stored questions available -- so we don't go over our
					 * array length.
					 */
					Random r  = new Random();
					// Draws are rejected and repeated until unused, so the results are distinct
					// values from 0 to array_length_of_stored_questions - 1. Asking for 3 of 5
					// gives something like [4, 0, 2].
					int random_number = r.nextInt(array_length_of_stored_questions);
					/*
					 * Using a boolean value allows us to know when a number has already been used for
					 * the questions.
					 */
					boolean number_taken = false;
					for (int a=0; a<list_of_randomly_generated_taken_numbers.size(); a++) {
						// The Integer from the list is unboxed here, so values are compared, not
						// references.
						if (list_of_randomly_generated_taken_numbers.get(a) == random_number) {
							number_taken = true;
						}
					}
					/*
					 * If the number matches any number in the taken numbers list, it is invalid.
					 * Otherwise, we exit this while loop, add our new, valid number to both our
					 * final list and our taken numbers list.
					 */
					if (!number_taken) {
						final_list[i] = random_number;
						list_of_randomly_generated_taken_numbers.add(random_number);
						number_completed = true;
					} 
					/*
					 * This loop will then run again to get the next valid number.
					 */
				}
			}
		} else {
			final_list = null;
		}
		return final_list;
	}
	
	/**
	 * Takes 60 away until under a minute to count whole minutes, truncates the rest and pads each
	 * part to two digits. For example 2040 seconds becomes 34 minutes 0 seconds, giving "34" and
	 * "00". A negative input skips the loop and -1 becomes "0-1"; minutes from 100 up show three
	 * digits.
	 */
	private String[] convertSecondsToMixed(double seconds) {
		int timings[] = new int[2];
		while (seconds >= 60) {
			seconds -= 60;
			timings[0] ++;
		}
		timings[1] = (int)seconds;
		String[] finalValues = new String[2];
		for (int i = 0; i < 2; i++) {
			if (timings[i] < 10) {
				finalValues[i] = "0" + timings[i];
			} else {
				finalValues[i] = timings[i] + "";
			}
		}
		return finalValues;
	}
	
	/**
	 * Record layout, as parsed here: field 0 is a string of single-digit, zero-based correct
	 * option numbers, field 1 is the question, fields 2 to length-3 are the options, and the last
	 * two are the section id and an explanation. For example "02#Q#A#B#C#5#why" gives three
	 * entries for page i: A and C correct, B not, each recording 2 required ticks.
	 */
	public void setUpQuestions() {
		answers = new ArrayList<TheoryExamAnswer>();
		for (int i = 0; i < question_order.length; i++) {
			String[] questionParser = mainQuestionArray[question_order[i]].split("#");
			char[] correctAnswersString = questionParser[0].toCharArray();
			int[] correctIndexes = new int[correctAnswersString.length];
			for (int a = 0; a < correctIndexes.length; a++) {
				// Each character is parsed alone, so only options 0 to 9 can be marked correct.
				correctIndexes[a] = Integer.parseInt(correctAnswersString[a] + "");
			}
			// The bound length - 2 leaves out the section id and explanation fields.
			for (int a = 2; a < questionParser.length - 2; a++) {
				boolean isCorrectAnswer = false;
				for (int b = 0; b < correctIndexes.length; b++) {
					if (correctIndexes[b] == (a - 2)) {
						isCorrectAnswer = true;
					}
				}
				answers.add(new TheoryExamAnswer(questionParser[1], questionParser[a], i, isCorrectAnswer, correctIndexes.length, question_order[i]));
			}
		}
	}
	
	@Override
	protected void onPause() {
		// Saves the seconds left, then stops the thread. runTimer false blocks its submission and
		// time 0 ends its countdown loop after the current sleep. Clearing the field lets onResume
		// start a new thread.
		if (timingsThread != null) {
			holderTime = timingsThread.getTime();
			timingsThread.setRunTimer(false);
			timingsThread.setTime(0);
			timingsThread = null;
		}
		// Releases the orientation lock while paused; onResume locks the screen to whichever
		// orientation it then has.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// A fresh timed start: 68 seconds per question, so 30 questions give 2040 seconds, shown
		// as "34:00".
		if (holderTime == 0 &&  timer) {
			double seconds = 68;
			seconds = seconds * numberOfQuestions;
			String[] minutesAndSeconds = convertSecondsToMixed(seconds);
			timerBox.setText(minutesAndSeconds[0] + ":" + minutesAndSeconds[1]);
			timerBox.setBackgroundColor(getResources().getColor(R.color.good));
			timingsThread = new timerThread((int)seconds);
			timingsThread.start();
		} else if(timer) {
			timingsThread = new timerThread(holderTime);
			timingsThread.start();
		} else {
			timerBox.setBackgroundColor(getResources().getColor(R.color.average));
			timerBox.setText("No timer");
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
	}
	
	/**
	 * On the last page, moving forward opens the finish dialog instead.
	 */
	private void nextPage() {
		int currentPage = pager.getCurrentItem();
		int totalPages = pager.getAdapter().getCount();
		int nextPage = currentPage + 1;
		if (nextPage >= totalPages) {
			submitScores();
		} else {
			pager.setCurrentItem(nextPage, true);
		}
	}
	
	/**
	 * Does nothing on the first page.
	 */
	private void previousPage() {
		int currentPage = pager.getCurrentItem();
		int previousPage = currentPage - 1;
		if (previousPage >= 0) {
			pager.setCurrentItem(previousPage, true);
		}
	}
	
	/**
	 * Builds the finish dialog message from the flag count and the page list from
	 * incorrectlyAnsweredQuestions. Pages [2, 5, 7] read "Question 2, 5 and 7 have been answered
	 * incorrectly"; [4] reads "Question 4 has been answered incorrectly".
	 */
	public void submitScores() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.theoryexam_menu_finish_title));
		String text = getResources().getString(R.string.theoryexam_menu_finish_message);
		int numberOfFlagged = 0;
		int i;
		for (i = 0; i < flaggedQuestionsArray.length; i++) {
			if (flaggedQuestionsArray[i]) {
				numberOfFlagged++;
			}
		}
		List<Integer> incorrectQuestions = incorrectlyAnsweredQuestions();
		if (incorrectQuestions.size() == 0) {
			text += "\n\nAll questions have been answered";
		} else {
			text += "\n\nQuestion ";
			for (i = 0; i < incorrectQuestions.size(); i++) {
				if (incorrectQuestions.size() == 1) {
					text += String.valueOf(incorrectQuestions.get(i)) + " has been answered incorrectly";
				} else if (i == incorrectQuestions.size() - 1) {
					text += " and " + String.valueOf(incorrectQuestions.get(i)) + " have been answered incorrectly";
				} else if (i != 0) {
					text += ", " + String.valueOf(incorrectQuestions.get(i));
				} else {
					text += String.valueOf(incorrectQuestions.get(i));
				}
			}
		}
		if (numberOfFlagged > 0) {
			text += "\n\nYou have " + numberOfFlagged + " questions flagged";
		}
		builder.setMessage(text);
		if (numberOfFlagged > 0) {
			// Offered only when something is flagged; starting at -1 makes the search include page
			// 0.
			builder.setNeutralButton("Review flagged", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					gotoNextFlagged(-1, true);
				}

			});
		}
		builder.setPositiveButton("Finish", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only closes the dialog; Finish starts scoring.
				SubmitScores scores = new SubmitScores(SlidingTheory.this);
				scores.execute();
			}
		});
		builder.setNegativeButton("Cancel", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Marks a page when its tick count differs from its required count, so this checks only how
	 * many boxes are ticked, not which ones. Answers are matched by theoryquestions index, and the
	 * scan stops at the end of the first matching group. It returns 1-based page numbers, so a
	 * two-answer question with one tick on page 0 adds 1.
	 */
	public List<Integer> incorrectlyAnsweredQuestions() {
		List<Integer> questionsAnsweredIncorrectly = new ArrayList<Integer>();
		for (int i = 0; i < question_order.length; i++) {
			boolean breakEarly = false;
			int answered = 0;
			int shouldBeAnswered = 0;
			for (int a = 0; a < answers.size(); a++) {
				if (answers.get(a).getIndexOfMainArray() == question_order[i]) {
					shouldBeAnswered = answers.get(a).getNumberOfCorrectAnswers();
					if (answers.get(a).getChecked()) {
						answered++;
					}
					breakEarly = true;
				} else {
					if (breakEarly) {
						break;
					}
				}
			}
			if (answered != shouldBeAnswered) {
				questionsAnsweredIncorrectly.add(i + 1);
			}
		}
		return questionsAnsweredIncorrectly;
	}
	
	/**
	 * Searches the pages after starting, nearest first, and returns whether one is flagged. With
	 * changeDisplay false it only queries, as onPrepareOptionsMenu does. With flags [F, T, F, T]
	 * and starting 1 it moves to page 3.
	 */
	public boolean gotoNextFlagged(int starting, boolean changeDisplay) {
		boolean value = false;
		for (int i = starting; i < (flaggedQuestionsArray.length - 1); i++) {
			if (flaggedQuestionsArray[i + 1]) {
				if (changeDisplay)
					pager.setCurrentItem(i + 1, true);
				value = true;
				break;
			}
		}
		if (changeDisplay && !value) 
			Toast.makeText(getApplicationContext(), getString(R.string.theoryexam_flagged_nomoreflagged), Toast.LENGTH_SHORT).show();
		return value;
	}
	
	/**
	 * Mirrors gotoNextFlagged, searching the pages before starting, nearest first; with flags [T,
	 * F, T] and starting 2 it moves to page 0.
	 */
	public boolean gotoPreviousFlagged(int starting, boolean changeDisplay) {
		boolean value = false;
		for (int i = starting; i > 0; i--) {
			if (flaggedQuestionsArray[i - 1]) {
				if (changeDisplay)
					pager.setCurrentItem(i - 1, true);
				value = true;
				break;
			}
		}
		if (changeDisplay && !value) 
			Toast.makeText(getApplicationContext(), getString(R.string.theoryexam_flagged_nomoreflagged), Toast.LENGTH_SHORT).show();
		return value;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.theory_exam, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean value = false;
		switch (item.getItemId()) {
			// The home button and the exit item behave alike: they finish at once after submission
			// and otherwise ask first.
			case android.R.id.home: {
				if (showMenu) {
					finish();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getResources().getString(R.string.theoryexam_menu_exit));
					builder.setMessage(getResources().getString(R.string.theoryexam_menu_exit_message));
					builder.setPositiveButton(getResources().getString(R.string.boxconfirm), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							finish();
						}
					});
					builder.setNegativeButton(getResources().getString(R.string.boxcancel), null);
					AlertDialog alert = builder.create();
					alert.show();
				}
				value = true;
				break;
			}
			case R.id.theoryexam_menu_finish: {
				submitScores();
				value = true;
				break;
			}
			case R.id.theoryexam_menu_exit: {
				if (showMenu) {
					finish();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getResources().getString(R.string.theoryexam_menu_exit));
					builder.setMessage(getResources().getString(R.string.theoryexam_menu_exit_message));
					builder.setPositiveButton(getResources().getString(R.string.boxconfirm), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							finish();
						}
					});
					builder.setNegativeButton(getResources().getString(R.string.boxcancel), null);
					AlertDialog alert = builder.create();
					alert.show();
				}
				value = true;
				break;
			}
			// Both flag jumps start from the page now shown.
			case R.id.theoryexam_menu_flag_next: {
				gotoNextFlagged(pager.getCurrentItem(), true);
				value = true;
				break;
			}
			case R.id.theoryexam_menu_flag_previous: {
				gotoPreviousFlagged(pager.getCurrentItem(), true);
				value = true;
				break;
			}
		}
		return value;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Item 0 follows the next-flag check and item 1 the previous-flag check, so the
		// theory_exam menu must list those items first, in that order.
		if (!showMenu) {
			if (!gotoNextFlagged(pager.getCurrentItem(), false)) {
				menu.getItem(0).setEnabled(false);
			} else {
				menu.getItem(0).setEnabled(true);
			}
			if (!gotoPreviousFlagged(pager.getCurrentItem(), false)) {
				menu.getItem(1).setEnabled(false);
			} else {
				menu.getItem(1).setEnabled(true);
			}
		} else {
			// After submission the first three items are disabled.
			menu.getItem(0).setEnabled(false);
			menu.getItem(1).setEnabled(false);
			menu.getItem(2).setEnabled(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Counts the ticked options on a page, found by page number, and compares that with the
	 * required count. A page with no answer entries compares 0 with 0 and passes. The Next button
	 * uses it to keep the user on a page until the count matches.
	 */
	public boolean checkNumberOfCorrectAnswer(int position) {
		int numberOfCorrectAnswers = 0;
		int answer = 0;
		for (int i = 0; i < answers.size(); i++) {
			if (answers.get(i).getQuestionNumber() == position) {
				numberOfCorrectAnswers = answers.get(i).getNumberOfCorrectAnswers();
				if (answers.get(i).getChecked()) {
					answer++;
				}
			}
		}
		if (numberOfCorrectAnswers == answer) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void onBackPressed() {
		if (showMenu) {
			finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.theoryexam_menu_exit));
			builder.setMessage(getResources().getString(R.string.theoryexam_menu_exit_message));
			builder.setPositiveButton(getResources().getString(R.string.boxconfirm), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					finish();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.boxcancel), null);
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	/**
	 * Page fragment for one question. Its position stays fixed once built, and it works directly
	 * on the activity's answers, flags and pager.
	 */
	public class QuestionFragment extends Fragment {
		
		int position;
		String[] component;
		
		public QuestionFragment(int position) {
			this.position = position;
			component = mainQuestionArray[question_order[position]].split("#");
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The activity-wide tutorialPending flag lets only the first fragment to reach this point
			// set up the tutorial. THEORY_SEEN then stops it being shown in later sessions.
			if (tutorialPending) {
				tutorialPending = false;
				ShowcaseViews sv = new ShowcaseViews(getActivity(),
					     new ShowcaseViews.OnShowcaseAcknowledged() {
					         @Override
					         public void onShowCaseAcknowledged(
					                 ShowcaseView showcaseView) {

					         }
					     });
				Display display = getWindowManager().getDefaultDisplay();
				int width = display.getWidth();
				int height = display.getHeight();
				SharedPreferences sp = getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE);
				if (!sp.getBoolean("THEORY_SEEN", false)) {
					ShowcaseView.ConfigOptions options1 = new ShowcaseView.ConfigOptions();
					// With showOnce set, each tutorial step is a one-shot showcase.
					if (MainActivity.showOnce) {
						options1.shotType = ShowcaseView.TYPE_ONE_SHOT;
					}
					options1.showcaseId = 4;
					sv.addView(new ShowcaseViews.ItemViewProperties(R.id.slidingtheory_next, R.string.tutorial_04_title, R.string.tutorial_04_message, options1));
					ShowcaseView.ConfigOptions options2 = new ShowcaseView.ConfigOptions();
					if (MainActivity.showOnce) {
						options2.shotType = ShowcaseView.TYPE_ONE_SHOT;
					}
					options2.showcaseId = 5;
					sv.addView(new ShowcaseViews.ItemViewProperties(R.id.slidingtheory_flag, R.string.tutorial_05_title, R.string.tutorial_05_message, options2));
					sv.addAnimatedGestureToView(0, width, (height - height / 2), (width - width / 2), (height - height / 2));
					sv.show();
					getSharedPreferences(MainActivity.spName, Context.MODE_PRIVATE).edit().putBoolean("THEORY_SEEN", true).commit();
				}
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Adds one checkbox per answer entry for this page and sets the question text once,
			// from the first match, which ran tracks. Because answers are grouped, the loop jumps
			// to its end at the first non-match after the group. A three-option question gives
			// three checkboxes.
			View rootView = inflater.inflate(R.layout.slidingtheory_main, container, false);
			boolean ran = false;
			TextView questionView = (TextView)rootView.findViewById(R.id.slidingtheory_question);
			LinearLayout answerArea = (LinearLayout)rootView.findViewById(R.id.slidingtheory_answers_area);
			final ImageButton flagButton = (ImageButton)rootView.findViewById(R.id.slidingtheory_flag);
			ImageButton next = (ImageButton)rootView.findViewById(R.id.slidingtheory_next);
			ImageButton back = (ImageButton)rootView.findViewById(R.id.slidingtheory_back);
			
			for (int i = 0; i < answers.size(); i ++) {
				if (answers.get(i).getQuestionNumber() == position) {
					if (!ran) {
						Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "regular.ttf");
						questionView.setTypeface(font);
						// Only the wording differs: "answer" for one required tick, "answers" for
						// more.
						if (answers.get(i).getNumberOfCorrectAnswers() == 1) {
							questionView.setText(Html.fromHtml("<b>" + answers.get(i).getQuestion() + "</b><br><small><i>Please select " + answers.get(i).getNumberOfCorrectAnswers() + " answer.</i></small>"));
						} else {
							questionView.setText(Html.fromHtml("<b>" + answers.get(i).getQuestion() + "</b><br><small><i>Please select " + answers.get(i).getNumberOfCorrectAnswers() + " answers.</i></small>"));
						}
					}
					final TheoryExamAnswer element = answers.get(i);
					CheckBox answerView = new CheckBox(getApplicationContext());
					answerView.setText(element.getAnswer());
					answerView.setChecked(element.getChecked());
					answerView.setTextColor(getResources().getColor(R.color.black));
					final int answerIndex = i;
					// Writes the new tick into the shared answer entry, which the scoring and
					// count checks read later.
					answerView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						final int pos = position;
						final int index = answerIndex;
						@Override
						public void onCheckedChanged(CompoundButton compoundButton,
								boolean value) {
							TheoryExamAnswer newElement = answers.get(index);
							newElement.setChecked(value);
							// Records whether another answer was unticked.
							boolean otherUnticked = false;
							// For single-answer questions every other ticked option of the page is
							// unticked, so at most one stays ticked.
							for (int b = 0; b < answers.size(); b++) {
								if (pos == answers.get(b).getQuestionNumber()) {
									if (answers.get(b).getChecked()) {
										if (b != index && answers.get(answerIndex).getNumberOfCorrectAnswers() == 1) {
											answers.get(b).setChecked(false);
											otherUnticked = true;
										}
									}
								}
							}
							// The adapter's POSITION_NONE makes notifyDataSetChanged rebuild the
							// pages, so checkboxes that were unticked here are redrawn from
							// answers.
							if (otherUnticked) {
								((SlidingTheory)getActivity()).getAdapter().notifyDataSetChanged();
							}
						}
					});
					// Left padding adds 10 dp converted to pixels with rounding, so density 2
					// gives 20 px; the other sides add a raw 10 px.
					final float scale = getResources().getDisplayMetrics().density;
					answerView.setPadding(answerView.getPaddingLeft() + (int) (10.0f * scale + 0.5f),
					        answerView.getPaddingTop() + 10,
					        answerView.getPaddingRight() + 10,
					        answerView.getPaddingBottom() + 10);
					answerView.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_select));
					answerArea.addView(answerView);
					ran = true;
				} else {
					if (ran) {
						i = answers.size();
					}
				}
			}
			// On the last page Next shows the finish icon, and nextPage opens the finish dialog
			// there.
			if (position == pager.getAdapter().getCount() -1) {
				next.setImageDrawable(getResources().getDrawable(R.drawable.sliding_finish));
			}
			next.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Checks the page now shown, and moves on only when its tick count matches.
					if (checkNumberOfCorrectAnswer(pager.getCurrentItem())) {
						nextPage();
					} else {
						Toast.makeText(getApplicationContext(), "Too few / too many answers given.", Toast.LENGTH_SHORT).show();
					}
				}
			});
			// The first page shows a disabled-looking back icon; previousPage does nothing there.
			if (position == 0) {
				back.setImageDrawable(getResources().getDrawable(R.drawable.sliding_cant));
			}
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					previousPage();
				}
			});
			// Restores the flag icon when a flagged page is rebuilt.
			if (flaggedQuestionsArray[position]) {
				flagButton.setImageDrawable(getResources().getDrawable(R.drawable.sliding_flag_clicked));
			}
			flagButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each tap toggles the flag, which the flag menu items and the finish dialog
					// read.
					if (!flaggedQuestionsArray[position]) {
						flaggedQuestionsArray[position] = true;
						flagButton.setImageDrawable(getResources().getDrawable(R.drawable.sliding_flag_clicked));
					} else {
						flaggedQuestionsArray[position] = false;
						flagButton.setImageDrawable(getResources().getDrawable(R.drawable.sliding_flag_unclicked));
					}
				}
			});
			return rootView;
		}
	}
	
	/**
	 * Countdown thread: it sleeps a second at a time and posts each decrement and redraw to the UI
	 * thread. When the count runs down while runTimer is still set and nothing was submitted, it
	 * starts SubmitScores. The outer loop runs once, because runTimer is cleared after its body.
	 */
	public class timerThread extends Thread {
		
		// Set from the start, so that a pause before run() begins still stops the count and the
		// submission. The UI thread and this thread share both fields.
		volatile boolean runTimer = true;
		volatile int seconds;
		
		public timerThread(int seconds) {
			this.seconds = seconds;
		}
		
		public void setRunTimer(boolean timer) {
			runTimer = timer;
			Log.i("DrivingTutor", "Thread: timer received > Setting it to " + timer);
		}
		
		public boolean getRunTimer() {
			return runTimer;
		}
		
		public int getTime() {
			return seconds;
		}
		
		public void setTime(int second) {
			seconds = second;
		}
		
		@Override
		public void run() {
			while (runTimer) {
				// Stops at 1 or below, or once onPause sets the count to 0.
				while (seconds > 1) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The decrement happens inside the posted task, because timerBox may only be
					// changed on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							seconds--;
							String[] values = convertSecondsToMixed(seconds);
							// A count of -1 formats as "0-1" and is shown as "Paused" instead.
							if (!values[1].equals("0-1")) {
								timerBox.setText(values[0] + ":" + values[1]);
							} else {
								timerBox.setText("Paused");
							}
						}
					});
				}
				// A pause clears runTimer and a finished exam sets showMenu; either one prevents a
				// second submission.
				if (runTimer && !showMenu) {
					// The task shows a dialog, so it has to be started from the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							SubmitScores scores = new SubmitScores(SlidingTheory.this);
							scores.execute();
						}
					});
				}
				// Ends the outer loop after one pass.
				runTimer = false;
			}
		}
	}
	
	/**
	 * Scoring task: onPreExecute shows a progress dialog, doInBackground builds the results view,
	 * grades the exam and writes both databases, and onPostExecute swaps that view in. It also
	 * holds the state for the review screens that the results view can open.
	 */
	public class SubmitScores extends AsyncTask<String, Boolean, View> {
		
		private ProgressDialog dialog;
		List<Integer> reviewListOfQuestions;
		int reviewPosition = 0;
		Context c;
		TextView tQuestions;
		Button tNext;
		
		public SubmitScores (Context c) {
			this.c = c;
		}
		
		public List<Integer> getIncorrectQuestions() {
			List<Integer> incorrectQuestions = new ArrayList<Integer>();
			for (int i = 0; i < answers.size(); i++) {
				final TheoryExamAnswer element = answers.get(i);
				// A question counts as wrong when any of its boxes differs from its correct answer:
				// a correct answer left unticked or a wrong one ticked. The list holds
				// theoryquestions indexes, not page positions, and each index appears once.
				if (element.getChecked() != element.getCorrectAnswer()) {
					if (!incorrectQuestions.contains(element.getIndexOfMainArray())) {
						incorrectQuestions.add(element.getIndexOfMainArray());
					}
				}
			}
			return incorrectQuestions;
		}
		
		@Override
		protected View doInBackground(String... strings) {	
			// Each question counts as a whole question here, so any single mismatched box fails
			// it.
			final List<Integer> listOfIncorrectQuestions = getIncorrectQuestions();
			View v = View.inflate(c, R.layout.theoryexamresults, null);
			TextView score = (TextView)v.findViewById(R.id.theoryresults_score);
			TextView passfail = (TextView)v.findViewById(R.id.theoryresults_passfail);
			TextView status = (TextView)v.findViewById(R.id.theoryresults_status);
			Button finished = (Button)v.findViewById(R.id.theoryexam_results_finish);
			Button review = (Button)v.findViewById(R.id.theoryexam_review_incorrectquestions);
			// For example 30 pages with 4 distinct wrong questions gives 26 correct.
			double numberOfCorrectQuestions = question_order.length - listOfIncorrectQuestions.size(); 
			// numberOfCorrectQuestions is a double, so this is a real division. For example, 26 of
			// 30 gives about 86.7, which passes. 43 of 50 gives exactly 86, which also passes (86%
			// and above is a pass).
			double percentage =  (numberOfCorrectQuestions / question_order.length) * 100;
			// Shown as "26 / 30"; the cast drops the always-zero fraction.
			score.setText((int)numberOfCorrectQuestions + " / " + question_order.length);
			if (percentage >= 86) { 
				passfail.setText(getString(R.string.theoryexam_passfail_passed) + " (" + (int)percentage + "%)");
				passfail.setTextColor(getResources().getColor(R.color.pass));
				status.setText(getResources().getString(R.string.theoryexam_results_pass));
			} else {
				passfail.setText(getString(R.string.theoryexam_passfail_failed) + " (" + (int)percentage + "%)");
				passfail.setTextColor(getResources().getColor(R.color.fail));
				status.setText(getResources().getString(R.string.theoryexam_results_fail));
			}
			// Distinct theoryquestions indexes that are not in the wrong list, in answers order.
			List<Integer> listOfCorrectQuestions = new ArrayList<Integer>();
			for (int i = 0; i < answers.size(); i++) {
				final TheoryExamAnswer element = answers.get(i);
				if (!listOfCorrectQuestions.contains(element.getIndexOfMainArray())) {
					if (!listOfIncorrectQuestions.contains(element.getIndexOfMainArray())) {
						listOfCorrectQuestions.add(element.getIndexOfMainArray());
					}
				}
			}
			StatisticsDatabase db = new StatisticsDatabase(SlidingTheory.this);
			db.open();
			// Every question gets one more attempt; only correct ones also get one more success.
			for (int i = 0; i < listOfIncorrectQuestions.size(); i++) {
				db.updateAttempted(listOfIncorrectQuestions.get(i), db.getAttempted(listOfIncorrectQuestions.get(i)) + 1);
			}
			for (int i = 0; i < listOfCorrectQuestions.size(); i++) {
				db.updateAttempted(listOfCorrectQuestions.get(i), db.getAttempted(listOfCorrectQuestions.get(i)) + 1);
				db.updateSuccessful(listOfCorrectQuestions.get(i), db.getSuccessful(listOfCorrectQuestions.get(i)) + 1);
			}
			db.close();
			ExamDatabase eB = new ExamDatabase(SlidingTheory.this);
			eB.open();
			DateFormat dateFormat = new SimpleDateFormat(getString(R.string.dateformat_datetime));
			Date date = new Date();
			// The new exam entry takes the next number after the current row count.
			int pos = eB.fetchPlacesCount();
			String incorrect = "";
			// Joins the indexes with '#', so [12, 40, 7] becomes "12#40#7" and an empty list
			// becomes ""; this is the same format onCreate reads from CUSTOMQUESTIONS.
			if (listOfIncorrectQuestions.size() != 0) {
				for (int i = 0; i < listOfIncorrectQuestions.size(); i++) {
					if (i != listOfIncorrectQuestions.size() - 1) {
						incorrect += String.valueOf(listOfIncorrectQuestions.get(i)) + "#";
					} else {
						incorrect += String.valueOf(listOfIncorrectQuestions.get(i));
					}
				}
			} else {
				incorrect = "";
			}
			String correct = "";
			if (listOfCorrectQuestions.size() != 0) {
				for (int i = 0; i < listOfCorrectQuestions.size(); i++) {
					if (i != listOfCorrectQuestions.size() - 1) {
						correct += String.valueOf(listOfCorrectQuestions.get(i)) + "#";
					} else {
						correct += String.valueOf(listOfCorrectQuestions.get(i));
					}
				}
			} else {
				correct = "";
			}
			// Stores the date, question total, wrong count and both index lists.
			eB.createEntry(pos + 1, dateFormat.format(date), question_order.length, listOfIncorrectQuestions.size(), correct, incorrect);
			eB.close();
			// Kept so that the review screens can step through the wrong questions by
			// reviewPosition.
			reviewListOfQuestions = listOfIncorrectQuestions;
			// The percentage is 100 only when nothing is wrong, and then there is nothing to
			// review.
			if ((int)percentage == 100) {
				review.setVisibility(View.GONE);
			} else {
				review.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Review replaces the results with a one-question-at-a-time layout that
						// starts at reviewPosition.
						setContentView(R.layout.theoryexam);
						tQuestions  = (TextView)findViewById(R.id.theory_exam_question);
						tNext = (Button)findViewById(R.id.theory_test_buttonNext);
						Button tBack = (Button)findViewById(R.id.theory_test_buttonBack);
						final LinearLayout tQuestionLayout = (LinearLayout)findViewById(R.id.theory_exam_content);
						
						
						tNext.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								// Next on the last wrong question closes the activity.
								if (reviewPosition >= reviewListOfQuestions.size() - 1) {
									finish();
								} else {
									reviewPosition++;
									int index = -1;
									tQuestionLayout.removeAllViewsInLayout();
									Animation in = new AlphaAnimation(1f, 0f); 
									in.setDuration(300); 
									Animation out = new AlphaAnimation(0f, 1f); 
									out.setDuration(300); 
									AnimationSet as = new AnimationSet(true); 
									as.addAnimation(out); 
									in.setStartOffset(300); 
									as.addAnimation(out); 
									tQuestionLayout.startAnimation(as);
									// Redraws every option of the current wrong question as a
									// disabled checkbox with the user's tick. Correct options take
									// the pass colour, and ticked wrong ones the fail colour.
									for (int a = 0; a < answers.size(); a++) {
										final TheoryExamAnswer element = answers.get(a);
										if (element.getIndexOfMainArray() == reviewListOfQuestions.get(reviewPosition)) {
											index = element.getIndexOfMainArray();
											Typeface font = Typeface.createFromAsset(c.getAssets(), "regular.ttf");
											tQuestions.setTypeface(font);
											tQuestions.setText(Html.fromHtml("("+ (reviewPosition + 1) + "/" + reviewListOfQuestions.size() + ") <b>" + element.getQuestion() + "</b>"));
											CheckBox cB = new CheckBox(SlidingTheory.this);
											cB.setText(element.getAnswer());
											cB.setChecked(element.getChecked());
											cB.setEnabled(false);
											if (element.getCorrectAnswer()) {
												cB.setTextColor(getResources().getColor(R.color.pass));
											}
											if (element.getChecked() && !element.getCorrectAnswer()) {
												cB.setTextColor(getResources().getColor(R.color.fail));
											}
											tQuestionLayout.addView(cB);
										}
									}
									final TextView kAndU = new TextView(SlidingTheory.this);
									// index now holds the question's theoryquestions index, used
									// to read its last field, the explanation.
									final String[] questionElement = getResources().getStringArray(R.array.theoryquestions)[index].split("#");
									final String kAndUText = questionElement[questionElement.length - 1];
									kAndU.setText(Html.fromHtml(getString(R.string.theoryexam_review_knowledgeandunderstanding) + "<br><br><i>" + kAndUText + "</i>"));
									kAndU.setPadding(10, 10, 10, 10);
									kAndU.setTextSize(18);
									tQuestionLayout.addView(kAndU);
									// Reaching the last question turns the Next label into
									// "Finish".
									if (reviewPosition == reviewListOfQuestions.size() - 1) {
										tNext.setText("Finish");
									}
								}
							}
						});
						
						tBack.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								// Back does nothing on the first reviewed question.
								if (reviewPosition >  0) {
									reviewPosition--;
									int index = -1;
									tQuestionLayout.removeAllViewsInLayout();
									Animation in = new AlphaAnimation(1f, 0f); 
									in.setDuration(300); 
									Animation out = new AlphaAnimation(0f, 1f); 
									out.setDuration(300); 
									AnimationSet as = new AnimationSet(true); 
									as.addAnimation(out); 
									in.setStartOffset(300); 
									as.addAnimation(out); 
									tQuestionLayout.startAnimation(as);
									for (int a = 0; a < answers.size(); a++) {
										final TheoryExamAnswer element = answers.get(a);
										if (element.getIndexOfMainArray() == reviewListOfQuestions.get(reviewPosition)) {
											index = element.getIndexOfMainArray();
											Typeface font = Typeface.createFromAsset(c.getAssets(), "regular.ttf");
											tQuestions.setTypeface(font);
											tQuestions.setText(Html.fromHtml("("+ (reviewPosition + 1) + "/" + reviewListOfQuestions.size() + ") <b>" + element.getQuestion() + "</b>"));
											CheckBox cB = new CheckBox(SlidingTheory.this);
											cB.setText(element.getAnswer());
											cB.setChecked(element.getChecked());
											cB.setEnabled(false);
											if (element.getCorrectAnswer()) {
												cB.setTextColor(getResources().getColor(R.color.pass));
											}
											if (element.getChecked() && !element.getCorrectAnswer()) {
												cB.setTextColor(getResources().getColor(R.color.fail));
											}
											tQuestionLayout.addView(cB);
										}
									}
									final TextView kAndU = new TextView(SlidingTheory.this);
									final String[] questionElement = getResources().getStringArray(R.array.theoryquestions)[index].split("#");
									final String kAndUText = questionElement[questionElement.length - 1];
									kAndU.setText(Html.fromHtml(getString(R.string.theoryexam_review_knowledgeandunderstanding) + "<br><br><i>" + kAndUText + "</i>"));
									kAndU.setPadding(10, 10, 10, 10);
									kAndU.setTextSize(18);
									tQuestionLayout.addView(kAndU);
									// Stepping back from the last question sets the label back to
									// "Next".
									if (reviewPosition == reviewListOfQuestions.size() - 2) {
										tNext.setText("Next");
									}
								}
							}
						});
						
						// Draws the first review page the same way the buttons redraw later ones.
						int index = -1;
						for (int a = 0; a < answers.size(); a++) {
							final TheoryExamAnswer element = answers.get(a);
							if (element.getIndexOfMainArray() == reviewListOfQuestions.get(reviewPosition)) {
								index = element.getIndexOfMainArray();
								Typeface font = Typeface.createFromAsset(c.getAssets(), "regular.ttf");
								tQuestions.setTypeface(font);
								tQuestions.setText(Html.fromHtml("("+ (reviewPosition + 1) + "/" + reviewListOfQuestions.size() + ") <b>" + element.getQuestion() + "</b>"));
								CheckBox cB = new CheckBox(SlidingTheory.this);
								cB.setText(element.getAnswer());
								cB.setChecked(element.getChecked());
								cB.setEnabled(false);
								if (element.getCorrectAnswer()) {
									cB.setTextColor(getResources().getColor(R.color.pass));
								}
								if (element.getChecked() && !element.getCorrectAnswer()) {
									cB.setTextColor(getResources().getColor(R.color.fail));
								}
								tQuestionLayout.addView(cB);
							}
						}
						final TextView kAndU = new TextView(SlidingTheory.this);
						final String[] questionElement = getResources().getStringArray(R.array.theoryquestions)[index].split("#");
						final String kAndUText = questionElement[questionElement.length - 1];
						kAndU.setText(Html.fromHtml(getString(R.string.theoryexam_review_knowledgeandunderstanding) + "<br><br><i>" + kAndUText + "</i>"));
						kAndU.setPadding(10, 10, 10, 10);
						kAndU.setTextSize(18);
						tQuestionLayout.addView(kAndU);
						// With a single wrong question, Next reads Finish from the start.
						if (reviewPosition == reviewListOfQuestions.size() - 1) {
							tNext.setText(getString(R.string.theoryexam_button_finish));
						}
					}
				});
			}
			// The results view's finish button closes the activity.
			finished.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			return v;
		}

		@Override
		protected void onPreExecute() {
			// Once results are being produced, showMenu makes the home and exit items and back
			// finish without asking, and disables the first three menu items.
			showMenu = true;
			// The dialog uses the context passed in, which is the activity here.
			dialog = new ProgressDialog(c);
			dialog.setMessage(getString(R.string.loading_dialog_text));
			dialog.show();
		}
		
		 @Override
		 protected void onPostExecute(View v) {
			 // The results view replaces the pager screen, and the progress dialog is closed after
			 // it.
			 setContentView(v);
			 dialog.dismiss();
		 }
	}
	
	/**
	 * Supplies one QuestionFragment per question_order entry, titled "Question n" from 1.
	 * getItemPosition returns POSITION_NONE, so notifyDataSetChanged rebuilds the page views from
	 * the shared answers and flags.
	 */
	public class SlidingTheoryPageAdapter extends FragmentPagerAdapter {

		public SlidingTheoryPageAdapter(FragmentManager fm) {
			super(fm); 
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return "Question " + (position + 1);
		}
		
		@Override
		public Fragment getItem(int i) {
			return new QuestionFragment(i);
		}

		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}
		
		@Override
		public int getCount() {
			return question_order.length;
		}
	}
}
