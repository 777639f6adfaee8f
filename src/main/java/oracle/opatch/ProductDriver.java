package oracle.opatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Carries out a product's own steps around patching: its prerequisite checks, the redeploy of
 * what the patch changed and the restarts that follow.
 */
public abstract class ProductDriver
{
    protected String oracleHomePath;
    /**
     * Raw map of names to values. The FMW driver reads its entries as char arrays.
     */
    protected HashMap accessInfo;
    /**
     * Targets accumulate. initDriver does not clear them.
     */
    protected final List<Target> targets = new ArrayList<Target>();

    /** Takes the Oracle Home and the values that reach the product (names to values). */
    public void initDriver(String oracleHomePath, HashMap accessInfo)
    {
        this.oracleHomePath = oracleHomePath;
        this.accessInfo = accessInfo;
    }

    public void addTarget(Target target)
    {
        targets.add(target);
    }

    /** Checks that the product can be reached and worked on. */
    public abstract void preReq_Product();

    /** Checks the targets' deployments; true when none of them needs a redeploy. */
    public abstract boolean preReq_Deploy();

    /** Checks that the targets can be restarted. */
    public abstract void preReq_LifeCycle();

    /**
     * Redeploys what the targets need.
     */
    public abstract void deploy();

    /** Restarts what the targets ask for, as far as the bits of mode allow. */
    public abstract void bounce(int mode);
}
