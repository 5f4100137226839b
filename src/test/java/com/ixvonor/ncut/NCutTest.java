/*
 * Checks the setup screen NCut: ten slot buttons, a grid of fixed actions followed by the
 * installed launcher apps, a moving selection, saving on pause into NCUT_PREFS, and the
 * notification and service that pausing starts. The static helpers also serve the dialog and
 * service tests. They install a fake app, write prefs as a saved setup would, and read a slot's
 * top icon and highlight. Slots are numbered from 1 in the helpers, while idx and btnId count from
 * 0.
 */
package com.ixvonor.ncut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NCutTest
{
	/**
	 * A plain colour drawable, so tests can check by identity that a slot or cell shows the icon
	 * that the package manager returned.
	 */
	static final Drawable MAIL_ICON = new ColorDrawable(Color.RED);

	/** Installs com.example.mail, labelled "Mail", with a launcher activity and MAIL_ICON. */
	static void installMail() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.mail";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.nonLocalizedLabel = "Mail";
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(info.packageName, "com.example.mail.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
		// Registers this exact object as the app's icon, which assertSame later compares against.
		shadowOf(app.getPackageManager()).setApplicationIcon(info.packageName, MAIL_ICON);
	}

	/** Writes slots 1.. and ncut_config into NCUT_PREFS as a saved setup would. */
	static void savePrefs(int config, String... slots) {
		SharedPreferences.Editor ed = RuntimeEnvironment.getApplication()
			.getSharedPreferences("NCUT_PREFS", Context.MODE_PRIVATE).edit();
		// Slot i+1 gets a two-digit key: i = 0 gives "btn01_pkgName" and i = 9 gives
		// "btn10_pkgName".
		for (int i = 0; i < slots.length; i++)
			ed.putString(String.format("btn%02d_pkgName", i+1), slots[i]);
		// commit writes synchronously, so an activity built right after reads these values.
		ed.putInt("ncut_config", config).commit();
	}

	static int resId(Drawable d) {
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	static Drawable top(Button b) {
		// getCompoundDrawables returns left, top, right, bottom, so index 1 is the icon above the
		// label.
		return b.getCompoundDrawables()[1];
	}

	static Button slot(android.app.Activity a, int n) {
		// btnId is zero-based, so slot 1 is btnId[0].
		return (Button)a.findViewById(NCut.btnId[n-1]);
	}

	static boolean highlighted(Button b) {
		// the theme's button background is a ripple; the filter lands on its layer
		return ((LayerDrawable)b.getBackground()).getDrawable(0).getColorFilter() != null;
	}

	static void tapCell(NCut a, int position) {
		GridView grid = (GridView)a.findViewById(R.id.gridView);
		// The shadow calls the grid's item click listener for that position, just as a tap on the
		// cell would.
		shadowOf(grid).performItemClick(position);
	}

	static int cellOf(NCut a, Drawable icon) {
		GridView grid = (GridView)a.findViewById(R.id.gridView);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (grid.getAdapter().getItem(i) == icon)
				return i;
		throw new AssertionError("no cell");
	}

	@Test
	public void openShowsSavedSlotsAndGrid() throws Exception {
		installMail();
		// Slot 1 is a toggle, slot 2 an installed app and slot 3 a package that is not installed;
		// the config carries the hide-icon bit.
		savePrefs(NCut.NCUT_HIDE_ICON, "#ncut_wifi", "com.example.mail", "com.gone.app");
		NCut a = Robolectric.buildActivity(NCut.class).setup().get();

		assertEquals(R.drawable.wifi0, resId(top(slot(a, 1))));
		assertSame(MAIL_ICON, top(slot(a, 2)));
		// The missing package and the never-saved slot 4 both end up without an icon.
		assertNull(top(slot(a, 3)));
		assertNull(top(slot(a, 4)));
		assertTrue(((CheckBox)a.findViewById(R.id.cbIcon)).isChecked());
		// On open the selection sits on slot 1.
		assertTrue(highlighted(slot(a, 1)));
		assertFalse(highlighted(slot(a, 2)));

		GridView grid = (GridView)a.findViewById(R.id.gridView);
		int[] fixed = {R.drawable.remove, R.drawable.homescreen, R.drawable.network, R.drawable.lockscr,
					   R.drawable.wifi0, R.drawable.bluetooth0, R.drawable.gps0, R.drawable.plane0,
					   R.drawable.rotate0, R.drawable.silent0};
		// The first ten cells are fixed in this order: cell 0 is remove, then home, network, lock,
		// and the six toggles in their off state.
		for (int i = 0; i < fixed.length; i++)
			assertEquals(fixed[i], resId((Drawable)grid.getAdapter().getItem(i)));
		// the launcher apps follow: NCut itself and Mail
		assertEquals(12, grid.getAdapter().getCount());
		cellOf(a, MAIL_ICON);
	}

	@Test
	public void tapOnSlotMovesHighlightAndLabel() throws Exception {
		installMail();
		savePrefs(0, "#ncut_home", "com.example.mail");
		NCut a = Robolectric.buildActivity(NCut.class).setup().get();

		// Tapping slot 2 moves the highlight and shows the slot's label; the slot it left loses
		// its label.
		slot(a, 2).performClick();
		assertFalse(highlighted(slot(a, 1)));
		assertEquals("", slot(a, 1).getText().toString());
		assertTrue(highlighted(slot(a, 2)));
		assertEquals("Mail", slot(a, 2).getText().toString());
		// idx counts from 0, so slot 2 is 1.
		assertEquals(1, a.idx);

		// a view that is no slot leaves the selection where it was
		a.btnListener(a.findViewById(R.id.cbIcon));
		assertEquals(1, a.idx);
	}

	@Test
	public void gridFillsSlotsAndKeysAreReadBackByBothScreens() throws Exception {
		installMail();
		ActivityController<NCut> c = Robolectric.buildActivity(NCut.class).setup();
		NCut a = c.get();
		// Each fill advances the selection, so cells 1 to 9 land in slots 1 to 9: home in slot 1,
		// network in slot 2, and so on up to silent in slot 9.
		for (int cell = 1; cell <= 9; cell++)
			tapCell(a, cell);
		tapCell(a, cellOf(a, MAIL_ICON));
		assertSame(MAIL_ICON, top(slot(a, 10)));
		// after slot 10 the selection wraps to slot 1
		assertEquals(0, a.idx);
		assertTrue(highlighted(slot(a, 1)));
		// Cell 0 puts the remove icon into slot 1, but the slot is saved as an empty string, which
		// both screens read back as no slot.
		tapCell(a, 0);
		assertEquals(R.drawable.remove, resId(top(slot(a, 1))));
		assertEquals(1, a.idx);
		// Pausing saves the ten slot keys.
		c.pause();

		SharedPreferences sp = a.getSharedPreferences("NCUT_PREFS", Context.MODE_PRIVATE);
		// Slot 1 is empty after the remove; every other slot holds the key of the cell that filled
		// it.
		String[] saved = {"", "#ncut_network", "#ncut_lockscr", "#ncut_wifi", "#ncut_bluetooth",
						  "#ncut_gps", "#ncut_plane", "#ncut_rotate", "#ncut_silent", "com.example.mail"};
		for (int i = 0; i < 10; i++)
			assertEquals(saved[i], sp.getString(String.format("btn%02d_pkgName", i+1), null));

		NCut again = Robolectric.buildActivity(NCut.class).setup().get();
		assertNull(top(slot(again, 1)));
		assertEquals(R.drawable.network, resId(top(slot(again, 2))));
		assertEquals(R.drawable.silent0, resId(top(slot(again, 9))));
		assertSame(MAIL_ICON, top(slot(again, 10)));

		NCutSelect.Controller d = Robolectric.buildActivity(NCutSelect.Controller.class).setup().get();
		// The dialog hides the empty slot and labels the rest from their keys.
		assertEquals(Button.GONE, slot(d, 1).getVisibility());
		assertEquals("Network", slot(d, 2).getText().toString());
		assertEquals("Silent", slot(d, 9).getText().toString());
		assertEquals("Mail", slot(d, 10).getText().toString());
	}

	@Test
	public void pausePostsNotificationAndRestartsService() {
		Application app = RuntimeEnvironment.getApplication();
		// Pausing alone both posts the notification and restarts the service.
		Robolectric.buildActivity(NCut.class).setup().pause();

		NotificationManager nm = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(R.layout.ncut);
		assertEquals(R.drawable.icon, n.icon);
		// FLAG_NO_CLEAR keeps the notification from being swiped or cleared away.
		assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);
		assertEquals(NCutSelect.Controller.class.getName(),
					 shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// The service is stopped first and then started again, carrying the config; it is 0 here
		// because the box was never ticked.
		assertEquals(NCutService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NCutService.class.getName(), started.getComponent().getClassName());
		assertEquals(0, started.getIntExtra("ncut_config", -1));
	}
}
