package oracle.opatch;

import java.io.Console;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Properties;

/**
 * Steps that several sessions share.
 */
public class OPatchSessionHelper
{
    /** Refuses a patch that needs a newer version of this tool. */
    public static void checkMinOPatchVersions(PatchObject[] patches)
    {
        String ownVersion = OPatchEnv.getCallerVersion();
        for (int i = 0; i < patches.length; i++)
        {
            String minVersion = patches[i].getMinOPatchVersion();
            // A missing or empty min_opatch_version puts no limit on the tool version.
            if (minVersion != null && !minVersion.equals("") && compareVersions(ownVersion, minVersion) < 0)
            {
                throw new RuntimeException("Patch " + patches[i].getPatchInventory().getID() + " needs OPatch "
                                           + minVersion + " or later; this OPatch is " + ownVersion);
            }
        }
    }

    /** Compares dotted versions number by number; a missing number counts as 0. */
    static int compareVersions(String a, String b)
    {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++)
        {
            long u = i < x.length ? Long.parseLong(x[i].trim()) : 0;
            long v = i < y.length ? Long.parseLong(y[i].trim()) : 0;
            if (u != v)
                return u < v ? -1 : 1;
        }
        return 0;
    }

    /**
     * Asks for each variable on the console, showing its default; an empty answer takes the
     * default. Under -silent the defaults are taken without asking. Secret values are read
     * without echo where a console exists.
     */
    public static void interviewUser(InterviewContextVar[] vars, HashMap defaults)
    {
        for (int i = 0; vars != null && i < vars.length; i++)
        {
            InterviewContextVar var = vars[i];
            // Defaults are looked up by variable name; a missing one counts as empty.
            Object def = defaults == null ? null : defaults.get(var.getContextVarName());
            String defValue = def == null ? "" : def.toString();
            String answer = null;
            if (!OPatchEnv.isSilent())
            {
                // An empty description falls back to the variable's name.
                String desc = var.getContextVarDesc().equals("") ? var.getContextVarName() : var.getContextVarDesc();
                String prompt = desc + (defValue.equals("") ? "" : " [" + defValue + "]") + ": ";
                Console console = System.console();
                // Without a console, as with redirected input, a secret is read with echo like any
                // other value.
                if (var.isSecret() && console != null)
                {
                    char[] secret = console.readPassword("%s", prompt);
                    // readPassword gives null at the end of input, which takes the default.
                    answer = secret == null ? null : new String(secret);
                }
                else
                {
                    answer = OPatchEnv.readLine(prompt);
                    if (console == null)
                        OLogger.println("");
                }
            }
            // A missing or empty answer takes the default, so every variable gets a value,
            // possibly empty.
            var.setContextVarValue((answer == null || answer.equals("") ? defValue : answer).toCharArray());
        }
    }

    static File restoreArea(String oracleHomePath, String cookedPatchID)
    {
        // Example: home H and ID C give H/.patch_storage/C/restore.
        return new File(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath), cookedPatchID + File.separator + "restore");
    }

    /** Puts back the product.xml that a rollback saved before it changed it. */
    public static void restoreProductXML(String oracleHomePath, String cookedPatchID) throws IOException
    {
        File productXML = PatchObjectUtil.getProductXML(oracleHomePath);
        File saved = new File(restoreArea(oracleHomePath, cookedPatchID), "inventory" + File.separator + "product.xml");
        // Overwrites the current product.xml; a missing saved copy throws NoSuchFileException and
        // leaves it as it was.
        Files.copy(saved.toPath(), productXML.toPath(), StandardCopyOption.REPLACE_EXISTING);
        OLogger.printlnOnLog("Restored " + productXML + " from " + saved);
    }

    /** The SQL settings kept for the patch (.patch_storage/COOKED_ID/sql.properties), or null. */
    public static Properties getSqlPropertyFromFile(String oracleHomePath, String cookedPatchID)
    {
        return loadProperties(new File(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath), cookedPatchID + File.separator + "sql.properties"));
    }

    /** The properties file, or null when it cannot be read. */
    public static Properties loadProperties(File file)
    {
        Properties prop = new Properties();
        // Any read failure, a missing file included, gives null, not an empty set.
        try (InputStream in = new FileInputStream(file))
        {
            prop.load(in);
            return prop;
        }
        catch (IOException e)
        {
            return null;
        }
    }
}
