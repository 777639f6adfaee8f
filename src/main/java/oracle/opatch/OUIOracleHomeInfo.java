package oracle.opatch;

/**
 * An Oracle Home as the central inventory lists it.
 */
public class OUIOracleHomeInfo
{
    private final String location;
    private final String homeGUID;

    /**
     * GenericInventory.load passes the home element's loc and guid attributes.
     */
    public OUIOracleHomeInfo(String location, String homeGUID)
    {
        this.location = location;
        this.homeGUID = homeGUID;
    }

    public String getLocation() { return location; }

    public String getHomeGUID() { return homeGUID; }
}
