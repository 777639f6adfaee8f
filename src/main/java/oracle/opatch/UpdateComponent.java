package oracle.opatch;

/**
 * A component whose version a patch updates in the inventory.
 */
public class UpdateComponent
{
}
