package oracle.opatch;

/**
 * Fixed strings that are not messages.
 */
public class StringResource
{
    /** Lower-case tags that mark an error in what make writes to its standard error. */
    public static final String[] ERROR_STRINGS = { "error", "fatal", "undefined reference", "cannot find" };
}
