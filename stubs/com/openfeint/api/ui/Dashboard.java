/*
 * Stand-in for the OpenFeint SDK's Dashboard (a sign-in/game-network service, not served by any
 * registry). There is no dashboard screen here: it logs that it was opened.
 */
package com.openfeint.api.ui;

import android.util.Log;

public class Dashboard
{
	public static void open()
	{
		Log.i("OpenFeint", "dashboard opened");
	}
}
