/*
 * Runs rollbackdeploy of patch 1001 on soa_home, starting from the layout where that patch is
 * installed. Each test checks the home files, product.xml, the staged copies and the log. The
 * success path restores the backup, removes the patch from the inventory, redeploys and restarts.
 * The failure paths check what is kept. A refused run leaves the home patched and undeployed, a
 * failed deploy keeps the rollback, and a failure during the rollback puts the patched files back.
 */
package oracle.opatch;

import static oracle.opatch.OPatchRun.ANSWERS;
import static oracle.opatch.OPatchRun.read;
import static oracle.opatch.OPatchRun.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** "opatch rollbackdeploy": the whole job, and each of its error paths once; the start's usage and help. */
public class RollbackDeployTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private OPatchRun r;
    private File ear, added, product;

    @Before
    public void layout() throws Exception
    {
        r = new OPatchRun(tmp.getRoot());
        ear = new File(r.soa, "soa/soa-infra.ear");
        added = new File(r.soa, "soa/new.txt");
        product = new File(r.soa, "inventory/product.xml");
    }

    /**
     * Both forms give the same home and Middleware Home and differ only in whether -auto is
     * passed.
     */
    private int rollback(String id, boolean auto) throws Exception
    {
        return auto ? r.run(ANSWERS, "rollbackdeploy", "-id", id, "-auto", "-oh", r.soa.getPath(), "-mw_home", r.mw.getPath())
                    : r.run(ANSWERS, "rollbackdeploy", "-id", id, "-oh", r.soa.getPath(), "-mw_home", r.mw.getPath());
    }

    private void assertHomeStillPatched() throws Exception
    {
        assertEquals("patched ear\n", read(ear));
        assertEquals("added by patch\n", read(added));
        // Matching the full id attribute ties the check to the patch entry itself.
        assertTrue(read(product).contains("id=\"1001\""));
    }

    @Test
    public void rollsBackRedeploysAndRestarts() throws Exception
    {
        assertEquals(r.out, 0, rollback("1001", true));
        assertTrue(r.out, r.out.contains("Rollback: using the domain \"soa_domain\""));
        assertTrue(r.out, r.out.contains("Restarting application \"soa-infra\""));
        assertEquals("original ear\n", read(ear));
        assertFalse(added.exists());
        assertFalse(read(product).contains("1001"));
        // Redeploying copies the restored ear to both targets of soa-infra.
        assertEquals("original ear\n", read(r.staged("soa_server1")));
        assertEquals("original ear\n", read(r.staged("soa_server2")));
        // Only files named opatch*.log are counted, so other files in the log directory do not
        // change the count.
        File[] logs = new File(r.soa, "cfgtoollogs/opatch").listFiles((d, n) -> n.startsWith("opatch") && n.endsWith(".log"));
        assertEquals(1, logs.length);
        assertTrue(read(logs[0]).contains("Rolling back patch 1001"));
    }

    @Test
    public void refusedWithoutAutoOrForUnknownPatch() throws Exception
    {
        assertNotEquals(0, rollback("1001", false));
        assertTrue(r.out, r.out.contains("\"-auto\" not specified"));
        assertHomeStillPatched();

        // 9999 has no entry in product.xml and no storage directory.
        assertNotEquals(0, rollback("9999", true));
        assertTrue(r.out, r.out.contains("could not load the patch"));
        assertHomeStillPatched();
        assertFalse(new File(r.dom, "servers").exists());
    }

    @Test
    public void deployFailureKeepsTheRollback() throws Exception
    {
        // The system property makes the deploy step fail. The rolled-back files and inventory stay
        // as they are and no restart follows.
        r.env.put("OPATCH_JVM_OPTIONS", "-DOPatch.SIMULATE_DEPLOY_FAIL=true");
        assertNotEquals(0, rollback("1001", true));
        assertTrue(r.out, r.out.contains("OPatch was not able to deploy"));
        assertFalse(r.out, r.out.contains("Restarting application"));
        assertEquals("original ear\n", read(ear));
        assertFalse(read(product).contains("1001"));
    }

    @Test
    public void failureDuringRollbackPutsTheHomeBack() throws Exception
    {
        // a non-empty directory where the backup holds a file: putting it in place fails
        write(new File(r.soa, "zdir/file/x/y"), "in the way\n");
        // The backup holds zdir/file as a plain file, but the home has a non-empty directory at
        // that path.
        write(new File(r.storage, "backup/zdir/file"), "backup file\n");
        assertNotEquals(0, rollback("1001", true));
        assertTrue(r.out, r.out.contains("OPatch was not able to rollback patch"));
        assertHomeStillPatched();
        // The failed rollback never reaches the deploy, so nothing is staged.
        assertFalse(r.staged("soa_server1").exists());
    }

    @Test
    public void usageAndHelp() throws Exception
    {
        // With no command at all, the usage list is printed and the exit code is not zero.
        assertNotEquals(0, r.run(""));
        assertTrue(r.out, r.out.contains("rollbackdeploy") && r.out.contains("checkApplicable"));

        assertEquals(r.out, 0, r.run("", "rollbackdeploy", "-help"));
        assertTrue(r.out, r.out.startsWith("Usage: opatch rollbackdeploy"));
    }
}
