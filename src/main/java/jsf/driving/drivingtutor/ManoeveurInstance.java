/*
 * Immutable value object for one manoeuvre list row, read by ManoeveurAdapter. It holds a drawable
 * name ("null" for none), a title, a description, and a viewed string compared against "true".
 */
package jsf.driving.drivingtutor;

class ManoeveurInstance{

    private String image, title, description;
    private String viewed;

    public ManoeveurInstance( String image, String title, String description, String viewed ) {

        this.image = image;

        this.title = title;

        this.description = description;

        this.viewed = viewed;

    }

    public String getImage(){

        return image;

    }

    public String getTitle(){

        return title;

    }

    public String getDescription(){

        return description;

    }

    public String getViewed(){

        return viewed;

    }

}
