/*
 * Holds one social-network user's id, name, profile picture URL, network label and email, as
 * SocialService builds it and passes it to native callbacks.
 */
package melratec.rusdk.rusocial;

public class SocialUser
{
    /**
     * The fields are public as well as exposed through getters; SocialService always passes an
     * empty email.
     */
    public String mId;
    public String mName;
    public String mProfilePictureUrl;
    public String mSocialNetwork;
    public String mEmail;

    public SocialUser(String id, String name, String profilePictureUrl, String socialNetwork, String email)
    {
        mId = id;
        mName = name;
        mProfilePictureUrl = profilePictureUrl;
        mSocialNetwork = socialNetwork;
        mEmail = email;
    }

    public String getId()
    {
        return mId;
    }

    public String getName()
    {
        return mName;
    }

    public String getProfilePictureUrl()
    {
        return mProfilePictureUrl;
    }

    public String getSocialNetwork()
    {
        return mSocialNetwork;
    }

    public String getEmail()
    {
        return mEmail;
    }
}
