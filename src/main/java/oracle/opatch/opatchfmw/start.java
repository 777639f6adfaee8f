package oracle.opatch.opatchfmw;

/**
 * The 'start' command: starts the domain's servers other than its admin server.
 */
public class start
{
    public static void start(ProductDriverFMW prodDriver)
    {
        // Same path as stop with running set to true, so the admin server is never started here.
        stop.setManagedServers(prodDriver, true);
    }
}
