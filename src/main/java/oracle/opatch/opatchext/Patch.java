package oracle.opatch.opatchext;

/**
 * A patch as an extension describes it: its ID, the bugs it fixes and the patches it overlays.
 */
public class Patch
{
    private final String patchID;
    private final String[] bugFixes;
    private final String[] overlayPatches;

    public Patch(String patchID, String[] bugFixes, String[] overlayPatches)
    {
        this.patchID = patchID;
        this.bugFixes = bugFixes;
        this.overlayPatches = overlayPatches;
    }

    public String getPatchID() { return patchID; }

    /**
     * Both arrays are returned as stored. Changes a caller makes to them show up in this patch.
     */
    public String[] getBugFixes() { return bugFixes; }

    public String[] getOverlayPatches() { return overlayPatches; }
}
