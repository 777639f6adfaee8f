package oracle.opatch;

/**
 * The cluster an Oracle Home belongs to.
 */
public class Rac
{
    /**
     * Reordering these constants changes their ordinal() and compareTo() results.
     */
    public enum RacType { NO_RAC, SINGLE_NODE, MULTI_NODE }
}
