package oracle.opatch;

/**
 * One action a patch carries out on an Oracle Home (a file copy, a jar update, a make...).
 */
public abstract class PatchAction
{
}
