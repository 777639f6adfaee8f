/*
 * Holds the run's parsed command line as static state that every session shares. parse stores the
 * command and fills one map from option name to value, and each getter reads one name from that
 * map, with the home paths falling back to an environment variable. Options listed in
 * VALUE_OPTIONS take the next argument as their value; every other option is stored as "true", so
 * flag only tests presence. parse must run before any getter, because until then the map is empty
 * and every option reads as absent. The class also keeps the exit code and the cooked patch ID,
 * builds paths under an Oracle Home, and asks yes/no questions through one shared reader of
 * standard input.
 */
package oracle.opatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The command line of this run: the command and one option map, parsed once by the start.
 * Each getter reads the option its name gives.
 */
public class OPatchEnv
{
    /** The tool's own version, checked against a patch's min_opatch_version. */
    static final String OPATCH_VERSION = "11.1.0.9.0";

    /** Options that take a value; every other "-name" is a flag. */
    private static final Set<String> VALUE_OPTIONS = new HashSet<String>(Arrays.asList(
        "oh", "mw_home", "wl_home", "domain", "domain_dir", "ph", "id", "targets",
        "patch_id_order", "patch_order"));

    /**
     * Empty until parse stores it; run passes the first command-line argument here.
     */
    private static String command = "";
    /**
     * Maps each option name, without its leading dash, to its value, or to "true" for a flag;
     * parse replaces the whole map, so a second parse drops the options of the first.
     */
    private static Map<String, String> options = new HashMap<String, String>();
    /**
     * The value run returns; it stays 0 unless a session or run's failure handler sets it.
     */
    private static int opatchExitCode = 0;
    private static String cookedPatchID = null;
    /**
     * Created at the first prompt and then reused, so input that one BufferedReader has already
     * buffered is not lost to a second reader.
     */
    private static BufferedReader stdin = null;

    protected OPatchEnv() {}

    /** Reads "-name value" and "-flag" arguments into the option map. */
    static void parse(String command, String[] args)
    {
        OPatchEnv.command = command;
        options = new HashMap<String, String>();
        for (int i = 0; i < args.length; i++)
        {
            // Every argument must be an option, so a bare word such as a path is rejected rather
            // than skipped.
            if (!args[i].startsWith("-"))
                throw new IllegalArgumentException("Unexpected argument \"" + args[i] + "\"");
            String name = args[i].substring(1);
            // Example: "-oh /u01/oh -silent" gives {oh=/u01/oh, silent=true}; a value is taken as
            // it stands, even when it starts with a dash.
            if (VALUE_OPTIONS.contains(name))
            {
                // A value option given as the last argument has nothing left to take.
                if (i + 1 >= args.length)
                    throw new IllegalArgumentException("Option \"" + args[i] + "\" needs a value");
                // When an option is repeated, its last value wins.
                options.put(name, args[++i]);
            }
            else
            {
                options.put(name, "true");
            }
        }
    }

    protected static String option(String name)
    {
        return options.get(name);
    }

    /**
     * True for any option given, whether or not it has a value; so flag("oh") tells whether -oh
     * was typed at all.
     */
    protected static boolean flag(String name)
    {
        return options.containsKey(name);
    }

    private static String optionOrEnv(String name, String envName)
    {
        // The command-line option wins; only when it is absent is the environment variable read,
        // and that may also be null.
        String value = option(name);
        return value != null ? value : System.getenv(envName);
    }

    protected static void setOption(String name, String value)
    {
        options.put(name, value);
    }

    public static String getCommand() { return command; }

    /**
     * Without -oh this reads the ORACLE_HOME environment variable, which getUserSpecifiedOH below
     * ignores.
     */
    public static String getOracleHome() { return optionOrEnv("oh", "ORACLE_HOME"); }
    public static String getMiddlewareHome() { return optionOrEnv("mw_home", "MW_HOME"); }
    public static String getWlHome() { return optionOrEnv("wl_home", "WL_HOME"); }
    public static String getUserSpecifiedOH() { return option("oh"); }
    public static String getUserSpecifiedMWH() { return option("mw_home"); }
    public static boolean isUserSpecifiedOH() { return flag("oh"); }
    public static boolean isUserSpecifiedMWH() { return flag("mw_home"); }

    public static String[] getUserSuppliedPatchIDs()
    {
        String ids = option("id");
        // Splits on commas without trimming: "-id 123,456" gives {"123", "456"}.
        return ids == null ? null : ids.split(",");
    }

    public static boolean isAuto() { return flag("auto"); }
    /**
     * isAll and isLsinv_all both read the same -all flag.
     */
    public static boolean isAll() { return flag("all"); }
    public static boolean isSilent() { return flag("silent"); }
    public static boolean isForce() { return flag("force"); }
    public static boolean isDebug() { return flag("debug"); }
    public static boolean isHelp() { return flag("help"); }
    public static boolean isForceConflict() { return flag("force_conflict"); }
    public static boolean isNoBugSuperset() { return flag("no_bug_superset"); }
    public static boolean isSkipSubset() { return flag("skip_subset"); }
    public static boolean isSkipDuplicate() { return flag("skip_duplicate"); }
    public static boolean isIgnoreConflict() { return flag("ignore_conflict"); }
    public static boolean isReport() { return flag("report"); }
    /**
     * These two are true by default and become false only when the matching -no_ option is given.
     */
    public static boolean isInvmod() { return !flag("no_inventory"); }
    public static boolean isSysmod() { return !flag("no_sysmod"); }
    public static boolean isNolink() { return flag("no_relink"); }
    public static boolean isCreateRacFile() { return flag("create_rac_file"); }
    public static boolean isLsinv_all() { return flag("all"); }
    public static boolean isLsinv_xml() { return flag("xml"); }
    public static boolean isLsinv_match() { return flag("match"); }
    public static boolean isLsinv_patch() { return flag("patch"); }
    public static boolean isLsinv_detail() { return flag("detail"); }
    public static boolean isLsinv_patch_id() { return flag("patch_id"); }
    public static boolean isSortByBugsFixed() { return flag("bugs_fixed"); }
    /**
     * Gives "" rather than null when the option is absent.
     */
    public static String getLsinv_patch_id_order() { return flag("patch_id_order") ? option("patch_id_order") : ""; }
    public static String getLsinv_patch_order() { return flag("patch_order") ? option("patch_order") : ""; }

    /** Nothing in this program runs it as an SDK, so the flag stays false. */
    public static boolean isOPatchSDKMode() { return false; }

    public static boolean isWindows()
    {
        // Matches os.name case-insensitively by its prefix; a missing property counts as not
        // Windows.
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }

    public static boolean isOPATCH_NO_FUSER()
    {
        // The feature is on when the system property OPatch.NO_FUSER is true (Boolean.getBoolean
        // ignores case) or when the environment variable OPATCH_NO_FUSER equals true in any case.
        return Boolean.getBoolean("OPatch.NO_FUSER") || "true".equalsIgnoreCase(System.getenv("OPATCH_NO_FUSER"));
    }

    /** The version of this tool, the caller of every session. */
    public static String getCallerVersion() { return OPATCH_VERSION; }

    public static int getOpatchExitCode() { return opatchExitCode; }
    public static void setOpatchExitCode(int code) { opatchExitCode = code; }

    public static String getCookedPatchID() { return cookedPatchID; }
    public static void setCookedPatchID(String id) { cookedPatchID = id; }

    public static String getPatchStorageDirectoryPath(String oracleHomePath)
    {
        // Example: /u01/oh gives /u01/oh/.patch_storage where the separator is /.
        return oracleHomePath + File.separator + ".patch_storage";
    }

    public static String getLogFileLocation(String oracleHomePath)
    {
        // Example: /u01/oh gives /u01/oh/cfgtoollogs/opatch; the log file and the lsinv directory
        // below are both built under this path.
        return oracleHomePath + File.separator + "cfgtoollogs" + File.separator + "opatch";
    }

    public static String getLogFileNameAndLocation(String oracleHomePath)
    {
        return getLogFileLocation(oracleHomePath) + File.separator + OLogger.getLogFileName();
    }

    public static String getLsInvOutputFileLocation(String oracleHomePath)
    {
        return getLogFileLocation(oracleHomePath) + File.separator + "lsinv";
    }

    /** The central inventory named by the Oracle Home's oraInst.loc exists. */
    public static boolean isInvExists()
    {
        String oh = getOracleHome();
        // False when neither -oh nor ORACLE_HOME is set, or when oraInst.loc or the inventory.xml
        // it names is missing.
        return oh != null && GenericInventory.getCentralInventoryFile(oh) != null;
    }

    /** A home whose parent is no Middleware Home, i.e. holds no registry.dat. */
    public static boolean isStandAloneHome()
    {
        String oh = getOracleHome();
        // The path is made absolute first, so a relative home still has a parent directory to
        // check.
        File parent = oh == null ? null : new File(oh).getAbsoluteFile().getParentFile();
        // Example: home /mw/oracle_common is standalone unless /mw/registry.dat exists; having no
        // home, or a home at the file system root, also counts as standalone.
        return parent == null || !new File(parent, "registry.dat").exists();
    }

    public static boolean proceedWithOperationDefaultYes(StringBuffer msg)
    {
        return proceedWithOperation(msg, true);
    }

    public static boolean proceedWithOperationDefaultNo(StringBuffer msg)
    {
        return proceedWithOperation(msg, false);
    }

    /** Asks y/n on the console; -silent, an empty answer or the end of input take the default. */
    private static boolean proceedWithOperation(StringBuffer msg, boolean defaultYes)
    {
        // Under -silent nothing is printed or read, and the default answer is taken.
        if (isSilent())
            return defaultYes;
        String answer = readLine(msg + (defaultYes ? " [Y|n] " : " [y|N] "));
        if (answer == null || answer.trim().equals(""))
            return defaultYes;
        // Any answer that starts with y or Y means yes, so "yes" passes, while "no" or "x" give
        // false even when the default is yes.
        return answer.trim().toLowerCase().startsWith("y");
    }

    /** Prompts and reads one line of standard input; null at its end. */
    static String readLine(String prompt)
    {
        OLogger.print(prompt);
        try
        {
            if (stdin == null)
                stdin = new BufferedReader(new InputStreamReader(System.in));
            return stdin.readLine();
        }
        catch (IOException e)
        {
            // A read failure is treated like the end of input, so the caller falls back to its
            // default.
            return null;
        }
    }
}
