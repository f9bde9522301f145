/*
 * Holds one sign category row: its drawable name, its title and its viewed flag, kept as the
 * "true"/"false" string from the SIGNS preference.
 */
package jsf.driving.drivingtutor;

class SignsInstance
{

    private String image,
            title,
            viewed;

    public SignsInstance(String image, String title, String viewed)
    {
        this.image = image;
        this.title = title;
        this.viewed = viewed;
    }

    public String getImage() { return image; }

    public String getTitle() { return title; }

    public String getViewed() { return viewed; }
}
