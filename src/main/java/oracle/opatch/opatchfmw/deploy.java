package oracle.opatch.opatchfmw;

import java.util.HashSet;

import oracle.opatch.OLogger;

/**
 * The 'deploy' command: redeploys the patch's applications to the domain.
 */
public class deploy
{
    /** Redeploys the applications in targetList, or all of the patch's when it is empty. */
    public static void deploy(HashSet targetList, ProductDriverFMW prodDriver)
    {
        // The product prerequisites run first, so a patch they reject stops the command before
        // anything is redeployed.
        prodDriver.preReq_Product();
        prodDriver.deploy(targetList);
        OLogger.println("[FMW] Deploy completed.");
    }
}
