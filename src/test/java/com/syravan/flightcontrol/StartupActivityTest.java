/*
 * Drives StartupActivity under Robolectric to check where a launch leads. A fresh start opens the
 * TMobileDRMLicensing licence check and finishes. A launch while FlightControl is paused goes
 * straight to the game. A launch into a running task of two activities starts nothing and only
 * finishes. FlightControl's onPause sets its static IS_PAUSED and its onDestroy clears it, so the
 * order of lifecycle calls on the game decides the middle and last results.
 */
package com.syravan.flightcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest
{
	/**
	 * Only create() runs, so the routing and finish are expected to happen in onCreate.
	 */
	private static StartupActivity launch()
	{
		return Robolectric.buildActivity(StartupActivity.class).create().get();
	}

	@Test
	public void freshStartOpensLicenceCheckAndPausedGameGoesStraightBack()
	{
		StartupActivity fresh = launch();
		Intent next = shadowOf(fresh).getNextStartedActivity();
		assertEquals(TMobileDRMLicensing.class.getName(), next.getComponent().getClassName());
		assertTrue(fresh.isFinishing());

		// setup() runs create, start and resume; pause() then leaves IS_PAUSED true for the next
		// launch.
		ActivityController<FlightControl> game = Robolectric.buildActivity(FlightControl.class).setup().pause();
		StartupActivity resumed = launch();
		assertEquals(FlightControl.class.getName(), shadowOf(resumed).getNextStartedActivity().getComponent().getClassName());

		// A closed game is no longer paused: the next launch goes through the licence check again.
		game.stop().destroy();
		// After destroy() clears the flag, a launch is routed as on a fresh start again.
		assertEquals(TMobileDRMLicensing.class.getName(), shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void runningTaskWithTwoActivitiesOnlyFinishes()
	{
		Context context = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(context, StartupActivity.class);
		task.numActivities = 2;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// One running task whose base is StartupActivity and which holds two activities.
		shadowOf(am).setTasks(Collections.singletonList(task));

		StartupActivity activity = launch();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}
}
