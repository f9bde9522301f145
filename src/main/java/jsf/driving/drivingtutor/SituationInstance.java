package jsf.driving.drivingtutor;

/**
 * The instance representation of a situations question.
 */
class SituationInstance {

    /**
     * All fields are strings; image may be the literal text "null", which SituationAdapter treats
     * as no image.
     */
    private String image, title, description, viewed;

    /**
     * Setsup the instance of the situation, and what it is it represents.
     * @param image  The image associated with the situation.
     * @param title  The title of the situation.
     * @param description The description of the situation and it's actions.
     * @param viewed  (Not boolean, stored as a string.) "true" if the
     *                situation has been viewed, "false" if not.
     */
    public SituationInstance(String image, String title, String description, String viewed) {
        this.image = image;
        this.title = title;
        this.description = description;
        this.viewed = viewed;
    }

    public String getImage() { return image; }

    public String getTitle() { return title; }

    public String getDescription() { return description; }

    public String getViewed() { return viewed; }
}
