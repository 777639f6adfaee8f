/*
 * Calls Rules, OLogger, OPatchEnv and OPatchFmwPointer in the test's own JVM. OPatchEnv.parse sets
 * the options that later Rules and check calls read. Each test therefore parses before every
 * check, and the option-rule tests depend on a new parse replacing the options of the one before.
 * Only the last test starts separate processes, to run the Rules and OLogger mains.
 */
package oracle.opatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import oracle.opatch.opatchutil.OPatchFmwPointer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Rules, OLogger and the FMW option checks, in process; and the Rules and OLogger mains. */
public class RulesAndChecksTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private OPatchRun r;

    @Before
    public void layout() throws Exception
    {
        r = new OPatchRun(tmp.getRoot());
    }

    /**
     * Always parses as the deploy command, so each call sets the options that the Rules and check
     * calls below read.
     */
    private static void parse(String... args)
    {
        OPatchEnv.parse("deploy", args);
    }

    @Test
    public void isAutomatableOnlyForAnAutomatableFmwPatchUnderAMiddlewareHome() throws Exception
    {
        // An fmw patch marked automatable, with -oh directly under a valid -mw_home.
        parse("-oh", r.soa.getPath(), "-mw_home", r.mw.getPath());
        assertTrue(Rules.isAutomatable(new PatchObject(r.patch.getPath())));

        // The same patch is not automatable for other_home, which lies outside any Middleware
        // Home.
        parse("-oh", r.other.getPath());
        assertFalse(Rules.isAutomatable(new PatchObject(r.patch.getPath())));

        parse("-oh", r.soa.getPath(), "-mw_home", r.mw.getPath());
        File db = new File(r.base, "DB"), manual = new File(r.base, "MANUAL");
        OPatchRun.writePatch(new File(db, "etc/config"), "db", true);
        assertFalse(Rules.isAutomatable(new PatchObject(db.getPath())));
        OPatchRun.writePatch(new File(manual, "etc/config"), "fmw", true);
        File inv = new File(manual, "etc/config/inventory.xml");
        // Turns the automatable flag off in an otherwise valid fmw patch.
        OPatchRun.write(inv, OPatchRun.read(inv).replace(">true</automatable>", ">false</automatable>"));
        assertFalse(Rules.isAutomatable(new PatchObject(manual.getPath())));
    }

    @Test
    public void writeRulesFollowTheOptions()
    {
        // An empty parse must leave both writes allowed again, so earlier options do not carry
        // over.
        parse();
        assertTrue(Rules.SystemWrite_continue() && Rules.OUIWrite_continue());
        parse("-report");
        assertFalse(Rules.SystemWrite_continue() || Rules.OUIWrite_continue());
        parse("-no_sysmod");
        assertFalse(Rules.SystemWrite_continue());
        assertTrue(Rules.OUIWrite_continue());
        parse("-no_inventory");
        assertTrue(Rules.SystemWrite_continue());
        assertFalse(Rules.OUIWrite_continue());
    }

    @Test
    public void severeOuiMessageSetsTheExitCode()
    {
        // stderr is captured and stdout is silenced. The finally block restores both and resets
        // the exit code, so later tests are not affected.
        PrintStream err = System.err, out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try
        {
            System.setErr(new PrintStream(buf, true));
            System.setOut(new PrintStream(new ByteArrayOutputStream(), true));
            OPatchEnv.setOpatchExitCode(0);
            // A WARNING leaves the exit code unchanged. The SEVERE message below must set it to
            // the 73 asserted next.
            OLogger.log(OLogger.WARNING, "OUI-67074:only a warning");
            assertEquals(0, OPatchEnv.getOpatchExitCode());
            OLogger.log(OLogger.SEVERE, "OUI-67073:some text");
            assertEquals(73, OPatchEnv.getOpatchExitCode());
        }
        finally
        {
            System.setErr(err);
            System.setOut(out);
            OPatchEnv.setOpatchExitCode(0);
        }
        assertTrue(buf.toString().contains("some text"));
        // The message text reaches stderr without its OUI prefix.
        assertFalse(buf.toString().contains("OUI-67073"));
    }

    /**
     * Returns the message of the check's exception, and fails the test if the check did not throw.
     */
    private static String checkError(int code)
    {
        try
        {
            OPatchFmwPointer.checkFmwUserOptionsError(code);
        }
        catch (RuntimeException e)
        {
            return e.getMessage();
        }
        fail("no error for check " + code);
        return null;
    }

    @Test
    public void fmwOptionChecksReportEachFailure() throws Exception
    {
        parse("-wl_home", r.wl.getPath(), "-oh", r.soa.getPath(), "-mw_home", r.mw.getPath());
        // Valid values for all three options, so running every check throws nothing.
        OPatchFmwPointer.checkFmwUserOptionsError(7);

        File noRegistry = new File(r.base, "MW3");
        noRegistry.mkdirs();
        parse("-wl_home", "/nonexistent");
        // As the assertions show, 1, 2 and 4 each select one check: WebLogic Home, Middleware
        // Home, and the Oracle Home's place in it. 7 selects all three.
        assertTrue(checkError(1).contains("is not a directory"));
        parse("-mw_home", noRegistry.getPath());
        assertTrue(checkError(2).contains("is not valid"));
        parse("-oh", r.soa.getPath(), "-mw_home", noRegistry.getPath());
        assertTrue(checkError(4).contains("does not sit directly under"));

        parse("-wl_home", "/nonexistent", "-oh", r.soa.getPath(), "-mw_home", noRegistry.getPath());
        String msg = checkError(7);
        // With all three options bad, the message holds one line per failure, three in all.
        assertEquals(msg, 3, msg.trim().split("\n").length);
        assertTrue(msg, msg.contains("is not a directory") && msg.contains("is not valid")
                        && msg.contains("does not sit directly under"));
    }

    @Test
    public void rulesAndLoggerMainsRun() throws Exception
    {
        // runMain starts each class's own main on target/classes with empty stdin.
        assertEquals(r.out, 0, r.runMain("oracle.opatch.Rules"));
        assertTrue(r.out, r.out.contains("Rules::main()"));
        assertTrue(r.out, r.out.contains("write to OUI= true") && r.out.contains("write to system= true"));

        assertEquals(r.out, 0, r.runMain("oracle.opatch.OLogger"));
        assertTrue(r.out, r.out.contains("\n[OLogger: "));
    }
}
