/*
 * Static wrappers around the OpenFeint API that unlock an achievement, submit a score to a
 * leaderboard and open the dashboard. The unlock and submit calls pass an anonymous callback that
 * only logs success or failure under the "FC" tag, so callers get no return value and never learn
 * the outcome.
 */
package com.syravan.flightcontrol;

import android.util.Log;

import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.ui.Dashboard;

public class OpenFeintMgr 
{
	/**
	 * Does no initialisation; it only writes a log line.
	 */
	public static void onCreate()
	{
		Log.i("FC","++++++++++++++++++++starting native init from OF");
	}
	
	public static void unlockAchievement(String achievementID)
	{
		Log.i("FC","Trying to unloc achievement " + achievementID);
		Achievement achievement = new Achievement(achievementID);
		achievement.unlock(new Achievement.UnlockCB() 
		{
			@Override
			public void onSuccess(boolean newUnlock) 
			{
				// newUnlock is logged as given and nothing else is done, whether or not the
				// achievement was unlocked before.
				Log.i("FC","++++++++++++++++=Succesfully added achievement (" + newUnlock+")");
			}

			@Override
			public void onFailure(String exceptionMessage) 
			{
				Log.i("FC","++++++++++++++++Failed to add achievement " + exceptionMessage);
			}
		});
	}
	
	public static void addLeaderboardScore(long scoreValue, String leaderboardID)
	{
        // The score carries only its numeric value; the second constructor argument is null.
        Score s = new Score(scoreValue, null);

        Leaderboard l = new Leaderboard(leaderboardID);

        s.submitTo(l, new Score.SubmitToCB() {
            @Override
            public void onSuccess(boolean newHighScore) 
            {
    			Log.i("FC","+++++++++++++++++Succesfully added score to leaderboards");
            }

            @Override
            public void onFailure(String exceptionMessage) 
            {
    			Log.i("FC","++++++++++++++++Failed to add score to leaderboards");
            }
        });
		
	}	
	
	public static void launchOpenFeint()
	{
		Dashboard.open();
	}
}
