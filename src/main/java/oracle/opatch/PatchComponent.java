package oracle.opatch;

/**
 * A component, by name and version, that a patch applies to.
 */
public class PatchComponent
{
    private final String name;
    private final String version;

    /**
     * Filled from a component element's name and version in the patch's inventory.xml.
     */
    public PatchComponent(String name, String version)
    {
        this.name = name;
        this.version = version;
    }

    public String getName() { return name; }

    public String getVersion() { return version; }
}
