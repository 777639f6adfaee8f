package oracle.opatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the patches installed in an Oracle Home (OH/inventory/product.xml).
 */
public class PatchObjectUtil
{
    public static Element readXML(InputStream in) throws Exception
    {
        // Parses with a default DocumentBuilderFactory, so the parser is not namespace-aware. The
        // stream is not closed here; the caller owns it.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
    }

    /** The elements of the given tag under parent, in document order. */
    public static List<Element> elements(Element parent, String tag)
    {
        // getElementsByTagName matches descendants at any depth, not only direct children.
        NodeList nodes = parent.getElementsByTagName(tag);
        List<Element> list = new ArrayList<Element>();
        for (int i = 0; i < nodes.getLength(); i++)
            list.add((Element) nodes.item(i));
        return list;
    }

    public static File getProductXML(String oracleHomePath)
    {
        // For example, "/u01/oh" gives /u01/oh/inventory/product.xml.
        return new File(oracleHomePath, "inventory" + File.separator + "product.xml");
    }

    /** The root of the home's product.xml. */
    public static Element readProductXML(String oracleHomePath) throws Exception
    {
        try (InputStream in = new FileInputStream(getProductXML(oracleHomePath)))
        {
            return readXML(in);
        }
    }

    /** The home's product.xml entry for the patch, or null when it is not installed. */
    public static Element findInstalledPatch(String oracleHomePath, String patchID) throws Exception
    {
        for (Element patch : elements(readProductXML(oracleHomePath), "patch"))
        {
            // The first entry whose id matches exactly, case included, wins.
            if (patch.getAttribute("id").equals(patchID))
                return patch;
        }
        return null;
    }

    /**
     * Loads an installed patch from the metadata saved under .patch_storage/COOKED_ID and makes
     * its cooked ID the session's.
     */
    public static PatchObject loadPatch(String oracleHomePath, String patchID) throws Exception
    {
        Element patch = findInstalledPatch(oracleHomePath, patchID);
        if (patch == null)
            throw new ExitOPatchException("Patch " + patchID + " is not installed in the Oracle Home \"" + oracleHomePath + "\"");
        String cookedID = patch.getAttribute("cooked_id");
        // An entry without a cooked_id attribute yields "" from getAttribute, so the patch ID
        // itself names the storage directory.
        OPatchEnv.setCookedPatchID(cookedID.equals("") ? patchID : cookedID);
        // Reads back the value just set, so the path is the storage directory plus COOKED_ID.
        return new PatchObject(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath) + File.separator + OPatchEnv.getCookedPatchID());
    }
}
