/*
 * Runs the TMobileDRMLicensing check under Robolectric against a local subscription server that
 * always refuses. It covers refusal over mobile data, a network error when Wi-Fi is connected, and
 * offline grace runs: four stored runs allow one more start and raise the count to five, after
 * which the next offline start is refused. The server starts once per class, and its URL reaches
 * the activity through the flightcontrol.server_url system property. Each test resets the static
 * drmGraceRun, then polls the main looper until the result appears.
 */
package com.syravan.flightcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.android.vending.licensing.AESObfuscator;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import subscriptionserver.SubscriptionServer;

@RunWith(RobolectricTestRunner.class)
public class TMobileDRMLicensingTest
{
	private static HttpServer server;

	private Context context;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// Port 0 lets the system pick a free port, so the URL is built from the port actually
		// bound.
		server = SubscriptionServer.start(0);
		System.setProperty("flightcontrol.server_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/DS/server/123");
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop(0);
		System.clearProperty("flightcontrol.server_url");
	}

	@Before
	public void newProcess() throws Exception
	{
		context = RuntimeEnvironment.getApplication();
		// A new process starts with the count that the class gives it.
		Field graceRun = TMobileDRMLicensing.class.getDeclaredField("drmGraceRun");
		graceRun.setAccessible(true);
		// The field is static, so null stands for the instance.
		graceRun.setInt(null, 5);
	}

	private AESObfuscator obfuscator()
	{
		return new AESObfuscator(new byte[20], context.getPackageName(), null);
	}

	private void storeGraceRuns(int count)
	{
		// commit() writes synchronously, so the count is stored before the activity is built.
		context.getSharedPreferences("DRM_ONE", Context.MODE_PRIVATE).edit()
				.putString("GraceRunOne", obfuscator().obfuscate(String.valueOf(count))).commit();
	}

	private int storedGraceRuns()
	{
		return Integer.parseInt(obfuscator().unobfuscate(
				context.getSharedPreferences("DRM_ONE", Context.MODE_PRIVATE).getString("GraceRunOne", "")));
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// Polls at most 200 times with 50 ms sleeps, about 10 seconds, since the check finishes
		// asynchronously.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(50);
			// Idling the main looper runs the callbacks the check posted, such as the text and
			// progress-bar updates, which would otherwise not show.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Asserts once more, so a timeout fails with this message.
		assertTrue("the check did not finish", done.getAsBoolean());
	}

	private static String text(TMobileDRMLicensing activity)
	{
		return ((TextView) activity.findViewById(R.id.drm_menu_text)).getText().toString();
	}

	private void waitForResult(TMobileDRMLicensing activity, int expected) throws InterruptedException
	{
		String message = context.getString(expected);
		waitFor(() -> text(activity).equals(message));
		// A result screen must hide the progress bar and start no activity, meaning the game was
		// not opened.
		assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private static void mobileData()
	{
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDataState(TelephonyManager.DATA_CONNECTED);
	}

	@Test
	public void mobileDataAsksTheServerWhichRefuses() throws Exception
	{
		// With mobile data up, the check reaches the local server, whose refusal must end as the
		// licence error and a NOT_LICENSED Flurry event.
		mobileData();
		TMobileDRMLicensing activity = Robolectric.buildActivity(TMobileDRMLicensing.class).setup().get();
		waitForResult(activity, R.string.tdrm_license_error);
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream()
				.anyMatch(item -> item.msg.equals("event drm_validation {tmobile_drm=NOT_LICENSED}")));
	}

	@Test
	public void wifiCountsAsNoNetworkAndAFreshInstallHasNoGraceRuns() throws Exception
	{
		mobileData();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network on top of mobile data still ends as a network error, as the
		// test name expects.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		TMobileDRMLicensing activity = Robolectric.buildActivity(TMobileDRMLicensing.class).setup().get();
		// Read right after setup, before any polling, the validating text and visible progress bar
		// show the check is still running.
		assertEquals(context.getString(R.string.tdrm_validating), text(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
		waitForResult(activity, R.string.tdrm_network_error);
	}

	@Test
	public void offlineAllowsGraceRunsUpToFive() throws Exception
	{
		// No mobile data is set here; four stored runs leave room for one more.
		storeGraceRuns(4);
		TMobileDRMLicensing first = Robolectric.buildActivity(TMobileDRMLicensing.class).setup().get();
		// peek leaves the intent queued so that getNextStartedActivity can take it below.
		waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
		Intent game = shadowOf(first).getNextStartedActivity();
		assertEquals(FlightControl.class.getName(), game.getComponent().getClassName());
		// The granted run raised the stored count from 4 to 5.
		assertEquals(5, storedGraceRuns());

		TMobileDRMLicensing second = Robolectric.buildActivity(TMobileDRMLicensing.class).setup().get();
		// With five stored, the second offline start shows the network error instead of the game.
		waitForResult(second, R.string.tdrm_network_error);
	}
}
