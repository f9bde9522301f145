package jsf.driving.drivingtutor;

/**
 * One row of the hazard list, built fresh from the saved '#' lists each time the list is shown.
 */
class HazardPerceptionInstance {
    private int number; //What number the video is (1, 2, 3, etc)
    private int score; //The score the user has achieved (e.g. (3 / 5), the 3)
    /**
     * The adapter only treats the exact string "true" as viewed; any other value shows as not
     * viewed.
     */
    private String viewed;  //A boolean type String (pulled from SharedPreferences) which contains whether or not the question index (the position in the rawarray) has
    //Therefore been added as a 'viewed' into the SharedPreferences that stores the viewed questions

    public HazardPerceptionInstance(int number, int score, String viewed){
        this.number = number;
        this.score = score;
        this.viewed = viewed;
    }

    public int getNumber() {
        return number;
    }

    public int getScore() {
        return score;
    }

    public String getViewed() {
        return viewed;
    }


}
