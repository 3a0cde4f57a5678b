/*
 * Stand-in for the OpenFeint SDK's Achievement (a sign-in/game-network service, not served by any
 * registry). No network: it keeps the ids unlocked during this run.
 */
package com.openfeint.api.resource;

import java.util.HashSet;
import java.util.Set;

public class Achievement
{
	public interface UnlockCB
	{
		void onSuccess(boolean newUnlock);

		void onFailure(String exceptionMessage);
	}

	private static final Set<String> unlocked = new HashSet<String>();

	private final String id;

	public Achievement(String id)
	{
		this.id = id;
	}

	public void unlock(UnlockCB cb)
	{
		if (id == null || id.isEmpty())
		{
			cb.onFailure("achievement id is empty");
			return;
		}
		boolean newUnlock;
		synchronized (unlocked)
		{
			newUnlock = unlocked.add(id);
		}
		cb.onSuccess(newUnlock);
	}
}
