/*
 * Checks the listing and check commands, which take their homes and domains from the central
 * inventory and the domain registry of the layout. Each test runs them against a fresh layout and
 * asserts on their output. In that layout soa_home and common_home sit in the Middleware Home and
 * other_home sits outside it. soa_domain is configured from both inner homes, while other_domain
 * uses common_home only. The last test builds extra Middleware Homes to reach the validation
 * errors.
 */
package oracle.opatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** "opatch lsdomains", "lshomes", "checkInstalledOneOffs" and "checkApplicable", and the Middleware Home checks. */
public class HomeCommandsTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private OPatchRun r;
    private String soa, common, mw;

    @Before
    public void layout() throws Exception
    {
        r = new OPatchRun(tmp.getRoot());
        soa = r.soa.getPath();
        common = r.common.getPath();
        mw = r.mw.getPath();
    }

    @Test
    public void lsdomainsOfAHomeOrOfTheMiddlewareHome() throws Exception
    {
        // other_domain lists only common in its oracle.homes, so it must not appear for soa.
        assertEquals(r.out, 0, r.run("", "lsdomains", "-oh", soa, "-mw_home", mw));
        assertTrue(r.out, r.out.contains("\"soa_domain\""));
        assertFalse(r.out, r.out.contains("other_domain"));

        // Without -oh, every domain in domain-registry.properties is listed.
        assertEquals(r.out, 0, r.run("", "lsdomains", "-mw_home", mw));
        assertTrue(r.out, r.out.contains("\"soa_domain\"") && r.out.contains("\"other_domain\""));
    }

    @Test
    public void lshomesOfTheMiddlewareHomeOrOfADomain() throws Exception
    {
        assertEquals(r.out, 0, r.run("", "lshomes", "-oh", soa, "-mw_home", mw));
        // The trailing "\n" checks that each path is printed as a whole line. other_home is left
        // out because it lies outside MW.
        assertTrue(r.out, r.out.contains(soa + "\n") && r.out.contains(common + "\n"));
        assertFalse(r.out, r.out.contains("other_home"));

        // other_domain is configured only from common, so soa drops out of the list.
        assertEquals(r.out, 0, r.run("", "lshomes", "-oh", soa, "-mw_home", mw, "-domain", "other_domain"));
        assertTrue(r.out, r.out.contains(common + "\n"));
        assertFalse(r.out, r.out.contains(soa + "\n"));
    }

    @Test
    public void checkInstalledOneOffsHomeByHome() throws Exception
    {
        // No -oh is given, so ORACLE_HOME supplies the home the run starts from.
        r.env.put("ORACLE_HOME", soa);
        assertEquals(r.out, 0, r.run("", "checkInstalledOneOffs", "-id", "1001,2002", "-mw_home", mw));
        // The order of homes in the output is not assumed. Each part runs from its home's header
        // to the other header, or to the end of the output. For example, if soa prints first,
        // soaPart is out[soaAt, commonAt).
        int soaAt = r.out.indexOf("\"" + soa + "\""), commonAt = r.out.indexOf("\"" + common + "\"");
        assertTrue(r.out, soaAt >= 0 && commonAt >= 0);
        String soaPart = r.out.substring(soaAt, soaAt < commonAt ? commonAt : r.out.length());
        String commonPart = r.out.substring(commonAt, commonAt < soaAt ? soaAt : r.out.length());
        assertTrue(r.out, soaPart.contains("Patch 1001: installed") && soaPart.contains("Patch 2002: not installed"));
        assertTrue(r.out, commonPart.contains("Patch 1001: not installed"));
        assertFalse(r.out, r.out.contains("other_home"));

        // The exit code is not checked here, only which homes are reported.
        r.run("", "checkInstalledOneOffs", "-id", "1001", "-mw_home", mw, "-domain", "other_domain");
        assertTrue(r.out, r.out.contains(common) && !r.out.contains(soa));

        r.run("", "checkInstalledOneOffs", "-id", "1001", "-mw_home", mw, "-oh", soa);
        assertTrue(r.out, r.out.contains(soa) && !r.out.contains(common));
    }

    @Test
    public void checkApplicableHomeByHome() throws Exception
    {
        r.env.put("ORACLE_HOME", soa);
        assertEquals(r.out, 0, r.run("", "checkApplicable", "-ph", r.patch.getPath(), "-mw_home", mw));
        assertTrue(r.out, r.out.contains("\"" + soa + "\": patch 1001 is applicable"));
        assertTrue(r.out, r.out.contains("\"" + common + "\": patch 1001 is not applicable: component oracle.soa 11.1.1.7 is not installed"));
    }

    @Test
    public void middlewareHomeMustBeValidAndHoldTheHome() throws Exception
    {
        // MW2 has a registry.dat but holds none of the inventory's homes. MW3 has no registry.dat
        // at all.
        File mw2 = new File(r.base, "MW2"), mw3 = new File(r.base, "MW3");
        OPatchRun.write(new File(mw2, "registry.dat"), "");
        mw3.mkdirs();
        r.env.put("ORACLE_HOME", soa);
        r.run("", "checkApplicable", "-ph", r.patch.getPath(), "-mw_home", mw2.getPath());
        // This run still starts, and it reports that no inventory home lies in MW2.
        assertTrue(r.out, r.out.contains("None of the central inventory's Oracle Homes sits in the Middleware Home"));

        assertNotEquals(0, r.run("", "lshomes", "-mw_home", mw3.getPath()));
        assertTrue(r.out, r.out.contains("is not valid"));
        // With no Middleware Home given on the command line or in the environment, the run is
        // rejected.
        assertNotEquals(0, r.run("", "lshomes", "-oh", soa));
        assertTrue(r.out, r.out.contains("is not a valid directory"));

        // soa_home lies under MW, not directly under MW2.
        assertNotEquals(0, r.run("", "checkApplicable", "-ph", r.patch.getPath(), "-oh", soa, "-mw_home", mw2.getPath()));
        assertTrue(r.out, r.out.contains("does not sit directly under"));
    }
}
