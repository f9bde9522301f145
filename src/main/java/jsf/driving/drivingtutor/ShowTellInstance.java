package jsf.driving.drivingtutor;

/**
 * One row of the question list: a 1-based display number, the question text, and whether it has
 * been viewed.
 */
class ShowTellInstance
{
    String question;
    int position;
    boolean viewed;

    /**
     * Creates a new showme instance.
     * @param position The position of the question in the array.
     * @param question The question itself as a string.
     * @param viewed Whether or not the question has been viewed.
     */
    public ShowTellInstance(int position, String question, boolean viewed)
    {
        this.question = question;
        this.viewed = viewed;
        this.position = position;
    }

    public String getQuestion() { return question; }

    public boolean getViewed() { return viewed; }

    public int getPosition() { return position; }
}
