/*
 * Carries extra facts about a delivered response; IsFromCache starts false.
 */
package com.lordalio.datahub.lib.request;

public class ResponseArgs {
	public boolean IsFromCache = false;
}
