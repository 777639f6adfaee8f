package adminserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/**
 * STAND-IN for a domain's admin server, a host program that is not rebuilt here. It works on the
 * domain directory itself: DOMAIN_DIR/config/config.properties describes the domain (admin.url,
 * servers, app.APP.source/targets/staging), DOMAIN_DIR/servers/SERVER/state holds RUNNING or
 * SHUTDOWN (a server without one has not been stopped here and counts as RUNNING), and a staged
 * application is copied to DOMAIN_DIR/servers/SERVER/stage/APP/.
 */
public class AdminServer
{
    private final File domainDir;
    private final Properties config = new Properties();

    private AdminServer(File domainDir) throws IOException
    {
        this.domainDir = domainDir;
        try (InputStream in = new FileInputStream(new File(domainDir, "config/config.properties")))
        {
            config.load(in);
        }
    }

    /** Connects as the user; the URL must be the domain's admin.url. */
    public static AdminServer connect(String domainHome, String url, String user, char[] password)
    {
        AdminServer admin;
        try
        {
            admin = new AdminServer(new File(domainHome));
        }
        catch (IOException e)
        {
            throw new IllegalStateException("No admin server configured for the domain at \"" + domainHome + "\": " + e.getMessage());
        }
        if (url == null || !url.equals(admin.config.getProperty("admin.url")))
            throw new IllegalStateException("Connection refused: no admin server of the domain listens at " + url);
        if (user == null || user.isEmpty() || password == null || password.length == 0)
            throw new IllegalStateException("Authentication failed for user \"" + user + "\"");
        return admin;
    }

    private String[] list(String key)
    {
        String value = config.getProperty(key, "").trim();
        return value.isEmpty() ? new String[0] : value.split("\\s*,\\s*");
    }

    /** The domain's servers, the admin server first. */
    public String[] getServers()
    {
        return list("servers");
    }

    private Path serverDir(String server)
    {
        return domainDir.toPath().resolve("servers").resolve(server);
    }

    public String getState(String server) throws IOException
    {
        Path state = serverDir(server).resolve("state");
        return Files.exists(state) ? Files.readString(state).trim() : "RUNNING";
    }

    private void setState(String server, String state) throws IOException
    {
        Files.createDirectories(serverDir(server));
        Files.writeString(serverDir(server).resolve("state"), state + "\n");
    }

    public void startServer(String server) throws IOException
    {
        setState(server, "RUNNING");
    }

    public void stopServer(String server) throws IOException
    {
        setState(server, "SHUTDOWN");
    }

    public void restartServer(String server) throws IOException
    {
        stopServer(server);
        startServer(server);
    }

    /** The servers the application is deployed to. */
    public String[] getTargets(String app)
    {
        if (config.getProperty("app." + app + ".source") == null)
            throw new IllegalArgumentException("Application \"" + app + "\" is not deployed in the domain");
        return list("app." + app + ".targets");
    }

    /** Whether the servers run a copy of the application (stage) or read it in place (nostage). */
    public boolean isStaged(String app)
    {
        getTargets(app);
        return !"nostage".equals(config.getProperty("app." + app + ".staging", "stage"));
    }

    /** Deploys the application's source again: staged copies are replaced on every target server. */
    public void deploy(String app) throws IOException
    {
        Path source = new File(config.getProperty("app." + app + ".source", "")).toPath();
        String[] targets = getTargets(app);
        if (!Files.isRegularFile(source))
            throw new IOException("The source of \"" + app + "\", " + source + ", cannot be read");
        if (!isStaged(app))
            return;
        for (String server : targets)
        {
            Path stage = serverDir(server).resolve("stage").resolve(app);
            Files.createDirectories(stage);
            Files.copy(source, stage.resolve(source.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Restarts the application on its target servers, each of which must be running. */
    public void restartApplication(String app) throws IOException
    {
        for (String server : getTargets(app))
        {
            if (!"RUNNING".equals(getState(server)))
                throw new IllegalStateException("Server \"" + server + "\" is not running; \"" + app + "\" cannot be restarted there");
        }
    }
}
