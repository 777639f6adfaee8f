package oracle.opatch;

/**
 * What the tool hands to programs that use it as a library.
 */
public class OPatchSDK
{
    /** An Oracle Home, by its location. */
    public static class OracleHome
    {
        private final String location;

        /**
         * Stored as given, without the canonical form OPatchACL compares with.
         */
        public OracleHome(String location)
        {
            this.location = location;
        }

        public String getLocation() { return location; }
    }
}
