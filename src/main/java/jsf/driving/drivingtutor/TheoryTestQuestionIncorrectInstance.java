/*
 * Holds the data of one row for TheoryTestQuestionIncorrectAdapter. All fields are set once in the
 * constructor and are only read after that. Only getSection goes back to the resources, using the
 * stored context and index to find the question's section.
 */
package jsf.driving.drivingtutor;

import android.content.Context;

/**
 * One row of a list of theory questions: either a header with a title, or a question with its
 * attempted and successful counts.
 */
class TheoryTestQuestionIncorrectInstance {

    /**
     * Used only by getSection to read the theoryquestions array.
     */
    private Context c;
    /**
     * Index into the theoryquestions array, -1 on a header row.
     */
    private int index;
    private int attempted;
    /**
     * -1 where the caller does not give it; the row then shows no successes.
     */
    private int successful;
    /**
     * The question text, or the header's title on a header row.
     */
    private String question;
    private boolean header;

    /**
     * For a header row, callers pass index -1 and header true. successful may be -1 on any row.
     */
    public TheoryTestQuestionIncorrectInstance(Context c, int index, int attempted, int successful, String question, boolean header) {
        this.c = c;
        this.index = index;
        this.attempted = attempted;
        this.successful = successful;
        this.question = question;
        this.header = header;
    }

    public boolean getHeader() { return header; }

    public int getIndex() { return index; }

    public int getAttempted() { return attempted; }

    public int getSuccessful() { return successful; }

    public String getQuestion() { return question; }

    /**
     * The question's section, the second-to-last '#' field of its theoryquestions entry, an index
     * into theory_sections.
     */
    public int getSection() {
        // Reads the whole array on every call. On a header row the index is -1, which is out of
        // range, so this must only be called on question rows.
        String[] components = c.getResources().getStringArray(R.array.theoryquestions)[index].split("#");
        // For example, an entry "a#b#2#c" splits into four parts, and components[2] is "2", giving
        // 2. A non-numeric field makes parseInt throw NumberFormatException.
        return Integer.parseInt(components[components.length - 2]);
    }
}
