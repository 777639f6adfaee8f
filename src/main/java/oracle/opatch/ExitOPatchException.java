package oracle.opatch;

/**
 * Ends a session with a message, before or instead of the work it was asked to do.
 */
public class ExitOPatchException extends RuntimeException
{
    /**
     * Unchecked, so it passes through any method without a throws clause.
     */
    public ExitOPatchException(String msg)
    {
        super(msg);
    }
}
