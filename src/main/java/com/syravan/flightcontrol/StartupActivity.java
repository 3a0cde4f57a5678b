/*
 * Launcher activity that decides whether to start the app's first screen and then finishes itself
 * on every path. When needStartApp is true it starts the licensing check activity, or
 * FlightControl directly when FlightControl.IS_PAUSED is set. When it is false nothing is started.
 */
package com.syravan.flightcontrol;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class StartupActivity extends Activity 
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.i("StartupActivity","oncreate()");
		if (needStartApp())
		{
			if ( !FlightControl.IS_PAUSED )
			{
	            Intent intent = new Intent(this, TMobileDRMLicensing.class);
	            startActivity(intent);
            }
			else{
	            Intent intent = new Intent(this, FlightControl.class);
	            startActivity(intent);
			}
		}
		// Runs whether or not an activity was started, so this launcher never stays in the back
		// stack.
		finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	   super.onConfigurationChanged(null);
	}
	
	/**
	 * Scans up to 1024 running tasks and stops at the first one whose base activity belongs to
	 * this package, returning true only if that task holds exactly one activity; for example, a
	 * matching task with numActivities 3 gives false, so onCreate starts nothing. An empty list or
	 * no match leaves the result true.
	 */
	private boolean needStartApp()
	{
	   boolean result = true;
	   ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
	   List<ActivityManager.RunningTaskInfo> tasksInfo  = am.getRunningTasks(1024);
	   if (!tasksInfo.isEmpty())
	   {
	     String ourAppPackageName = this.getPackageName();
	     int len = tasksInfo.size();
	     for (int i = 0; i < len; i++)
	     {
	         ActivityManager.RunningTaskInfo ti = tasksInfo.get(i);
	         if ( ourAppPackageName.equals(ti.baseActivity.getPackageName()) )
	         {
	            result = ti.numActivities == 1;
	            break;
	         }
	     }
	   }
	   return result;
	}
}
