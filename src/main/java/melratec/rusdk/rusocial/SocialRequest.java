package melratec.rusdk.rusocial;

/**
 * A game request to other users, passed to SocialService.postRequest, which sends nothing yet.
 */
public class SocialRequest
{
}
