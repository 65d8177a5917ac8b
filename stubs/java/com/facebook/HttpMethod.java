/*
 * Stand-in for the Facebook SDK's request methods (sign-in service stand-in; see FacebookSdk).
 */
package com.facebook;

/**
 * No DELETE here, unlike the SDK's.
 */
public enum HttpMethod
{
	GET,
	POST
}
