/*
 * For each given home, reads its product inventory and collects the id attribute of each patch
 * element, then prints per requested id whether that home holds it. The id list is checked before
 * anything is logged. A home whose inventory cannot be read gets one error line and no patch
 * lines, and the loop goes on to the next home.
 */
package oracle.opatch.opatchfmw;

import java.util.HashSet;

import oracle.opatch.OLogger;
import oracle.opatch.PatchObjectUtil;
import org.w3c.dom.Element;

/**
 * The 'checkInstalledOneOffs' command: home by home, whether each given patch is installed.
 */
public class checkInstalledOneOffs
{
    public static void checkInstalledOneOffs(String oracleHomePath, String[] homePaths, String[] patchIDs,
                                             String mwHome, boolean isAll)
    {
        // A null or empty id list throws here, so no header or home lines are printed.
        if (patchIDs == null || patchIDs.length == 0)
            throw new RuntimeException("Give the patches to look for with -id ID[,ID...]");
        OLogger.printlnOnLog("Checking " + homePaths.length + " Oracle Home(s) of \"" + mwHome + "\""
                             + (isAll ? " (all homes of the central inventory)" : "") + " from \"" + oracleHomePath + "\"");
        for (String home : homePaths)
        {
            OLogger.println("Oracle Home \"" + home + "\":");
            // Ids are compared as exact strings, so " 1001" would not match "1001".
            HashSet installed = new HashSet();
            try
            {
                for (Element patch : PatchObjectUtil.elements(PatchObjectUtil.readProductXML(home), "patch"))
                    installed.add(patch.getAttribute("id"));
            }
            catch (Exception e)
            {
                OLogger.println("  cannot read its inventory: " + e.getMessage());
                // Skips only this home's patch lines. Later homes are still checked.
                continue;
            }
            for (String id : patchIDs)
                OLogger.println("  Patch " + id + ": " + (installed.contains(id) ? "installed" : "not installed"));
        }
    }
}
