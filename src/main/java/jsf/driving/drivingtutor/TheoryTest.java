/*
 * Shows the theory test screen as a two-page pager plus a button that starts the timed mock test
 * in another activity. The pager's adapter creates its pages in the activity's support fragment
 * manager and records each one in pages. removePages takes all recorded pages out in one
 * transaction and runs it at once. It is called both before state is saved and when the view is
 * destroyed, so no page outlives the pager that showed it. A later TheoryTest therefore always
 * gets freshly made pages.
 */
package jsf.driving.drivingtutor;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * Theory test screen: a pager of the questions answered wrongly (page 0) and the sections (page 1),
 * with a button that starts the timed 50-question mock test.
 */
public class TheoryTest extends Fragment {

    ViewPager pager;
    /**
     * The pages this screen's adapter made. They live in the activity's support fragment manager,
     * so they are removed with this fragment's view.
     */
    List<android.support.v4.app.Fragment> pages = new ArrayList<>();

    public TheoryTest() {
        //Require an empty constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.theorytest, container, false);

        pager = (ViewPager) v.findViewById(R.id.theorytest_pager);
        // The pages are support fragments, but TheoryTest is a framework Fragment, so its own
        // child manager cannot hold them. They go into the activity's support manager instead,
        // which is why they must be removed by hand below.
        pager.setAdapter(new TheoryTestPageAdapter(((FragmentActivity) getActivity()).getSupportFragmentManager()));

        Button mockTest = (Button) v.findViewById(R.id.theorytest_mocktest);
        mockTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Random, timed mode of SlidingTheory: 50 questions at 68 seconds each.
                Intent intent = new Intent("ACTIVITY_SLIDINGTHEORY");
                intent.putExtra("TIMER", true);
                intent.putExtra("SECTION", -1);
                intent.putExtra("QUESTIONS", 50);
                // CUSTOMQUESTIONS is passed as the four-letter string "null", not as a null extra.
                intent.putExtra("CUSTOMQUESTIONS", "null");
                startActivity(intent);
            }
        });

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Pages made again from saved state would not be in pages, so onDestroyView could not
        // remove them: they are removed before the support fragment manager saves, and the
        // TheoryTest made after the restart makes new ones.
        removePages();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Without this the pager adapter of the next TheoryTest would find these pages by tag and
        // reuse them, although their views went with this pager.
        removePages();
        super.onDestroyView();
    }

    private void removePages() {
        FragmentManager manager = ((FragmentActivity) getActivity()).getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Removals are batched into a single transaction. If pages is empty, an empty transaction
        // is committed.
        for (android.support.v4.app.Fragment page : pages) {
            transaction.remove(page);
        }
        // onDestroyView can run after the activity has saved its state. A plain commit() throws
        // there, while this call does not.
        transaction.commitAllowingStateLoss();
        // Running the transaction now means the pages are gone before the support manager saves
        // its fragments, or before a new adapter searches for them by tag.
        manager.executePendingTransactions();
        // Both onSaveInstanceState and onDestroyView may run for the same view. Clearing here
        // makes the second call remove nothing.
        pages.clear();
    }

    /**
     * Page 0 lists the questions answered wrongly, page 1 the sections.
     */
    class TheoryTestPageAdapter extends FragmentPagerAdapter {

        public TheoryTestPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int i) {
            // FragmentPagerAdapter calls this only when no fragment with the page's tag is already
            // in the manager. The index i is passed on, so page 0 and page 1 build different
            // content.
            TheoryTestQuestionsFragment fragment = new TheoryTestQuestionsFragment(i, getActivity());
            pages.add(fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.theorytest_page_incorrect);
            }
            // Every position other than 0 gets the sections title. getCount limits positions to 0
            // and 1.
            return getString(R.string.theorytest_page_sections);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
