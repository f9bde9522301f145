package jsf.driving.drivingtutor;

/**
 * Used in MainActivity - contains strings in both arrays contained
 * in main_activity in strings.xml
 */

class MainInstance
{
    // Item fields
    boolean header;
    String title;
    /**
     * Null for header rows, which show only the title.
     */
    String imageID;

    // Constructor
    public MainInstance (String title, String imageID, boolean header)
    {
        this.title = title;
        this.imageID = imageID;
        this.header = header;
    }

    // Gets title
    public String getTitle()
    {
        return title;
    }

    // Gets image ID
    public String getImageId()
    {
        return imageID;
    }

    // Gets header
    public boolean getHeader()
    {
        return header;
    }
}
