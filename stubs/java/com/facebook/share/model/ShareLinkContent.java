/*
 * Stand-in for the Facebook SDK's link post (sign-in service stand-in; see FacebookSdk).
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent
{
	/**
	 * These are public fields here, while the Facebook SDK's class exposes them through getters
	 * such as getContentUrl.
	 */
	public final Uri contentUrl;
	public final String contentDescription;
	public final String contentTitle;
	public final Uri imageUrl;

	ShareLinkContent(Builder b)
	{
		contentUrl = b.m_contentUrl;
		contentDescription = b.m_contentDescription;
		contentTitle = b.m_contentTitle;
		imageUrl = b.m_imageUrl;
	}

	public static final class Builder
	{
		private Uri m_contentUrl;
		private String m_contentDescription;
		private String m_contentTitle;
		private Uri m_imageUrl;

		public Builder setContentUrl(Uri url)
		{
			m_contentUrl = url;
			return this;
		}

		public Builder setContentDescription(String description)
		{
			m_contentDescription = description;
			return this;
		}

		public Builder setContentTitle(String title)
		{
			m_contentTitle = title;
			return this;
		}

		public Builder setImageUrl(Uri url)
		{
			m_imageUrl = url;
			return this;
		}

		public ShareLinkContent build()
		{
			return new ShareLinkContent(this);
		}
	}
}
