/*
 * Checks under Robolectric that the static OpenFeintMgr entry points pass engine calls on to the
 * game network and log each outcome under the tag FC. The test then reads those logs back in
 * order. The dashboard call is checked through the OpenFeint tag instead.
 */
package com.syravan.flightcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OpenFeintMgrTest
{
	/**
	 * Keeps only the message text of each entry that ShadowLog captured for the tag, in logging
	 * order, so whole sequences can be compared with one assertEquals.
	 */
	private static List<String> messages(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	@Test
	public void engineCallsReachTheGameNetworkAndLogTheirResults()
	{
		OpenFeintMgr.onCreate();
		OpenFeintMgr.unlockAchievement("first_landing");
		// The same id a second time must log success with false, because Achievement keeps the ids
		// unlocked during the run in a static set and reports only a first unlock as new.
		OpenFeintMgr.unlockAchievement("first_landing");
		// An empty id takes the failure path, and the failure text is appended to the logged
		// prefix.
		OpenFeintMgr.unlockAchievement("");
		OpenFeintMgr.addLeaderboardScore(120, "classic");
		OpenFeintMgr.launchOpenFeint();

		assertEquals(Arrays.asList(
				"++++++++++++++++++++starting native init from OF",
				"Trying to unloc achievement first_landing",
				"++++++++++++++++=Succesfully added achievement (true)",
				"Trying to unloc achievement first_landing",
				"++++++++++++++++=Succesfully added achievement (false)",
				"Trying to unloc achievement ",
				"++++++++++++++++Failed to add achievement achievement id is empty",
				"+++++++++++++++++Succesfully added score to leaderboards"),
				messages("FC"));
		// launchOpenFeint adds nothing under FC, so it is checked through the Dashboard's own log
		// tag.
		assertTrue(messages("OpenFeint").contains("dashboard opened"));
	}
}
