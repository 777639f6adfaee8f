/*
 * Holds the description of one patch: its identifiers, dates, bug list, file map, related patch
 * IDs, actions, components and product lists, with getters over them. Entries come from the full
 * constructor, which swaps every null array for an empty one, or from the Patch constructor, which
 * fills only the ID, bugs and overlays. getExecutedSql and getProceduresTouched read a SQL
 * property file for a given home and cooked ID, and walk the stored patchActions only when that
 * file's RUNSQL value is true. Equality and hashing go by the ID alone, while compareTo orders by
 * numeric ID or applied date depending on OPatchEnv settings. clone rebuilds a new entry through
 * the full constructor from copies of each array.
 */
package oracle.opatch;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import oracle.opatch.opatchactions.sqlAction;
import oracle.opatch.opatchactions.sqlprocAction;
import oracle.opatch.opatchext.Patch;
import oracle.opatch.opatchfmw.OPatchFmwDS;

public class OneOffEntry implements Cloneable, Comparable {
	/**
	 * Identity of the entry: equals, hashCode and compareTo read only this value, and hashCode and
	 * the ID sort mode work on it as a number.
	 */
	private String id;
	/**
	 * Together with the home path, selects the SQL property file that getExecutedSql and
	 * getProceduresTouched consult.
	 */
	private String cookedID;
	private String pse;
	private Date appliedDate;
	private String creationDate;
	private String relativePatchLocation = "";
	/**
	 * toString reads each row as a name and path pair; rows of any other length print with no
	 * content.
	 */
	private String[][] filesTouched = new String[0][0];
	private Bug[] bugsFixed = new Bug[0];
	private PatchAction patchActions[] = new PatchAction[0];
	private PatchComponent reqdComponents[] = new PatchComponent[0];
	private PatchComponent optComponents[] = new PatchComponent[0];
	private boolean rollbackable = true;
	private String prereqOneOffs[] = new String[0];
	private String coreqOneOffs[] = new String[0];
	/**
	 * Unlike the other arrays it has no empty default, so it stays null after the no-arg
	 * constructor and holds whatever the Patch supplies in the Patch constructor.
	 */
	private String overLayOneOffs[];
	private WLSPatch wlsPrereqOneOffs[] = new WLSPatch[0];
	private boolean isShutdown;
	private String instanceShutdownMsg;
	private boolean rolling;

	private NameVersionPair systemComponentList[] = new NameVersionPair[0];
	private NameVersionPair applicationShutdownList[] = new NameVersionPair[0];
	private String patchType;
	private String productFamily;

	private OPatchFmwDS.DeployDS deployList[] = new OPatchFmwDS.DeployDS[0];
	private InterviewContextVar interviewList[] = new InterviewContextVar[0];

	private String productType;

	private boolean auto;

	private NameVersionPair productsList[] = new NameVersionPair[0];

	private Platform supportedPlatforms[] = new Platform[0];
	private String[] executables = new String[0];

	private boolean onlinePatch = false;
	private boolean portalPatch = false;
	private boolean miniPatchSet = false;

	private UpdateComponent[] updateCompsList = new UpdateComponent[0];

	/**
	 * Leaves each array field at its declared empty default except the overlay list, which stays
	 * null; strings and the applied date are also null.
	 */
	protected OneOffEntry() {

	}

	/**
	 * Returns the stored array itself, so a caller that changes its elements changes this entry;
	 * the other array getters hand out their fields the same way.
	 */
	public PatchAction[] getPatchActions() {
		return this.patchActions;
	}

	/**
	 * Fills only the ID, the bug list and the overlays. The bugs get empty descriptions. The other
	 * array fields keep their empty defaults.
	 */
	protected OneOffEntry(Patch patch) {
		this.id = patch.getPatchID();
		String[] patchBugsFixed = patch.getBugFixes();

		String[] overlayPatches = patch.getOverlayPatches();

		// A Patch with no bug fixes yields an empty Bug array; otherwise index i holds the i-th
		// fix ID.
		Bug[] bugsFixed = new Bug[patchBugsFixed.length];

		for (int i = 0; i < patchBugsFixed.length; i++) {
			Bug b = new Bug(patchBugsFixed[i], "");

			bugsFixed[i] = b;
		}

		this.bugsFixed = bugsFixed;
		this.overLayOneOffs = overlayPatches;
	}

	public OneOffEntry(String id, String pse, String cookedID,
			Date appliedDate, Bug[] bugsFixed, String[][] filesTouched,
			PatchAction[] patchActions, String creationDate,
			boolean rollbackable, String[] prereqOneOffs,
			WLSPatch[] wlsPrereqOneOffs, String[] coreqOneOffs,
			String[] overLayOneOffs, String[] executables,
			Platform[] supportedPlatforms, boolean isShutdown,
			String instanceShutdownMsg, boolean rolling, String patchType,
			String productFamily, PatchComponent reqdComps[],
			PatchComponent optComps[], NameVersionPair[] sysList,
			NameVersionPair[] appList,
			String productType, NameVersionPair[] productsList,
			String relativePatchLocation, boolean onlinePatch,
			boolean portalPatch, // to store if portal patch is included
			boolean miniPatchSet, UpdateComponent[] updateCompsList,
			OPatchFmwDS.DeployDS[] deployList,
			InterviewContextVar[] interviewList, boolean auto) {
		this.id = id;
		this.pse = pse;
		this.cookedID = cookedID;
		this.appliedDate = appliedDate;
		this.creationDate = creationDate;
		this.rollbackable = rollbackable;
		this.isShutdown = isShutdown;
		this.instanceShutdownMsg = instanceShutdownMsg;
		this.rolling = rolling;
		this.patchType = patchType;
		this.productType = productType;

		this.onlinePatch = onlinePatch;
		this.portalPatch = portalPatch;
		this.auto = auto;
		this.miniPatchSet = miniPatchSet;
		this.productFamily = productFamily;

		// Each null array argument is replaced by a fresh empty array, and a null
		// relativePatchLocation by "", so array getters never return null on entries built here;
		// String, Date and boolean arguments are stored as passed.
		if (updateCompsList == null) {
			this.updateCompsList = new UpdateComponent[0];
		} else {
			this.updateCompsList = updateCompsList;
		}

		if (deployList == null) {
			this.deployList = new OPatchFmwDS.DeployDS[0];
		} else {
			this.deployList = deployList;
		}

		if (interviewList == null) {
			this.interviewList = new InterviewContextVar[0];
		} else {
			this.interviewList = interviewList;
		}

		if (bugsFixed == null) {
			this.bugsFixed = new Bug[0];
		} else {
			this.bugsFixed = bugsFixed;
		}

		if (filesTouched == null) {
			this.filesTouched = new String[0][0];
		} else {
			this.filesTouched = filesTouched;
		}

		if (patchActions == null) {
			this.patchActions = new PatchAction[0];
		} else {
			this.patchActions = patchActions;
		}

		if (prereqOneOffs == null) {
			this.prereqOneOffs = new String[0];
		} else {
			this.prereqOneOffs = prereqOneOffs;
		}

		if (wlsPrereqOneOffs == null) {
			this.wlsPrereqOneOffs = new WLSPatch[0];
		} else {
			this.wlsPrereqOneOffs = wlsPrereqOneOffs;
		}

		if (coreqOneOffs == null) {
			this.coreqOneOffs = new String[0];
		} else {
			this.coreqOneOffs = coreqOneOffs;
		}

		if (overLayOneOffs == null) {
			this.overLayOneOffs = new String[0];
		} else {
			this.overLayOneOffs = overLayOneOffs;
		}

		if (executables == null) {
			this.executables = new String[0];
		} else {
			this.executables = executables;
		}

		if (supportedPlatforms == null) {
			this.supportedPlatforms = new Platform[0];
		} else {
			this.supportedPlatforms = supportedPlatforms;
		}

		if (reqdComps == null) {
			this.reqdComponents = new PatchComponent[0];
		} else {
			this.reqdComponents = reqdComps;
		}

		if (optComps == null) {
			this.optComponents = new PatchComponent[0];
		} else {
			this.optComponents = optComps;
		}

		if (sysList == null) {
			this.systemComponentList = new NameVersionPair[0];
		} else {
			this.systemComponentList = sysList;
		}

		if (appList == null) {
			this.applicationShutdownList = new NameVersionPair[0];
		} else {
			this.applicationShutdownList = appList;
		}

		if (productsList == null) {
			this.productsList = new NameVersionPair[0];
		} else {
			this.productsList = productsList;
		}

		if (relativePatchLocation == null) {
			this.relativePatchLocation = "";
		} else {
			this.relativePatchLocation = relativePatchLocation;
		}
	}

	public String getID() {
		return this.id;
	}

	public String getPSENumber() {
		return this.pse;
	}

	public OPatchFmwDS.DeployDS[] getDeployList() {
		return deployList;
	}

	public InterviewContextVar[] getInterviewList() {
		return interviewList;
	}

	public boolean isRollbackable() {
		return rollbackable;
	}

	/**
	 * Gives the flag as literal text, the same result as String.valueOf(rollbackable).
	 */
	public String getRollbackableDesc() {
		if (rollbackable) {
			return "true";
		} else {
			return "false";
		}
	}

	public boolean isMiniPatchSet() {
		return miniPatchSet;
	}

	public Date getAppliedDate() {
		return appliedDate;
	}

	public boolean isAuto() {
		return auto;
	}

	/**
	 * Stores the argument as given, without the null replacement that the full constructor
	 * applies.
	 */
	protected void setUpdateCompsList(UpdateComponent[] uc) {
		this.updateCompsList = uc;
	}

	protected UpdateComponent[] getUpdateCompsList() {
		return this.updateCompsList;
	}

	protected void setAppliedDate(Date date) {
		this.appliedDate = date;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public String[] getBugIDsFixed() {
		StringBuffer buff = new StringBuffer("OneOffEntry::getBugIDsFixed()");
		OLogger.debug(buff);

		int len = bugsFixed != null ? bugsFixed.length : 0;
		String[] bugs = new String[len];

		for (int i = 0; i < bugsFixed.length; i++) {
			Bug bug = bugsFixed[i];

			String id = "";
			// A null Bug element leaves its slot in the result null rather than "", because the ID
			// is written only inside this check; bugs {b1, null} give {id1, null}.
			if (bug != null) {
				id = bug.getBugID();
				bugs[i] = id;
			}
		}

		buff = new StringBuffer("OneOffEntry::getBugIDsFixed() returns ");
		buff.append(len);
		buff.append(" bugs.");
		OLogger.debug(buff);

		return bugs;
	}

	public Bug[] getBugsFixed() {
		return bugsFixed;
	}

	public String getRelativePatchLocation() {
		return relativePatchLocation;
	}

	public String[][] getFilesTouched(String oracleHomePath) {
		return filesTouched;
	}

	public String[] getExecutedSql(String oracleHomePath) {
		// Returns the target path of each applying SQL action, or an empty array when the property
		// file, its RUNSQL key or a true value is missing.
		String cookedPatchID = getCookedPatchID();
		ArrayList<String> dstPath = new ArrayList<String>();

		// get the correct sql files from the sql property file
		Properties prop = OPatchSessionHelper.getSqlPropertyFromFile(
				oracleHomePath, cookedPatchID);
		if (prop != null) {
			String runSql = prop.getProperty("RUNSQL");
			if (runSql != null && !runSql.equals("")) {
				// Boolean.valueOf accepts "true" in any case and treats every other text as false,
				// so a RUNSQL of "yes" returns the empty array just like a missing file.
				boolean isRunSql = Boolean.valueOf(runSql).booleanValue();
				if (isRunSql) {
					// Actions are walked in stored order and only sqlAction instances flagged as
					// apply contribute; paths are not de-duplicated, so two actions returning the
					// same path give two entries.
					PatchAction pa[] = patchActions;
					for (int i = 0; i < pa.length; i++) {
						if (pa[i] instanceof sqlAction) {
							sqlAction sa = (sqlAction) pa[i];
							if (sa.isApply()) {
								String dstLocation = sa
										.getParentFilePath(oracleHomePath);
								dstPath.add(dstLocation);
							}
						}
					}
				} else {
					return new String[0];
				}
			} else {
				return new String[0];
			}
		} else {
			return new String[0];
		}

		String[] retStr = new String[dstPath.size()];
		dstPath.toArray(retStr);
		return (retStr);
	}

	/*
	 * Procedure getter Method for SQLPROC Action
	 */

	public String getProceduresTouched(String oracleHomePath) {
		// Builds a comma separated list of distinct procedure names from every sqlprocAction,
		// under the same RUNSQL gate as getExecutedSql, and wraps the text when a running width
		// passes the limit below.
		String cookedPatchID = getCookedPatchID();

		// get the correct sql files from the sql property file
		Properties prop = OPatchSessionHelper.getSqlPropertyFromFile(
				oracleHomePath, cookedPatchID);

		ArrayList<String> procList = new ArrayList<String>();
		ArrayList<String> cleanList = new ArrayList<String>();
		// Width budget for one output line; the counter below is compared against it after each
		// new name.
		int maxScreenLength = 74;
		int tempLength = 0;

		if (prop != null) {
			String runSql = prop.getProperty("RUNSQL");
			if (runSql != null && !runSql.equals("")) {
				boolean isRunSql = Boolean.valueOf(runSql).booleanValue();

				if (isRunSql) {
					PatchAction pa[] = patchActions;

					for (int i = 0; i < pa.length; i++) {
						if (pa[i] instanceof sqlprocAction) {
							sqlprocAction spa = (sqlprocAction) pa[i];
							ArrayList<String> procActionList = spa
									.getProcedureList();
							for (int j = 0; j < procActionList.size(); j++) {
								String procedure = procActionList.get(j);
								// De-duplication checks the bare name before any wrap prefix is
								// added, so a name listed by two actions appears once, at its
								// first position.
								if (!cleanList.contains(procedure)) {
									cleanList.add(procedure);
									tempLength = tempLength + procedure.length();
									// j only runs from 0 to size minus one, so j != size holds on
									// every pass and each new name adds its length plus 3 to the
									// running width.
									if (j != 0
											|| j != procActionList.size()
											|| (j == procActionList.size() && i != pa.length - 1)) {
										tempLength = tempLength + 3;
									}
									// Example: names of lengths 40 and 35 give widths 43 then 81;
									// 81 exceeds 74, so the second name gets a newline and five
									// spaces in front and the counter restarts at 0 rather than at
									// that name's length.
									if (tempLength > maxScreenLength) {
										StringBuffer buff = new StringBuffer(
												"\n     "); // 5
																// blank
																// spaces
										buff.append(procedure);
										procedure = buff.toString();
										tempLength = 0;
									}
									procList.add(procedure);
								}
							}
						}
					}
				} else {
					return "";
				}

			} else {
				return "";
			}
		} else {
			return "";
		}
		// ArrayList.toString yields "[a, b]"; swapping the brackets for spaces and trimming leaves
		// "a, b". The replace also hits any bracket inside a name, and trim strips the leading
		// newline when the first name was wrapped.
		String returnList = procList.toString();
		returnList = returnList.replace('[', ' ');
		returnList = returnList.replace(']', ' ');
		returnList = returnList.trim();
		return returnList;
	}

	/**
	 * Each array is copied with clone, which copies only the top level, so elements such as Bug or
	 * PatchAction objects and the inner rows of filesTouched stay shared with the original entry.
	 */
	public Object clone() {
		String id = this.id;
		String pse = this.pse;
		String cookedID = this.cookedID;
		Date appliedDate = this.appliedDate;
		String creationDate = this.creationDate;
		String instanceShutdownMsg = this.instanceShutdownMsg;

		boolean rolling = this.rolling;
		boolean rollbackable = this.rollbackable;
		boolean auto = this.auto;
		boolean instanceShutdown = this.isShutdown;
		boolean miniPatchSet = this.miniPatchSet;

		String patchType = this.patchType;
		String productFamily = this.productFamily;
		String productType = this.productType;
		String relativePatchLocation = this.relativePatchLocation;

		// Every array field used here is assumed non-null. The full constructor guarantees that,
		// but an entry built from a Patch may carry a null overlay array.
		Bug[] bugs = bugsFixed.clone();

		UpdateComponent[] updateCompsList = this.updateCompsList.clone();

		String[][] filesTouched = this.filesTouched.clone();

		String[] prereqOneOffs = this.prereqOneOffs.clone();

		WLSPatch[] wlsPrereqOneOffs = this.wlsPrereqOneOffs.clone();

		String[] coreqOneOffs = this.coreqOneOffs.clone();

		String[] overLayOneOffs = this.overLayOneOffs.clone();

		PatchAction[] patchActions = this.patchActions.clone();

		Platform[] suppPlatforms = supportedPlatforms.clone();

		String[] executables = this.executables.clone();

		PatchComponent reqdComps[] = this.reqdComponents.clone();

		PatchComponent optComps[] = this.optComponents.clone();

		InterviewContextVar[] interviewList = this.interviewList.clone();

		OPatchFmwDS.DeployDS[] deployList = this.deployList.clone();

		NameVersionPair sysList[] = systemComponentList.clone();

		NameVersionPair appList[] = applicationShutdownList.clone();

		NameVersionPair productsList[] = this.productsList.clone();
		// onlinePatch and portalPatch are passed straight from the fields; since each array
		// argument is a fresh clone, the constructor's null replacement does not come into play.
		return new OneOffEntry(id, pse, cookedID,
				appliedDate, bugs, filesTouched, patchActions, creationDate,
				rollbackable, prereqOneOffs, wlsPrereqOneOffs, coreqOneOffs,
				overLayOneOffs, executables, suppPlatforms, instanceShutdown,
				instanceShutdownMsg, rolling, patchType, productFamily, reqdComps,
				optComps, sysList, appList,
				productType, productsList, relativePatchLocation, onlinePatch,
				portalPatch, miniPatchSet, updateCompsList, deployList,
				interviewList, auto);
	}

	/**
	 * Output starts with id, appliedDate and creationDate, then each bug's own text with no
	 * separator, then the file map, then the prereq, WLS prereq, coreq and overlay sections, each
	 * only when its array is non-empty.
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer("[OneOffEntry: ");
		buff.append("id= ");
		buff.append(id);
		buff.append(", ");
		buff.append("appliedDate= ");
		buff.append(appliedDate);
		buff.append(", ");
		buff.append("creationDate= ");
		buff.append(creationDate);
		buff.append(", ");

		for (int i = 0; i < bugsFixed.length; i++) {
			Bug bug = bugsFixed[i];
			buff.append(bug.toString());
		}

		buff.append(", ");

		// [ file map info
		int fEntryLen = filesTouched != null ? filesTouched.length : 0;
		// An empty or null file map prints a warning line in place of the entries.
		if (fEntryLen == 0) {
			buff.append("\n * Warning: no filemap entries available.");
		} else {
			for (int iFileEntry = 0; iFileEntry < fEntryLen; iFileEntry++) {
				String eachPath[] = filesTouched[iFileEntry];

				int fPathLen = eachPath != null ? eachPath.length : 0;
				buff.append("[Files Touched: ");

				// Only two-element rows print a name and path; a null or differently sized row
				// still emits "[Files Touched:  ]".
				if (fPathLen == 2) {
					String name = eachPath[0];
					String path = eachPath[1];

					buff.append("name: ");
					buff.append(name);
					buff.append(" , ");
					buff.append("path: ");
					buff.append(path);
				}
				buff.append(" ]");
			}
		}

		// This bracket closes the opening "[OneOffEntry: ", so the relation sections appended next
		// fall outside it.
		buff.append(" ]");
		// ] file map info

		// [ PREREQ
		if (prereqOneOffs.length > 0) {
			buff.append(" [ Prereq OneOffs: ");

			for (int iter = 0; iter < prereqOneOffs.length; iter++) {
				buff.append(prereqOneOffs[iter]);
				buff.append(" ");
			}

			buff.append(" ]");
		}
		// ] PREREQ

		// [ WLS PREREQ
		if (wlsPrereqOneOffs.length > 0) {
			buff.append(" [ WLS Prereq OneOffs: ");

			for (int iter = 0; iter < wlsPrereqOneOffs.length; iter++) {
				// Each WLS prerequisite shows its patch ID and required flag, e.g. "[Patch ID=123
				// Required=true]".
				buff.append("[Patch ID=" + wlsPrereqOneOffs[iter].getPatchID()
						+ "");
				buff.append(" Required=" + wlsPrereqOneOffs[iter].isRequired()
						+ "");
				buff.append("]   ");
			}

			buff.append(" ]");
		}
		// ] WLS PREREQ

		// [ COREQ
		if (coreqOneOffs.length > 0) {
			buff.append(" [ Coreq OneOffs: ");

			for (int iter = 0; iter < coreqOneOffs.length; iter++) {
				buff.append(coreqOneOffs[iter]);
				buff.append(" ");
			}

			buff.append(" ]");
		}
		// ] COREQ

		// [ OVERLAY
		if (overLayOneOffs.length > 0) {
			buff.append(" [ Overlay OneOffs: ");

			for (int iter = 0; iter < overLayOneOffs.length; iter++) {
				buff.append(overLayOneOffs[iter]);
				buff.append(" ");
			}

			buff.append(" ]");
		}
		// ] OVERLAY

		return buff.toString();
	}

	/**
	 * Two entries are equal when their IDs match ignoring case; no other field is compared, so
	 * entries with one ID but different dates or bugs are equal, and a null argument fails the
	 * instanceof test and gives false.
	 */
	public boolean equals(Object o)
	{
		if (o instanceof OneOffEntry) {
			String myID = this.getID();
			OneOffEntry oneOff = (OneOffEntry) o;
			String itsID = oneOff.getID();

			if (myID.equalsIgnoreCase(itsID)) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	/* Built for the Set to work in 
	 * making sure same ONEOFF is added into the Set.
	 */
	public int hashCode() {
		// A numeric ID hashes to 37*17+id, e.g. "12345" gives 629+12345 = 12974; IDs that do not
		// parse as an int, including ones beyond int range, all hash to 17. An ID that parses has
		// no letters, so IDs equal ignoring case always land on the same hash.
		int result = 17;
		String myID = this.getID();
		int id = 12;
		try {
			id = Integer.parseInt(myID);
			result = 37 * result + id;
		} catch (NumberFormatException e) {
			// do nothing;
		}

		return result;
	}

	public int compareTo(Object other) {
		if (other instanceof OneOffEntry) {
			// ID mode parses both IDs as long; if either fails, the stack trace is logged and ret
			// stays 0, so such a pair compares as equal.
			if (OPatchEnv.isLsinv_patch_id()) {
				String xPatchID = this.getID();
				String yPatchID = ((OneOffEntry) other).getID();
				int ret = 0;
				try {
					long intPatchIDx = Long.parseLong(xPatchID);
					long intPatchIDy = Long.parseLong(yPatchID);
					if (intPatchIDx < intPatchIDy) {
						ret = -1;
					} else if (intPatchIDx > intPatchIDy) {
						ret = 1;
					} else {
						ret = 0;
					}
				} catch (Exception e) {
					OLogger.printStackTrace(e);
				}
				String sortOption = OPatchEnv.getLsinv_patch_id_order();
				// The order value "desc", in any case, reverses the result by swapping 1 and -1;
				// any other value keeps ascending order.
				if (sortOption.compareToIgnoreCase("desc") == 0) {
					if (ret == 0) {
						return (0);
					} else {
						if (ret == 1) {
							return (-1);
						} else if (ret == -1) {
							return (1);
						}
					}
				} else {
					return (ret);
				}
			} else {
				// Date mode compares applied dates and takes its direction from a separate order
				// setting than the ID mode.
				Date itsDate = ((OneOffEntry) other).getAppliedDate();
				Date myDate = this.getAppliedDate();

				int ret = myDate.compareTo(itsDate);
				String sortOption = OPatchEnv.getLsinv_patch_order();
				if (sortOption.compareToIgnoreCase("desc") == 0) {
					if (ret == 0) {
						return (0);
					} else {
						if (ret == 1) {
							return (-1);
						} else if (ret == -1) {
							return (1);
						}
					}
				} else {
					return (ret);
				}
			}
		}

		// Reached for an argument that is not a OneOffEntry, and also when a desc-mode result is
		// something other than 0, 1 or -1.
		return (-1);
	}

	public String[] getOverLayPatchIDs() {
		return overLayOneOffs;
	}

	public String[] getPrereqPatchIDs() {
		return prereqOneOffs;
	}

	public WLSPatch[] getWlsPrereqPatchIDs() {
		return wlsPrereqOneOffs;
	}

	public String[] getCoreqPatchIDs() {
		return coreqOneOffs;
	}

	public String[] getExecutables() {
		return executables;
	}

	public Platform[] getSupportedPlatforms() {
		return supportedPlatforms;
	}

	public UpdateComponent[] getUpdateComps() {
		return updateCompsList;
	}

	public NameVersionPair[] getSystemComponentList() {
		return systemComponentList;
	}

	public NameVersionPair[] getApplicationShutdownList() {
		return applicationShutdownList;
	}

	public NameVersionPair[] getProducts() {
		return productsList;
	}

	public String getPatchType() {
		return patchType;
	}

	public String getProductFamily() {
		return productFamily;
	}

	public String getProductType() {
		return productType;
	}

	public String getCookedPatchID() {
		return cookedID;
	}

	public boolean isInstanceShutdown() {
		return isShutdown;
	}

	public boolean isRolling() {
		return rolling;
	}

	public boolean isOnlinePatch() {
		return onlinePatch;
	}

	public boolean isPortalPatch() {
		return portalPatch;
	}

	public String getInstanceShutdownMessage() {
		return instanceShutdownMsg;
	}

	public PatchComponent[] getRequiredComponents() {
		return reqdComponents;
	}

	public PatchComponent[] getOptionalComponents() {
		return optComponents;
	}

	/**
	 * NameVersionPair is a non-static inner class, so creating one needs an enclosing OneOffEntry;
	 * these factories use this entry as that instance.
	 */
	public NameVersionPair getNameVersionPairObject(String name,
			ArrayList versions) {
		return new NameVersionPair(name, versions);
	}

	public NameVersionPair getNameVersionPairObject(String name,
			ArrayList versions, boolean shutdown) {
		return new NameVersionPair(name, versions, shutdown);
	}

	/**
	 * Pairs a name with a list of version strings and a shutdown flag that defaults to false.
	 */
	public class NameVersionPair implements Cloneable {
		private String name;
		private ArrayList version;
		private boolean shutdown;

		/**
		 * The String constructors start a new list holding the single version; the ArrayList
		 * constructors keep the caller's list itself, so later addVersion calls show up in that
		 * list.
		 */
		public NameVersionPair(String name, String ver) {
			this.name = name;
			version = new ArrayList();
			version.add(ver);
			shutdown = false;
		}

		public NameVersionPair(String name, ArrayList ver) {
			this.name = name;
			this.version = ver;
			shutdown = false;
		}

		public NameVersionPair(String name, String ver, boolean shutdown) {
			this.name = name;
			version = new ArrayList();
			version.add(ver);
			this.shutdown = shutdown;
		}

		public NameVersionPair(String name, ArrayList ver, boolean shutdown) {
			this.name = name;
			this.version = ver;
			this.shutdown = shutdown;
		}

		public String getName() {
			return name;
		}

		public ArrayList getVersions() {
			return version;
		}

		protected void setName(String val) {
			name = val;
		}

		protected void setVersions(ArrayList ver) {
			version = ver;
		}

		/**
		 * Appends to the held list, which may be the same list object a caller passed in.
		 */
		protected void addVersion(String ver) {
			version.add(ver);
		}

		public boolean isShutdown() {
			return shutdown;
		}

		/**
		 * Copies the version list so the clone can add versions on its own; the shutdown flag is
		 * carried over.
		 */
		public Object clone() {
			String name = this.name;
			ArrayList versions = new ArrayList();

			for (int i = 0; i < this.version.size(); i++) {
				String version = (String) this.version.get(i);
				versions.add(version);
			}

			return new NameVersionPair(name, versions, shutdown);
		}
	}
}
