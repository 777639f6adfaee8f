/*
 * Keeps a bug's ID and description, both fixed at construction; toString joins them as "[Bug: ID
 * DESCRIPTION]" with one space between.
 */
package oracle.opatch;

/**
 * A bug that a patch fixes.
 */
public class Bug
{
    private final String bugID;
    private final String description;

    public Bug(String bugID, String description)
    {
        this.bugID = bugID;
        this.description = description;
    }

    public String getBugID() { return bugID; }

    public String toString()
    {
        return "[Bug: " + bugID + " " + description + "]";
    }
}
