/*
 * Stand-in for the Facebook SDK's result callback (sign-in service stand-in; see FacebookSdk).
 */
package com.facebook;

public interface FacebookCallback<RESULT>
{
	public void onSuccess(RESULT result);

	public void onCancel();

	public void onError(FacebookException error);
}
