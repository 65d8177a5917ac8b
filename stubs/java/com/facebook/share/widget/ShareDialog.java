/*
 * Stand-in for the Facebook SDK's share dialog (sign-in service stand-in; see FacebookSdk): starts
 * the share activity with the post's fields.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog
{
	public static final String ACTION_SHARE = "com.facebook.SHARE";

	public static void show(Activity activity, ShareLinkContent content)
	{
		Intent intent = new Intent(ACTION_SHARE)
				.putExtra("content_url", String.valueOf(content.contentUrl))
				.putExtra("content_description", content.contentDescription)
				.putExtra("content_title", content.contentTitle)
				.putExtra("image_url", String.valueOf(content.imageUrl));
		activity.startActivity(intent);
	}
}
