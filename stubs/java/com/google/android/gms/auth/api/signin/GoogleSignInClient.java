/*
 * Stand-in for the Google sign-in client (sign-in service stand-in; see GoogleSignIn).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient
{
	GoogleSignInClient()
	{
	}

	public Intent getSignInIntent()
	{
		return new Intent(GoogleSignIn.ACTION_PICK_ACCOUNT);
	}

	/**
	 * Succeeds with the account last signed in, if any.
	 */
	public Task<GoogleSignInAccount> silentSignIn()
	{
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(null);
		if (account == null)
			return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
		return Tasks.forResult(account);
	}

	public Task<Void> signOut()
	{
		GoogleSignIn.setAccount(null);
		return Tasks.forResult(null);
	}
}
