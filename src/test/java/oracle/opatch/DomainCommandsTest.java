/*
 * Runs deploy, start and stop as separate processes through OPatchRun against a fresh layout built
 * for each test, and judges each run by its exit code, its output and the files it leaves under
 * soa_domain. Success is shown by staged ear copies and per-server state files. Each error-path
 * test also asserts that the domain's servers directory was never created, which shows the command
 * failed before touching the domain.
 */
package oracle.opatch;

import static oracle.opatch.OPatchRun.ANSWERS;
import static oracle.opatch.OPatchRun.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** "opatch deploy", "start" and "stop" against the admin-server stand-in, and their error paths. */
public class DomainCommandsTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private OPatchRun r;
    private String soa, mw, ph;

    @Before
    public void layout() throws Exception
    {
        r = new OPatchRun(tmp.getRoot());
        soa = r.soa.getPath();
        mw = r.mw.getPath();
        ph = r.patch.getPath();
    }

    private File state(String server)
    {
        // stop and start are expected to write SHUTDOWN or RUNNING into this file, one per server.
        return new File(r.dom, "servers/" + server + "/state");
    }

    @Test
    public void deployRedeploysThePatchApplications() throws Exception
    {
        // r.out is the assertion message, so a failure shows the tool's whole output. ANSWERS is
        // fed to stdin to answer the interview prompts.
        assertEquals(r.out, 0, r.run(ANSWERS, "deploy", "-ph", ph, "-oh", soa, "-mw_home", mw));
        assertEquals("patched ear\n", read(r.staged("soa_server1")));
        assertEquals("patched ear\n", read(r.staged("soa_server2")));
    }

    @Test
    public void deployTargetsLimitTheRedeploy() throws Exception
    {
        // "other-app" is not an application of the patch, so soa-infra is staged on neither of its
        // two targets.
        assertEquals(r.out, 0, r.run(ANSWERS, "deploy", "-ph", ph, "-oh", soa, "-mw_home", mw, "-targets", "other-app"));
        assertFalse(r.staged("soa_server1").exists());
        assertFalse(r.staged("soa_server2").exists());
    }

    @Test
    public void stopThenStartTheManagedServers() throws Exception
    {
        assertEquals(r.out, 0, r.run(ANSWERS, "stop", "-oh", soa, "-mw_home", mw, "-domain", "soa_domain"));
        assertEquals("SHUTDOWN", read(state("soa_server1")).trim());
        assertEquals("SHUTDOWN", read(state("soa_server2")).trim());
        // AdminServer is first in the domain's servers list and is skipped by stop. The assertion
        // passes whether its state file is missing or just not SHUTDOWN.
        assertFalse(state("AdminServer").exists() && read(state("AdminServer")).contains("SHUTDOWN"));

        assertEquals(r.out, 0, r.run(ANSWERS, "start", "-oh", soa, "-mw_home", mw, "-domain", "soa_domain"));
        assertEquals("RUNNING", read(state("soa_server1")).trim());
        assertEquals("RUNNING", read(state("soa_server2")).trim());
    }

    @Test
    public void deployRefusesPatchesItCannotAutomate() throws Exception
    {
        // Rewrites the patch's metadata in place: first with a non-fmw family, which fails the
        // automatable check, then as fmw with deploy.xml deleted.
        OPatchRun.writePatch(new File(r.patch, "etc/config"), "db", true);
        assertNotEquals(0, r.run(ANSWERS, "deploy", "-ph", ph, "-oh", soa, "-mw_home", mw));
        assertTrue(r.out, r.out.contains("cannot be automated"));

        OPatchRun.writePatch(new File(r.patch, "etc/config"), "fmw", false);
        assertNotEquals(0, r.run(ANSWERS, "deploy", "-ph", ph, "-oh", soa, "-mw_home", mw));
        assertTrue(r.out, r.out.contains("Required patch metadata is missing: deploy.xml"));
        assertFalse(new File(r.dom, "servers").exists());
    }

    @Test
    public void stopNeedsTheAdminServerAndItsCredentials() throws Exception
    {
        // The answers given on stdin name an admin URL that nothing listens on, so the connection
        // fails before any server is touched.
        assertNotEquals(0, r.run("t3://x:1\nweblogic\nwelcome1\n", "stop", "-oh", soa, "-mw_home", mw, "-domain", "soa_domain"));
        assertTrue(r.out, r.out.contains("Connection refused"));

        // With -silent and empty stdin, the first credential prompt has no value and the run stops
        // there.
        assertNotEquals(0, r.run("", "stop", "-silent", "-oh", soa, "-mw_home", mw, "-domain", "soa_domain"));
        assertTrue(r.out, r.out.contains("No value was given for \"Admin user name\""));
        assertFalse(new File(r.dom, "servers").exists());
    }

    @Test
    public void weblogicHomeIsChecked() throws Exception
    {
        // start() also strips any inherited WL_HOME, so removing it from env leaves the run with
        // none at all.
        r.env.remove("WL_HOME");
        assertNotEquals(0, r.run(ANSWERS, "stop", "-oh", soa, "-mw_home", mw, "-domain", "soa_domain"));
        assertTrue(r.out, r.out.contains("No WebLogic Home was given"));

        r.env.put("WL_HOME", "/nonexistent");
        assertNotEquals(0, r.run(ANSWERS, "stop", "-oh", soa, "-mw_home", mw, "-domain", "soa_domain"));
        assertTrue(r.out, r.out.contains("is not a directory"));
        assertFalse(new File(r.dom, "servers").exists());
    }

    @Test
    public void deployNeedsExactlyOneDomain() throws Exception
    {
        // The common home is listed in oracle.homes of both domains, so deploy prints both and
        // refuses to choose.
        assertNotEquals(0, r.run(ANSWERS, "deploy", "-ph", ph, "-oh", r.common.getPath(), "-mw_home", mw));
        assertTrue(r.out, r.out.contains("Domain Name = \"soa_domain\"") && r.out.contains("Domain Name = \"other_domain\""));
        assertTrue(r.out, r.out.contains("Several domains are configured"));

        // lone_home sits in the Middleware Home but appears in no domain's oracle.homes.
        File lone = new File(r.mw, "lone_home");
        lone.mkdirs();
        assertNotEquals(0, r.run(ANSWERS, "deploy", "-ph", ph, "-oh", lone.getPath(), "-mw_home", mw));
        assertTrue(r.out, r.out.contains("No domain is configured from the Oracle Home"));
        assertFalse(new File(r.dom, "servers").exists());
    }

    @Test
    public void commonHomeGuidIsLogged() throws Exception
    {
        // The system property names the common home. Its GUID must come from the central
        // inventory.xml and reach the run's log.
        r.env.put("OPATCH_JVM_OPTIONS", "-DOPatch.COMMON_COMPONENTS_HOME=" + r.common);
        assertEquals(r.out, 0, r.run(ANSWERS, "start", "-oh", soa, "-mw_home", mw, "-domain", "soa_domain"));
        File[] logs = new File(r.soa, "cfgtoollogs/opatch").listFiles();
        // Exactly one file is expected because each test starts from an empty layout.
        assertEquals(1, logs.length);
        assertTrue(read(logs[0]).contains("Common Home GUID: g-common"));
    }
}
