/*
 * Checks that the service keeps the notification current with the battery level, the free space of
 * the data directory and the available RAM. Before each test the host reports fixed storage and
 * memory figures. leaveSetup drives the setup screen to pause and then runs the service with the
 * exact intent that the pause started, so the hide-icon bit travels the same way as on a device.
 */
package com.ixvonor.ncut;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class NCutServiceTest
{
	Application app = RuntimeEnvironment.getApplication();
	NotificationManager nm = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void hostReports() {
		// 2000000 free blocks of 4096 bytes overflow an int product: 7812 MB
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 3000000, 2000000, 2000000);
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		// 512 MiB in bytes, which the text reports as RAM:512MB.
		mem.availMem = 512L * 1048576L;
		shadowOf((ActivityManager)app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mem);
	}

	/** Leaves the setup screen, with the box ticked or not, and starts the service it asks for. */
	ServiceController<NCutService> leaveSetup(boolean hideIcon) {
		ActivityController<NCut> c = Robolectric.buildActivity(NCut.class).setup();
		CheckBox cb = (CheckBox)c.get().findViewById(R.id.cbIcon);
		// Clicks only when the box differs from the wanted state, since each click toggles it.
		if (cb.isChecked() != hideIcon)
			cb.performClick();
		c.pause();
		Intent start = shadowOf(app).getNextStartedService();
		// startCommand with flags 0 and start id 1.
		return Robolectric.buildService(NCutService.class, start).create().startCommand(0, 1);
	}

	void battery(int level) {
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
		// Idling the main looper delivers the broadcast to the registered receiver before the
		// notification is read back.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void batteryChangeUpdatesNotificationUntilStopped() {
		// the sticky level reaches the receiver as onCreate registers it, before onStartCommand
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
		ServiceController<NCutService> service = leaveSetup(false);
		assertEquals("Battery: 80%", shadowOf(nm).getNotification(R.layout.ncut).extras
					 .getCharSequence(Notification.EXTRA_TITLE).toString());
		battery(57);

		Notification n = shadowOf(nm).getNotification(R.layout.ncut);
		assertEquals("Battery: 57%", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Free Space:7812MB, RAM:512MB", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.icon, n.icon);

		service.destroy();
		// Destroying the service cancels the notification, so none is left.
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void hideIconBitReachesBothNotificationsAndIsCleared() {
		ServiceController<NCutService> service = leaveSetup(true);
		assertEquals(R.drawable.empty, shadowOf(nm).getNotification(R.layout.ncut).icon);
		battery(40);
		Notification n = shadowOf(nm).getNotification(R.layout.ncut);
		assertEquals(R.drawable.empty, n.icon);
		// With the icon hidden, the title gains an "(NCut)" prefix followed by three spaces, so
		// the notification can still be identified.
		assertEquals("(NCut)   Battery: 40%", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		service.destroy();

		// the saved bit ticks the box again; unticking it clears the bit
		leaveSetup(false);
		assertEquals(0, app.getSharedPreferences("NCUT_PREFS", Context.MODE_PRIVATE).getInt("ncut_config", -1));
		battery(40);
		assertEquals("Battery: 40%", shadowOf(nm).getNotification(R.layout.ncut).extras
					 .getCharSequence(Notification.EXTRA_TITLE).toString());
	}
}
