/*
 * To roll a patch back, process finds the patch's entry in the home's product.xml and takes its
 * cooked ID, which names the storage directory. It then empties the restore area and copies there
 * every file it is about to change. Next it walks the backup tree, deleting or putting back each
 * file, and finally removes the patch's entry and writes product.xml out again. Writes to the
 * inventory and to the file system each happen only when the matching Rules check returns true.
 * restoreOH copies the saved files back, so a failed rollback can be undone from the restore area.
 */
package oracle.opatch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

/**
 * Rolls an installed patch out of an Oracle Home: each file under
 * .patch_storage/COOKED_ID/backup goes back in place, and the patch leaves product.xml. What is
 * changed is saved first under .patch_storage/COOKED_ID/restore.
 */
public class RollbackSession extends OPatchSession
{
    protected RollbackSession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    /**
     * Failure to read the inventory becomes an ExitOPatchException, while any failure during the
     * file work becomes an Error that carries its cause.
     */
    protected void process(String patchLocation, String patchID, String oracleHomePath)
    {
        Element patch;
        try
        {
            patch = PatchObjectUtil.findInstalledPatch(oracleHomePath, patchID);
        }
        catch (Exception e)
        {
            throw new ExitOPatchException("Cannot read the inventory of \"" + oracleHomePath + "\": " + e.getMessage());
        }
        if (patch == null)
            throw new ExitOPatchException("Patch " + patchID + " is not installed in the Oracle Home \"" + oracleHomePath + "\"");
        // DOM getAttribute returns "" for a missing attribute, so a patch with no cooked_id stores
        // its files under its own ID, for example .patch_storage/123 for patch 123.
        String cookedPatchID = patch.getAttribute("cooked_id").equals("") ? patchID : patch.getAttribute("cooked_id");
        OPatchEnv.setCookedPatchID(cookedPatchID);

        Path home = new File(oracleHomePath).toPath();
        Path storage = new File(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath), cookedPatchID).toPath();
        Path backup = storage.resolve("backup");
        Path restore = OPatchSessionHelper.restoreArea(oracleHomePath, cookedPatchID).toPath();
        OLogger.println("Rolling back patch " + patchID + " from \"" + oracleHomePath + "\"...");
        try
        {
            // The restore area is emptied first so that it holds only copies made by this run;
            // otherwise restoreOH would also put back files saved by an earlier run.
            deleteTree(restore);
            Path productXML = PatchObjectUtil.getProductXML(oracleHomePath).toPath();
            // product.xml is saved before anything changes because its patch entry is removed at
            // the end of the rollback.
            if (Rules.OUIWrite_continue())
                saveForRestore(productXML, restore.resolve(home.relativize(productXML)));
            if (Rules.SystemWrite_continue() && Files.isDirectory(backup))
            {
                for (Path saved : listFiles(backup))
                {
                    Path rel = backup.relativize(saved);
                    Path target = home.resolve(rel);
                    // The current file is saved before it is overwritten or deleted; when it does
                    // not exist, saveForRestore saves nothing.
                    saveForRestore(target, restore.resolve(rel));
                    // An empty file in the backup tree marks a file that the patch added, so the
                    // rollback deletes it instead of copying it back.
                    if (Files.size(saved) == 0)
                    {
                        OLogger.printlnOnLog("  removing " + rel + ", which the patch added");
                        Files.deleteIfExists(target);
                    }
                    else
                    {
                        OLogger.printlnOnLog("  restoring " + rel);
                        // The parent directories are created first, because Files.copy fails when
                        // the target's directory is missing.
                        Files.createDirectories(target.getParent());
                        Files.copy(saved, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            if (Rules.OUIWrite_continue())
            {
                // The entry is removed from the same DOM tree that findInstalledPatch parsed, and
                // that whole document is then written over product.xml.
                patch.getParentNode().removeChild(patch);
                try (OutputStream out = new FileOutputStream(productXML.toFile()))
                {
                    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(patch.getOwnerDocument()), new StreamResult(out));
                }
            }
        }
        catch (Exception e)
        {
            throw new Error("Rollback of patch " + patchID + " failed: " + e, e);
        }
        OLogger.println("Patch " + patchID + " was rolled back from the Oracle Home.");
    }

    /**
     * Only regular files are copied, so a missing path or a directory leaves nothing in the
     * restore area.
     */
    private static void saveForRestore(Path file, Path copy) throws IOException
    {
        if (Files.isRegularFile(file))
        {
            Files.createDirectories(copy.getParent());
            Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Collects every regular file at any depth, sorted by path, before the walk's stream closes.
     */
    private static List<Path> listFiles(Path dir) throws IOException
    {
        try (Stream<Path> walk = Files.walk(dir))
        {
            return walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    private static void deleteTree(Path dir) throws IOException
    {
        if (!Files.exists(dir))
            return;
        try (Stream<Path> walk = Files.walk(dir))
        {
            // Reverse path order puts each directory's contents ahead of the directory, so the
            // directory is empty by the time Files.delete reaches it.
            for (Path p : walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList()))
                Files.delete(p);
        }
    }

    /**
     * Puts every file saved under .patch_storage/COOKED_ID/restore back into the Oracle Home;
     * with cleanUp the restore area is removed afterwards.
     */
    protected void restoreOH(String oracleHomePath, String cookedPatchID, String sessionName, boolean cleanUp) throws IOException
    {
        Path home = new File(oracleHomePath).toPath();
        Path restore = OPatchSessionHelper.restoreArea(oracleHomePath, cookedPatchID).toPath();
        OLogger.println(sessionName + ": restoring the Oracle Home from \"" + restore + "\"");
        for (Path saved : listFiles(restore))
        {
            // Each saved copy's path relative to the restore area is also its place in the Oracle
            // Home.
            Path target = home.resolve(restore.relativize(saved));
            Files.createDirectories(target.getParent());
            Files.copy(saved, target, StandardCopyOption.REPLACE_EXISTING);
        }
        if (cleanUp)
            deleteTree(restore);
    }
}
