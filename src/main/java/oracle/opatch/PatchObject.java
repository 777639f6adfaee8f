/*
 * Reads a patch's metadata once, in the constructor, from PATCH/etc/config. The patch element of
 * inventory.xml supplies the ID, the minimum tool version, the rolling flag, the product family,
 * the components and the automatable flag. interview.xml, when present, supplies the values to ask
 * the user for, and deploy.xml, when present, supplies the applications with their redeploy and
 * restart flags. All of these go into one OneOffEntry, and the getters other than getPatchLocation
 * and getMinOPatchVersion read back from it. Any failure while reading, from a missing file to a
 * missing patch element, becomes a RuntimeException that names the config directory.
 */
package oracle.opatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import oracle.opatch.opatchfmw.OPatchFmwDS;
import org.w3c.dom.Element;

/**
 * A patch read from its metadata: PATCH/etc/config/inventory.xml, interview.xml and deploy.xml.
 */
public class PatchObject
{
    /** Jar actions grouped by the jar they update; this patch model reads no actions. */
    public HashMap clubbedJars = new HashMap();

    private final String patchLocation;
    private final OneOffEntry patchInventory;
    private final String minOPatchVersion;
    private final boolean deployXMLPresent;

    public PatchObject(String patchLoc)
    {
        this.patchLocation = patchLoc;
        // Built before the try so that the failure message can name the directory.
        File config = new File(getConfigPath(patchLoc));
        try
        {
            // Only the first patch element is used; when there is none, get(0) throws and the
            // catch below reports it.
            Element patch = PatchObjectUtil.elements(readXML(new File(config, "inventory.xml")), "patch").get(0);
            List<Element> comps = PatchObjectUtil.elements(patch, "component");
            PatchComponent[] reqdComps = new PatchComponent[comps.size()];
            for (int i = 0; i < reqdComps.length; i++)
                reqdComps[i] = new PatchComponent(comps.get(i).getAttribute("name"), comps.get(i).getAttribute("version"));
            List<Element> auto = PatchObjectUtil.elements(patch, "automatable");

            File interviewFile = new File(getInterviewFilePath(patchLoc));
            InterviewContextVar[] interviewList = new InterviewContextVar[0];
            // Without interview.xml the list stays empty rather than null.
            if (interviewFile.exists())
                interviewList = parseInterviewXML(readXML(interviewFile));

            File deployFile = new File(config, "deploy.xml");
            // Kept so getDeployList can tell a missing deploy.xml (null) from one that lists no
            // applications (an empty array).
            deployXMLPresent = deployFile.exists();
            OPatchFmwDS.DeployDS[] deployList = new OPatchFmwDS.DeployDS[0];
            if (deployXMLPresent)
            {
                List<Element> apps = PatchObjectUtil.elements(readXML(deployFile), "application");
                deployList = new OPatchFmwDS.DeployDS[apps.size()];
                for (int i = 0; i < deployList.length; i++)
                {
                    Element app = apps.get(i);
                    // DOM getAttribute gives "" for a missing attribute and parseBoolean reads
                    // that as false; only "true", in any case, gives true.
                    deployList[i] = new OPatchFmwDS.DeployDS(app.getAttribute("name"),
                        Boolean.parseBoolean(app.getAttribute("redeploy")),
                        Boolean.parseBoolean(app.getAttribute("app_restart")),
                        Boolean.parseBoolean(app.getAttribute("container_restart")));
                }
            }

            // A missing attribute gives "", which checkMinOPatchVersions treats as no requirement.
            minOPatchVersion = patch.getAttribute("min_opatch_version");
            // The final argument is true only when an automatable element exists and the trimmed
            // text of the first one is true in any case, so " TRUE " counts but "yes" does not.
            patchInventory = new OneOffEntry(patch.getAttribute("id"), null, null, null, null, null, null,
                null, true, null, null, null, null, null, null, false, null,
                Boolean.parseBoolean(patch.getAttribute("rolling")), null,
                patch.getAttribute("product_family"), reqdComps, null, null, null, null, null, null,
                false, false, false, null, deployList, interviewList,
                !auto.isEmpty() && Boolean.parseBoolean(auto.get(0).getTextContent().trim()));
        }
        catch (Exception e)
        {
            throw new RuntimeException("Cannot read the patch metadata under \"" + config + "\": " + e, e);
        }
    }

    private static Element readXML(File file) throws Exception
    {
        // The stream is closed whether or not parsing succeeds.
        try (InputStream in = new FileInputStream(file))
        {
            return PatchObjectUtil.readXML(in);
        }
    }

    /** The var elements of an interview.xml. */
    public static InterviewContextVar[] parseInterviewXML(Element interview)
    {
        List<Element> vars = PatchObjectUtil.elements(interview, "var");
        InterviewContextVar[] list = new InterviewContextVar[vars.size()];
        for (int i = 0; i < list.length; i++)
        {
            Element var = vars.get(i);
            // A missing desc gives "", which interviewUser replaces with the name when it prompts;
            // a missing secret gives false.
            list[i] = new InterviewContextVar(var.getAttribute("name"), var.getAttribute("desc"),
                                              Boolean.parseBoolean(var.getAttribute("secret")));
        }
        return list;
    }

    public static String getConfigPath(String patchLoc)
    {
        // Example: /tmp/123 gives /tmp/123/etc/config where the separator is /.
        return patchLoc + File.separator + "etc" + File.separator + "config";
    }

    public static String getInterviewFilePath(String patchLoc)
    {
        return getConfigPath(patchLoc) + File.separator + "interview.xml";
    }

    public String getPatchLocation() { return patchLocation; }

    public OneOffEntry getPatchInventory() { return patchInventory; }

    public String getMinOPatchVersion() { return minOPatchVersion; }

    public String getProductFamily() { return patchInventory.getProductFamily(); }

    public boolean isRolling() { return patchInventory.isRolling(); }

    public InterviewContextVar[] getInterviewList() { return patchInventory.getInterviewList(); }

    /** Null when the patch has no deploy.xml. */
    public OPatchFmwDS.DeployDS[] getDeployList()
    {
        return deployXMLPresent ? patchInventory.getDeployList() : null;
    }

    /** Whether any of the patch's actions is a make action. */
    public boolean hasApplicableMakeActions(String oracleHomePath)
    {
        PatchAction[] actions = patchInventory.getPatchActions();
        for (int i = 0; i < actions.length; i++)
        {
            // Returns at the first make action it finds; an empty action list gives false.
            if (actions[i] instanceof MakeAction)
                return true;
        }
        return false;
    }
}
