package oracle.opatch.opatchactions;

import java.io.File;

import oracle.opatch.PatchAction;

/**
 * A patch action that runs a SQL file on apply or on rollback.
 */
public class sqlAction extends PatchAction
{
    private final String path;
    private final boolean apply;

    public sqlAction(String path, boolean apply)
    {
        this.path = path;
        this.apply = apply;
    }

    public boolean isApply() { return apply; }

    /** The SQL file's place under the given Oracle Home. */
    public String getParentFilePath(String oracleHomePath)
    {
        // Joined with the separator, e.g. "/u01/oh" and "rdbms/admin/a.sql" give
        // "/u01/oh/rdbms/admin/a.sql". An absolute path is appended as well, not substituted.
        return oracleHomePath + File.separator + path;
    }
}
