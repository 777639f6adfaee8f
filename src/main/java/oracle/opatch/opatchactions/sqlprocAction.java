/*
 * Holds the procedure names passed in at construction; getProcedureList returns that same list,
 * not a copy.
 */
package oracle.opatch.opatchactions;

import java.util.ArrayList;

import oracle.opatch.PatchAction;

/**
 * A patch action that reloads stored procedures.
 */
public class sqlprocAction extends PatchAction
{
    private final ArrayList<String> procedures;

    public sqlprocAction(ArrayList<String> procedures)
    {
        this.procedures = procedures;
    }

    public ArrayList<String> getProcedureList() { return procedures; }
}
