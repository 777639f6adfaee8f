/*
 * Central yes/no decisions that OPatch sessions consult before acting: locking, inventory and
 * system reads and writes, prompting, running make, the RAC patch order, and which lsinventory
 * sections to print. Almost every answer is computed at call time from flags held by OPatchEnv and
 * OPatchFmwEnv, so results follow the current command-line state, and no mutable state lives here.
 * Some rules build on others: shouldRunMake ends with SystemWrite_continue, and
 * shouldWarnAboutRemoteRelink starts with shouldRunMake. The RacPatchOrder constants are the only
 * values the class keeps. toString gathers the main decisions into one diagnostic line, which main
 * prints.
 */
package oracle.opatch;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.opatch.opatchutil.OPatchFmwPointer;

/**
 * This class acts as a wrapper around, and enforces, constraints for resources in OPatch.
 * Other classes use its methods to get permissions.
 */
public class Rules
{
    /**
     * Always false, whatever the make action or noRelink value, so this rule never marks a make
     * action as failed.
     */
    public static boolean shouldSetMakeActionFailed(MakeAction ma, boolean noRelink)
    {
        return false;
    }

    /**
     * Passes the OPatchEnv no-bug-superset flag straight through; nothing else in this class
     * changes the answer.
     */
    public static boolean shouldErrorOnBugSuperset()
    {
        return OPatchEnv.isNoBugSuperset();
    }


    // returns true if user asks for skipping subset.
    public static boolean shouldSkipSubset()
    {
        return OPatchEnv.isSkipSubset();
    }

    // returns true if user asks for skipping to apply duplicate patch.
    public static boolean shouldSkipDuplicate()
    {
        return OPatchEnv.isSkipDuplicate();
    }

    public static boolean shouldIgnoreConflict()
    {
        return OPatchEnv.isIgnoreConflict();
    }

    // common prompt decider in case of conflict:
    // if ( shouldPromptInCaseOfConflict && !shouldIgnoreConflict ) then ask
    // if ( !shouldPromptInCaseOfConflict ) then Exception
    public static boolean shouldPromptInCaseOfConflict()
    {
        // Prompting is allowed only when neither -force nor the force-conflict flag is set; for
        // example, force=true gives false, and the caller then takes the exception path described
        // above.
        boolean force = OPatchEnv.isForce();
        boolean forceConflict = OPatchEnv.isForceConflict();
        return !force && !forceConflict;
    }

    //determine whether we should ask for product inclusion/exclusion in the assembly when both force and silent are set
    public static boolean shouldCreateProductByForceSilent()
    {
        // False only when force and silent are both set; force without silent, or silent without
        // force, gives true.
        boolean forceSilent = OPatchEnv.isForce() && OPatchEnv.isSilent();
        return !forceSilent;
    }

    //determine whether we should ask for product inclusion/exclusion in the assembly by silent or force
    public static boolean shouldCreateProductBySilent()
    {
        // False only for silent without force; silent with force gives true here, because that
        // combination is the one shouldCreateProductByForceSilent answers false for.
        boolean forcesilent = OPatchEnv.isSilent() && !OPatchEnv.isForce();
        return !forcesilent;
    }

    // prompt on pre/post errors; the default answer is yes under -force
    public static boolean shouldContinueInCaseOfPrePostError(String msg)
    {
        // The initial true is always replaced by the answer from one of the two prompts below.
        boolean result = true;

        if (OPatchEnv.isForce())
        {
            // Under -force the prompt defaults to yes, so accepting the default continues past the
            // pre/post error.
            result = OPatchEnv.proceedWithOperationDefaultYes(new StringBuffer(msg));
        }
        else
        {
            // Without -force the default is no, so accepting the default stops the operation.
            result = OPatchEnv.proceedWithOperationDefaultNo(new StringBuffer(msg));
        }

        return result;
    }


    /**
     * Always false, so errors are never ignored through this rule.
     */
    public static boolean shouldIgnoreErrorToContinue()
    {
        return false;
    }

    /**
     * Inventory reads are refused only when inventory modification is off and no inventory exists;
     * every other combination reads. shouldLock applies the same test.
     */
    public static boolean OUIRead_continue()
    {
        boolean no_inventory = !OPatchEnv.isInvmod();
        boolean invExists = OPatchEnv.isInvExists();
        if (no_inventory)
        {
            if (invExists)
            {
                return true;
            }
            else // no inv mod and inv doesn't exist
                return false;
        }
        return true;
    }

  /**
   * Report mode wins over everything else. Otherwise inventory writes follow the
   * inventory-modification flag, so report=false with invmod=true is the only case that writes.
   */
  public static boolean OUIWrite_continue()
    {
        boolean no_inventory = !OPatchEnv.isInvmod();
        boolean report = OPatchEnv.isReport();
        boolean invExists = OPatchEnv.isInvExists();

        // no inventory: no InvWrite
        // report: no InvWrite
        // else: do InvWrite
        if (report)
            return false;
        else
            return !no_inventory;
    }

  /**
   * Same shape as OUIWrite_continue, applied to the system-modification flag: a write happens only
   * when report is off and sysmod is on.
   */
  public static boolean SystemWrite_continue()
    {
        boolean no_sysmod = !OPatchEnv.isSysmod();
        boolean report = OPatchEnv.isReport();

        // no sysmod : no system write
        // report: no system write
        // else: do system write
        if (report)
            return false;
        else
            return !no_sysmod;
    }

    //checking the required conditions for patching difference
    public static boolean isPatchingDiffForJarAction (PatchObject po, JarAction ja, String oracleHomePath )
    {
         // Multi-level jaction differencing is currently not supported
        if (ja.isMultiLevel())
            return false;

        // clubbedJars is keyed by the full jar path, so the key built below must match its stored
        // form exactly, separators included.
        HashMap hm = po.clubbedJars;
        if (hm.isEmpty() || hm.size() == 0)
            return false;

        // The key is home, separator, jar path, separator, jar name; for example "/oh", "lib" and
        // "a.jar" on Unix give "/oh/lib/a.jar".
        StringBuffer dst = new StringBuffer(oracleHomePath);
        dst.append(File.separator);
        dst.append(ja.getJarPath());
        dst.append(File.separator);
        dst.append(ja.getJarName());

        ArrayList myList = (ArrayList) hm.get(dst.toString());

        // Differencing applies only when more than one entry is clubbed under the same jar; a
        // missing key or a single-entry list gives false.
        if (myList != null && myList.size() > 1)
            return true;
        else
            return false;
    }

    // mkpatch is only required on unix for callers older than the minimum version.
    public static boolean isMkPatchRequired()
    {
       // Windows never needs mkpatch, so the version comparison below runs only on other
       // platforms.
       if(OPatchEnv.isWindows())
           return false;

        String rawCurVersion = OPatchEnv.getCallerVersion();

        //Dropping out the dots to get a clear number
        String curVersion = rawCurVersion.replaceAll("\\.", "");

        // Both versions are compared as plain numbers once their dots are removed, so this minimum
        // becomes 112011. For example, caller "11.2.0.2.0" gives 112020, which is not lower, so
        // mkpatch is not required.
        String minVersion = "11.2.0.1.1";
        minVersion = minVersion.replaceAll("\\.", "");

        long curLongVersion;
        long minLongVersion;
        try
        {
            curLongVersion = Long.parseLong(curVersion);
            minLongVersion =  Long.parseLong(minVersion);
        }
        catch(NumberFormatException e)
        {
            OLogger.printStackTrace(e);
            return true;
        }
        if(curLongVersion >= minLongVersion)
            return false;
        else
            return true;
    }


  /**
   * Always true: system reads are never blocked.
   */
  public static boolean SystemRead_continue()
    {
        return true;
    }

    // Do not read details for patches to be skipped.
    public static boolean shouldReadPatchFromInv(String inID)
    {
        // With inventory modification on, every patch is read. Otherwise, a patch whose ID exactly
        // equals (case-sensitive) a user-supplied ID is skipped. For example, with IDs
        // {"123","456"}, inID "456" gives false.
        boolean retVal = true;

        if(OPatchEnv.isInvmod())
        {
            retVal = true;
        }
        else
        {
            String[] patchIDs = OPatchEnv.getUserSuppliedPatchIDs();
            // A null or empty user list means nothing is skipped.
            if(patchIDs == null || patchIDs.length <= 0)
            {
                retVal = true;
            }
            else
            {
                retVal = true;

                for(int i = 0; i < patchIDs.length; i++)
                {
                    if(inID.equals(patchIDs[i]))
                    {
                        retVal = false;
                        break;
                    }
                }
            }
        }

        return retVal;
    }


    // decides whether to check inventory for patches or not.
    public static boolean shouldCheckIfInventoryHasPatches()
    {
        // True exactly when inventory modification is on.
        boolean no_inventory = !OPatchEnv.isInvmod();
        return !no_inventory;
    }

    /**
     * Typesafe enumeration of RAC patch orders. Its constructor is private and only the four
     * constants below are created, so callers can compare values by identity.
     */
    public static class RacPatchOrder
    {
        String order;

        private RacPatchOrder(String order)
        {
            this.order = order;
        }

        public static final RacPatchOrder LOCAL          = new RacPatchOrder("LOCAL");
        public static final RacPatchOrder MIN_DOWN_TIME  = new RacPatchOrder("MIN_DOWN_TIME");
        public static final RacPatchOrder ROLLING        = new RacPatchOrder("ROLLING");
        public static final RacPatchOrder ALL_NODES      = new RacPatchOrder("ALL_NODES");

        /**
         * The -silent note is appended whenever the silent flag is set at call time, even for
         * LOCAL or ALL_NODES. The returned object itself is unchanged; only its text reports the
         * switch.
         */
        public String toString()
        {
            StringBuffer buff = new StringBuffer(order);
            boolean silent = OPatchEnv.isSilent();
            if (silent)
            {
                buff.append(" [-silent used, patch order was changed to ");
                buff.append("ALL_NODES");
                buff.append("]");
            }
            return buff.toString();
        }
    }

    /**
     * Checks run in priority order: the local flag, then a non-RAC or single-node setup (both give
     * LOCAL), then allNode, minDowntime, rolling, and finally an ALL_NODES default. Silent only
     * downgrades MIN_DOWN_TIME and ROLLING. For example, a multi-node RAC with rolling=true and
     * silent=true gives ALL_NODES.
     */
    public static RacPatchOrder getRacPatchOrder(Rac.RacType racType, boolean local, boolean rolling, boolean minDowntime, boolean allNode, boolean silent)
    {
        if (local)
        {
            return RacPatchOrder.LOCAL;
        }
        else if (racType == Rac.RacType.NO_RAC || racType == Rac.RacType.SINGLE_NODE)
        {
            return RacPatchOrder.LOCAL;
        }
        else
        {
            // allNode is checked before minDowntime and rolling, so it wins when several of these
            // flags are set.
            if(allNode)
            {
                return RacPatchOrder.ALL_NODES;
            }
            else if(minDowntime)
            {
                if(silent)
                    return RacPatchOrder.ALL_NODES;
                else
                    return RacPatchOrder.MIN_DOWN_TIME;
            }
            else
            {
                if(rolling)
                {
                    if(silent)
                        return RacPatchOrder.ALL_NODES;

                    return RacPatchOrder.ROLLING;
                }
                else
                {
                    // With no order flag given on a multi-node RAC, every node is patched
                    // together.
                    return RacPatchOrder.ALL_NODES;
                }
            }
        }
    }


    /**
     * Only optAll matters; the remaining parameters are accepted but never read.
     */
    protected static boolean printHomes(boolean optAll, boolean optProduct, boolean optMatch, boolean optPatch, boolean optDetail)
    {
        return optAll;
    }

    protected static boolean printByBugsFixed(boolean optAll, boolean optProduct, boolean optMatch,
                                              boolean optPatch, boolean optDetail, boolean optBugsFixed)
    {
        return optBugsFixed;
    }

    /**
     * The full product list is printed only for -detail without -patch.
     */
    protected static boolean printAllProducts(boolean optAll, boolean optProduct, boolean optMatch,
                                              boolean optPatch, boolean optDetail)
    {
        return (!optPatch && optDetail);
    }

    /**
     *  This method will be used to decide on whether lsinventory
     *  should print all Top-Level products in OH or not
     */
    protected static boolean printTopLevelProducts(boolean optAll, boolean optProduct, boolean optMatch,
                                                   boolean optPatch, boolean optDetail)
    {
        return (!optPatch);
    }

    /**
     * Sorting by bugs fixed suppresses the one-off listing.
     */
    protected static boolean printOneOffs(boolean optAll, boolean optProduct, boolean optMatch,
                                          boolean optPatch, boolean optDetail, boolean optBugsFixed)
    {
        return (!optBugsFixed);
    }

    /**
     * Details need -detail and are suppressed when sorting by bugs fixed.
     */
    protected static boolean printDetails(boolean optAll, boolean optProduct, boolean optMatch,
                                          boolean optPatch, boolean optDetail, boolean optBugsFixed)
    {
        return (optDetail && !optBugsFixed);
    }

    protected static boolean printMatchedProducts(boolean optAll, boolean optProduct, boolean optMatch,
                                                  boolean optPatch, boolean optDetail)
    {
        return (optMatch);
    }

    /**
     * A prompt is needed only when shutdown and sysMod are both true; for example, shutdown=true
     * with sysMod=false gives false.
     */
    protected static boolean shouldPromptForShutdownStartup(boolean shutdown, boolean sysMod)
    {
        boolean ret = false;

        if (!shutdown)
        {
            return ret;
        }

        if (sysMod)
        {
            ret = true;
        }
        return ret;
    }

    /*
      * Warn if there are any components to patch.
    */
    protected static boolean shouldWarnAboutBackupForRestoreDelay(int nComponents)
    {
        // Zero or negative component counts give no warning.
        return (nComponents > 0 );
    }

    protected static boolean shouldWarnAboutBackupForRollbackDelay(int nComponents)
    {
        return (nComponents > 0) ;
    }

    /**
     * Same decision as OUIRead_continue: locking is skipped only when inventory modification is
     * off and no inventory exists.
     */
    protected static boolean shouldLock()
    {
        boolean no_inventory = !OPatchEnv.isInvmod();
        boolean invExists = OPatchEnv.isInvExists();

        if (no_inventory)
        {
            if (invExists)
            {
                return true;
            }
            else // no inv mod and inv doesn't exist
                return false;
        }
        return true;
    }

    /**
      * Auto rollback is always supported.
      */
    protected static boolean shouldNotSupportAutoRollback(boolean bugSuperset, boolean bugConflict,
            boolean fileConflict, Rac rac, Rac.RacType racType, PatchObject patchObject)
    {
        // Logs its decision at debug level, then always returns false, so auto rollback is never
        // refused here.
        StringBuffer buff = new StringBuffer("shouldNotSupportAutoRollback() returns false");
        OLogger.debug(buff);
        return false;
    }

    //determine whether middleware home ocm will be created.
    public static boolean shouldDoMiddlewareHomeOCM()
    {
        String mwHome = OPatchEnv.getMiddlewareHome();
        // Only the Oracle Home/Middleware Home consistency check, 4, runs here, and only when the
        // user specified the middleware home.
        boolean noMwInstall = OPatchFmwPointer.isFmwUserOptionsError(OPatchFmwEnv.isUserSpecifiedMWH() ?
                4 : 0 );

        // True only when the middleware home is non-null and non-empty and the options check above
        // reports no error.
        return ( ( mwHome != null && !mwHome.equals("") ) && !noMwInstall );
    }

    /**
      * Auto rollback is always supported.
      */
    protected static boolean shouldNotSupportAutoRollback(Rac rac, Rac.RacType racType, PatchObject patchObject)
    {
        return false;
    }

    protected static boolean shouldCheckRACPrereq()
    {
        return true;
    }

    /**
      * Should we run make?
     */
    protected static boolean shouldRunMake()
    {
        // Make is skipped on Windows and with -no_relink. Otherwise it follows
        // SystemWrite_continue, so report mode or disabled sysmod also skips it.
        if (OPatchEnv.isWindows())
        {
            return false;
        }
        if (OPatchEnv.isNolink())
        {
            return false;
        }

        return SystemWrite_continue();
    }

    /**
     *  Determine if -remote_node is really needed
     */
    protected static boolean shouldWarnAboutRemoteRelink(String oracleHomePath, PatchObject po)
    {
        // The warning applies only when make would run and the patch has make actions that apply
        // to this home.
        if (!shouldRunMake())
        {
            return false;
        }
        if (!po.hasApplicableMakeActions(oracleHomePath))
        {
            return false;
        }

        return true;
    }

    public static boolean shouldSearchOrInvokeFuser(String [] executables)
    {
        StringBuffer buff = new StringBuffer("Rules::shouldSearchOrInvokeFuser()");
        OLogger.debug(buff);

        // The checks run in this order: Windows, then OPATCH_NO_FUSER, then a non-empty executable
        // list. The debug line for each branch records which one decided.
        boolean userSetOPATCH_NO_FUSER = OPatchEnv.isOPATCH_NO_FUSER();

        if(OPatchEnv.isWindows())
        {
            buff = new StringBuffer("  This is Windows, return false.");
            OLogger.debug(buff);
            return false;
        }
        if(userSetOPATCH_NO_FUSER)
        {
            buff = new StringBuffer("  user set OPATCH_NO_FUSER, return false.");
            OLogger.debug(buff);
            return false;
        }
        // A null or zero-length executable list falls through and gives false.
        if(executables != null && executables.length > 0)
        {
            buff = new StringBuffer("  user didn't set OPATCH_NO_FUSER and ");
            buff.append("executable list is > 0, return true.");
            OLogger.debug(buff);
            return true;
        }

        buff = new StringBuffer("  user didn't set OPATCH_NO_FUSER but ");
        buff.append("executable list is either null or empty, return false.");
        OLogger.debug(buff);
        return false;
    }

    protected static boolean shouldCreateRacFile()
    {
        // The answer is just the create-RAC-file flag; the report flag does not affect it.
        boolean isCreateRacFile = OPatchEnv.isCreateRacFile();
        OPatchEnv.isReport();

        return isCreateRacFile;
    }


    // Sql test cases should continue with force
    public static boolean shouldTryToErrorOutOnRunSql()
    {
        // With -force, SQL errors do not stop the run; otherwise the caller should try to error
        // out.
        if(OPatchEnv.isForce())
           return false;
        else
           return true;
    }

    /**
     * Check if given patch is automatable.  check product family and patch.inventory
     */
    public static boolean isAutomatable(PatchObject po)
    {
        // A standalone home is never automatable. Otherwise the product family must equal "fmw",
        // ignoring case, and the patch inventory's automatable flag decides.
        if(OPatchEnv.isStandAloneHome()) return false;

        //check product family
        String productFamily = po.getProductFamily();
        if (!productFamily.equalsIgnoreCase("fmw")) return false;

        // <inventory>:<patch>:<automatable>
        return po.getPatchInventory().isAuto();
    }

    /**
     * Always true, so a pause on node errors is always requested.
     */
    protected static boolean shouldPauseOnErrorOnNodes(String[] nodes)
    {
        return true;
    }

    // returns the index of the first error string found in the make stderr, or -1
    public static int isErrorTagPresentInMakeStdErr(String stderrMsg)
    {
      // Returns the index into StringResource.ERROR_STRINGS of the first entry found in the
      // message, checking entries in array order, or -1. A null or empty message also gives -1.
      int retcode = -1;
      if(null == stderrMsg || stderrMsg.equals(""))
          return retcode;

      // The message is lowercased, so any entry that contains uppercase letters can never match.
      String toLowerMsg = stderrMsg.toLowerCase();
      int keyIndex = 0;
      for (int i = 0; i < StringResource.ERROR_STRINGS.length; i++)
      {
        // A miss sets keyIndex to -1, which indexOf treats as 0, and a hit returns at once, so
        // each entry is searched from the start of the message.
        keyIndex = toLowerMsg.indexOf(StringResource.ERROR_STRINGS[i], keyIndex);
        if (keyIndex == -1)
          continue;
        else
          return i;
      }

      return retcode;
    }


    /**
     * Rules are evaluated fresh from OPatchEnv on each call. The -xml flag is passed in the slot
     * named optProduct, which none of the print rules read.
     */
    public String toString()
    {
        boolean shouldLock = shouldLock();
        boolean ouiRead = OUIRead_continue();
        boolean ouiWrite = OUIWrite_continue();
        boolean systemWrite = SystemWrite_continue();
        boolean systemRead = SystemRead_continue();

        boolean optAll = OPatchEnv.isLsinv_all();
        boolean optXML = OPatchEnv.isLsinv_xml();
        boolean optMatch = OPatchEnv.isLsinv_match();
        boolean optPatch = OPatchEnv.isLsinv_patch();
        boolean optDetail = OPatchEnv.isLsinv_detail();
        boolean optBugsFixed = OPatchEnv.isSortByBugsFixed();

        boolean printHomes = printHomes(optAll, optXML, optMatch, optPatch, optDetail);
        boolean printAllProduct = printAllProducts(optAll, optXML, optMatch, optPatch, optDetail);
        boolean printTopLevel = printTopLevelProducts(optAll, optXML, optMatch, optPatch, optDetail);
        boolean printMatchedProduct = printMatchedProducts(optAll, optXML, optMatch, optPatch, optDetail);
        boolean printPatch = printOneOffs(optAll, optXML, optMatch, optPatch, optDetail, optBugsFixed);
        boolean printDetail =  printDetails(optAll, optXML, optMatch, optPatch, optDetail, optBugsFixed);
        boolean printByBugsFixed = printByBugsFixed(optAll, optXML, optMatch, optPatch, optDetail, optBugsFixed);


        StringBuffer buff = new StringBuffer("[Rules: ");
        buff.append("should lock OH and Central Inv.= ");
        buff.append(shouldLock);
        buff.append(", read from OUI= ");
        buff.append(ouiRead);
        buff.append(", write to OUI= ");
        buff.append(ouiWrite);
        buff.append(", read from system= ");
        buff.append(systemRead);
        buff.append(", write to system= ");
        buff.append(systemWrite);
        buff.append(", -all= ");
        buff.append(optAll);
        buff.append(", -xml= ");
        buff.append(optXML);
        buff.append(", -match= ");
        buff.append(optMatch);
        buff.append(", -patch= ");
        buff.append(optPatch);
        buff.append(", -detail= ");
        buff.append(optDetail);
        buff.append(", print patch = ");
        buff.append(printPatch);

        buff.append(", print all prods = ");
        buff.append(printAllProduct);
        buff.append(", print top-level prod = ");
        buff.append(printTopLevel);
        buff.append(", print detail = ");
        buff.append(printDetail);
        buff.append(", print by-bugs fixed = ");
        buff.append(printByBugsFixed);

        buff.append(" ]");

        return buff.toString();
    }

    /**
     * Prints the rule summary for whatever OPatchEnv holds in a plain JVM, which makes it a quick
     * check of the defaults.
     */
    public static void main(String[] args)
    {
        System.out.println("Rules::main()");

        Rules rule = new Rules();
        String str = rule.toString();

        System.out.println(str);
    }
}
