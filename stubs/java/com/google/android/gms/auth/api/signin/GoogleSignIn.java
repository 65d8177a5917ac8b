/*
 * Stand-in for Google sign-in (a sign-in service that needs the Play services app, which no machine
 * here has). Plain and in memory: the account picker is an activity started for result, whose answer
 * a test makes with pickerAnswer; the signed-in account is kept until signOut.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn
{
	public static final String ACTION_PICK_ACCOUNT = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
	/** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
	public static final int SIGN_IN_CANCELLED = 12501;

	private static GoogleSignInAccount ms_account;
	private static boolean ms_emailRequested;

	private GoogleSignIn()
	{
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
	{
		// The options of the last client made decide every later answer's email; the real service
		// follows the client that asked.
		ms_emailRequested = options.m_email;
		return new GoogleSignInClient();
	}

	public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context)
	{
		return ms_account;
	}

	static synchronized void setAccount(GoogleSignInAccount account)
	{
		ms_account = account;
	}

	/** What the account picker returns when the user picks this account. */
	public static Intent pickerAnswer(String id, String displayName, String email, String photoUrl)
	{
		return new Intent().putExtra("id", id).putExtra("displayName", displayName).putExtra("email", email).putExtra("photoUrl", photoUrl);
	}

	/**
	 * Reads the picker's answer; no account in it means the user cancelled. The email is kept only
	 * when the client's options asked for it.
	 */
	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data)
	{
		if (data == null || data.getStringExtra("id") == null)
			return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
		String photo = data.getStringExtra("photoUrl");
		GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("displayName"),
				ms_emailRequested ? data.getStringExtra("email") : null, photo != null ? Uri.parse(photo) : null);
		setAccount(account);
		return Tasks.forResult(account);
	}
}
