package oracle.opatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

// This class provides jar action functionality: verify, rollback and apply.
// Jar action is when an OPatch manipulates files in a jar file, which itself
// may reside in another jar file, which eventually may be traced back to
// a file in ORACLE_HOME. When a leaf jar (the one contains class files)
// is written out some where other than within a parent jar, it is put into
// a "$scratchArea" dir (which is different from ORACLE_HOME).


public class JarActionHelper
{
    //---------------------------------------------------------------------//
    //                       Protected Methods
    //---------------------------------------------------------------------//

    protected static String[] buildSearchArray (String[] jarList, String[] jarPathList)
    {
        // Construct the search array
        int len = jarPathList.length;

        // The size of jarList and jarPathList should be the same.

        String[] searchArray = new String[len];

        // Index 0 is the top-level jar, and each later index names an entry inside the jar before
        // it. jarList must be at least as long as jarPathList, or this throws.
        for (int i = 0; i<len; i++)
        {
            if (i==0)
            {
                searchArray[i] = jarList[i];       // top-level jar
            }
            else
            {
                if (jarPathList[i]!=null && !jarPathList[i].equals(""))
                {
                    // Nested entries are looked up by their path inside the enclosing jar. For
                    // example, path "lib" and jar "x.jar" give "lib" + separator + "x.jar".
                    searchArray[i] = jarPathList[i] + File.separator + jarList[i];
                }
                else
                {
                    searchArray[i] = jarList[i];
                }
            }
        }

        return searchArray;
    }


    /**
     * Closing errors are ignored so cleanup never hides the outcome of the operation. The zip
     * stream is closed first, and the file stream is closed afterwards even if that failed.
     */
    private static void closeInput (ZipInputStream zin, FileInputStream fin)
    {
        if (zin!=null)
            try { zin.close(); } catch (IOException ie) {}

        if (fin!=null)
            try { fin.close(); } catch (IOException ie) {}
    }


    private static void closeOutput (ZipOutputStream zout, FileOutputStream fout)
    {
        if (zout!=null)
            try { zout.close(); } catch (IOException ie) {}

        if (fout!=null)
            try { fout.close(); } catch (IOException ie) {}
    }


    // Verify the leaf jar entry is the same as the same entry contained
    // in the parent jar file. An IOException is thrown if they are
    // different or if the entry is not found.

    protected static void verify(String[] jarList, String[] jarPathList,
                                 String classFileLoc, String parentFileCompletePath,
                                 String scratchArea)
        throws IOException
    {
        // System call
        boolean cont = Rules.SystemWrite_continue();

        // Result codes used here: 0 verified, 1 patched, 2 backed up, 3 rolled back, 4 patched as
        // new, 5 not found, 9 verify mismatch.
        int result = 5; // not found
        MultiJarUtil.JarOperation obj = new MultiJarUtil.Verify();

        String[] searchArray = buildSearchArray(jarList,jarPathList);

        File f = new File(parentFileCompletePath);
        if (!f.exists())
        {
            StringBuffer buff = new StringBuffer("verifyMultiLevel() failed. ");
            buff.append("Parent file not exist: \"");
            buff.append(parentFileCompletePath);
            buff.append("\"");
            OLogger.printlnOnLog(buff.toString());
            throw new IOException(buff.toString());
        }

        FileInputStream fin = new FileInputStream (f);
        ZipInputStream parentStream = new ZipInputStream (fin);

        // We don't care about the output file; it is simply a dummy.
        String dummy = "verify";
        String patchedFileName = MultiJarUtil.getPatchedName(scratchArea, dummy);
        // verify never reads this output. It exists only because searchAndInvokeOperation requires
        // a ZipOutputStream.
        FileOutputStream fout = new FileOutputStream (patchedFileName);
        ZipOutputStream zPatched = new ZipOutputStream (fout);

        int level = 1;
        int len = searchArray.length;
        // A length of 2 means the target is a direct entry of the top-level jar and is compared
        // there itself. Longer chains are searched level by level through nested jars.
        boolean topLevel = (len==2);

        String topLevelEntry = searchArray[1];

        ZipEntry parentEntry = parentStream.getNextEntry();
        while (parentEntry != null)
        {
            String zName = parentEntry.getName();
            if (topLevel)
            {
                if (MultiJarUtil.foundEntry(topLevelEntry, zName))
                {
                    String patchedLeafName = MultiJarUtil.getWorkName(scratchArea, zName);
                    StringBuffer buff = new StringBuffer("Verify top-level entry ");
                    buff.append(zName).append(" using file ").append(patchedLeafName);
                    buff.append(" and ").append(classFileLoc);
                    OLogger.printlnOnLog(buff.toString());
                    result = MultiJarUtil.doVerifyLeafLevel (zName, patchedLeafName, classFileLoc, parentStream, level);
                    closeInput(parentStream, fin);
                    closeOutput(zPatched, fout);
                    // Result 9 from doVerifyLeafLevel means the contents differ. Any other result
                    // at a top-level match is treated as verified.
                    if (result == 9) // jar failed
                    {
                        buff = new StringBuffer("     Jar failed: Files \"");
                        buff.append(parentFileCompletePath + File.separator + zName);
                        buff.append("\" and \"");
                        buff.append(classFileLoc + "\" are different.");
                        OLogger.log(OLogger.FINE, buff.toString());
                        throw new IOException(buff.toString());
                    }
                    // A top-level match returns immediately; the parent and dummy streams are
                    // already closed.
                    return;
                }
            }
            else
            {
                try
                {
                    result = MultiJarUtil.searchAndInvokeOperation(scratchArea,
                                                                   obj,
                                                                   parentStream,
                                                                   parentEntry,
                                                                   searchArray,
                                                                   1,
                                                                   classFileLoc,
                                                                   zPatched);
                }
                catch (Exception e)
                {
                    IOException ie = new IOException(e.getMessage());
                    ie.setStackTrace(e.getStackTrace());
                    throw ie;
                }
                if (result == 0) // found and verified
                {
                    StringBuffer buff = new StringBuffer("FOUND_AND_VERIFIED entry [");
                    for (int i = len-1; i>0; i--)
                    {
                        buff.append(searchArray[i]).append(", ");
                    }
                    buff.append("] in file ").append (searchArray[0]);
                    OLogger.printlnOnLog(buff.toString());
                    break;
                }
            }

            parentEntry = parentStream.getNextEntry();

        } // end of while

        // The check comes after the scan, so the entry is searched for even when writes are
        // skipped. Only the not-found failure is suppressed.
        if (!cont)
        {
            closeInput(parentStream, fin);
            closeOutput(zPatched, fout);
            StringBuffer buff = new StringBuffer("Skipping the Jar Action Verify due to no sys_mod");
            OLogger.debug(buff);
            return;
        }


        // Result 5 is the initial value and is kept when no entry matched, so "not found" fails
        // the verify. The streams are closed before it is thrown.
        if (result == 5)
        {
            closeInput(parentStream, fin);
            closeOutput(zPatched, fout);
            StringBuffer buff = new StringBuffer ("Entry [");
            for (int i = len-1 ; i>0; i--)
            {
                buff.append(searchArray[i]).append(", ");
            }
            buff.append("] in file ").append(searchArray[0]);
            buff.append(" not verified.");
            throw new IOException(buff.toString());
        }

        closeInput(parentStream, fin);
        closeOutput(zPatched, fout);
    }


    // Backs up the entry described by the jar lists into fileToBackupTo.
    // If the entry is not found, an empty file is created instead.

    protected static boolean backupForRollBack(String[] jarList, String[] jarPathList,
                                               String fileToBackupTo,
                                               String parentFileCompletePath,
                                               String scratchArea)
        throws IOException
    {
        boolean ok = false;
        int result = 5; // not found
        MultiJarUtil.JarOperation obj = new MultiJarUtil.BackupForRollBack();

        String[] searchArray = buildSearchArray(jarList,jarPathList);

        File f = new File(parentFileCompletePath);
        if (!f.exists())
        {
          StringBuffer buff = new StringBuffer("backupForRollBack() failed. ");
          buff.append("Parent file not exist: \"");
          buff.append(parentFileCompletePath);
          buff.append("\"");
          OLogger.println(buff.toString());

          return false;
        }

        FileInputStream fin = new FileInputStream (f);
        ZipInputStream parentStream = new ZipInputStream (fin);

        // We don't care about the output file; it is simply a dummy.
        String dummy = "backup-for-rb";
        String patchedFileName = MultiJarUtil.getPatchedName(scratchArea, dummy);
        FileOutputStream fout = new FileOutputStream (patchedFileName);
        ZipOutputStream zPatched = new ZipOutputStream (fout);

        int level = 1;
        int len = searchArray.length;

        ZipEntry parentEntry = parentStream.getNextEntry();
        while (parentEntry != null)
        {
          try
          {
              result = MultiJarUtil.searchAndInvokeOperation
                                   (scratchArea, obj, parentStream, parentEntry,
                                    searchArray, level,
                                    fileToBackupTo, zPatched);
          }
          catch (Exception e)
          {
            IOException ie = new IOException(e.getMessage());
            ie.setStackTrace(e.getStackTrace());
            throw ie;
          }

          // Result 2 means found and backed up; the search stops at the first match.
          if (result == 2) // found and backed up
          {
            ok = true;
            break;
          }

          parentEntry = parentStream.getNextEntry();

        } /* end while */


        // parentEntry is null only when the loop ran through every entry without a match, so the
        // entry does not exist and an empty backup is created. result 5 with a non-null
        // parentEntry cannot occur, since the loop only breaks on result 2.
        if (result == 5 && parentEntry==null)
        {
          // This is a new file that was not found within the top level jar
          // or any of its children jars.
          // Create an empty file in the backup area in order to support
          // roll-back for this file.

          StringBuffer buff = new StringBuffer ("JarActionHelper::backupForRollback(): ");
          buff.append("Creating an empty file in the backup area \"");
          buff.append(fileToBackupTo).append("\" as it is a new file.");
          OLogger.debug(buff);

          SystemCall.createNewFile(fileToBackupTo);
        }
        else if (result == 5)
        {
          // Exception is thrown when file is not found
          StringBuffer buff = new StringBuffer ("JarActionHelper::backupForRollBack(): ");
          buff.append("not able to back up file to ");
          buff.append(fileToBackupTo);
          OLogger.debug (buff);

          buff = new StringBuffer ("Didn't back up entry [");
          for (int i = len-1 ; i>0; i--)
          {
              buff.append(searchArray[i]).append(", ");
          }
          buff.append("] from file ").append(searchArray[0]);
          throw new IOException(buff.toString());
        }

        closeInput(parentStream, fin);
        closeOutput(zPatched, fout);

        return ok;
    }


    /**
     * Restores the target entry from fileToRollbackFrom into a patched copy of the top-level jar.
     * The copy is then copied to destFileName only if the entry was found, result 3.
     */
    protected static void rollback(String destFileName,
                                   String[] jarList, String[] jarPathList,
                                   String fileToRollbackFrom,
                                   String parentFileCompletePath,
                                   String scratchArea)
        throws IOException
    {
        // System call
        boolean cont = Rules.SystemWrite_continue();

        int result = 5; // not found
        MultiJarUtil.JarOperation obj = new MultiJarUtil.RollBack();

        File test = new File(fileToRollbackFrom);
        // The backup file must exist, even if it is empty, before the jar is touched. Otherwise
        // the rollback is refused.
        if (!test.exists())
        {
            StringBuffer buff = new StringBuffer("File ");
            buff.append(fileToRollbackFrom).append(" does not exist. No roll-back.");
            throw new IOException(buff.toString());
        }

        String parentName = jarList[0];
        String[] searchArray = buildSearchArray(jarList, jarPathList);

        File f = new File(parentFileCompletePath);
        if (!f.exists())
        {
            StringBuffer buff = new StringBuffer("rollback() failed. ");
            buff.append("Parent file not exist: \"");
            buff.append(parentFileCompletePath);
            buff.append("\"");
            OLogger.printlnOnLog(buff.toString());
            throw new IOException(buff.toString());
        }

        FileInputStream fin = new FileInputStream (f);
        ZipInputStream parentStream = new ZipInputStream (fin);

        String patchedFileName = MultiJarUtil.getPatchedName(scratchArea, parentName);
        FileOutputStream fout = new FileOutputStream (patchedFileName);
        ZipOutputStream zPatched = new ZipOutputStream (fout);

        boolean writeTheRest = false;
        int len = searchArray.length;
        boolean topLevel = (len==2);

        String topLevelEntry = searchArray[1];
        String convertedEntry;
        // Zip entry names always use '/', so a Windows-style path from jarPathList must be
        // converted before it is used as an entry name.
        if (OPatchEnv.isWindows())
          convertedEntry = topLevelEntry.replace('\\','/');
        else
          convertedEntry = topLevelEntry;


        // Go thru the parent jar entry. Put each entry in the patched version
        // of this parent jar. However, when reach a parent entry that is
        // the target of the patch, update (replace) the entry with
        // the version of the target from the child jar.

        // Once we reach the point where the parent entry is the target
        // of a patch, the rest of the parent entries are written as-is.
        // That's why we have this check: writeTheRest.

        ZipEntry parentEntry = parentStream.getNextEntry();
        // In the top-level case each entry is copied or replaced individually. writeTheRest is
        // only set after a nested match.
        while (parentEntry != null)
        {
            if (writeTheRest)
            {
                try
                {
                    MultiJarUtil.addOneZipEntryToStreamUsingStream(parentStream, zPatched, parentEntry);
                }
                catch (IOException e)
                {
                    closeOutput(zPatched, fout);
                    closeInput(parentStream, fin);
                    throw e;
                }
            }
            else
            {
                String zName = parentEntry.getName();
                try
                {
                    if (topLevel)
                    {
                        if (MultiJarUtil.foundEntry(topLevelEntry,zName))
                        {
                            StringBuffer buff = new StringBuffer("Roll back top-level entry ");
                            buff.append(zName).append(" using file ").append(fileToRollbackFrom);
                            OLogger.printlnOnLog(buff.toString());

                            try
                            {
                                // convertedEntry is the target name with Windows separators turned
                                // into '/', so the restored entry matches the zip naming.
                                ZipEntry rbEntry = new ZipEntry(convertedEntry);
                                MultiJarUtil.addOneZipEntryToStreamUsingFile(zPatched, fileToRollbackFrom, rbEntry);
                                result = 3; // found and rolled back
                            }
                            catch (IOException ie)
                            {
                                buff = new StringBuffer ("Fail to roll back entry ");
                                buff.append(convertedEntry);
                                buff.append(" using file ").append(fileToRollbackFrom);
                                buff.append(": ").append(ie.getMessage());
                                OLogger.printlnOnLog(buff.toString());
                                IOException e = new IOException(buff.toString());
                                e.setStackTrace(ie.getStackTrace());
                                throw e;
                            }
                        }
                        else
                        {
                            // For all top-level entries that are not the target of the patch,
                            // they are handled the same way regardless of
                            // whether we have reached the point where the parent entry is the target
                            // of a patch. The entries are written as-is.

                            try
                            {
                                MultiJarUtil.addOneZipEntryToStreamUsingStream(parentStream, zPatched, parentEntry);
                            }
                            catch (IOException ie)
                            {
                                StringBuffer buff = new StringBuffer ("Fail to write back entry ");
                                buff.append(convertedEntry);
                                buff.append(" to file ").append(patchedFileName);
                                buff.append(": ").append(ie.getMessage());
                                OLogger.printlnOnLog(buff.toString());
                                IOException e = new IOException(buff.toString());
                                e.setStackTrace(ie.getStackTrace());
                                throw e;
                            }
                        }
                    }
                    else
                    {
                        result = MultiJarUtil.searchAndInvokeOperation
                                 (scratchArea, obj, parentStream, parentEntry,
                                  searchArray, 1,
                                  fileToRollbackFrom, zPatched);

                        if (result == 3)
                        {
                            // The rolled-back child jar is taken from the scratch area, under the
                            // name that getPatchedName gives for this parent entry.
                            String patchedParent = MultiJarUtil.getPatchedName(scratchArea, parentName);
                            String patchedChild = MultiJarUtil.getPatchedName(scratchArea, zName);

                            // We need to get the parent entry name instead of the child entry name.
                            String entry = parentEntry.getName();

                            StringBuffer buff = new StringBuffer ("FOUND_AND_ROLLED_BACK: Update entry ");
                            buff.append(entry).append(" of file ").append(patchedParent);
                            buff.append(" with content of ").append(patchedChild);
                            OLogger.printlnOnLog(buff.toString());

                            ZipEntry ze = new ZipEntry (entry);
                            MultiJarUtil.addOneZipEntryToStreamUsingFile(zPatched, patchedChild, ze);
                            writeTheRest = true;
                        }
                    }
                }
                catch (Exception e)
                {
                    closeOutput(zPatched, fout);
                    closeInput(parentStream, fin);
                    IOException ie = new IOException (e.getMessage());
                    ie.setStackTrace(e.getStackTrace());
                    throw ie;
                }
            }

            parentEntry = parentStream.getNextEntry();

        } // end of while


        closeOutput(zPatched, fout);
        closeInput(parentStream, fin);
        StringBuffer buff = new StringBuffer ("JarActionHelper::rollback(): Done updating tmp patched file ");
        buff.append(patchedFileName);
        OLogger.debug(buff);

        // The check comes after the patched file is built and closed, so a no-write run still
        // exercises the whole rewrite.
        if (!cont)
        {
            buff = new StringBuffer("Skipping the Jar Action Rollback due to no sys_mod");
            OLogger.debug(buff);
            return;
        }

        // Put the updated parent jar into ORACLE_HOME
        if (result == 3)
        {
            // System call for copy
            if (!cont)
            {
              buff = new StringBuffer("Skipping the Jar Action");
              OLogger.debug(buff);
              return;
            }

            buff = new StringBuffer ("Roll back done on patched file, now copy back to OH: copy ");
            buff.append(patchedFileName);
            buff.append(" to ").append(destFileName);
            OLogger.printlnOnLog(buff.toString());

            try
            {
                MultiJarUtil.copyFile(patchedFileName, destFileName);
            }
            catch (IOException ie)
            {
                buff = new StringBuffer ("Fail to copy rolled-back file ");
                buff.append(patchedFileName);
                buff.append(" to ").append(destFileName);
                buff.append(", detail = ").append(ie.getMessage());
                OLogger.printlnOnLog(buff.toString());
                IOException e = new IOException(buff.toString());
                e.setStackTrace(ie.getStackTrace());
                throw e;
            }
        }
        else if (result == 5)
        {
            buff = new StringBuffer ("NOT_FOUND: didn't roll back by restoring file ");
            buff.append(patchedFileName);
            buff.append(" to ").append(destFileName);
            OLogger.printlnOnLog(buff.toString());
        }
    }


    /**
     * Replaces, or adds, the target entry inside the jar chain, writing a patched copy of the
     * top-level jar to the scratch area. That copy is then copied over parentFileCompletePath.
     */
    protected static void apply(String destFileName,
                                String[] jarList, String[] jarPathList,
                                String classFileLoc, String parentFileCompletePath,
                                String scratchArea)
        throws Exception
    {
        //System call
        boolean cont = Rules.SystemWrite_continue();

        int result = 5; // not found
        MultiJarUtil.JarOperation obj = new MultiJarUtil.Apply();

        String parentName = jarList[0];
        String[] searchArray = buildSearchArray(jarList,jarPathList);

        File f = new File(parentFileCompletePath);
        if (!f.exists())
        {
            StringBuffer buff = new StringBuffer("apply() failed. ");
            buff.append("Parent file not exist: \"");
            buff.append(parentFileCompletePath);
            buff.append("\"");
            OLogger.printlnOnLog(buff.toString());
            throw new IOException(buff.toString());
        }

        FileInputStream fin = new FileInputStream (f);
        ZipInputStream parentStream = new ZipInputStream (fin);

        String patchedFileName = MultiJarUtil.getPatchedName(scratchArea, parentName);
        FileOutputStream fout = new FileOutputStream (patchedFileName);
        ZipOutputStream zPatched = new ZipOutputStream (fout);

        int level = 1;
        int len = searchArray.length;
        // A length of 2 means the target is a direct entry of the top-level jar, so no nested
        // search is needed. searchArray[1] must exist, so jarList needs at least two elements.
        boolean topLevel = (len==2);
        boolean writeTheRest = false;

        String topLevelEntry = searchArray[1];

        // Go thru the parent jar entry. Put each entry in the patched version
        // of this parent jar. However, when reach a parent entry that is
        // the target of the patch, update (replace) the entry with
        // the version of the target from the child jar.

        // Once we reach the point where the parent entry is the target
        // of a patch, the rest of the parent entries are written as-is.
        // That's why we have this check: writeTheRest.

        ZipEntry parentEntry = parentStream.getNextEntry();
        while (parentEntry != null)
        {
            if (writeTheRest)
            {
                // For all entries after we reach the point where the parent entry
                // is the target of a patch, they are handled the same way.
                // The entries are written as-is.

                try
                {
                    MultiJarUtil.addOneZipEntryToStreamUsingStream(parentStream, zPatched, parentEntry);
                }
                catch (Exception e)
                {
                    closeInput(parentStream,fin);
                    closeOutput(zPatched,fout);
                    throw e;
                }
            }
            else
            {
                String zName = parentEntry.getName();
                try
                {
                    if (!topLevel)
                    {
                        result = MultiJarUtil.searchAndInvokeOperation
                                 (scratchArea, obj, parentStream, parentEntry,
                                  searchArray, 1,
                                  classFileLoc, zPatched);

                        // Both 1 (found and patched) and 4 (patched as new) mean the nested jar
                        // was rewritten in the scratch area. The rewritten child then replaces
                        // this parent entry under the parent's own entry name.
                        if ( result == 1 ||
                             result == 4 )
                        {
                            String patchedParent = MultiJarUtil.getPatchedName(scratchArea, parentName);
                            String patchedChild = MultiJarUtil.getPatchedName(scratchArea, zName);

                            // We need to get the parent entry name instead of the child entry name.
                            String entry = parentEntry.getName();

                            StringBuffer buff = new StringBuffer ("FOUND_AND_PATCHED: Update entry \"");
                            buff.append(entry).append("\" of file \"").append(patchedParent);
                            buff.append("\" with content of \"").append(patchedChild).append("\"");
                            MultiJarUtil.debug(buff.toString(),
                                               level, MultiJarUtil.LINE_MARK_STAR);
                            ZipEntry ze = new ZipEntry (entry);
                            MultiJarUtil.addOneZipEntryToStreamUsingFile(zPatched, patchedChild, ze);
                            // Once the target is replaced, the remaining entries are copied
                            // unchanged, without searching, so at most one nested entry is
                            // patched.
                            writeTheRest = true;
                        }
                    }
                    else if (MultiJarUtil.foundEntry(topLevelEntry, zName))
                    {
                        // found entry in top-level jar. Patch it using the file.
                        MultiJarUtil.addOneZipEntryToStreamUsingFile(zPatched, classFileLoc, parentEntry);
                        result = 1; // found and patched
                    }
                    else
                    {
                        // For all top-level entries that are not the target of the patch,
                        // they are handled the same way regardless of
                        // whether we have reached the point where the parent entry is the target
                        // of a patch. The entries are written as-is.

                        MultiJarUtil.addOneZipEntryToStreamUsingStream(parentStream, zPatched, parentEntry);
                    }

                }
                catch (Exception e)
                {
                    // Streams are closed here before rethrowing. The half-written patched jar is
                    // left in the scratch area.
                    closeInput(parentStream,fin);
                    closeOutput(zPatched,fout);

                    IOException ie = new IOException(e.getMessage());
                    ie.setStackTrace(e.getStackTrace());
                    throw ie;
                }
            }

            parentEntry = parentStream.getNextEntry();

        } // end of while (parentEntry!=null)


        StringBuffer buff = new StringBuffer ("JarActionHelper::apply(): Done updating file tmp patched file ");
        buff.append(patchedFileName);
        OLogger.debug(buff);

        // When system writes are not allowed, the tmp patched jar has still been fully built, but
        // nothing is copied back.
        if (!cont)
        {
          closeInput(parentStream,fin);
          closeOutput(zPatched,fout);
          buff = new StringBuffer("Skipping the Jar Action Apply due to no sys_mod");
          OLogger.debug(buff);
          return;
        }

        if (result == 1 ||
            result == 4   )
        {
          buff = new StringBuffer ("JarActionHelper::apply(): Found/NotFound and Patched");
          OLogger.debug(buff);
        }
        else if ( result == 5 &&
                  MultiJarUtil.isApply(obj)            )
        {
          buff = new StringBuffer("JarActionHelper::apply(): NotFound");
          OLogger.debug(buff);

          // the entry is not found in the top-level jar,
          // add the entry into the top jar.
          String newEntryName = topLevelEntry;

          buff = new StringBuffer ("JarActionHelper::apply(): Adding new entry \"");
          buff.append(newEntryName).append("\" to \"");
          buff.append(patchedFileName).append("\" using file \"");
          buff.append(classFileLoc).append("\"");
          MultiJarUtil.debug(buff.toString(),
                             level, MultiJarUtil.LINE_MARK_STAR);

          // make a new patched file.
          closeInput(parentStream, fin);
          fin = new FileInputStream (f);
          parentStream = new ZipInputStream (fin);

          closeOutput(zPatched,fout);
          fout = new FileOutputStream (patchedFileName);
          zPatched = new ZipOutputStream (fout);

          parentEntry = parentStream.getNextEntry();
          while (parentEntry != null)
          {
            MultiJarUtil.addOneZipEntryToStreamUsingStream(parentStream, zPatched, parentEntry);
            parentEntry = parentStream.getNextEntry();
          }

          // Zip entry names use '/'; converting the Windows separators keeps the new entry in the
          // same directory tree as the existing ones.
          if (OPatchEnv.isWindows())
              newEntryName = newEntryName.replace('\\','/');

          ZipEntry newEntry = new ZipEntry (newEntryName);

          MultiJarUtil.addOneZipEntryToStreamUsingFile(zPatched, classFileLoc, newEntry);
        }
        else if (result == 5)
        {
          buff = new StringBuffer("NOT_FOUND");
          MultiJarUtil.debug(buff.toString(),
                             level, MultiJarUtil.LINE_MARK_STAR);
        }


        closeOutput(zPatched,fout);
        closeInput(parentStream,fin);

        // Put the updated parent jar into ORACLE_HOME
        String src = patchedFileName;
        // The patched jar always replaces parentFileCompletePath, even when nothing was found and
        // nothing was added. destFileName is not used in this method.
        String dst = parentFileCompletePath;
        buff = new StringBuffer ("Copying patched file ");
        buff.append(src).append(" to OH file ").append(dst);
        MultiJarUtil.debug(buff.toString(),
                           level, MultiJarUtil.LINE_MARK_STAR);
        try
        {
          MultiJarUtil.copyFile(src,dst);
        }
        catch (IOException ie)
        {
            throw ie;
        }
    }




    /**
     * Copies each JarAction's current entry out of a single-level jar into the rollback directory,
     * placed under the action's class name. It returns the actions whose backup failed instead of
     * throwing. Only failures to open or close the jar become RuntimeExceptions.
     */
    public static ArrayList backupForRollback(String oracleHomePath, String jarFilePath,
                                               ArrayList JarActionEntries, String cookedPatchID)
        throws RuntimeException
    {
      byte[] buffer = new byte[1024];
      boolean errorFlag = false;
      StringBuffer buff = new StringBuffer ("");
      ArrayList backupFailed = new ArrayList();

      HashMap backup = new HashMap();

      StringBuffer errorBuff = new StringBuffer();
      File jarFile = new File(jarFilePath);

      // make a jar file object from jar string name
      ZipFile jar = null;
      try
      {
        jar = new JarFile(jarFile);

        // get all entries to a HashMap
        for(int i=0; i<JarActionEntries.size(); i++)
        {
          JarAction ja = (JarAction)JarActionEntries.get(i);
          String entryName = ja.getChildPath();
          // The leading separator is stripped and, on Windows, backslashes become '/', so the keys
          // match zip entry names. Two actions with the same child path collapse to one map key,
          // and the later one wins.
          entryName = entryName.substring(1); // top level jar doesn't have the leading "/"
          if(OPatchEnv.isWindows())
            entryName=entryName.replace('\\','/');
          backup.put(entryName, ja);
        }

        // iterate over entries in the jar file
        // if present in backup Map, back up
        // remove from the backup Map
        Enumeration entries = jar.entries();
        while(entries.hasMoreElements())
        {
          JarAction ja= null;
          String entryName = "";
          try
          {
            ZipEntry entry = (ZipEntry)entries.nextElement();

            entryName = entry.getName();
            if(OPatchEnv.isWindows())
              entryName=entryName.replace('\\','/');
            if(backup.containsKey(entryName))
            {
              ja = (JarAction)backup.get(entryName);
              InputStream entryStream = jar.getInputStream(entry);
              // Entries already backed up, for example by an earlier call, are skipped, so their
              // backup files are not overwritten.
              if(ja.isTriedToBackUp())
              {
                continue;
              }

              //backup the file
              StringBuffer fileToBackupTo = new StringBuffer (OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID));
              fileToBackupTo.append(File.separator).append(ja.getClassName());

              String fileToBackup = fileToBackupTo.toString();
              // The parent directory is derived from the last separator, for example
              // ".../rb/a/B.class" gives ".../rb/a". The directories are created before the file
              // is opened.
              String dirs = fileToBackup.substring(0,fileToBackup.lastIndexOf(java.io.File.separator));

              File fDirs = new File(dirs);
              if(!fDirs.exists())
                fDirs.mkdirs();
              FileOutputStream fout = new FileOutputStream(fileToBackup);
              int bytesRead = 0;
              try
              {
                while ((bytesRead = entryStream.read(buffer))
                       != -1)
                  fout.write(buffer, 0, bytesRead);
              }
              finally
              {
                fout.close();
              }
              // The entry is removed from the map after a successful copy, so only names absent
              // from the jar survive into the loop below.
              backup.remove(entryName);
              ja.setTriedToBackUp(true);
            }
          }
          catch( Exception e )
          {
            OLogger.printStackTrace(e);
            buff = new StringBuffer ("Didn't back up entry [");
            // ja is looked up before the entry stream is opened, so it is null here only if the
            // failure came in nextElement. This line would then throw a NullPointerException out
            // of the catch block.
            buff.append(ja.getChildPath().substring(1)).append(", ");
            buff.append("] from file ").append(ja.getJarName());
            backupFailed.add(ja);
            backup.remove(entryName);
            ja.setTriedToBackUp(true);
            ja.setBackupForRollbackDesc(buff.toString());
          }
        }

        // by implication, in the remainKeys, we should have entries
        // that are not under jar Entry but is under jar.
        // again create the rollback file
        // and set that they have been tried to backup
        Set remainKeys = backup.keySet();
        // Keys left in the map were never found in the jar, so they are files the patch will add.
        // An empty backup file stands for them, and restoring it later means "remove this entry".
        Iterator itr = remainKeys.iterator();
        while(itr.hasNext())
        {
          JarAction ja = null;
          try
          {
            String myKey = (String)itr.next();
            // create rollback
            ja = (JarAction)backup.get(myKey);
            StringBuffer fileToBackupTo = new StringBuffer (OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID));
            fileToBackupTo.append(File.separator).append(ja.getClassName());

            String fileToBackup = fileToBackupTo.toString();
            String dirs = fileToBackup.substring(0,fileToBackup.lastIndexOf(java.io.File.separator));

            File fDirs = new File(dirs);
            if(!fDirs.exists())
              fDirs.mkdirs();
            File fBackup = new File(fileToBackup);
            fBackup.createNewFile();
            ja.setTriedToBackUp(true);
          }
          catch(Exception e)
          {
            OLogger.printStackTrace(e);
            buff = new StringBuffer ("Didn't back up entry [");
            buff.append(ja.getChildPath()).append(", ");
            buff.append("] from file ").append(jarFilePath);
            backupFailed.add(ja);
            ja.setTriedToBackUp(true);
            ja.setBackupForRollbackDesc(buff.toString());
          }
        } // end while
      }
      catch( Exception e )
      {
        OLogger.printStackTrace(e);
        throw new RuntimeException(e);
      }
      finally
      {
        try
        {
          // If the JarFile constructor threw, jar is still null here and there is nothing to close.
          if (jar != null)
            jar.close();
        }
        catch( Exception e )
        {
          OLogger.printStackTrace(e);
          throw new RuntimeException(e);
        }
      }

      return backupFailed;
    }


    /**
     * Rewrites a single-level jar into "<jar>.tmp": first each JarAction's source file, then every
     * original entry not replaced. The tmp file replaces the original only when no error occurred.
     * Any failure marks the JarActions as apply-failed or rollback-failed, depending on the apply
     * flag, and is thrown as a RuntimeException.
     */
    public static void updateOneLevelJarFile(String jarFileToUpdate, ArrayList entriesToUpdate, String patchLocation, boolean apply)throws RuntimeException
    {
      HashMap alreadyUpdate = new HashMap();
      byte[] buffer = new byte[1024];
      boolean errorFlag = false;
      StringBuffer buff = new StringBuffer ("");
      OLogger.debug(new StringBuffer ("JarActionHelper::updateOneLevelJarFile() called"));

      StringBuffer errorBuff = new StringBuffer();
      File jarFileObj = new File(jarFileToUpdate);
      File tmpJarFile = new File(jarFileToUpdate+".tmp");

      // make a jar file object from jar string name
      ZipFile jar = null;
      ZipOutputStream tmpJar = null;
      try
      {
        jar = new JarFile(jarFileObj);
        tmpJar = new ZipOutputStream(new FileOutputStream(tmpJarFile));

        // itereate over all entries in entriesToUpdate
        // if not present in jar, create a new entry
        // else insert into the zipEntry
        // store the fact that this entry has been updated
        int bytesRead;
        // Patched entries are written first and the untouched entries afterwards, so the order of
        // entries in the rewritten jar changes.
        for(int i=0; i<entriesToUpdate.size(); i++)
        {
          JarAction ja = (JarAction)entriesToUpdate.get(i);
          String entryName = ja.getChildPath();
          // substring(1) assumes getChildPath starts with a separator, for example "/a/B.class"
          // becomes "a/B.class". An empty child path would throw here.
          entryName = entryName.substring(1); // top level jar doesn't have the leading "/"
          String fileName = ja.getSourceFile(patchLocation);
          if(OPatchEnv.isWindows())
            entryName=entryName.replace('\\','/');
          // The name is recorded before the write is tried, so an entry whose write failed is
          // still left out of the copy loop. That is safe only because errorFlag aborts the whole
          // rewrite.
          alreadyUpdate.put(entryName, "");
          FileInputStream file = null;
          try
          {
            // check to see if file is zero bytes
            File f = new File(fileName);

            long fSize = f.length();

            // A zero-byte source file (or a missing one, where length is 0) is treated as the
            // rollback of a file the patch added. No entry is written, but the name stays in
            // alreadyUpdate, so the old entry is also dropped from the copy and is removed from
            // the jar.
            if(fSize <= 0)
            {
              buff = new StringBuffer (" Rolling back zero-byte file. File is \"");
              buff.append(fileName);
              buff.append("\". No jar-entry will be created for this file.\n");
              OLogger.log(OLogger.FINE, buff.toString());
              ja.setAlreadyPatched(true);
            }
            else
            {
              file = new FileInputStream(fileName);
              ZipEntry entry = new ZipEntry(entryName);
              tmpJar.putNextEntry(entry);
              while ((bytesRead = file.read(buffer))
                     != -1)
                tmpJar.write(buffer, 0, bytesRead);
              file.close();
              ja.setAlreadyPatched(true);
            }
          }
          catch( Exception e )
          {
            if (file != null)
              try { file.close(); } catch (IOException ie) {}
            OLogger.printStackTrace(e);
            errorFlag = true;
            String classFileLoc = ja.getSourceFile(patchLocation);
            String parentFileCompletePath = jarFileToUpdate;
            String warnMsg = "";
            if(apply)
            {
              ja.setApplyFailed();
              warnMsg = OLogger.getString("OUI-67007", new Object [] {classFileLoc, parentFileCompletePath, e.getMessage()});
            }
            else
            {
              ja.setRollbackFailed();
              warnMsg = OLogger.getString("OUI-67006", new Object [] {classFileLoc, parentFileCompletePath, e.getMessage()});
            }
            errorBuff.append(warnMsg);
            errorBuff.append("\n");
          }
        } // end for

        // If any source file failed, the partial temporary jar is closed and deleted, and the
        // original jar is left untouched. Every collected warning is thrown together.
        if(errorFlag)
        {
          try
          {
            jar.close();
            tmpJar.close();
            tmpJarFile.delete();
          }
          catch(Exception e)
          {
              throw new RuntimeException (e);
          }
          throw new RuntimeException(errorBuff.toString());
        }

        // iterate over all jar entries
        // if already updated, proceed
        // else get the zipEntry's inputStream and place into zip output stream
        Enumeration entries = jar.entries();
        while(entries.hasMoreElements())
        {
          ZipEntry entry = (ZipEntry)entries.nextElement();
          String entryName  = entry.getName();
          if(OPatchEnv.isWindows())
            entryName = entryName.replace('\\','/');
          // A fresh ZipEntry is built instead of reusing the one that was read. Reusing it could
          // carry over the compressed size, which may not match what this stream produces.
          ZipEntry newEntry = new ZipEntry(entryName);
          // The original modification time is carried over, so unchanged entries keep their
          // timestamps in the rewritten jar.
          newEntry.setTime(entry.getTime());
          // Entries already written from entriesToUpdate are skipped here, so each updated name
          // appears only once in the new jar. A duplicate entry name would make putNextEntry throw
          // a ZipException.
          if(!alreadyUpdate.containsKey(entryName))
          {
            InputStream entryStream = jar.getInputStream(entry);
            tmpJar.putNextEntry(newEntry);
            while ((bytesRead = entryStream.read(buffer))
                   != -1)
              tmpJar.write(buffer, 0, bytesRead);
          }
        } // end while
      }
      catch( Exception e )
      {
        OLogger.printStackTrace(e);
        errorFlag = true;
        int k;
        for(k = 0; k< entriesToUpdate.size(); k++)
        {
          JarAction ja = (JarAction)entriesToUpdate.get(k);
          String classFileLoc = ja.getSourceFile(patchLocation);
          String parentFileCompletePath = jarFileToUpdate;
          String warnMsg = "";
          if(apply)
          {
            ja.setApplyFailed();
            warnMsg = OLogger.getString("OUI-67007", new Object [] {classFileLoc, parentFileCompletePath, e.getMessage()});
          }
          else
          {
            ja.setRollbackFailed();
            warnMsg = OLogger.getString("OUI-67006", new Object [] {classFileLoc, parentFileCompletePath, e.getMessage()});
          }
          errorBuff.append(warnMsg);
          errorBuff.append("\n");
        }
        RuntimeException re =  new RuntimeException (errorBuff.toString());
        re.setStackTrace(e.getStackTrace());
        throw re;
      }
      finally
      {
        try
        {
          // Either is null when opening the jar or creating the temporary jar failed.
          if (jar != null)
            jar.close();
          if (tmpJar != null)
            tmpJar.close();
        }
        catch( Exception e )
        {
            throw new RuntimeException(e);
        }
        // only replace the original jar when the temporary jar was fully written
        if (!errorFlag)
        {
          // The temporary jar replaces the original in one move, so a failed move leaves the
          // original in place and is thrown.
          try
          {
            Files.move(tmpJarFile.toPath(), jarFileObj.toPath(), StandardCopyOption.REPLACE_EXISTING);
          }
          catch( IOException e )
          {
            throw new RuntimeException(e);
          }
        }
      }
    }
}
