package oracle.opatch.opatchfmw;

import java.util.HashSet;

import oracle.opatch.OLogger;

/**
 * The 'lshomes' command: the Oracle Homes of a Middleware Home, only those a domain is
 * configured from when a domain (by name or directory) is given.
 */
public class lshomes
{
    /** With oracleHomePath given, only that home of the list is shown. */
    public static void lshomes(String oracleHomePath, String[] homePaths, String domain, String domainDir, String mwHome)
    {
        // Either a domain name or a domain directory turns on the filter; blank text counts as not
        // given.
        boolean byDomain = domain != null && !domain.trim().equals("") || domainDir != null && !domainDir.trim().equals("");
        HashSet domainHomes = new HashSet();
        if (byDomain)
        {
            HashSet homes = FmwHelper.getDomainOracleHomeMap(domain, domainDir, null, mwHome);
            // A null lookup is treated as no homes, so every home is filtered out and "(none)" is
            // printed.
            for (Object home : homes == null ? new HashSet() : homes)
                domainHomes.add(FmwHelper.canonical((String) home));
        }
        OLogger.println("Oracle Homes" + (mwHome == null ? "" : " of the Middleware Home \"" + mwHome + "\"")
                        + (byDomain ? " configured in domain \"" + (domain != null ? domain : domainDir) + "\"" : "") + ":");
        int count = 0;
        for (String home : homePaths)
        {
            // Both filters apply together: the home must belong to the domain and must equal
            // oracleHomePath when that is given.
            if ((!byDomain || domainHomes.contains(FmwHelper.canonical(home)))
                && (oracleHomePath == null || FmwHelper.canonical(home).equals(FmwHelper.canonical(oracleHomePath))))
            {
                OLogger.println(" " + home);
                count++;
            }
        }
        // The count covers homes removed by either filter, so one "(none)" line stands for every
        // empty case.
        if (count == 0)
            OLogger.println(" (none)");
    }
}
