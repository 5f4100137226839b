/*
 * Checks the quick-launch dialog, NCutSelect.Controller, against saved slots and a host whose
 * system states are set through Robolectric shadows. Each test first writes the slot keys with
 * savePrefs, because the dialog reads them while it is being set up. It then inspects each slot
 * button's visibility, top icon and label, or taps a slot and checks the toast, the changed
 * setting or the activity that was started. host() puts wifi, Bluetooth, GPS, airplane mode,
 * rotation, ringer and network type all on or all off, so the icons in one test share a state.
 */
package com.ixvonor.ncut;

import static com.ixvonor.ncut.NCutTest.resId;
import static com.ixvonor.ncut.NCutTest.savePrefs;
import static com.ixvonor.ncut.NCutTest.slot;
import static com.ixvonor.ncut.NCutTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NCutSelectTest
{
	Application app = RuntimeEnvironment.getApplication();
	WifiManager wifi = (WifiManager)app.getSystemService(Context.WIFI_SERVICE);
	AudioManager audio = (AudioManager)app.getSystemService(Context.AUDIO_SERVICE);
	/**
	 * The device-admin receiver is NCutSelect itself; the admin request, the lock test and the
	 * manifest check all compare against this component.
	 */
	ComponentName admin = new ComponentName(app, NCutSelect.class);

	/**
	 * With on, the slots show their "1" icons and Network shows network3g for UMTS; with off, the
	 * "0" icons and network2g for LTE, as the two state tests expect. A vibrate ringer counts as
	 * Silent on.
	 */
	void host(boolean on) {
		wifi.setWifiEnabled(on);
		if (on)
			BluetoothAdapter.getDefaultAdapter().enable();
		else
			BluetoothAdapter.getDefaultAdapter().disable();
		shadowOf((LocationManager)app.getSystemService(Context.LOCATION_SERVICE))
			.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, on ? 1 : 0);
		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, on ? 1 : 0);
		audio.setRingerMode(on ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL);
		shadowOf((TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE))
			.setNetworkType(on ? TelephonyManager.NETWORK_TYPE_UMTS : TelephonyManager.NETWORK_TYPE_LTE);
	}

	/**
	 * Config 0 and the given keys go to slots 1, 2, ... before the dialog is built, because
	 * setup() runs create, start and resume, and the slots are read there.
	 */
	static NCutSelect.Controller open(String... slots) {
		savePrefs(0, slots);
		return Robolectric.buildActivity(NCutSelect.Controller.class).setup().get();
	}

	/** Opens the dialog with one slot and taps it; every tap closes the dialog. */
	static NCutSelect.Controller tap(String slot) {
		NCutSelect.Controller d = open(slot);
		slot(d, 1).performClick();
		assertTrue(d.isFinishing());
		return d;
	}

	/**
	 * resId gives 0 when the button has no top drawable, so passing 0 asserts that no icon was
	 * set.
	 */
	void assertSlot(NCutSelect.Controller d, int n, int icon, String label) {
		assertEquals(Button.VISIBLE, slot(d, n).getVisibility());
		assertEquals(icon, resId(top(slot(d, n))));
		assertEquals(label, slot(d, n).getText().toString());
	}

	@Test
	public void notificationOpensDialogWithOnStates() throws Exception {
		NCutTest.installMail();
		host(true);
		savePrefs(0, "#ncut_wifi", "#ncut_bluetooth", "#ncut_gps", "#ncut_plane", "#ncut_rotate",
				  "#ncut_silent", "#ncut_network", "#ncut_home", "#ncut_lockscr", "com.example.mail");
		// Pausing the setup screen posts the notification keyed by R.layout.ncut.
		Robolectric.buildActivity(NCut.class).setup().pause();
		NotificationManager nm = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Sending the PendingIntent stands for the user's tap; the shadow records the activity it
		// starts on the application.
		shadowOf(nm).getNotification(R.layout.ncut).contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		// The dialog is built from the very intent the notification opened, not from a bare class.
		ActivityController<NCutSelect.Controller> c = Robolectric.buildActivity(NCutSelect.Controller.class, opened).setup();
		NCutSelect.Controller d = c.get();

		assertSlot(d, 1, R.drawable.wifi1, "WiFi");
		assertSlot(d, 2, R.drawable.bluetooth1, "Bluetooth");
		assertSlot(d, 3, R.drawable.gps1, "GPS");
		assertSlot(d, 4, R.drawable.plane1, "Airplane mode");
		assertSlot(d, 5, R.drawable.rotate1, "Auto Rotation");
		assertSlot(d, 6, R.drawable.silent1, "Silent");
		assertSlot(d, 7, R.drawable.network3g, "Network");
		assertSlot(d, 8, R.drawable.homescreen, "Home");
		assertSlot(d, 9, R.drawable.lockscr, "Lock Scr");
		// An app slot shows the package manager's icon object itself, so identity is checked
		// rather than a resource id.
		assertSame(NCutTest.MAIL_ICON, top(slot(d, 10)));
		assertEquals("Mail", slot(d, 10).getText().toString());
		LinearLayout lyt = (LinearLayout)d.findViewById(R.id.NCutLinLyt);
		// The ad banner is appended as the layout's last child.
		assertTrue(lyt.getChildAt(lyt.getChildCount() - 1) instanceof AdView);

		// the lock slot asks for device admin while it is inactive
		Intent ask = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
		assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		// Runs the dialog through to destroy, so its teardown is exercised with the banner
		// attached.
		c.pause().stop().destroy();
	}

	@Test
	public void dialogShowsOffStatesAndDropsEmptySlots() {
		host(false);
		NCutSelect.Controller d = open("#ncut_wifi", "#ncut_bluetooth", "#ncut_gps", "#ncut_plane",
									   "#ncut_rotate", "#ncut_silent", "#ncut_network", "");
		assertSlot(d, 1, R.drawable.wifi0, "WiFi");
		assertSlot(d, 2, R.drawable.bluetooth0, "Bluetooth");
		assertSlot(d, 3, R.drawable.gps0, "GPS");
		assertSlot(d, 4, R.drawable.plane0, "Airplane mode");
		assertSlot(d, 5, R.drawable.rotate0, "Auto Rotation");
		assertSlot(d, 6, R.drawable.silent0, "Silent");
		assertSlot(d, 7, R.drawable.network2g, "Network");
		// Slot 8, saved as an empty string, and slots 9 and 10, never saved, are all hidden.
		for (int n = 8; n <= 10; n++)
			assertEquals(Button.GONE, slot(d, n).getVisibility());
	}

	@Test
	public void failedLookupsKeepTheLayoutIcon() {
		// Without Bluetooth support the adapter state cannot be read, yet slot 3 still shows the
		// off icon and its label.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		NCutSelect.Controller d = open("com.gone.app", "#ncut_rotate", "#ncut_bluetooth");
		// host() is not called here, so neither the uninstalled package nor the unset rotation
		// setting can be looked up; both slots keep what the layout gave them: no icon and an
		// empty label.
		assertSlot(d, 1, 0, "");
		assertSlot(d, 2, 0, "");
		assertSlot(d, 3, R.drawable.bluetooth0, "Bluetooth");
		// the uninstalled app has no launch intent, so its tap starts nothing
		slot(d, 1).performClick();
		assertNull(shadowOf(d).getNextStartedActivity());

		slot(d, 3).performClick();
		// The trailing space is part of the toast text, and the comparison is exact.
		assertEquals("Your phone does not support Bluetooth ", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isFinishing());
	}

	@Test
	public void togglesFlipWithToast() {
		// Every toggle starts off, so in each pair of taps the first turns it on and the second
		// turns it off.
		host(false);
		String[][] taps = {{"#ncut_wifi", "WiFi ON", "WiFi OFF"}, {"#ncut_bluetooth", "Bluetooth ON", "Bluetooth OFF"},
						   {"#ncut_rotate", "Auto-Rotate ON", "Auto-Rotate OFF"}, {"#ncut_silent", "Silent/Vibrate", "Ring Tone"}};
		for (String[] t : taps) {
			// Each tap opens a fresh dialog, so the second tap reads the state that the first one
			// wrote.
			tap(t[0]);
			assertEquals(t[1], ShadowToast.getTextOfLatestToast());
			tap(t[0]);
			assertEquals(t[2], ShadowToast.getTextOfLatestToast());
		}
		// each pair of taps returns to off; one more tap turns each on
		for (String[] t : taps)
			tap(t[0]);
		assertTrue(wifi.isWifiEnabled());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

		tap("#ncut_plane");
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, -1));
		// The airplane toggle is checked both through its setting and through the last broadcast
		// sent, which must carry state true.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent changed = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_AIRPLANE_MODE_CHANGED, changed.getAction());
		assertTrue(changed.getBooleanExtra("state", false));
	}

	@Test
	public void shortcutsOpenTheirScreens() throws Exception {
		NCutTest.installMail();
		assertTrue(shadowOf(tap("#ncut_home")).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		// The Network slot opens the phone app's own Settings component, not a settings action.
		assertEquals(new ComponentName("com.android.phone", "com.android.phone.Settings"),
					 shadowOf(tap("#ncut_network")).getNextStartedActivity().getComponent());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
					 shadowOf(tap("#ncut_gps")).getNextStartedActivity().getAction());
		assertEquals("com.example.mail", shadowOf(tap("com.example.mail")).getNextStartedActivity().getComponent().getPackageName());

		// a view that is no slot runs nothing and leaves the dialog open
		NCutSelect.Controller d = open("#ncut_home");
		// btnListener is called directly with the layout, which is a view that no slot uses.
		d.btnListener(d.findViewById(R.id.NCutLinLyt));
		assertFalse(d.isFinishing());
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void lockNeedsActiveAdmin() {
		// Without an active admin the tap still closes the dialog, but the keyguard stays
		// unlocked.
		NCutSelect.Controller d = tap("#ncut_lockscr");
		assertFalse(((KeyguardManager)d.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());

		// the user grants the admin that the dialog asks for; then a tap locks
		d = open("#ncut_lockscr");
		// Once the admin is active in the shadow DevicePolicyManager, the slot's tap locks the
		// shadow keyguard.
		shadowOf((DevicePolicyManager)d.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
		slot(d, 1).performClick();
		assertTrue(((KeyguardManager)d.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
		assertTrue(d.isFinishing());
	}

	@Test
	public void receiverIsADeviceAdminWithForceLock() throws Exception {
		PackageManager pm = app.getPackageManager();
		ActivityInfo info = pm.getReceiverInfo(admin, PackageManager.GET_META_DATA);
		assertEquals(android.Manifest.permission.BIND_DEVICE_ADMIN, info.permission);
		assertEquals(R.xml.device_admin_ncut, info.metaData.getInt(DeviceAdminReceiver.DEVICE_ADMIN_META_DATA));
		// DeviceAdminInfo parses the policy XML from a ResolveInfo, so the receiver's info is
		// wrapped in one to ask for the force-lock policy.
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = info;
		assertTrue(new DeviceAdminInfo(app, ri).usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK));
	}
}
