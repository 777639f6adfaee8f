package oracle.opatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * The central inventory that an Oracle Home's oraInst.loc names (inventory_loc=DIR): the homes
 * listed in DIR/inventory.xml. Loading it takes the inventory's lock (DIR/locks/inventory.lock).
 */
public class GenericInventory
{
    /** The locks this process holds, by inventory directory. */
    private static final Map<String, FileLock> LOCKS = new HashMap<String, FileLock>();

    protected final String oracleHomePath;
    protected final File invPtrLoc;
    protected final OPatchSession session;
    protected final List<OUIOracleHomeInfo> homes = new ArrayList<OUIOracleHomeInfo>();
    protected File inventoryDir;

    protected GenericInventory(String oracleHomePath, File invPtrLoc, OPatchSession session)
    {
        this.oracleHomePath = oracleHomePath;
        this.invPtrLoc = invPtrLoc;
        this.session = session;
    }

    /** An inventory of the given home; an empty invPtrLoc means OH/oraInst.loc. */
    public static GenericInventory createInstance(String oracleHomePath, String invPtrLoc, OPatchSession session)
    {
        // Null and the empty string both fall back to OH/oraInst.loc; the instance is always an
        // OracleHomeInventory.
        File ptr = (invPtrLoc == null || invPtrLoc.equals("")) ? new File(oracleHomePath, "oraInst.loc") : new File(invPtrLoc);
        return new OracleHomeInventory(oracleHomePath, ptr, session);
    }

    /** DIR/inventory.xml of the home's oraInst.loc, or null when either is missing. */
    public static File getCentralInventoryFile(String oracleHomePath)
    {
        return centralInventoryFile(new File(oracleHomePath, "oraInst.loc"));
    }

    /**
     * Null when the pointer file cannot be read, names no inventory_loc, or DIR/inventory.xml is
     * not a regular file.
     */
    private static File centralInventoryFile(File invPtrLoc)
    {
        Properties ptr = OPatchSessionHelper.loadProperties(invPtrLoc);
        String dir = ptr == null ? null : ptr.getProperty("inventory_loc");
        File inv = dir == null ? null : new File(dir, "inventory.xml");
        return inv != null && inv.isFile() ? inv : null;
    }

    /** Locks the central inventory and reads its homes. */
    public void load() throws Exception
    {
        File inv = centralInventoryFile(invPtrLoc);
        if (inv == null)
            throw new IOException("No central inventory: \"" + invPtrLoc + "\" names no inventory_loc with an inventory.xml");
        // Canonical, so two spellings of one directory share one LOCKS entry and one lock.
        inventoryDir = inv.getParentFile().getCanonicalFile();
        synchronized (LOCKS)
        {
            // A second load in this process reuses the held lock; locking the same file again in
            // this JVM would throw OverlappingFileLockException.
            if (!LOCKS.containsKey(inventoryDir.getPath()))
            {
                File lockFile = new File(inventoryDir, "locks" + File.separator + "inventory.lock");
                lockFile.getParentFile().mkdirs();
                // tryLock returns at once, with null when another process holds the lock, instead
                // of waiting. The channel stays open until releaseLock.
                FileLock lock = new RandomAccessFile(lockFile, "rw").getChannel().tryLock();
                if (lock == null)
                    throw new IOException("The central inventory \"" + inventoryDir + "\" is locked by another process");
                LOCKS.put(inventoryDir.getPath(), lock);
            }
        }
        // A reload replaces the list instead of appending to it.
        homes.clear();
        try (InputStream in = new FileInputStream(inv))
        {
            for (Element home : PatchObjectUtil.elements(PatchObjectUtil.readXML(in), "home"))
                homes.add(new OUIOracleHomeInfo(home.getAttribute("loc"), home.getAttribute("guid")));
        }
    }

    /** The homes of the central inventory, in its order. */
    public List<OUIOracleHomeInfo> getHomes()
    {
        return homes;
    }

    /** Gives up the lock that load took. */
    protected void releaseLock() throws IOException
    {
        synchronized (LOCKS)
        {
            // Nothing happens when load never ran or the lock was already given up; removing the
            // entry lets the next load lock again.
            FileLock lock = inventoryDir == null ? null : LOCKS.remove(inventoryDir.getPath());
            if (lock != null)
            {
                lock.release();
                // Closing the channel also frees the lock file that load left open.
                lock.channel().close();
            }
        }
    }
}
