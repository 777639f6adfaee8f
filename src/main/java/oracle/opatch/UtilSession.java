/*
 * process reads the run's command from OPatchEnv and hands the Oracle Home to the matching
 * OPatchFmwPointer method. COMMANDS holds the names that isCommand accepts. Help is looked up as a
 * resource named after the command, found next to this class.
 */
package oracle.opatch;

import java.util.Arrays;

import oracle.opatch.opatchutil.OPatchFmwPointer;

/**
 * The util commands: each runs through OPatchFmwPointer.
 */
public class UtilSession extends OPatchSession implements Help
{
    /**
     * Commands match only by exact, case-sensitive name.
     */
    static final String[] COMMANDS = { "deploy", "start", "stop", "lsdomains", "lshomes",
                                       "checkInstalledOneOffs", "checkApplicable" };

    protected UtilSession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    static boolean isCommand(String command)
    {
        return Arrays.asList(COMMANDS).contains(command);
    }

    protected void process(String patchLocation, String patchID, String oracleHomePath)
    {
        String command = OPatchEnv.getCommand();
        OLogger.printlnOnLog("UtilSession::process() " + command);
        // A switch on a String throws a NullPointerException when the command is null.
        switch (command)
        {
            case "deploy": OPatchFmwPointer.deploy(oracleHomePath); break;
            case "start": OPatchFmwPointer.start(oracleHomePath); break;
            case "stop": OPatchFmwPointer.stop(oracleHomePath); break;
            case "lsdomains": OPatchFmwPointer.lsdomains(); break;
            case "lshomes": OPatchFmwPointer.lshomes(); break;
            case "checkInstalledOneOffs": OPatchFmwPointer.checkInstalledOneOffs(oracleHomePath); break;
            // Any command not matched above falls through to checkApplicable, including a name
            // that is not in COMMANDS.
            default: OPatchFmwPointer.checkApplicable(oracleHomePath); break;
        }
    }

    /** The loaded central inventory of the given home. */
    public static GenericInventory getGenericInventory(String oracleHomePath) throws Exception
    {
        GenericInventory inv = GenericInventory.createInstance(oracleHomePath, "", UTIL);
        // The inventory is loaded before it is returned, so callers get it ready to query.
        inv.load();
        return inv;
    }

    public boolean helpPresent()
    {
        // A relative resource name resolves inside this class's package; for example, the command
        // lshomes looks for lshomes_help.txt there.
        return UtilSession.class.getResource(OPatchEnv.getCommand() + "_help.txt") != null;
    }

    public void displayHelp()
    {
        displayHelp(OPatchEnv.getCommand() + "_help.txt");
    }
}
