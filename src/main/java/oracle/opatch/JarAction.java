package oracle.opatch;

/**
 * A patch action that updates a class inside a jar under the Oracle Home.
 */
public class JarAction extends PatchAction
{
    private final String jarPath;
    private final String jarName;
    private final boolean multiLevel;

    /**
     * Stores the values as given; nothing here checks them.
     */
    public JarAction(String jarPath, String jarName, boolean multiLevel)
    {
        this.jarPath = jarPath;
        this.jarName = jarName;
        this.multiLevel = multiLevel;
    }

    public String getJarPath() { return jarPath; }

    public String getJarName() { return jarName; }

    /** The jar sits inside another archive. */
    public boolean isMultiLevel() { return multiLevel; }
}
