package com.google.android.vending.licensing;

/**
 * Receives the outcome of XChkX.checkAccess. Calls arrive on the main thread.
 */
public interface XChkXCallback
{
	/** Access is allowed; the reason is the response the policy kept. */
	public void aw(int reason);

	/** Access is refused; the reason is the response the policy kept. */
	public void dna(int reason);

	/**
	 * Asked with the service's response code before the policy decides: non-zero hands the response
	 * to the policy, zero refuses access at once.
	 */
	public int responseShouldCheckPolicy(int responseCode);
}
