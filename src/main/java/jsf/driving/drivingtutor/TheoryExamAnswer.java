/*
 * Holds one selectable answer in a theory exam: its question and answer strings, numbers tying it
 * to a question and to an index, whether it counts as correct, how many correct answers exist, and
 * a checked state.
 */
package jsf.driving.drivingtutor;

class TheoryExamAnswer {

    private String question;
    private String answers;
    /**
     * The constructor does not set this, so every answer starts unchecked until setChecked is
     * called.
     */
    private boolean isChecked;
    private boolean isACorrectAnswer;
    private int questionNumber;
    private int numberOfCorrectAnswers;
    private int indexOfMainArray;

    public TheoryExamAnswer(String question, String answers, int questionNumber, boolean isACorrectAnswer, int numberOfCorrectAnswers, int indexOfMainArray){
        this.question = question;
        this.answers = answers;
        this.isACorrectAnswer = isACorrectAnswer;
        this.questionNumber = questionNumber;
        this.numberOfCorrectAnswers = numberOfCorrectAnswers;
        this.indexOfMainArray = indexOfMainArray;
    }

    public int getNumberOfCorrectAnswers(){
        return numberOfCorrectAnswers;
    }

    public String getQuestion(){
        return question;
    }

    public String getAnswer(){
        return answers;
    }

    public void setChecked(boolean c){
        isChecked = c;
    }

    public boolean getChecked(){
        return isChecked;
    }

    public int getIndexOfMainArray(){
        return indexOfMainArray;
    }

    public int getQuestionNumber(){
        return questionNumber;
    }

    public boolean getCorrectAnswer(){
        return isACorrectAnswer;
    }
}
