/*
 * Stand-in for the OpenFeint SDK's Score (a sign-in/game-network service, not served by any
 * registry). No network: it keeps the best score of each leaderboard during this run.
 */
package com.openfeint.api.resource;

import java.util.HashMap;
import java.util.Map;

public class Score
{
	public interface SubmitToCB
	{
		void onSuccess(boolean newHighScore);

		void onFailure(String exceptionMessage);
	}

	private static final Map<String, Long> best = new HashMap<String, Long>();

	private final long value;

	public Score(long value, String displayText)
	{
		this.value = value;
	}

	public void submitTo(Leaderboard leaderboard, SubmitToCB cb)
	{
		if (leaderboard.id == null || leaderboard.id.isEmpty())
		{
			cb.onFailure("leaderboard id is empty");
			return;
		}
		boolean newHighScore;
		synchronized (best)
		{
			Long old = best.get(leaderboard.id);
			newHighScore = old == null || value > old;
			if (newHighScore)
				best.put(leaderboard.id, value);
		}
		cb.onSuccess(newHighScore);
	}
}
