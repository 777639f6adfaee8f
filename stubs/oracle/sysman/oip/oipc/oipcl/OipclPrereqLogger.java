package oracle.sysman.oip.oipc.oipcl;

import java.io.FileWriter;
import java.io.IOException;

/**
 * STAND-IN for the installer's prerequisite logger, which the real installer hands in when it
 * calls this tool's checks. It appends each text to the file named by the system property
 * "oracle.sysman.oip.prereq.log" (default: opatch_prereq.log in the working directory).
 */
public class OipclPrereqLogger
{
    public static synchronized void logText(String text)
    {
        String file = System.getProperty("oracle.sysman.oip.prereq.log", "opatch_prereq.log");
        try (FileWriter out = new FileWriter(file, true))
        {
            out.write(text + System.lineSeparator());
        }
        catch (IOException e)
        {
            System.err.println("prerequisite log " + file + ": " + e.getMessage());
        }
    }
}
