/*
 * Provides the base of the tool's sessions and the start that picks one. run maps the first
 * argument to one of the two shared session instances and parses the remaining arguments into
 * OPatchEnv. It then prints usage or help, or opens the log under the Oracle Home and calls
 * process. Anything thrown along the way is caught, logged and turned into exit code 1 unless a
 * code was already set, and the warnings are printed and the log closed before main exits with
 * that code. readOnly marks a session that may not set OPatchACL's access mode.
 */
package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A session of the tool, and the start: "opatch COMMAND [options]".
 */
public abstract class OPatchSession
{
    /**
     * Read-only, so OPatchACL refuses it as a caller of setLocal.
     */
    public static final OPatchSession UTIL = new UtilSession("UtilSession", true);
    public static final OPatchSession ROLLBACKDEPLOY = new RollbackDeploySession("RollbackDeploySession", false);

    protected String sessionName;
    protected boolean readOnly;

    protected OPatchSession(String name, boolean readOnly)
    {
        this.sessionName = name;
        this.readOnly = readOnly;
    }

    public String getSessionName()
    {
        return sessionName;
    }

    /** Runs the session's work on the given patch and Oracle Home. */
    protected abstract void process(String patchLocation, String patchID, String oracleHomePath);

    /** Prints the help text kept as a resource beside this class. */
    public void displayHelp(String resourceName)
    {
        // A name without a leading / resolves in this class's package; the stream is closed after
        // reading.
        try (InputStream in = OPatchSession.class.getResourceAsStream(resourceName))
        {
            if (in == null)
                throw new IOException("help text " + resourceName + " is missing");
            OLogger.println(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            // Made unchecked so that callers need not declare the failure.
            throw new RuntimeException(e.getMessage());
        }
    }

    public static void main(String[] args)
    {
        System.exit(run(args));
    }

    /** Reads the command line, runs the session it names and gives the exit code. */
    static int run(String[] args)
    {
        String command = args.length > 0 ? args[0] : "";
        OPatchSession session = command.equals("rollbackdeploy") ? ROLLBACKDEPLOY
                              : UtilSession.isCommand(command) ? UTIL : null;
        try
        {
            // Only a known command's arguments are parsed, so an unknown command goes straight to
            // usage.
            if (session != null)
                OPatchEnv.parse(command, Arrays.copyOfRange(args, 1, args.length));
            // Usage also covers -help for a session that has no help text of its own; both cases
            // give exit code 1.
            if (session == null || (OPatchEnv.isHelp() && !(session instanceof Help && ((Help) session).helpPresent())))
            {
                System.err.println("Usage: opatch COMMAND [options]\nCommands: rollbackdeploy "
                                   + String.join(" ", UtilSession.COMMANDS));
                return 1;
            }
            OLogger.setDebug(OPatchEnv.isDebug());
            if (OPatchEnv.isHelp())
            {
                ((Help) session).displayHelp();
                // Returns before a log file is opened, skipping the warning list and the log close
                // below.
                return 0;
            }
            String oracleHome = OPatchEnv.getOracleHome();
            // A log file is opened only for an Oracle Home that exists as a directory.
            if (oracleHome != null && new File(oracleHome).isDirectory())
                OLogger.initSessionLogFile(oracleHome);
            OLogger.printlnOnLog("OPatch " + OPatchEnv.getCallerVersion() + " " + command + " "
                                 + String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
            String[] ids = OPatchEnv.getUserSuppliedPatchIDs();
            // Example: "-id 123,456" gives patchID 123, and without -ph the patch location passed
            // to process is also 123.
            String patchID = ids == null ? null : ids[0];
            String patchLoc = OPatchFmwEnv.getFmwPatchLoc();
            session.process(patchLoc != null ? patchLoc : patchID, patchID, oracleHome);
        }
        catch (Throwable t)
        {
            OLogger.log(OLogger.SEVERE, "OPatch failed: " + t.getMessage());
            OLogger.printStackTrace(t);
            // A code that a session already set is kept; only an unset 0 becomes 1.
            if (OPatchEnv.getOpatchExitCode() == 0)
                OPatchEnv.setOpatchExitCode(1);
        }
        OLogger.printWarningList();
        OLogger.closeDiskLogFile();
        return OPatchEnv.getOpatchExitCode();
    }
}
