/*
 * checkApplicable loads the patch's required components once, then checks each given home in turn.
 * For each home it builds a set of "name;version" keys from that home's product.xml and looks up
 * each required component in it. It prints one verdict per home. An error on one home is reported
 * as that home's verdict, and the loop goes on to the next home.
 */
package oracle.opatch.opatchfmw;

import java.util.HashSet;

import oracle.opatch.OLogger;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObject;
import oracle.opatch.PatchObjectUtil;
import org.w3c.dom.Element;

/**
 * The 'checkApplicable' command: home by home, whether the patch can be applied, i.e. every
 * component its inventory.xml requires is installed there at that version.
 */
public class checkApplicable
{
    public static void checkApplicable(String oracleHomePath, String[] homePaths, String patchLoc,
                                       String mwHome, boolean isAll)
    {
        if (patchLoc == null)
            throw new RuntimeException("Give the patch's location with -ph");
        PatchObject po = new PatchObject(patchLoc);
        PatchComponent[] required = po.getPatchInventory().getRequiredComponents();
        // mwHome and isAll only shape this log line.
        OLogger.printlnOnLog("Checking patch " + po.getPatchInventory().getID() + " against " + homePaths.length
                             + " Oracle Home(s) of \"" + mwHome + "\"" + (isAll ? " (all homes of the central inventory)" : "")
                             + " from \"" + oracleHomePath + "\"");
        for (String home : homePaths)
        {
            // Keys must match exactly: a required version 1.0.0 is not met by an installed 1.0,
            // because versions are compared only as text.
            HashSet installed = new HashSet();
            String verdict = "applicable";
            try
            {
                for (Element comp : PatchObjectUtil.elements(PatchObjectUtil.readProductXML(home), "component"))
                    installed.add(comp.getAttribute("name") + ";" + comp.getAttribute("version"));
                for (PatchComponent comp : required)
                {
                    if (!installed.contains(comp.getName() + ";" + comp.getVersion()))
                    {
                        verdict = "not applicable: component " + comp.getName() + " " + comp.getVersion() + " is not installed";
                        // The loop stops at the first missing component, so only that one is
                        // reported.
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure, including a missing product.xml, becomes this home's verdict
                // instead of stopping the command.
                verdict = "not applicable: cannot read its inventory: " + e.getMessage();
            }
            OLogger.println("Oracle Home \"" + home + "\": patch " + po.getPatchInventory().getID() + " is " + verdict);
        }
    }
}
