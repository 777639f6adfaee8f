package oracle.opatch;

/**
 * A WebLogic Server patch that a patch names as its prerequisite.
 */
public class WLSPatch
{
    private final String patchID;
    private final boolean required;

    /**
     * Both fields are set once here and never change.
     */
    public WLSPatch(String patchID, boolean required)
    {
        this.patchID = patchID;
        this.required = required;
    }

    public String getPatchID() { return patchID; }

    public boolean isRequired() { return required; }
}
