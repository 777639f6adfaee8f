package oracle.opatch;

import java.util.HashMap;

/**
 * Something a product driver acts on after patching, with the attributes the patch gave it.
 */
public class Target
{
    private final int type;
    /**
     * setAttributes replaces the map as a whole and stores the caller's map itself. getAttribute
     * gives null for a name that was never set.
     */
    private HashMap attributes = new HashMap();

    public Target(int type)
    {
        this.type = type;
    }

    public int getType() { return type; }

    public void setAttributes(HashMap attributes) { this.attributes = attributes; }

    public Object getAttribute(String name) { return attributes.get(name); }
}
