/*
 * Finds both screens through the app's own wiring instead of naming them: the launch intent for
 * the package selects the setup activity, and the notification's content intent selects the
 * dialog. Each activity class is loaded by reflection from its intent and fully set up. Native
 * graphics mode lets each decor view be drawn into a real bitmap.
 */
package com.ixvonor.ncut;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the phone's part. It launches the manifest's launcher activity, sends it to the
 * background as Home does, then sends the PendingIntent of the notification it posted. Each screen
 * is saved as a PNG under target/. Run by the README's start command, not by a plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NCutStart
{
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Resolved from the manifest's main/launcher entry, so this follows whichever activity the
		// manifest declares.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> setup = Robolectric.buildActivity(activityClass(launch), launch).setup();
		save(setup.get(), "target/ncut-setup.png");
		// Home: the setup screen leaves the foreground
		setup.pause().stop();

		NotificationManager nm = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first posted notification, which the pause above put there.
		Notification notif = shadowOf(nm).getAllNotifications().get(0);
		notif.contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		save(Robolectric.buildActivity(activityClass(opened), opened).setup().get(), "target/ncut-dialog.png");
	}

	private static Class<? extends Activity> activityClass(Intent intent) throws Exception {
		// asSubclass throws ClassCastException when the component is not an Activity.
		return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
	}

	private static void save(Activity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Sized from the decor view after setup; a zero width or height would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target folder must already exist, because FileOutputStream does not create
		// directories.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
