/*
 * Stand-in for the Facebook SDK's login manager (sign-in service stand-in; see FacebookSdk). A login
 * starts the login activity for result; its result, through the activity's onActivityResult and
 * CallbackManager, sets the current token and reaches the registered callback. The login activity
 * answers RESULT_OK with the extra USER_ID of a known user, or with ERROR; anything else cancels.
 * It may grant fewer permissions in EXTRA_PERMISSIONS; without it, all that were asked are granted.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager
{
	public static final String ACTION_LOGIN = "com.facebook.LOGIN";
	public static final String EXTRA_PERMISSIONS = "permissions";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_ERROR = "error";
	public static final int REQUEST_CODE = 0xface;

	private static LoginManager ms_instance;
	private ArrayList<String> m_asked = new ArrayList<String>();

	public static synchronized LoginManager getInstance()
	{
		if (ms_instance == null)
			ms_instance = new LoginManager();
		return ms_instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback)
	{
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler()
		{
			@Override
			public boolean onActivityResult(int resultCode, Intent data)
			{
				if (resultCode != Activity.RESULT_OK || data == null)
				{
					callback.onCancel();
					return true;
				}
				String userId = data.getStringExtra(EXTRA_USER_ID);
				if (data.hasExtra(EXTRA_ERROR) || FacebookSdk.getUser(userId) == null)
				{
					String error = data.getStringExtra(EXTRA_ERROR);
					callback.onError(new FacebookException(error != null ? error : "Unknown user: " + userId));
					return true;
				}
				// Without a permissions extra, the grant is what the login asked for. Permissions
				// granted before stay granted to the same user.
				ArrayList<String> granted = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
				Set<String> permissions = new HashSet<String>(granted != null ? granted : m_asked);
				AccessToken current = AccessToken.getCurrentAccessToken();
				if (current != null && current.getUserId().equals(userId))
					permissions.addAll(current.getPermissions());
				AccessToken token = new AccessToken(userId, permissions);
				AccessToken.setCurrentAccessToken(token);
				callback.onSuccess(new LoginResult());
				return true;
			}
		});
	}

	/**
	 * The names are not checked here; the SDK throws FacebookException when a read login asks for
	 * a publish permission, and the reverse.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
	{
		logIn(activity, permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions)
	{
		logIn(activity, permissions);
	}

	private void logIn(Activity activity, Collection<String> permissions)
	{
		m_asked = new ArrayList<String>(permissions);
		Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, m_asked);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void logOut()
	{
		AccessToken.setCurrentAccessToken(null);
	}
}
