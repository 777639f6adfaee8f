package oracle.opatch;

/**
 * A session that has a help text of its own.
 */
public interface Help
{
    /**
     * False makes a help request print the general usage and exit with 1.
     */
    boolean helpPresent();

    void displayHelp();
}
