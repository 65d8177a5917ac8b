package engine;

import melratec.rusdk.rusocial.SocialService;
import melratec.rusdk.rusocial.SocialUser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine: receives SocialService's native callbacks and records them.
 */
@Implements(SocialService.class)
public class EngineSocialService
{
	@Implementation
	protected void onLoginSuccess()
	{
		Engine.record("onLoginSuccess");
	}

	@Implementation
	protected void onLoginError(String errorMessage)
	{
		Engine.record("onLoginError", errorMessage);
	}

	@Implementation
	protected void onSessionRequestUserSuccess(SocialUser user)
	{
		Engine.record("onSessionRequestUserSuccess", user);
	}

	@Implementation
	protected void onSessionRequestUserFailure(String errorMessage)
	{
		Engine.record("onSessionRequestUserFailure", errorMessage);
	}

	@Implementation
	protected void onSessionRequestFriendsSuccess(SocialUser[] friends)
	{
		Engine.record("onSessionRequestFriendsSuccess", (Object) friends);
	}

	@Implementation
	protected void onSessionRequestFriendsFailure(String errorMessage)
	{
		Engine.record("onSessionRequestFriendsFailure", errorMessage);
	}

	@Implementation
	protected boolean onSessionRequestProfilePictureSuccess(String userId, String socialNetwork, String pictureUrl, int pictureWidth, int pictureHeight, byte[] pictureData)
	{
		Engine.record("onSessionRequestProfilePictureSuccess", userId, socialNetwork, pictureUrl, pictureWidth, pictureHeight, pictureData);
		return true;
	}

	@Implementation
	protected boolean onSessionRequestProfilePictureFailure(String userId, String socialNetwork, String errorMessage)
	{
		Engine.record("onSessionRequestProfilePictureFailure", userId, socialNetwork, errorMessage);
		return true;
	}

	@Implementation
	protected void onRequestPublishPermissionsSuccess()
	{
		Engine.record("onRequestPublishPermissionsSuccess");
	}

	@Implementation
	protected void onRequestPublishPermissionsFailure(String errorMessage)
	{
		Engine.record("onRequestPublishPermissionsFailure", errorMessage);
	}
}
