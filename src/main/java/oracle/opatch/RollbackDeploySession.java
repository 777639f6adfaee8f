package oracle.opatch;

import oracle.opatch.opatchfmw.ProductDriverFMW;
import oracle.opatch.opatchutil.OPatchFmwPointer;

/**
 * Driver session for fmw rollbackdeploy session.
 */

public class RollbackDeploySession extends RollbackSession implements Help
{

    /**
     * Constructor.
     *
     */
    protected RollbackDeploySession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }


    /**
     * Rolls back the patch from the Oracle Home, then redeploys and bounces the affected artifacts.
     */
    protected void process(String patchLocation, String patchID, String oracleHomePath) throws RuntimeException, Error
    {
        // verify args coming from OPatchFmwPointer.
        // it throws RuntimeException if args are wrong.
        OPatchFmwPointer.checkFmwUserOptionsError(
              1
            | ((OPatchFmwEnv.isUserSpecifiedMWH() && OPatchFmwEnv.isUserSpecifiedOH()) ?
                    4 : 0 ));

        // Only the OPatchFmwPointer checks run before this point, so a bad option set fails before
        // anything is loaded or logged.
        StringBuffer buff = new StringBuffer("RollbackDeploySession::process()");
        OLogger.debug(buff);
        StringBuffer ts = new StringBuffer("Starting RollbackDeploySession Session at ");
        OLogger.logTime(ts);

        //if -auto not supplied, throw Exception.
        if (!OPatchFmwEnv.isAuto())
        {
            // This session never prompts for the domain steps, so -auto is mandatory. The message
            // names ApplyDeploySession even though this is the rollback path.
            throw new RuntimeException("ApplyDeploySession: Error \"-auto\" not specified");
        }
        PatchObject patchObject = null;

        // Any failure while loading the patch or checking the minimum OPatch version is logged as
        // OUI-67100 and rethrown as a RuntimeException that keeps the original stack trace.
        try
        {
            buff = new StringBuffer("RollbackDeploySession::process() : loading patch object from the home");
            OLogger.debug(buff);
            patchObject = PatchObjectUtil.loadPatch(oracleHomePath, patchID);

            PatchObject[] objArr = new PatchObject[1];
            objArr[0] = patchObject;
            //check if min opatch. exception thrown inside.
            try
            {
                OPatchSessionHelper.checkMinOPatchVersions(objArr);
            }
            catch (RuntimeException re)
            {
                throw re;
            }
        }
        catch (Throwable t)
        {
            OLogger.error("OUI-67100", new Object[] {sessionName, patchLocation});
            RuntimeException re = new RuntimeException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            throw re;
        }

        // check if automatable.
        if (!OPatchFmwPointer.checkAutomatable(patchObject))
        {
            // A patch that is not automatable stops here, before the ACL, the domain or the Oracle
            // Home is touched.
            String msg = OLogger.error("OUI-67702");
            throw new UnsupportedOperationException(msg);
        }

        // set ACL to LOCAL
        try
        {
            // If the ACL cannot be set, the failure is only logged at debug level and the session
            // carries on.
            OPatchACL.setLocal(this, true);
        }
        catch (IllegalAccessException e)
        {
            buff = new StringBuffer("RollbackDeploySession: OPatch is confused");
            OLogger.debug(buff);
        }

        // Set Domain Name
        // Domain name can be set WITHOUT any user setting,
        //    if there is only one domain under the resolved mw home.
        String userSpecDomainName = OPatchFmwEnv.getFmwDomainName();
        // The domain name is resolved even when the user gave none. The resolved single domain is
        // announced only when the user left the option empty or null.
        String singleDomainName = OPatchFmwPointer.verifyDomainNameSetting(userSpecDomainName);
        if ((userSpecDomainName == null || userSpecDomainName.equals("")) &&
            (singleDomainName != null && !singleDomainName.equals("")))
            {
                OLogger.printlnres("OUI-67833", new Object[] {"Rollback", singleDomainName});
            }


        // post interview
        OPatchFmwPointer.performInterview(patchObject, singleDomainName);
        // The driver must be built after the interview, because it takes the same resolved domain
        // name.
        ProductDriver prodDriver = OPatchFmwPointer.driverInitialize(oracleHomePath, patchObject, singleDomainName, OPatchSession.ROLLBACKDEPLOY);


        // Product Prereq
        OLogger.println("[FMW] Running rollback [-auto] prerequisite checks...\n");
        prodDriver.preReq_Product();

        // deploy prereq; returns true if deploy operations can be skipped.
        boolean ignoreDeploy = false;
        boolean sysmod_failed = false;
        // The prerequisite checks run before the Oracle Home is modified, so a failed check leaves
        // the home untouched. Their result decides later whether the deploy step is skipped.
        ignoreDeploy = prodDriver.preReq_Deploy();

        //Prereq for Deploy Life Cycle
        prodDriver.preReq_LifeCycle();

        // roll back the patch from the Oracle Home
        try
        {
            if (OPatchEnv.isWindows())
            {
                // On Windows the fuser search is switched off for the rollback that follows by
                // setting a JVM-wide system property. The property is not cleared afterwards.
                System.setProperty("OPatch.NO_FUSER", "true");
            }

            super.process(patchLocation, patchID, oracleHomePath);
        }
        catch (ExitOPatchException ee)
        {
            // An ExitOPatchException only marks the session failed and does not restore backups,
            // whereas an Error also restores product.xml and the Oracle Home.
            OLogger.error("OUI-67201", new Object[]{"RollbackSession", ee.getMessage()});
            OLogger.info("OUI-67035");

            sysmod_failed = true;
        }
        catch (Error e)
        {
            OLogger.error("OUI-67073", new Object[]{"RollbackSession", e.getMessage()});
            OLogger.info("OUI-67036");

            // restore product.xml and the Oracle Home from backup
            String cookedPatchID = OPatchEnv.getCookedPatchID();
            // If the restore itself fails, only OUI-67115 is logged, and the session still ends
            // with the generic rollback failure below.
            try
            {
                OPatchSessionHelper.restoreProductXML(oracleHomePath, cookedPatchID);
                restoreOH(oracleHomePath, cookedPatchID, getSessionName(), true);
            }
            catch (Throwable t)
            {
                OLogger.error("OUI-67115", new Object[]{oracleHomePath});
            }

        	sysmod_failed = true;
        }

        // Nothing is deployed or bounced once the Oracle Home rollback has failed.
        if (sysmod_failed) // sys mod failed.
        {
            throw new RuntimeException("OPatch was not able to rollback patch from Oracle Home");
        }


        // DEPLOY
        if (ignoreDeploy)
        {
            // The artifacts are in 'No Stage' mode, so the servers read them straight from the
            // rolled-back home and nothing needs redeploying.
            ts = new StringBuffer("[FMW] Ignoring Deploy operations as all artifacts affected by this patch are deployed in 'No Stage' mode");
            OLogger.println(ts.toString());
            OLogger.logTime(ts);
        }
        else // not "no stage" deploy.
        {
            ts = new StringBuffer("[FMW] Performing Deploy Operations ");
            OLogger.println(ts.toString());
            OLogger.logTime(ts);

            try
            {
                prodDriver.deploy();

                // for test.
                if (OPatchFmwEnv.simulateDeployFail())
                {
                    // Lets the deploy-failure path be exercised without a real deployment failure.
                    throw new RuntimeException("Simulated Deploy Failure");
                }
            }
            catch (RuntimeException re)
            {
                OLogger.println(new StringBuffer().append("[FMW] Redeploy failed: ").append(re.getMessage()).toString());
                sysmod_failed = true;
            }
        }

        // A redeploy failure stops the session before the bounce, but the Oracle Home stays rolled
        // back.
        if (sysmod_failed) // deploy failed.
        {
            throw new RuntimeException("OPatch was not able to deploy restored artifacts to the domain");
        }

        // BOUNCE
        ts = new StringBuffer("[FMW] Performing Auto Post-Deploy Actions ");
        OLogger.println(ts.toString());
        OLogger.logTime(ts);
        // Only runs after both the home rollback and the deploy have succeeded.
        prodDriver.bounce(ProductDriverFMW.BOUNCE_APPLICATIONS | ProductDriverFMW.BOUNCE_CONTAINERS
                          | ProductDriverFMW.BOUNCE_ROLLING);
        ts = new StringBuffer("[FMW] Performing Auto Post-Bounce Actions ");
        OLogger.println(ts.toString());
        OLogger.logTime(ts);
    }

  /*****************************/
 /* Help Interface Extentions */
/*****************************/
    //implement helpPresent() in Help interface from Session
    public boolean helpPresent () { return true; }

    //implement displayHelp() in Help interface from Session
    public void displayHelp ()    { displayHelp("rollbackdeploy_help.txt"); }
}
