package oracle.opatch.opatchfmw;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.TreeMap;

import oracle.opatch.InterviewContextVar;
import oracle.opatch.OPatchFmwEnv;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.PatchObject;
import oracle.opatch.PatchObjectUtil;

/**
 * Reads a Middleware Home's domain registry (MW_HOME/domain-registry.properties, NAME=DOMAIN_DIR)
 * and each domain's DOMAIN_DIR/config/config.properties.
 */
public class FmwHelper
{
    /** The given Middleware Home, else the run's (-mw_home or MW_HOME), else the Oracle Home's parent. */
    private static File resolveMwHome(String mwHome, String oracleHome)
    {
        // An empty Middleware Home counts the same as null.
        if (mwHome == null || mwHome.equals(""))
            mwHome = OPatchFmwEnv.getMwHome();
        if (mwHome != null && !mwHome.equals(""))
            return new File(mwHome);
        String oh = oracleHome != null ? oracleHome : OPatchFmwEnv.getOracleHome();
        // The last resort is the Oracle Home's parent: /u01/mw/oh1 gives /u01/mw. The result is
        // null when no home of either kind is known.
        return oh == null || oh.equals("") ? null : new File(oh).getAbsoluteFile().getParentFile();
    }

    /** The domains of the Middleware Home, name to directory, sorted; null without a registry. */
    static TreeMap<String, String> getDomains(String mwHome, String oracleHome)
    {
        File mw = resolveMwHome(mwHome, oracleHome);
        Properties registry = mw == null ? null : OPatchSessionHelper.loadProperties(new File(mw, "domain-registry.properties"));
        if (registry == null)
            return null;
        TreeMap<String, String> domains = new TreeMap<String, String>();
        // stringPropertyNames has no fixed order. The TreeMap sorts the domains by name.
        for (String name : registry.stringPropertyNames())
        {
            File dir = new File(registry.getProperty(name).trim());
            // Values are trimmed, and relative directories resolve against the Middleware Home,
            // e.g. "domains/d1" gives /u01/mw/domains/d1.
            domains.put(name, (dir.isAbsolute() ? dir : new File(mw, dir.getPath())).getPath());
        }
        return domains;
    }

    private static Properties getDomainConfig(String domainDir)
    {
        // A null directory gives no config rather than a lookup.
        return domainDir == null ? null : OPatchSessionHelper.loadProperties(new File(domainDir, "config" + File.separator + "config.properties"));
    }

    static String canonical(String path)
    {
        try
        {
            // When canonicalization fails, the absolute path is used, so comparisons still run but
            // without symlinks resolved.
            return new File(path).getCanonicalPath();
        }
        catch (IOException e)
        {
            return new File(path).getAbsolutePath();
        }
    }

    /** The Oracle Homes a domain is configured from, as its config.properties lists them. */
    static String[] getDomainOracleHomes(String domainDir)
    {
        Properties config = getDomainConfig(domainDir);
        String homes = config == null ? "" : config.getProperty("oracle.homes", "").trim();
        // Splits on commas and the whitespace around them: "/a , /b" gives ["/a", "/b"]. A missing
        // or blank value gives an empty array.
        return homes.equals("") ? new String[0] : homes.split("\\s*,\\s*");
    }

    /**
     * With a domain (by name or directory): the Oracle Homes it is configured from. Otherwise
     * "NAME;DOMAIN_DIR" for each domain configured from oracleHome, or for every domain when no
     * home is given. Null when the Middleware Home has no domain registry.
     */
    public static HashSet getDomainOracleHomeMap(String domainName, String domainDir, String oracleHome, String mwHome)
    {
        TreeMap<String, String> domains = getDomains(mwHome, oracleHome);
        if (domains == null)
            return null;
        boolean byName = domainName != null && !domainName.equals("");
        boolean byDir = domainDir != null && !domainDir.equals("");
        // The set holds Oracle Home paths when a domain is named and "NAME;DOMAIN_DIR" strings
        // otherwise.
        HashSet set = new HashSet();
        for (String name : domains.keySet())
        {
            String dir = domains.get(name);
            String[] homes = getDomainOracleHomes(dir);
            if (byName || byDir)
            {
                // && binds tighter than ||, so a domain matches on its name or on its directory,
                // and directories compare canonically.
                if (byName && name.equals(domainName) || byDir && canonical(dir).equals(canonical(domainDir)))
                    set.addAll(Arrays.asList(homes));
            }
            else if (oracleHome == null)
            {
                // With no home given, every domain in the registry is listed.
                set.add(name + ";" + dir);
            }
            else
            {
                for (String home : homes)
                {
                    // Canonical comparison matches different spellings of one path. A domain that
                    // lists the home twice still adds one entry.
                    if (canonical(home).equals(canonical(oracleHome)))
                        set.add(name + ";" + dir);
                }
            }
        }
        return set;
    }

    public static String getDomainHome(String domainName)
    {
        TreeMap<String, String> domains = getDomains(null, null);
        // Looks the domain up in the run's Middleware Home. A null name gives null.
        return domains == null || domainName == null ? null : domains.get(domainName);
    }

    private static String getDomainProperty(String domainName, String key)
    {
        Properties config = getDomainConfig(getDomainHome(domainName));
        // Null when the domain is unknown or has no config.properties.
        return config == null ? null : config.getProperty(key);
    }

    public static String getAdminURL(String domainName)
    {
        return getDomainProperty(domainName, "admin.url");
    }

    public static String getApplicationsDir(String domainName)
    {
        return getDomainProperty(domainName, "applications.dir");
    }

    /** The interview that start and stop use: the shipped generic_interview.xml. */
    public static InterviewContextVar[] parseGenericInterviewXML()
    {
        // The resource sits beside this class. If it is missing, the parser rejects the null
        // stream and this throws.
        try (InputStream in = FmwHelper.class.getResourceAsStream("generic_interview.xml"))
        {
            return PatchObject.parseInterviewXML(PatchObjectUtil.readXML(in));
        }
        catch (Exception e)
        {
            // Only the message is kept; the original exception is not attached as the cause.
            throw new RuntimeException("Cannot read generic_interview.xml: " + e.getMessage());
        }
    }
}
