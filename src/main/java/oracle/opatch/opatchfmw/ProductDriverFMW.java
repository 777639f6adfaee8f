/*
 * Every method reaches the admin server through connect, which opens it once from the values in
 * accessInfo and keeps it in admin. Each target is cast to TargetFmw, so every target added must
 * be one. The prerequisite methods only query the server. deploy and bounce act on the targets
 * whose attributes are true, and bounce first gathers the servers to restart and then restarts
 * them.
 */
package oracle.opatch.opatchfmw;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import adminserver.AdminServer;
import oracle.opatch.OLogger;
import oracle.opatch.ProductDriver;
import oracle.opatch.Target;

/**
 * The Fusion Middleware driver: it works on the domain through its admin server, reached with
 * the interviewed AdminServerURL, AdminUser and AdminPassword.
 */
public class ProductDriverFMW extends ProductDriver
{
    /** Bounce bit: restart the applications whose targets ask for it. */
    public static final int BOUNCE_APPLICATIONS = 0x1;
    /** Bounce bit: restart the servers of the targets that ask for it. */
    public static final int BOUNCE_CONTAINERS = 0x2;
    /** Bounce bit: a rolling patch restarts its servers one at a time. */
    public static final int BOUNCE_ROLLING = 0x4;

    /**
     * Interview variables that must be present in accessInfo for connect to work.
     */
    private static final String[] REQUIRED_VARS = { "AdminServerURL", "AdminUser", "AdminPassword" };
    private static final String[] KNOWN_VARS = { "DomainHome", "ApplicationsDir" };

    private AdminServer admin;

    /**
     * Clones are returned so callers cannot alter the shared arrays.
     */
    public static String[] getReqdInterviewVars() { return REQUIRED_VARS.clone(); }

    public static String[] getKnownInterviewVars() { return KNOWN_VARS.clone(); }

    private String value(String name)
    {
        // Values in accessInfo are read as char arrays; a value of any other type raises a
        // ClassCastException here, and a missing one gives null.
        char[] value = (char[]) accessInfo.get(name);
        return value == null ? null : new String(value);
    }

    /** The admin server of the domain, connected on first use. */
    AdminServer connect()
    {
        if (admin == null)
        {
            admin = AdminServer.connect(value("DomainHome"), value("AdminServerURL"), value("AdminUser"),
                                        (char[]) accessInfo.get("AdminPassword"));
            OLogger.printlnOnLog("[FMW] Connected to the admin server at " + value("AdminServerURL")
                                 + " of domain \"" + value("DomainName") + "\"");
        }
        return admin;
    }

    public void preReq_Product()
    {
        connect();
    }

    public boolean preReq_Deploy()
    {
        for (Target target : targets)
        {
            // The first target that the admin server reports as staged makes the result false;
            // with no targets the result is true.
            if (connect().isStaged(((TargetFmw) target).getName()))
                return false;
        }
        return true;
    }

    public void preReq_LifeCycle()
    {
        // connect is called first so that admin is set before the loop below uses it directly.
        List<String> servers = Arrays.asList(connect().getServers());
        for (Target target : targets)
        {
            for (String server : admin.getTargets(((TargetFmw) target).getName()))
            {
                if (!servers.contains(server))
                    throw new RuntimeException("Server \"" + server + "\" of \"" + ((TargetFmw) target).getName()
                                               + "\" is not a server of the domain");
            }
        }
    }

    public void deploy()
    {
        deploy(null);
    }

    /** Redeploys the deployable targets that need it; only those named when names is not empty. */
    public void deploy(Set names)
    {
        for (Target t : targets)
        {
            TargetFmw target = (TargetFmw) t;
            // For example, with names {"app1"} only app1 is redeployed, and only if it is
            // deployable and its REDEPLOY_REQUIRED is true; a null or empty set allows every
            // target.
            if (target.isType(TargetFmw.TYPE_DEPLOYABLE) && target.isRequired("REDEPLOY_REQUIRED")
                && (names == null || names.isEmpty() || names.contains(target.getName())))
            {
                OLogger.println("[FMW] Redeploying \"" + target.getName() + "\"");
                try
                {
                    connect().deploy(target.getName());
                }
                catch (IOException e)
                {
                    throw new RuntimeException(e.getMessage());
                }
            }
        }
    }

    public void bounce(int mode)
    {
        // A LinkedHashSet keeps the servers in first-seen order and drops duplicates, so a server
        // shared by two targets is restarted once.
        Set<String> servers = new LinkedHashSet<String>();
        try
        {
            for (Target t : targets)
            {
                TargetFmw target = (TargetFmw) t;
                // Each bit acts on its own: mode 0x3 restarts applications and collects servers,
                // while mode 0x1 restarts only applications.
                if ((mode & BOUNCE_CONTAINERS) != 0 && target.isRequired("CONTAINER_RESTART_REQUIRED"))
                    servers.addAll(Arrays.asList(connect().getTargets(target.getName())));
                if ((mode & BOUNCE_APPLICATIONS) != 0 && target.isType(TargetFmw.TYPE_APPLICATION)
                    && target.isRequired("TARGET_RESTART_REQUIRED"))
                {
                    OLogger.println("[FMW] Restarting application \"" + target.getName() + "\"");
                    connect().restartApplication(target.getName());
                }
            }
            // Rolling restarts need both the bit and a RollingInstall value of Boolean.TRUE. admin
            // is used directly here: servers is non-empty only after connect has run in the loop.
            if ((mode & BOUNCE_ROLLING) != 0 && Boolean.TRUE.equals(accessInfo.get("RollingInstall")))
            {
                for (String server : servers)
                {
                    OLogger.println("[FMW] Restarting server \"" + server + "\"");
                    admin.restartServer(server);
                }
            }
            else
            {
                // Otherwise every server is stopped before any is started again.
                for (String server : servers)
                    setServerState(server, false);
                for (String server : servers)
                    setServerState(server, true);
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException(e.getMessage());
        }
    }

    /** Starts or stops one server of the domain. */
    void setServerState(String server, boolean running) throws IOException
    {
        OLogger.println("[FMW] " + (running ? "Starting" : "Stopping") + " server \"" + server + "\"");
        if (running)
            connect().startServer(server);
        else
            connect().stopServer(server);
    }
}
