package oracle.opatch;

/**
 * A patch action that relinks a target with make.
 */
public class MakeAction extends PatchAction
{
}
