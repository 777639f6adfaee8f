package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Which Oracle Homes a run may reach. In LOCAL mode, set by a session that changes a home,
 * only the home the inventory was opened for is reachable.
 */
public class OPatchACL
{
    /**
     * Static, so the mode applies to every session and inventory in this JVM.
     */
    private static boolean local = false;

    public static void setLocal(Object caller, boolean isLocal) throws IllegalAccessException
    {
        // Read-only sessions, and any caller that is not a session, are refused.
        if (!(caller instanceof OPatchSession) || ((OPatchSession) caller).readOnly)
            throw new IllegalAccessException("Only a session that changes an Oracle Home may set the access mode");
        local = isLocal;
        OLogger.printlnOnLog("Access mode set to " + (isLocal ? "LOCAL" : "ALL HOMES") + " by " + ((OPatchSession) caller).getSessionName());
    }

    /** The central inventory's homes that the access mode lets the caller reach. */
    public static OPatchSDK.OracleHome[] getOracleHomes(Object caller, GenericInventory inv) throws IOException
    {
        List<OPatchSDK.OracleHome> list = new ArrayList<OPatchSDK.OracleHome>();
        for (OUIOracleHomeInfo home : inv.getHomes())
        {
            // Canonical paths, so a symlinked or differently written location still matches the
            // home the inventory was opened for. In ALL HOMES mode every listed home is kept.
            if (!local || new File(home.getLocation()).getCanonicalPath().equals(new File(inv.oracleHomePath).getCanonicalPath()))
                list.add(new OPatchSDK.OracleHome(home.getLocation()));
        }
        return list.toArray(new OPatchSDK.OracleHome[0]);
    }
}
