package oracle.opatch;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The Fusion Middleware options. The values shared with every session (the Oracle Home, the
 * Middleware Home, the patch IDs, -auto, -all) are OPatchEnv's, inherited here.
 */
public class OPatchFmwEnv extends OPatchEnv
{
    /**
     * Only static getters are used; never instantiated.
     */
    private OPatchFmwEnv() {}

    public static String getMwHome() { return getMiddlewareHome(); }
    public static String[] getPatchIDs() { return getUserSuppliedPatchIDs(); }
    public static String getFmwPatchLoc() { return option("ph"); }
    public static String getFmwDomainName() { return option("domain"); }
    public static void setFmwDomainName(String name) { setOption("domain", name); }
    public static String getFmwDomainDir() { return option("domain_dir"); }

    /** The applications named by -targets; empty when the option is not given. */
    public static HashSet getFmwTargetList()
    {
        String targets = option("targets");
        // Example: "-targets a,b,a" gives {a, b}; duplicates collapse and the order is lost.
        return targets == null ? new HashSet() : new HashSet(Arrays.asList(targets.split(",")));
    }

    /**
     * Turned on with -DOPatch.SIMULATE_DEPLOY_FAIL=true; off by default.
     */
    public static boolean simulateDeployFail() { return Boolean.getBoolean("OPatch.SIMULATE_DEPLOY_FAIL"); }
}
