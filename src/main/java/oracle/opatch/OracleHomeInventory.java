package oracle.opatch;

import java.io.File;
import java.io.IOException;

/**
 * The central inventory as seen from one Oracle Home.
 */
public class OracleHomeInventory extends GenericInventory
{
    protected OracleHomeInventory(String oracleHomePath, File invPtrLoc, OPatchSession session)
    {
        super(oracleHomePath, invPtrLoc, session);
    }

    /** This home's entry in the central inventory, or null when it is not registered there. */
    public OUIOracleHomeInfo getOUIOracleHomeInfo() throws IOException
    {
        // Canonical on both sides, so symlinks and relative spellings still match. Only the list
        // from the last load is searched.
        String path = new File(oracleHomePath).getCanonicalPath();
        for (OUIOracleHomeInfo home : homes)
        {
            if (new File(home.getLocation()).getCanonicalPath().equals(path))
                return home;
        }
        return null;
    }

    /**
     * The argument is only logged; the lock given up is the one for this inventory's directory.
     */
    public void releaseOUILock(String oracleHomePath) throws IOException
    {
        OLogger.printlnOnLog("Releasing the central inventory lock taken for \"" + oracleHomePath + "\"");
        releaseLock();
    }
}
