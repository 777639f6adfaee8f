package oracle.opatch.opatchfmw;

import java.io.IOException;

import oracle.opatch.OLogger;

/**
 * The 'stop' command: stops the domain's servers other than its admin server.
 */
public class stop
{
    public static void stop(ProductDriverFMW prodDriver)
    {
        setManagedServers(prodDriver, false);
    }

    /** Every server but the first of the domain's list, which is its admin server. */
    static void setManagedServers(ProductDriverFMW prodDriver, boolean running)
    {
        String[] servers = prodDriver.connect().getServers();
        try
        {
            // The loop starts at 1 because index 0 is the admin server, which is never touched.
            for (int i = 1; i < servers.length; i++)
                prodDriver.setServerState(servers[i], running);
        }
        catch (IOException e)
        {
            // Only the message is kept. The count line below prints only when every server changed
            // state.
            throw new RuntimeException(e.getMessage());
        }
        // For a list of three, the line reads "2 server(s)".
        OLogger.println("[FMW] " + (servers.length - 1) + " server(s) " + (running ? "started." : "stopped."));
    }
}
