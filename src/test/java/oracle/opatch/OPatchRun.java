/*
 * Used by every test class, in order: the constructor writes the whole layout under a canonical
 * base directory, then run or runMain starts a separate process. start() resets the child's
 * environment to what the test set in env, pipes the stdin text in and waits. It leaves the merged
 * output in out and the exit status in code, both replaced on every run. writePatch, write and
 * read are static so tests can rewrite patch metadata or files between runs.
 */
package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Builds the full on-disk layout (a Middleware Home with two homes, a home outside it, the
 * central inventory, two domains, an installed patch 1001 and a patch directory) under a base
 * directory, and runs the tool through its launcher, "bash opatch ARGS", as a user would.
 */
final class OPatchRun
{
    /**
     * Three stdin lines, one for each prompt of the interview written by writePatch, in that
     * order; the first line is empty.
     */
    static final String ANSWERS = "\nweblogic\nwelcome1\n";

    final File base, mw, soa, common, other, inv, wl, dom, dom2, patch, storage;
    /** Environment of the runs; WL_HOME is set, ORACLE_HOME, MW_HOME and the rest are removed. */
    final Map<String, String> env = new HashMap<>();
    /**
     * Both out and code are replaced by each run, so a test must read them before its next run.
     */
    String out;
    int code;

    OPatchRun(File baseDir) throws IOException
    {
        // The paths are made canonical so the ones written into registry, inventory and config
        // files match the canonical forms the tool compares. This matters, for example, when the
        // temp directory is reached through a symlink.
        base = baseDir.getCanonicalFile();
        mw = new File(base, "MW");
        soa = new File(mw, "soa_home");
        common = new File(mw, "common_home");
        other = new File(base, "other_home");
        inv = new File(base, "inv");
        wl = new File(base, "wl");
        dom = new File(base, "domains/soa_domain");
        dom2 = new File(base, "domains/other_domain");
        patch = new File(base, "PATCH");
        // The directory name matches the cooked_id of patch 1001 in soa's product.xml.
        storage = new File(soa, ".patch_storage/1001_Jan_1");
        wl.mkdirs();
        // An empty registry.dat is what makes MW count as a Middleware Home. The tests show that a
        // directory without one "is not valid".
        write(new File(mw, "registry.dat"), "");
        write(new File(mw, "domain-registry.properties"), "soa_domain=" + dom + "\nother_domain=" + dom2 + "\n");
        // All three homes point at the same central inventory, which lists each of them with its
        // GUID.
        for (File h : new File[] { soa, common, other })
            write(new File(h, "oraInst.loc"), "inventory_loc=" + inv + "\n");
        write(new File(inv, "inventory.xml"), "<inventory><home name=\"soa\" loc=\"" + soa + "\" guid=\"g-soa\"/>"
            + "<home name=\"common\" loc=\"" + common + "\" guid=\"g-common\"/>"
            + "<home name=\"out\" loc=\"" + other + "\" guid=\"g-out\"/></inventory>\n");
        // Only soa has a component and an installed patch. common has a component but no patch,
        // and other has an empty inventory directory.
        write(new File(soa, "inventory/product.xml"), "<product><component name=\"oracle.soa\" version=\"11.1.1.7\"/>"
            + "<patch id=\"1001\" cooked_id=\"1001_Jan_1\" applied=\"2026-01-01 10:00:00\"/></product>\n");
        write(new File(common, "inventory/product.xml"), "<product><component name=\"oracle.common\" version=\"11.1.1.7\"/></product>\n");
        new File(other, "inventory").mkdirs();
        // These are soa's files in their patched state. The backup under storage holds what
        // rollback must put back.
        write(new File(soa, "soa/soa-infra.ear"), "patched ear\n");
        write(new File(soa, "soa/new.txt"), "added by patch\n");
        // AdminServer comes first in servers, so start and stop leave it alone. The staging value
        // "stage" and the application name make up the path that staged() expects under each
        // target server.
        write(new File(dom, "config/config.properties"), "admin.url=t3://localhost:7001\napplications.dir=" + dom
            + "/applications\noracle.homes=" + soa + "," + common + "\nservers=AdminServer,soa_server1,soa_server2\n"
            + "app.soa-infra.source=" + soa + "/soa/soa-infra.ear\napp.soa-infra.targets=soa_server1,soa_server2\n"
            + "app.soa-infra.staging=stage\n");
        // other_domain has only an admin server and is configured only from common.
        write(new File(dom2, "config/config.properties"), "admin.url=t3://localhost:8001\napplications.dir=" + dom2
            + "/applications\noracle.homes=" + common + "\nservers=AdminServer\n");
        // Storage gets the same metadata as the patch directory, so rollback can read the
        // installed patch.
        writePatch(new File(storage, "etc/config"), "fmw", true);
        write(new File(storage, "backup/soa/soa-infra.ear"), "original ear\n");
        write(new File(storage, "backup/soa/new.txt"), "");
        writePatch(new File(patch, "etc/config"), "fmw", true);
        // WL_HOME points at an empty directory. Tests remove it or replace it to reach the
        // WebLogic Home checks.
        env.put("WL_HOME", wl.getPath());
    }

    /** The three metadata files of patch 1001 (for oracle.soa 11.1.1.7) in the config dir. */
    static void writePatch(File config, String family, boolean deployXml) throws IOException
    {
        // family and deployXml let tests build a non-fmw patch or one without deploy.xml. The same
        // id and component are always written.
        write(new File(config, "inventory.xml"), "<inventory><patch id=\"1001\" product_family=\"" + family
            + "\" rolling=\"false\" min_opatch_version=\"11.1.0.8\"><automatable>true</automatable>"
            + "<component name=\"oracle.soa\" version=\"11.1.1.7\"/></patch></inventory>\n");
        write(new File(config, "interview.xml"), "<interview><var name=\"AdminServerURL\" desc=\"Admin Server URL\" secret=\"false\"/>"
            + "<var name=\"AdminUser\" desc=\"Admin user\" secret=\"false\"/>"
            + "<var name=\"AdminPassword\" desc=\"Admin password\" secret=\"true\"/></interview>\n");
        File deploy = new File(config, "deploy.xml");
        // deploy.xml is deleted when it is not wanted, so rewriting an existing config removes a
        // file left by an earlier call.
        if (deployXml)
            write(deploy, "<deploy><application name=\"soa-infra\" redeploy=\"true\" app_restart=\"true\" container_restart=\"false\"/></deploy>\n");
        else
            deploy.delete();
    }

    static void write(File f, String text) throws IOException
    {
        // Creates any missing parent directories. Files.write then replaces any existing content.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File f) throws IOException
    {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** The stage copy of soa-infra.ear on a server of soa_domain. */
    File staged(String server)
    {
        return new File(dom, "servers/" + server + "/stage/soa-infra/soa-infra.ear");
    }

    /** Runs "bash opatch ARGS" from the project root with the text on stdin; sets out and code. */
    int run(String stdin, String... args) throws Exception
    {
        // "opatch" is a relative path, resolved against the working directory set below, the
        // project root given by user.dir.
        List<String> cmd = new ArrayList<>(Arrays.asList("bash", "opatch"));
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(new File(System.getProperty("user.dir")));
        return start(pb, stdin);
    }

    /** Runs a class's own main on the built classes. */
    int runMain(String className) throws Exception
    {
        String java = System.getProperty("java.home") + "/bin/java";
        // The class path is relative to the same project root, so the classes must already be
        // built.
        return start(new ProcessBuilder(java, "-cp", "target/classes", className)
            .directory(new File(System.getProperty("user.dir"))), "");
    }

    private int start(ProcessBuilder pb, String stdin) throws Exception
    {
        // Inherited values are removed first, so the developer's environment cannot steer the run.
        // Only what the test put in env is added back.
        for (String k : new String[] { "ORACLE_HOME", "MW_HOME", "WL_HOME", "OPATCH_JVM_OPTIONS", "OPATCH_NO_FUSER" })
            pb.environment().remove(k);
        pb.environment().putAll(env);
        // Output goes to a file in base, with stderr merged in. A pipe that nobody reads could
        // block the child process.
        File log = File.createTempFile("run", ".out", base);
        pb.redirectErrorStream(true).redirectOutput(log);
        Process p = pb.start();
        // Closing stdin after writing lets a prompt that reads past the given lines see end of
        // input instead of waiting.
        try (OutputStream in = p.getOutputStream())
        {
            in.write(stdin.getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException closedEarly)
        {
            // the program may end without reading all of its input
        }
        // A hung run is killed and its output so far becomes the failure message.
        if (!p.waitFor(60, TimeUnit.SECONDS))
        {
            p.destroyForcibly();
            throw new AssertionError("opatch did not end within 60 s: " + read(log));
        }
        out = read(log);
        code = p.exitValue();
        return code;
    }
}
