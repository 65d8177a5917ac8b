package melratec.rusdk.rusocial;

/**
 * A user id together with the network it belongs to, such as "Facebook" or "Google".
 */
public class ProfileId
{
    /**
     * Both values are kept as given, null included.
     */
    public String mId;
    public String mIdType;

    public ProfileId(String id, String idType)
    {
        mId = id;
        mIdType = idType;
    }
}
