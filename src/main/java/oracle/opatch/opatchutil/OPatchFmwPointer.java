/*
 * Validates the Fusion Middleware command options and sends the deploy, start, stop, lsdomains,
 * lshomes, checkInstalledOneOffs and checkApplicable commands to the matching classes in the
 * opatchfmw package. Each public command first calls checkFmwUserOptionsError with a bit mask that
 * picks which of three checks to run: the WebLogic Home, the Middleware Home, and whether the
 * Middleware and Oracle Homes agree. It then reads its settings from the static OPatchFmwEnv.
 * Deploy resolves one domain and interviews the user for the patch's values. It then builds a
 * ProductDriverFMW holding those values plus one target per deploy action, and passes it to
 * deploy.deploy. Start and stop use the generic interview list instead and build a driver with no
 * targets. The inventory-based commands narrow the registered Oracle Homes to those whose parent
 * directory is the Middleware Home.
 */
package oracle.opatch.opatchutil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import oracle.opatch.ExitOPatchException;
import oracle.opatch.GenericInventory;
import oracle.opatch.InterviewContextVar;
import oracle.opatch.OLogger;
import oracle.opatch.OPatchACL;
import oracle.opatch.OPatchFmwEnv;
import oracle.opatch.OPatchSDK;
import oracle.opatch.OPatchSession;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OUIOracleHomeInfo;
import oracle.opatch.OracleHomeInventory;
import oracle.opatch.PatchObject;
import oracle.opatch.ProductDriver;
import oracle.opatch.Rules;
import oracle.opatch.Target;
import oracle.opatch.UtilSession;
import oracle.opatch.opatchfmw.FmwHelper;
import oracle.opatch.opatchfmw.OPatchFmwDS;
import oracle.opatch.opatchfmw.ProductDriverFMW;
import oracle.opatch.opatchfmw.TargetFmw;
import oracle.opatch.opatchfmw.checkApplicable;
import oracle.opatch.opatchfmw.checkInstalledOneOffs;
import oracle.opatch.opatchfmw.deploy;
import oracle.opatch.opatchfmw.lsdomains;
import oracle.opatch.opatchfmw.lshomes;
import oracle.opatch.opatchfmw.start;
import oracle.opatch.opatchfmw.stop;

/**
 * All calls to the oracle.opatch.opatchfmw package start here
 */
public class OPatchFmwPointer
{
    /**
     * Runs the same checks as checkFmwUserOptionsError and turns the outcome into a flag. Any
     * exception means at least one selected check failed, or a path could not be resolved, and
     * gives true. A normal return gives false, and nothing is printed to the user.
     */
    public static boolean isFmwUserOptionsError(int checkCode)
    {
        try {
            // Passing 0 or a negative code runs no check, so the result is false.
            checkFmwUserOptionsError(checkCode);
            return false;
        } catch(Exception e) {
            return true;
        }
    }

    /**
     * Each set bit in checkCode selects one check. 0x0001 checks the WebLogic Home, 0x0002 checks
     * that the user's Middleware Home is a directory holding registry.dat, and 0x0004 checks that
     * the Oracle Home's parent is that Middleware Home. The messages of all failing checks are
     * joined, one per line, into a single RuntimeException thrown at the end. Bits above 0x0004
     * are shifted out but match no case, so they are ignored.
     */
    public static void checkFmwUserOptionsError(int checkCode)
        throws RuntimeException
    {
        String mwhPath = null;
        StringBuffer dbuff = null;

        StringBuffer finalMsg = new StringBuffer();
        // nChecks is the position of the bit being examined; 0x0001 << nChecks rebuilds that bit's
        // value for the switch below.
        int nChecks = 0;

        dbuff = new StringBuffer("  checkFmwUserOptionsError(")
                 .append(checkCode)
                 .append(")");
        OLogger.debug(dbuff);

        // Example with checkCode 5 (0x0001|0x0004): the first pass runs case 0x0001, leaving code
        // 2 and nChecks 1. The second pass finds the low bit clear and skips, leaving code 1 and
        // nChecks 2. The third pass runs case 0x0004, and code 0 ends the loop.
        while ( checkCode > 0 )
        {
            // skip if the switch is off
            if ( (checkCode & 0x0001) == 0 )
            {
                // Skipped bits must still advance both the counter and the shift, or the bit
                // positions would fall out of step with the cases.
                nChecks++;
                checkCode = checkCode >> 0x0001;
                continue;
            }

            // perform check when needed
            String msg = null;
            switch( 0x0001 << nChecks )
            {
                case 0x0001:
                    dbuff = new StringBuffer("Checking for WebLogic Home validity");
                    OLogger.debug(dbuff);
                    String wlHome = OPatchFmwEnv.getWlHome();
                    // A null or empty WebLogic Home gives OUI-67710. A non-empty path must name an
                    // existing directory, otherwise OUI-67711 names the path.
                    if ( wlHome == null || wlHome.equals("") )
                    {
                        msg = OLogger.getString("OUI-67710");
                    }
                    else
                    {
                        File wlHomeDir = new File(wlHome);
                        if ( !wlHomeDir.exists()
                              || !wlHomeDir.isDirectory() )
                        {
                            msg = OLogger.getString("OUI-67711", new Object[]{wlHome});
                        }
                    }
                    break;
                case 0x0002:
                    dbuff = new StringBuffer("Checking for Middleware Home validity");
                    OLogger.debug(dbuff);
                    // This case is only selected by callers when the user specified a Middleware
                    // Home, so the user-specified path is read directly.
                    mwhPath = OPatchFmwEnv.getUserSpecifiedMWH();
                        File mwHomeDir = new File(mwhPath);
                        // A missing directory and a missing registry.dat both report the same
                        // OUI-67712 message with the given path.
                        if ( !mwHomeDir.exists()
                              || !mwHomeDir.isDirectory() )
                        {
                            msg = OLogger.getString("OUI-67712", new Object[]{mwhPath});
                        }
                        else
                        {
                            // check if the MW Home has a valid registry file
                            dbuff = new StringBuffer("Checking for Registry File in Middleware Home [");
                            dbuff.append(mwHomeDir.getAbsolutePath()).append("]");
                            OLogger.debug(dbuff);
                            File reg = new File(mwHomeDir, "registry.dat");
                            if (reg == null || !reg.exists())
                            {
                                msg = OLogger.getString("OUI-67712", new Object[]{mwhPath});
                            }
                        }
                    break;
                case 0x0004:
                    dbuff = new StringBuffer("Checking for Middleware/Oracle Home consistency");
                    OLogger.debug(dbuff);
                    // When no Oracle Home was given on the command line, the one from the
                    // environment is compared instead.
                    String ohPath = OPatchFmwEnv.getUserSpecifiedOH();
                    if ( ohPath == null || ohPath.equals("") )
                    {
                        ohPath = OPatchFmwEnv.getOracleHome();
                    }

                    mwhPath = OPatchFmwEnv.getUserSpecifiedMWH();

                    String ohpCanPath = null;
                    String mwhCanPath = null;

                    // The Oracle Home's parent directory is compared, so a valid layout is
                    // MW_HOME/<oracle home>. For example, the home /u01/mw/oh1 has parent /u01/mw,
                    // which must match the canonical Middleware Home /u01/mw. Canonical paths
                    // resolve "..", "." and links before comparing.
                    File fp_ohp = new File( new File(ohPath).getParent() );
                    File fp_mwh = new File( mwhPath );

                    // A path that cannot be resolved stops all checking at once with a
                    // RuntimeException that keeps the IOException's stack trace. It is not
                    // collected into the combined message.
                    try {
                        ohpCanPath = fp_ohp.getCanonicalPath();
                        mwhCanPath = fp_mwh.getCanonicalPath();
                    } catch(IOException e) {
                        RuntimeException t = new RuntimeException(e.getMessage());
                        t.setStackTrace( e.getStackTrace() );
                        throw t;
                    }

                    dbuff = new StringBuffer("User Specified MW_HOME full path is : ").append(mwhCanPath);
                    OLogger.debug(dbuff);

                    dbuff = new StringBuffer("Canonical Middleware Home full path is : ").append(ohpCanPath);
                    OLogger.debug(dbuff);

                    if ( !ohpCanPath.equals(mwhCanPath) )
                    {
                        msg = OLogger.getString("OUI-67709", new Object[]{ohPath, mwhPath});
                    }
                    break;
            }

            // Advancing after a check runs keeps the next loop pass aligned with the next higher
            // bit.
            nChecks++;
            checkCode = checkCode >> 0x0001;

            // Failing checks do not stop the loop, so one run can report several problems
            // together.
            if ( msg != null )
                finalMsg.append(msg).append("\n");
        } // while (checkCode > 0)

        // The exception is thrown only after every selected check has run; an empty buffer means
        // all of them passed.
        if ( finalMsg.length() > 0 )
            throw new RuntimeException( finalMsg.toString() );
    } // checkFmwUserOptionsError();


    /* ===========================================================================
     * Returns the given domain name, or, in case the user didn't specify one,
     * the only domain configured from this Oracle Home
     * =========================================================================== */
    public static String verifyDomainNameSetting(String singleDomainName)
    {
        // The set holds the domains configured from the environment's Oracle Home. Each entry is
        // read below as a "name;path" string.
        HashSet domainOHMap = FmwHelper.getDomainOracleHomeMap(null, null, OPatchFmwEnv.getOracleHome(), null);

        // A name the user gave is returned unchanged; the empty-set branch does nothing, so no
        // domain lookup can reject it.
        if ( singleDomainName != null && !singleDomainName.equals("") )
        {
            if ( domainOHMap != null && domainOHMap.size() == 0 )
            {
                // no domains are configured from this Oracle Home
            }
        }
        else
        {
            // With no name given, the outcome depends on how many domains are found. Zero domains,
            // or no set at all, give OUI-67831. More than one lists them and gives OUI-67832.
            // Exactly one supplies its name.
            if ( domainOHMap == null || domainOHMap.size() == 0 )
            {
                String msg = OLogger.getString("OUI-67831", new Object[]{OPatchFmwEnv.getOracleHome()});
                throw new RuntimeException(msg);
            }
            if ( domainOHMap.size() > 1 )
            {
                OLogger.println("Tho following domains are configured from this Oracle Home:\n");
                Iterator iter = domainOHMap.iterator();
                while( iter.hasNext() )
                {
                    String theDomainInfo = (String)iter.next();
                    // Entries of two or fewer characters after trimming are not listed. Each
                    // listed entry's first ";" field is printed as the name and the second as the
                    // path.
                    if ( theDomainInfo != null && theDomainInfo.trim().length() > 2 )
                    {
                        String[] s = theDomainInfo.split(";");
                        OLogger.println(" Domain Name = \"" + s[0] + "\" Path = \"" + s[1] + "\"");
                    }
                }
                String msg = OLogger.getString("OUI-67832", new Object[]{OPatchFmwEnv.getOracleHome()});
                throw new RuntimeException(msg);
            }

            // Exactly one entry remains here; an entry shorter than three characters counts as no
            // usable domain.
            String singleDomainInfo = (String)domainOHMap.iterator().next();
            if ( singleDomainInfo == null || singleDomainInfo.trim().length() < 3 )
            {
                String msg = OLogger.getString("OUI-67831", new Object[]{OPatchFmwEnv.getOracleHome()});
                throw new RuntimeException(msg);
            }
            String[] s = singleDomainInfo.split(";");
            // For example, "base_domain;/u01/domains/base_domain" gives the name "base_domain".
            singleDomainName = s[0];
        } // if domain == null or ""

        return singleDomainName;
    }


    /** ****************************************************************************************
     *
     * @param prodDriver
     * @throws RuntimeException
     ** ****************************************************************************************/
    private static void deploy(ProductDriverFMW prodDriver)
        throws RuntimeException
    {
        // Deploys using the domain name and target list held in OPatchFmwEnv. The name must
        // already be stored there; driverInitialize stores a resolved name before this is called
        // from deploy(String). Exceptions pass through unchanged.
        try {
            String domainName = OPatchFmwEnv.getFmwDomainName();
            if ( domainName == null || domainName.equals("") )
            {
                throw new RuntimeException("Domain name is not valid or not specified. Please specify 'domain' name.");
            }

            HashSet targetList = OPatchFmwEnv.getFmwTargetList();

            deploy.deploy(targetList, prodDriver);
        } catch(RuntimeException e) {
            throw e;
        }

        return;
    }

    /** ******************************************************************************************
     * This is the common code that will be invoked from performInterview
     * ******************************************************************************************/
    private static void performGenericInterview(InterviewContextVar[] icvList, String singleDomainName)
    {
        // An explicit domain name takes precedence; null or empty falls back to the domain stored
        // in OPatchFmwEnv.
        String domainName = singleDomainName;
        if ( domainName == null || domainName.equals("") )
        {
            domainName = OPatchFmwEnv.getFmwDomainName();
        }

        // Each value may be null; the log lines below print "<null>" for a missing one.
        String domainHome = FmwHelper.getDomainHome(domainName);
        String adminURL = FmwHelper.getAdminURL(domainName);
        String appDir = FmwHelper.getApplicationsDir(domainName);

        OLogger.printlnOnLog("Breadcrumbs - Admin Server URL: "
                + (adminURL == null ? "<null>" : adminURL) );
        OLogger.printlnOnLog("Breadcrumbs - FMW Domain Home/Dir: "
                + (domainHome == null ? "<null>" : domainHome) );
        OLogger.printlnOnLog("Breadcrumbs - FMW Applications Dir: "
                + (appDir == null ? "<null>" : appDir) );

        // These three lookups are offered to the interviewer as default values under the keys
        // DomainHome, ApplicationsDir and AdminServerURL.
        HashMap defaultVars = new HashMap();
        defaultVars.put("DomainHome", domainHome);
        defaultVars.put("ApplicationsDir", appDir);
	defaultVars.put("AdminServerURL", adminURL);

        // call the interviewer
        try {
            // A failure during the interview is logged at debug level and rethrown unchanged, so
            // no values are validated.
            OPatchSessionHelper.interviewUser(icvList, defaultVars);
        } catch(RuntimeException re) {
            StringBuffer buff = new StringBuffer("OPatchFmwPointer::performInterview() Exception during Interview");
            OLogger.debug(buff);
            throw re;
        }

        // log the interview values
        for (int ivr = 0; ivr < ((icvList == null) ? 0 : icvList.length); ivr++)
        {
            OLogger.printlnOnLog(icvList[ivr].toString());
        }

        // check to see if any required interview values are missing
        String[] reqdInterviewVars = ProductDriverFMW.getReqdInterviewVars();
        // Every name from ProductDriverFMW.getReqdInterviewVars must be in the interview list with
        // a non-empty value. A missing name gives OUI-67705 with that name. An empty value gives
        // OUI-67703 with the variable's description, or its name when it has none. The first
        // failure stops the check.
        for (int ivr = 0; ivr < reqdInterviewVars.length; ivr++)
        {
            String ivn = reqdInterviewVars[ivr];
            InterviewContextVar icv = InterviewContextVar.lookUpVar(ivn, icvList);

            if ( icv == null )
            {
                // name not found.. throw error
                String msg = OLogger.getString("OUI-67705", new Object[]{ivn});
                throw new ExitOPatchException(msg);
            }

            char[] icvVal = icv.getContextVarValue();
            if ( icvVal == null || icvVal.length == 0 )
            {
                String icvName = icv.getContextVarName();
                String icvDesc = icv.getContextVarDesc();

                String msg = OLogger.getString("OUI-67703",
                                new Object[]{(icvDesc == null ? icvName : icvDesc)} );
                throw new ExitOPatchException(msg);
            }
        } // for (reqd interview values)
    } // method performGenericInterview

    /** ****************************************************************************************
     * This is the main interviewer engine for FMW patching
     *
     * It gets the list of interview values of the given patch
     * and presents it to the common interview routine, which calls
     * OPatchSessionHelper.interviewUser to ask the user or fill in default values.
     *
     * @param po -PatchObject
     * @param singleDomainName - domain whose values are used as defaults
     ** ****************************************************************************************/
    public static void performInterview(PatchObject po, String singleDomainName)
    {
        // The interview list comes from the parsed patch metadata; its source file path is logged
        // before any prompting.
        InterviewContextVar[] icvList = po.getInterviewList();

        OLogger.printlnOnLog("OPatch will interview for values as dictated by \""
            + PatchObject.getInterviewFilePath( po.getPatchLocation() ) + "\"\n");

        // A patch with no interview values is rejected with OUI-67704 before the user is asked
        // anything.
        if ( icvList == null || icvList.length == 0 )
        {
            // there shoud atleast be an "interview.xml" for any FMW patch..
            String msg = OLogger.getString("OUI-67704");
            throw new RuntimeException(msg);
        }

        performGenericInterview(icvList, singleDomainName);

        return;
    } // method performInterview

    /** ****************************************************************************************
     * This is an alternate interviewer engine
     * This is needed for the 'start' and 'stop' functions which interviews for the predefined values
     * as defined in the generic_interview.xml
     ** ****************************************************************************************/
    private static void performInterview(InterviewContextVar[] icvList)
    {
        // call the common interview routine
        performGenericInterview(icvList, null);

        return;
    } // method performInterview

    /* ===========================================================================
     * Gets a generic inventory session if possible
     *
     * @param oracleHomePath -information of Oracle Home are retirved from this loc
     * @return GenericInventory - inventory obtained via the following code
     *
     * Take care: Errors and Exceptions are not supressed/captured in this code.
     *            This allows for the calling code to control/redirect/suppress as needed.
     * =========================================================================== */
    private static GenericInventory getGenericInventory(String oracleHomePath, OPatchSession s_SessionObj)
        throws Throwable
    {
        // The inventory is created for the given home with an empty string as the second argument,
        // and is loaded before being returned. A null result becomes a NullPointerException. Every
        // Throwable is logged at debug level and rethrown unchanged, so the caller decides how to
        // handle it.
        GenericInventory genericInventory = null;

        try {
            genericInventory = GenericInventory.createInstance(
                                    oracleHomePath,
                                    "",
                                    s_SessionObj
                               );
            if ( genericInventory == null )
                throw new NullPointerException("Inventory could not be created");

            genericInventory.load();
        } catch(Throwable t) {
            StringBuffer dbuff = new StringBuffer("Exception while trying to create Generic Inventory object: ");
            dbuff.append(t);
            OLogger.debug(dbuff);
            throw t;
        }

        return genericInventory;
    } // method getGenericInventory()


    /* ===========================================================================
     * Initialize the interviewed FMW values
     * Currently stored in a <key> <value> HashMap
     * =========================================================================== */
    private static HashMap initializeDomainAccessInfo(InterviewContextVar[] icvList,
                                                      String singleDomainName,
                                                      OPatchSession s_SessionObj,
                                                      boolean isRollingPatch)
    {
        // A non-empty name is written into OPatchFmwEnv, so later reads of the domain name, such
        // as in deploy(ProductDriverFMW), see it. Otherwise the stored name is used.
        String domainName = singleDomainName;
        if ( domainName != null && !domainName.equals("") )
            OPatchFmwEnv.setFmwDomainName(domainName);
        else
            domainName = OPatchFmwEnv.getFmwDomainName();

        String domainHome = FmwHelper.getDomainHome(domainName);
        String appDir = FmwHelper.getApplicationsDir(domainName);

        // Most values in the map are char arrays; only RollingInstall is stored as a Boolean.
        HashMap domainAccessInfo = new HashMap();

        // Every interview value is copied under its variable name, even when the value is null.
        // icvList must not be null here.
        for(int ivr = 0; ivr < icvList.length; ivr++)
        {
            InterviewContextVar icv = icvList[ivr];

            String icvName = icv.getContextVarName();
            char[] icvVal = icv.getContextVarValue();

            domainAccessInfo.put(icvName, icvVal);
        } // for(int ivr = 0; ivr < icvList.length; ivr++)

        // Of the known variables missing from the interview list, only DomainHome and
        // ApplicationsDir are filled in, from the domain lookups. Other known names stay absent
        // from the map.
        String[] knownInterviewVars = ProductDriverFMW.getKnownInterviewVars();
        for (int ivr = 0; ivr < knownInterviewVars.length; ivr++)
        {
            String ivn = knownInterviewVars[ivr];
            InterviewContextVar icv = InterviewContextVar.lookUpVar(ivn, icvList);

            if (icv == null)
            {
                if( ivn.equals("DomainHome") )
                    domainAccessInfo.put("DomainHome", domainHome.toCharArray());

                if( ivn.equals("ApplicationsDir") )
                    domainAccessInfo.put("ApplicationsDir", appDir.toCharArray());
            }
        } // for (inter specific values)

        // store the domain name
        domainAccessInfo.put("DomainName", domainName.toCharArray());

        // store the common Home's GUID, not bothering about local home
        String sysPropCommonHome = System.getProperty("OPatch.COMMON_COMPONENTS_HOME");
        // The GUID stays empty when the system property is unset, when the home is not registered,
        // or when any lookup step fails. Each of these cases stores an empty char array.
        String commonHomeGUID = "";
        if (sysPropCommonHome != null && !sysPropCommonHome.equals(""))
        {
            // The inventory for the common home is cast to OracleHomeInventory and its lock is
            // released after reading the GUID. Any Throwable here is only logged, so a failure
            // never stops the driver setup.
            try {
                    OracleHomeInventory ohi = (OracleHomeInventory)getGenericInventory(sysPropCommonHome, s_SessionObj);
                    OUIOracleHomeInfo oracleHomeInfo = ohi.getOUIOracleHomeInfo();
                    if ( oracleHomeInfo == null )
                    {
                        StringBuffer buff = new StringBuffer("'").append(sysPropCommonHome);
                        buff.append("' is not registered with the given Central Inventory");
                        OLogger.printlnOnLog(buff.toString());
                    }
                    else
                    {
                        commonHomeGUID = oracleHomeInfo.getHomeGUID();
                    }
                    ohi.releaseOUILock(sysPropCommonHome);
            } catch(Throwable t) {
                StringBuffer dbuff = new StringBuffer("Exception while trying to obtain Common Home GUID: ");
                dbuff.append(t);
                OLogger.printlnOnLog(dbuff.toString());
            }
        }
        OLogger.printlnOnLog("Common Home GUID: " + commonHomeGUID);
        domainAccessInfo.put("CommonHomeGuid", commonHomeGUID.toCharArray());

        // add the 'rolling' value
        domainAccessInfo.put("RollingInstall", new Boolean(isRollingPatch));

        return domainAccessInfo;
    } // initializeDomainAccessInfo()


    /* ===========================================================================
     * Initialize the ProductDriver
     * For the methods that DO NOT need deploy.xml information (start/stop),
     * this initializes a ProductDriver with just the interview parameters
     * =========================================================================== */
    protected static ProductDriver driverInitialize(String oracleHomePath, InterviewContextVar[] icvList, OPatchSession callerSession)
    {
	// Used by start and stop. A null domain name means the domain stored in OPatchFmwEnv is used,
	// rolling is false, and the driver gets no targets.
	HashMap domainAccessInfo = initializeDomainAccessInfo(icvList, null, callerSession, false);
	ProductDriver prodDriver = new ProductDriverFMW();
	prodDriver.initDriver(oracleHomePath, domainAccessInfo);

	return prodDriver;
    }

    /** ****************************************************************************************
     * Initializes a ProductDriver with the interview parameters
     * and a target for each deploy action of the patch
     *
     * @param oracleHomePath - ORACLE_HOME
     * @param po - PatchObject containing list of parsed patch metadata
     * @return ProductDriver - to be used with invokeAction()
     ** ****************************************************************************************/
    public static ProductDriver driverInitialize(String oracleHomePath,
                                                 PatchObject po,
                                                 String singleDomainName,
                                                 OPatchSession callerSession)
    {
        // The patch's interview values, its rolling flag and the chosen domain go into the
        // driver's access map. This call also stores a non-empty domain name in OPatchFmwEnv.
        InterviewContextVar[] icvList = po.getInterviewList();

        HashMap domainAccessInfo = initializeDomainAccessInfo(icvList, singleDomainName, callerSession, po.isRolling());

        ProductDriver prodDriver = new ProductDriverFMW();
        prodDriver.initDriver(oracleHomePath, domainAccessInfo);

        // initialize the targets array
        OPatchFmwDS.DeployDS[] deployActions = po.getDeployList();
        // A null deploy list is reported as a missing deploy.xml (OUI-67705). An empty list is
        // logged and rejected with OUI-67704.
        if ( deployActions == null )
        {
            String msg = OLogger.getString("OUI-67705", new Object[]{"deploy.xml"});
            throw new ExitOPatchException(msg);
        }

        if ( deployActions.length == 0 )
        {
            OLogger.printlnOnLog("Deploy Metadata: no deploy actions found");
            String msg = OLogger.getString("OUI-67704");
            throw new ExitOPatchException(msg);
        }

        // iterate thru the deploy actions
        for(int ivd = 0; ivd < deployActions.length; ivd++)
        {
            OPatchFmwDS.DeployDS deployObj = deployActions[ivd];

            // Each action becomes an application/deployable target. Its attributes carry the
            // application name without a path and the three restart/redeploy flags as Booleans.
            Target target = new TargetFmw(TargetFmw.TYPE_APPLICATION | TargetFmw.TYPE_DEPLOYABLE);
            HashMap attribs = new HashMap();

            // setting the TARGET_NAME with just the EAR name or JAR name (no path)
            attribs.put("TARGET_NAME", deployObj.getApplicationName());

            attribs.put("TARGET_RESTART_REQUIRED",
                         new Boolean( deployObj.isApplicationRestart() ) );

            attribs.put("CONTAINER_RESTART_REQUIRED",
                         new Boolean( deployObj.isContainerRestart() ) );

            // redeploy required
            attribs.put("REDEPLOY_REQUIRED",
                         new Boolean( deployObj.isRedeploy() ) );

            target.setAttributes(attribs);

            prodDriver.addTarget(target);
        } // for(int ivd = 0; ivd < deployActions.length; ivd++)

        return prodDriver;
    }

    /** ****************************************************************************************
     * Determines if the given Fusion Middleware Patch can be automated
     *
     * @param po - PatchObject
     * @return boolean true/false
     ** ****************************************************************************************/
    public static boolean checkAutomatable(PatchObject po)
    {
        // The decision is made entirely by Rules.isAutomatable.
        return Rules.isAutomatable(po);
    }

    /** ******************************************************************************************
     * Deploy/Redeploy a patched application
     *
     * @param oracleHomePath
     *
     * ******************************************************************************************/
    public static void deploy(String oracleHomePath)
        throws RuntimeException
    {
        // The WebLogic Home is always checked. The Middleware Home is checked only when the user
        // gave one, and consistency only when both homes were given. For example, only -mw_home
        // gives mask 0x0003, and both homes give 0x0007.
        checkFmwUserOptionsError( 0x0001
                                  | (OPatchFmwEnv.isUserSpecifiedMWH() ? 0x0002 : 0x0000)
                                  | (OPatchFmwEnv.isUserSpecifiedMWH() && OPatchFmwEnv.isUserSpecifiedOH() ? 0x0004 : 0x0000)
                                );

        StringBuffer buff = new StringBuffer("OPatchFmwPointer::deploy()");
        OLogger.debug(buff);

        StringBuffer ts = new StringBuffer("Starting Deploy at ");
        OLogger.logTime(ts);

        try
        {
            String patchLoc = OPatchFmwEnv.getFmwPatchLoc();

            PatchObject po = null;
            // A patch location that cannot be parsed is logged with its stack trace. It is then
            // replaced by a RuntimeException carrying usage guidance for the ph/id options.
            try
            {
                po = new PatchObject(patchLoc);
            } catch(Exception e) {
                RuntimeException t = new RuntimeException( e.getMessage() );
                t.setStackTrace( e.getStackTrace() );
                OLogger.printStackTrace(t);
                OLogger.justlog(OLogger.INFO, e.getMessage() );
                buff = new StringBuffer("For 'deploy', Please ensure that 'ph' option is given for patch location (or)");
                buff.append("'id' option is given for patch.\nPlease refer 'opatch deploy -help' for details.");
                buff.append(" Please refer log file for more details on this error.");
                throw new RuntimeException(buff.toString());
            }

            // Patches the rules do not allow to be automated stop here with OUI-67702.
            if ( !checkAutomatable(po) )
            {
                String msg = OLogger.getString("OUI-67702");
                throw new UnsupportedOperationException(msg);
            }

            String userSpecDomainName = OPatchFmwEnv.getFmwDomainName();
            // The steps must run in order. Resolve the domain, interview, build the driver, which
            // stores the domain in OPatchFmwEnv, then deploy, which reads that stored domain and
            // fails if it is empty.
            String singleDomainName = verifyDomainNameSetting(userSpecDomainName);

            // report the domain picked up when the user gave none
            if(userSpecDomainName == null || userSpecDomainName.equals(""))
            {
              if(singleDomainName != null && !(singleDomainName.equals("")))
              {
                 OLogger.printlnres("OUI-67833", new Object[]{"Deploy", singleDomainName});
              }
            }
            performInterview(po, singleDomainName);

            ProductDriverFMW prodDriver = (ProductDriverFMW)driverInitialize(oracleHomePath, po, singleDomainName, OPatchSession.UTIL);

            deploy(prodDriver);

        } catch(RuntimeException e) {
            // Every runtime failure of the deploy steps has its stack trace logged before being
            // rethrown to the caller.
            OLogger.printStackTrace(e);
            throw e;
        }

        return;
    }

    /** ******************************************************************************************
     * Stop the FMW Components that are configured in the given domain
     *
     * @param oracleHomePath
     * ****************************************************************************************** */
    public static void stop(String oracleHomePath)
    {
        // Stop checks the WebLogic Home, and the Middleware Home when one was given; it never
        // checks Oracle Home consistency.
        checkFmwUserOptionsError( 0x0001
                                  | (OPatchFmwEnv.isUserSpecifiedMWH() ? 0x0002 : 0x0000)
                                );

        // Start and stop interview for the predefined values from the generic interview file
        // rather than a patch's own list.
        InterviewContextVar[] icvList = FmwHelper.parseGenericInterviewXML();

        // presentt the interface to get all the required parameters
        performInterview(icvList);

        ProductDriverFMW prodDriver = null;

        try {
            // The driver has no targets; the interviewed values and the domain stored in
            // OPatchFmwEnv are all the stop action receives.
            prodDriver = (ProductDriverFMW)driverInitialize(oracleHomePath, icvList, OPatchSession.UTIL);
            StringBuffer buff = new StringBuffer("OPatchFmwPointer::stop()");
            OLogger.printlnOnLog(buff.toString());
            stop.stop(prodDriver);
        } catch(RuntimeException e) {
            OLogger.printStackTrace(e);
            throw e;
        }
        return;
    } // method stop

    /** *******************************************************************************************
     * Start the FMW Components that are configured in the given domain
     *
     * @param oracleHomePath
     * ******************************************************************************************** */
    public static void start(String oracleHomePath)
    {
        // Start checks only the WebLogic Home, unlike stop, which also checks a user-given
        // Middleware Home.
        checkFmwUserOptionsError( 0x0001 );

        InterviewContextVar[] icvList = FmwHelper.parseGenericInterviewXML();

        // presentt the interface to get all the required parameters
        performInterview(icvList);

        ProductDriverFMW prodDriver = null;

        try {
            prodDriver = (ProductDriverFMW)driverInitialize(oracleHomePath, icvList, OPatchSession.UTIL);
            StringBuffer buff = new StringBuffer("OPatchFmwPointer::start()");
            OLogger.printlnOnLog(buff.toString());

            start.start(prodDriver);
        } catch(RuntimeException e) {
            OLogger.printStackTrace(e);
            throw e;
        }
        return;
    } // method start

   /** ******************************************************************************************
    * Method to list the Domains configured in a given Oracle Home
    *
    * ****************************************************************************************** */
    public static void lsdomains()
        throws RuntimeException
    {
        // The consistency check runs only when both homes were given; the Middleware Home
        // directory itself is not checked here.
        checkFmwUserOptionsError( 0x0001
                                  | (OPatchFmwEnv.isUserSpecifiedMWH() && OPatchFmwEnv.isUserSpecifiedOH() ? 0x0004 : 0x0000)
                                );

        StringBuffer buff = new StringBuffer("OPatchFmwPointer::lsdomains()");
        OLogger.debug(buff);
        try
        {
            // The Oracle Home is passed only when the user specified one, otherwise null; the
            // Middleware Home always comes from the environment.
            lsdomains.lsdomains(OPatchFmwEnv.isUserSpecifiedOH() ? OPatchFmwEnv.getUserSpecifiedOH() : null,
                                OPatchFmwEnv.getMwHome());
        } catch (RuntimeException e) {
            OLogger.printStackTrace(e);
            throw e;
        }

        return;
    } // lsdomains

   /** ******************************************************************************************
    * Method to list that Oracle Homes configured in a given Domain
    *
    * ****************************************************************************************** */
    public static void lshomes()
        throws RuntimeException
    {
        // lshomes checks the WebLogic Home, and the Middleware Home when the user gave one.
        checkFmwUserOptionsError( 0x0001
                                  | (OPatchFmwEnv.isUserSpecifiedMWH() ? 0x0002 : 0x0000)
                                );

        StringBuffer buff = new StringBuffer("OPatchFmwPointer::lshomes()");
        OLogger.debug(buff);
        try
        {
            String domain = OPatchFmwEnv.getFmwDomainName();
            String domainDir = OPatchFmwEnv.getFmwDomainDir();
            boolean allOption = false;
            boolean domainOptSpec = false;

            // A domain option counts as given when either the domain name or the domain directory
            // is non-blank.
            if(domain != null && domain.trim().length() > 0
                    || (domainDir != null) && (domainDir.trim().length() > 0))
            {
                domainOptSpec = true;
            }

            // if -mw_home option is not given and a domain or domain location is specified,
            // all Oracle Homes are discovered
            if(OPatchFmwEnv.isUserSpecifiedMWH() == false)
            {
              // Without a user Middleware Home, giving a domain switches to listing all registered
              // homes. With one, only homes directly under that Middleware Home are listed.
              allOption = domainOptSpec;
            }

            String mwHome = OPatchFmwEnv.getMwHome();
            String[] homePaths = getValidOracleHomesFromMwHome(OPatchFmwEnv.getOracleHome(), allOption, mwHome);

            // The user's Middleware Home is passed only when it was given on the command line,
            // otherwise null.
            lshomes.lshomes(null, homePaths, domain, domainDir,
                    OPatchFmwEnv.isUserSpecifiedMWH() ? OPatchFmwEnv.getUserSpecifiedMWH() : null);
        } catch (RuntimeException e) {
            OLogger.printStackTrace(e);
            throw e;
        }

        return;
    } // lshomes

    /**
     * Runs no WebLogic check. Home selection follows these rules. With no user Middleware Home and
     * an empty environment one, only the given Oracle Home is used. With a user Oracle Home, again
     * only that home is used. Otherwise the homes under the Middleware Home are used, or all homes
     * when isAll is set. No matching home prints OUI-67714 and returns without checking.
     */
    public static void checkInstalledOneOffs(String oracleHomePath)
        throws RuntimeException
    {
        StringBuffer buff = new StringBuffer("OPatchFmwPointer::checkInstalledOneOffs()");
        OLogger.debug(buff);

        checkFmwUserOptionsError( (OPatchFmwEnv.isUserSpecifiedMWH() ? 0x0002 : 0x0000)
                                  | (OPatchFmwEnv.isUserSpecifiedMWH() && OPatchFmwEnv.isUserSpecifiedOH() ? 0x0004 : 0x0000)
                                );

        try {
            String domain = OPatchFmwEnv.getFmwDomainName();
            String[] patchIDs = OPatchFmwEnv.getPatchIDs();
            boolean userOH    = OPatchFmwEnv.isUserSpecifiedOH();
            boolean userMWH   = OPatchFmwEnv.isUserSpecifiedMWH();
            String mwHome     = OPatchFmwEnv.getMwHome();
            boolean isAll     = OPatchFmwEnv.isAll();

            String[] homePaths = new String[0];
            if ( userMWH == false && (mwHome == null || mwHome.equals("")) )
            {
                homePaths = new String[]{oracleHomePath};
            }
            else
            {
                // only the given Oracle Home is checked when -oh is specified
                if ( userOH )
                {
                    homePaths = new String[]{oracleHomePath};
                }
                else
                {
                    homePaths = getValidOracleHomesFromMwHome(oracleHomePath, isAll, mwHome);
                    if ( homePaths == null || homePaths.length == 0 )
                    {
                        OLogger.printlnres("OUI-67714", new Object[]{mwHome});
                        return;
                    }
                }
            }

            Vector filteredHomePaths = new Vector();

            try {
                // With a domain given, a Middleware Home is required. The homes are narrowed to
                // those in the domain's set, keeping their order. For example, homes {A, B} with a
                // set containing only B give {B}, and a null set gives an empty array.
                if ( domain != null && domain.equals("") == false )
                {
                    if ( mwHome == null || mwHome.equals("") )
                    {
                        throw new RuntimeException("Fusion Middleware Home is not set. Please check and set MW_HOME environment variable or give the home by 'mw_home' option");
                    }
                    HashSet hs = FmwHelper.getDomainOracleHomeMap(domain, null, null, mwHome);

                    if ( hs != null && homePaths != null )
                    {
                        for(int i = 0; i < homePaths.length; i++)
                        {
                            String eachOH = homePaths[i];
                            if ( eachOH != null && hs.contains(eachOH) )
                            {
                                filteredHomePaths.add(eachOH);
                            }
                        }
                    }

                    String[] domainBasedHomePaths = new String[filteredHomePaths.size()];
                    filteredHomePaths.toArray(domainBasedHomePaths);
                    homePaths = domainBasedHomePaths;
                }
            } catch(RuntimeException e) {
                OLogger.printStackTrace(e);
                // The rethrown exception keeps the message but not the original stack trace, which
                // is only logged.
                throw new RuntimeException(e.getMessage());
            }

            checkInstalledOneOffs.checkInstalledOneOffs(oracleHomePath, homePaths, patchIDs, mwHome, isAll);
        } catch(Throwable t) {
            // Any Throwable, including Errors, is turned into a RuntimeException with the same
            // message and stack trace, so callers see only that one type.
            RuntimeException e = new RuntimeException( t.getMessage() );
            e.setStackTrace(t.getStackTrace());
            throw e;
        }

        return;
    }

    /**
     * The home selection matches checkInstalledOneOffs, without the domain filtering. The patch
     * location comes from OPatchFmwEnv.
     */
    public static void checkApplicable(String oracleHomePath)
        throws RuntimeException
    {
        StringBuffer buff = new StringBuffer("OPatchFmwPointer::checkApplicable()");
        OLogger.debug(buff);

        checkFmwUserOptionsError( (OPatchFmwEnv.isUserSpecifiedMWH() ? 0x0002 : 0x0000)
                                  | (OPatchFmwEnv.isUserSpecifiedMWH() && OPatchFmwEnv.isUserSpecifiedOH() ? 0x0004 : 0x0000)
                                );

        try {
            String patchLoc   = OPatchFmwEnv.getFmwPatchLoc();
            boolean userOH    = OPatchFmwEnv.isUserSpecifiedOH();
            boolean userMWH   = OPatchFmwEnv.isUserSpecifiedMWH();
            String mwHome     = OPatchFmwEnv.getMwHome();
            boolean isAll     = OPatchFmwEnv.isAll();

            String[] homePaths = new String[0];
            if ( userMWH == false && (mwHome == null || mwHome.equals("")) )
            {
                homePaths = new String[]{oracleHomePath};
            }
            else
            {
                // only the given Oracle Home is checked when -oh is specified
                if ( userOH )
                {
                    homePaths = new String[]{oracleHomePath};
                }
                else
                {
                    homePaths = getValidOracleHomesFromMwHome(oracleHomePath, isAll, mwHome);
                    if ( homePaths == null || homePaths.length == 0 )
                    {
                        // No home under the Middleware Home is reported with OUI-67714, and
                        // nothing is checked.
                        OLogger.printlnres("OUI-67714", new Object[]{mwHome});
                        return;
                    }
                }
            }

            checkApplicable.checkApplicable(oracleHomePath, homePaths, patchLoc, mwHome, isAll);
        } catch(Throwable t) {
            // As in checkInstalledOneOffs, every Throwable surfaces as a RuntimeException carrying
            // the original message and stack trace.
            RuntimeException e = new RuntimeException( t.getMessage() );
            e.setStackTrace(t.getStackTrace());
            throw e;
        }

        return;
    }

    /**
     * Lists the locations of all Oracle Homes in the inventory opened for oracleHomePath. With
     * isAll set, every location is returned. Otherwise a home is kept only if its parent's
     * canonical path equals the Middleware Home's canonical path. For example, with MW home
     * /u01/mw, the homes /u01/mw/oh1 and /u02/oh2 give just /u01/mw/oh1. Inventory order is kept.
     */
    public static String[] getValidOracleHomesFromMwHome(String oracleHomePath, boolean isAll, String mwHome)
        throws RuntimeException
    {
        StringBuffer buff = new StringBuffer("getValidOracleHomesFromMwHome()");
        OLogger.debug(buff);

        GenericInventory gInv = null;
        OPatchSDK.OracleHome[] oracleHomes = new OPatchSDK.OracleHome[0];
        String[] correctHomePaths = new String[0];

        try {
            // Failure to open the inventory is rethrown as a RuntimeException with the original
            // message and stack trace.
            gInv = UtilSession.getGenericInventory(oracleHomePath);
        } catch(Throwable t) {
            RuntimeException e = new RuntimeException( t.getMessage() );
            e.setStackTrace(t.getStackTrace());
            throw e;
        }

        if ( gInv == null )
        {
            buff = new StringBuffer("checkValidOracleHomesFromMwHome():: Not able to get inventory session.");
            throw new RuntimeException(buff.toString());
        }

        try {
            // The home list comes from OPatchACL, which is given a new instance of this class
            // along with the inventory.
            oracleHomes = OPatchACL.getOracleHomes(new OPatchFmwPointer(), gInv);

            String[] homePaths = new String[oracleHomes.length];
            for(int i = 0; i < homePaths.length; i++)
                homePaths[i] = oracleHomes[i].getLocation();

            File mwDir = new File(mwHome == null ? "" : mwHome);
            // The directory check is needed only for filtering, so it is skipped when isAll is
            // true and every home is kept.
            if ( isAll == false && (!mwDir.exists() || !mwDir.isDirectory()) )
            {
                throw new RuntimeException("The given Middleware Home \"" +
                                           mwHome +
                                           "\" is not a valid directory.");
            }

            // Get full path for MW Home
            String mwCanPath = "";
            try {
                mwCanPath = mwDir.getCanonicalPath();
            } catch (IOException e) {
                RuntimeException t = new RuntimeException(e.getMessage());
                t.setStackTrace( e.getStackTrace() );
                throw t;
            }

            buff = new StringBuffer("MW_HOME path is : ").append(mwCanPath);
            OLogger.debug(buff);

            Vector validHomePaths = new Vector();
            for(int i = 0; i < homePaths.length; i++)
            {
                if ( isAll == true )
                {
                    validHomePaths.add( homePaths[i] );
                }
                else
                {
                    buff = new StringBuffer("Checking Oracle Home \"").append( homePaths[i] ).append("\"...");
                    OLogger.debug(buff);

                    // chec if current OH is a child of user specified MW Home
                    File fp = new File( new File( homePaths[i] ).getParent() );

                    String fpCanPath = "";
                    try {
                        fpCanPath = fp.getCanonicalPath();
                    } catch (IOException e) {
                        RuntimeException t = new RuntimeException(e.getMessage());
                        t.setStackTrace( e.getStackTrace() );
                        throw t;
                    }

                    buff = new StringBuffer("Current Oracle Home's parent is : ").append(fpCanPath);
                    OLogger.debug(buff);

                    if ( fpCanPath.equals(mwCanPath) )
                    {
                        buff = new StringBuffer("Adding valid Oracle home \"").append( homePaths[i] ).append("\" for further checks...");
                        OLogger.debug(buff);
                        validHomePaths.add( homePaths[i] );
                    }
                } // if valid OH
            } // for

            // The Vector is copied into a String array sized to the number of homes kept; no match
            // gives an empty array.
            correctHomePaths = new String[validHomePaths.size()];
            validHomePaths.toArray(correctHomePaths);
        } catch(Throwable t) {
            // Any failure during listing or filtering surfaces as a RuntimeException with the
            // original message and stack trace.
            RuntimeException e = new RuntimeException( t.getMessage() );
            e.setStackTrace(t.getStackTrace());
            throw e;
        }

        return correctHomePaths;
    }

} // OPatchFmwPointer.java
