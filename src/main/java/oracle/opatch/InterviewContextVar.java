package oracle.opatch;

/**
 * One value a patch asks the user for before it touches the domain.
 */
public class InterviewContextVar
{
    private final String name;
    private final String desc;
    private final boolean secret;
    /**
     * Starts empty, so callers and toString never see null before a value is set.
     */
    private char[] value = new char[0];

    public InterviewContextVar(String name, String desc, boolean secret)
    {
        this.name = name;
        this.desc = desc;
        this.secret = secret;
    }

    public String getContextVarName() { return name; }

    public String getContextVarDesc() { return desc; }

    public boolean isSecret() { return secret; }

    public char[] getContextVarValue() { return value; }

    /**
     * The array is kept, not copied; changing it afterwards changes the stored value.
     */
    public void setContextVarValue(char[] value) { this.value = value; }

    /** The variable of the given name in the list, or null. */
    public static InterviewContextVar lookUpVar(String name, InterviewContextVar[] list)
    {
        // A null list finds nothing. Names match exactly, case included, and the first match wins.
        for (int i = 0; list != null && i < list.length; i++)
        {
            if (list[i].getContextVarName().equals(name))
                return list[i];
        }
        return null;
    }

    /** A secret value is never shown. */
    public String toString()
    {
        return "Interview value " + name + " = " + (secret ? "********" : new String(value));
    }
}
