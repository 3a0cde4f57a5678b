/*
 * Stand-in for the Flurry analytics SDK's FlurryAgent (an analytics service, not served by any
 * registry): it sends nothing and logs what it was given.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey)
	{
		Log.i(TAG, "session started for " + context.getPackageName() + " with key " + apiKey);
	}

	public static void onEndSession(Context context)
	{
		Log.i(TAG, "session ended for " + context.getPackageName());
	}

	public static void onEvent(String eventId, Map<String, String> parameters)
	{
		Log.i(TAG, "event " + eventId + " " + parameters);
	}
}
