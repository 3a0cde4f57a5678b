package com.syravan.flightcontrol;

import android.app.Activity;

/**
 * The game's activity, opened by the launch and the licence check. The game itself is drawn
 * by the native engine, which is not part of this project.
 */
public class FlightControl extends Activity
{
	public static final boolean FLURRY_ENABLED = true;

	// True while the game is paused, so that the launcher goes straight back to it.
	public static boolean IS_PAUSED = false;

	@Override
	protected void onPause()
	{
		super.onPause();
		IS_PAUSED = true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		IS_PAUSED = false;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		IS_PAUSED = false;
	}
}
