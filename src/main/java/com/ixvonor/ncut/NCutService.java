/*
 * Keeps one ongoing notification showing battery level, free space on the data partition and
 * available RAM. A battery-change receiver registered in onCreate gathers the figures on each
 * broadcast and hands them to updateNotif, which redraws the notification. onStartCommand builds
 * the notification and its tap intent, then pushes a first reading at once. onDestroy undoes both.
 */
package com.ixvonor.ncut;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;

public class NCutService extends Service
{
	/**
	 * Bit in ncut_config: when set, a blank icon is shown and "(NCut)" is prefixed so the entry
	 * stays recognisable.
	 */
	static final int NCUT_HIDE_ICON = (1 << 0);
	
	Notification notif;
	String ncutLabel;
	PendingIntent pendIntent;

	NotificationManager mNM;
	/**
	 * Same id for notify and cancel, so each update replaces the one notification.
	 */
	private static int NCUT_NOTIFICATION = R.layout.ncut;

	private int ncut_config;

	private BroadcastReceiver brdRcvr = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context cnt, Intent intent)
		{
			int batteryLevel = intent.getIntExtra("level", 0);

			ActivityManager actMgr = (ActivityManager) NCutService.this.getSystemService(ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			actMgr.getMemoryInfo(memInfo);
			// Bytes to MB by integer division, e.g. 536870912 / 1048576 = 512.
			long memFree = memInfo.availMem / 1048576L;
			StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            // The long cast precedes the multiply so large partitions don't overflow int: 1000000
            // blocks × 4096 = 4096000000 bytes, or 3906 MB.
            long diskFree = (long) stat.getFreeBlocks() * stat.getBlockSize() / 1048576L;

            updateNotif(
					ncutLabel + "Battery: " + String.format("%d%%", batteryLevel),
            		"Free Space:" + diskFree + "MB, RAM:" + memFree + "MB");
		}
	};

	@Override
	public void onCreate()
	{
		registerReceiver(brdRcvr, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A sticky restart delivers a null intent
		ncut_config = intent != null ? intent.getIntExtra("ncut_config", 0) : 0;
		long t = System.currentTimeMillis();

		if ((ncut_config & NCUT_HIDE_ICON) == NCUT_HIDE_ICON)
		{
			// Set the icon, scrolling text and timestamp
			notif = new Notification(R.drawable.empty, null, t);
			ncutLabel = "(NCut)   ";
		}
		else
		{
			// Set the icon, scrolling text and timestamp
			notif = new Notification(R.drawable.icon, null, t);
			ncutLabel = "";
		}

		// Keeps the entry from being dismissed by clear-all.
		notif.flags |= Notification.FLAG_NO_CLEAR;
		Intent notifIntent = new Intent(this, NCutSelect.Controller.class);

		pendIntent = PendingIntent.getActivity(this, 0, notifIntent, 0);
		// The sticky battery broadcast can reach the receiver before notif exists, so it is read
		// again here.
		Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery != null)
			brdRcvr.onReceive(this, battery);

		// After a sticky restart the intent is null, so ncut_config falls back to 0 and the normal
		// icon returns.
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onDestroy()
	{
		unregisterReceiver(brdRcvr);
		mNM.cancel(NCUT_NOTIFICATION);
		super.onDestroy();
	}

	/**
	 * Needs notif and pendIntent from onStartCommand, so battery broadcasts arriving earlier are
	 * skipped.
	 */
	public void updateNotif(String bat, String mem)
	{
		if (notif == null)
			return;
		notif.setLatestEventInfo(this.getApplicationContext(), bat, mem, pendIntent);
        mNM.notify(NCUT_NOTIFICATION, notif);
	}
}
