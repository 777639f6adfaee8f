package oracle.opatch.opatchprereq;

import oracle.opatch.OPatchEnv;

/**
 * The prerequisite checks that the installer runs through this tool.
 */
public class OPatchChecks
{
    /** The checks run with -debug. */
    public static boolean inDebugMode()
    {
        // The checks follow the same -debug flag as the rest of the tool.
        return OPatchEnv.isDebug();
    }
}
