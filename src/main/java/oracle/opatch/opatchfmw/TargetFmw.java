package oracle.opatch.opatchfmw;

import oracle.opatch.Target;

/**
 * An application of a domain that a patch touches.
 */
public class TargetFmw extends Target
{
    /** Type bit: the target is an application, restarted on its own. */
    public static final int TYPE_APPLICATION = 0x2;
    /** Type bit: the target can be redeployed from the Oracle Home. */
    public static final int TYPE_DEPLOYABLE = 0x4;

    public TargetFmw(int type)
    {
        super(type);
    }

    public String getName()
    {
        // Null when TARGET_NAME is not set. A value that is not a String fails the cast.
        return (String) getAttribute("TARGET_NAME");
    }

    public boolean isType(int bit)
    {
        // True if any of the given bits is set. Types combine, e.g. 0x6 is both an application and
        // deployable.
        return (getType() & bit) != 0;
    }

    /** An attribute that the patch set to true. */
    public boolean isRequired(String attribute)
    {
        // Only Boolean.TRUE counts; the string "true" gives false.
        return Boolean.TRUE.equals(getAttribute(attribute));
    }
}
