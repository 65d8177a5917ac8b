package melratec.rusdk.rusocial;

/**
 * A link post filled in by native code and shared through SocialService.postFeed.
 */
public class SocialFeed
{
    /**
     * Any field native code leaves unset stays null.
     */
    public String mUrl;
    public String mDescription;
    public String mName;
    public String mPictureUrl;
}
