package oracle.opatch;

/**
 * A platform that a patch supports.
 */
public class Platform
{
}
