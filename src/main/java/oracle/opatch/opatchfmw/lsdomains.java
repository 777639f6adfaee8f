package oracle.opatch.opatchfmw;

import java.util.HashSet;
import java.util.TreeSet;

import oracle.opatch.OLogger;

/**
 * The 'lsdomains' command: the domains configured from an Oracle Home, or all the domains of a
 * Middleware Home when no Oracle Home is given.
 */
public class lsdomains
{
    public static void lsdomains(String oracleHomePath, String mwHome)
    {
        // Given an Oracle Home, only its domains are returned; given null, every domain of the
        // Middleware Home.
        HashSet domains = FmwHelper.getDomainOracleHomeMap(null, null, oracleHomePath, mwHome);
        // Null means the registry is missing and is an error; an empty set is a valid answer and
        // prints "(none)".
        if (domains == null)
            throw new RuntimeException("No domain registry (domain-registry.properties) found in the Middleware Home \""
                                       + mwHome + "\"");
        OLogger.println(oracleHomePath == null ? "Domains of the Middleware Home \"" + mwHome + "\":"
                                               : "Domains configured from the Oracle Home \"" + oracleHomePath + "\":");
        // Copied into a TreeSet so the domains print in sorted order rather than hash order.
        for (Object domain : new TreeSet(domains))
        {
            // Each entry must be "name;path", because s[1] is read without a length check.
            String[] s = ((String) domain).split(";");
            OLogger.println(" Domain Name = \"" + s[0] + "\" Path = \"" + s[1] + "\"");
        }
        if (domains.isEmpty())
            OLogger.println(" (none)");
    }
}
