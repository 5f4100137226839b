/*
 * Lets the user fill ten shortcut slots with built-in toggles or installed apps, then publishes a
 * notification that opens the shortcut dialog. onCreate loads the saved slot assignments and fills
 * a grid with ten built-in entries followed by every launcher app. Tapping a slot button makes it
 * the edit target, and tapping a grid entry assigns that entry to the target and moves on to the
 * next slot. onPause saves the slots and the hide-icon flag to "NCUT_PREFS", posts the persistent
 * notification and restarts NCutService with the current config.
 */
package com.ixvonor.ncut;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import java.util.List;

public class NCut extends Activity
{		
	/**
	 * Index of the slot being edited, kept in 0..9. Its button is darkened with the orange filter.
	 */
	int idx;
	/**
	 * One entry per slot: "" for empty, a "#ncut_" token for a built-in toggle, or a package name.
	 * The array is persisted by savePrefs and read back by the dialog.
	 */
	String[] pkgNcut = new String[10];
	
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
		
		// loadPrefs looks up the checkbox, so it has to run after setContentView.
		loadPrefs();
				
		Resources mRes = getResources();
		
		// Tokens get their bundled icon, package names get the app icon, and empty slots keep the
		// icon set in the layout.
		for (int i = 0; i < btnId.length; i++) {
			Button btn = (Button)findViewById(btnId[i]);
			if (pkgNcut[i].equals("#ncut_home"))
				btn.setCompoundDrawablesWithIntrinsicBounds(null, mRes.getDrawable(R.drawable.homescreen), null, null);
			else if (pkgNcut[i].equals("#ncut_network"))
				btn.setCompoundDrawablesWithIntrinsicBounds(null, mRes.getDrawable(R.drawable.network), null, null);
			else if (pkgNcut[i].equals("#ncut_lockscr"))
				btn.setCompoundDrawablesWithIntrinsicBounds(null, mRes.getDrawable(R.drawable.lockscr), null, null);
			else if (pkgNcut[i].equals("#ncut_wifi"))
				btn.setCompoundDrawablesWithIntrinsicBounds(null, mRes.getDrawable(R.drawable.wifi0), null, null);
			else if (pkgNcut[i].equals("#ncut_bluetooth"))
				btn.setCompoundDrawablesWithIntrinsicBounds(null, mRes.getDrawable(R.drawable.bluetooth0), null, null);
			else if (pkgNcut[i].equals("#ncut_gps"))
				btn.setCompoundDrawablesWithIntrinsicBounds(null, mRes.getDrawable(R.drawable.gps0), null, null);
			else if (pkgNcut[i].equals("#ncut_plane"))
				btn.setCompoundDrawablesWithIntrinsicBounds(null, mRes.getDrawable(R.drawable.plane0), null, null);
			else if (pkgNcut[i].equals("#ncut_rotate"))
				btn.setCompoundDrawablesWithIntrinsicBounds(null, mRes.getDrawable(R.drawable.rotate0), null, null);
			else if (pkgNcut[i].equals("#ncut_silent"))
				btn.setCompoundDrawablesWithIntrinsicBounds(null, mRes.getDrawable(R.drawable.silent0), null, null);
			else if (!pkgNcut[i].equals(""))
				try {
					// A package that has since been uninstalled throws NameNotFoundException here.
					// The exception is only logged, so the button keeps its layout icon.
					btn.setCompoundDrawablesWithIntrinsicBounds(null, getPackageManager().getApplicationIcon(pkgNcut[i]), null, null);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
			
		}
		
		Intent appsIntent = new Intent(Intent.ACTION_MAIN, null);
		appsIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = getPackageManager().queryIntentActivities(appsIntent, 0);
		// The grid holds ten fixed entries followed by the apps. For example, 25 launcher apps
		// give arrays of length 35, and app i sits at position 10+i.
		String[]pkgName = new String[10+apps.size()];
		Drawable[]pkgIcon = new Drawable[10+apps.size()];
		// Position 0 carries the "remove" icon and an empty name, so picking it clears the current
		// slot.
		pkgName[0] = "";
		pkgName[1] = "#ncut_home";
		pkgName[2] = "#ncut_network";
		pkgName[3] = "#ncut_lockscr";
		pkgName[4] = "#ncut_wifi";
		pkgName[5] = "#ncut_bluetooth";
		pkgName[6] = "#ncut_gps";
		pkgName[7] = "#ncut_plane";
		pkgName[8] = "#ncut_rotate";
		pkgName[9] = "#ncut_silent";
		pkgIcon[0] = mRes.getDrawable(R.drawable.remove);
		pkgIcon[1] = mRes.getDrawable(R.drawable.homescreen);
		pkgIcon[2] = mRes.getDrawable(R.drawable.network);
		pkgIcon[3] = mRes.getDrawable(R.drawable.lockscr);
		pkgIcon[4] = mRes.getDrawable(R.drawable.wifi0);
		pkgIcon[5] = mRes.getDrawable(R.drawable.bluetooth0);
		pkgIcon[6] = mRes.getDrawable(R.drawable.gps0);
		pkgIcon[7] = mRes.getDrawable(R.drawable.plane0);
		pkgIcon[8] = mRes.getDrawable(R.drawable.rotate0);
		pkgIcon[9] = mRes.getDrawable(R.drawable.silent0);
		
		// Installed apps follow the ten built-in entries
		for (int i = 0; i < apps.size(); i++) {
			pkgName[i+10] = apps.get(i).activityInfo.packageName;
			try {
				// If this lookup fails, the entry's icon stays null while its name is still
				// recorded.
				pkgIcon[i+10] = getPackageManager().getApplicationIcon(pkgName[i+10]);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		// Editing always starts at the first slot, which gets the highlight.
		idx = 0;
		View tmpVw = findViewById(btnId[idx]);
		tmpVw.getBackground().setColorFilter(mRes.getColor(R.color.orange), Mode.DARKEN);
		tmpVw.invalidate();
		
		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(new NCutAppsAdapter(this, pkgIcon));
		// Assigns the tapped grid entry to the highlighted slot, clears that slot's highlight,
		// then highlights the next slot.
		gridView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
										int position, long id) {
									
					Button btn = (Button)findViewById(btnId[idx]);
					btn.setCompoundDrawables(null, pkgIcon[position], null, null);
					btn.setText("");
					btn.getBackground().clearColorFilter();
					btn.invalidate();
					// pkgName and pkgIcon share indexes with the grid positions, so position maps
					// directly to the stored name.
					pkgNcut[idx] = pkgName[position];
					
					// Wraps around after the last slot. For example, idx 9 gives (9+1)%10 = 0.
					idx = (idx+1)%10;
					
					btn = (Button)findViewById(btnId[idx]);
					btn.getBackground().setColorFilter(getResources().getColor(R.color.orange), Mode.DARKEN);
					
					PackageManager pm = getPackageManager();
					try {
						// Tokens and empty slots are not package names, so the lookup throws and
						// only the stack trace is printed.
						btn.setText(pm.getApplicationLabel(pm.getApplicationInfo(pkgNcut[idx],0)));
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}
					btn.invalidate();
				}
		});
    }
	
	/**
	 * Bit flags that are saved in prefs and passed to the service. Only NCUT_HIDE_ICON is tested
	 * here.
	 */
	private int ncut_config;
	NotificationManager mNM;
	/**
	 * The same id is used on every notify, so each call replaces the previous notification rather
	 * than adding another.
	 */
	private static int NCUT_NOTIFICATION = R.layout.ncut;
	final static int[] btnId = {R.id.NCutDialogBtn01, R.id.NCutDialogBtn02, R.id.NCutDialogBtn03,
								R.id.NCutDialogBtn04, R.id.NCutDialogBtn05, R.id.NCutDialogBtn06,
								R.id.NCutDialogBtn07, R.id.NCutDialogBtn08, R.id.NCutDialogBtn09,
								R.id.NCutDialogBtn10};
	final static int NCUT_HIDE_ICON = 0x1;
	
	@Override
	public void onPause() {
		// Copies the checkbox into the hide-icon bit before saving, so the saved config and the
		// service extra match the screen.
		CheckBox cb = (CheckBox) findViewById(R.id.cbIcon);
		if(cb.isChecked())
			ncut_config |= NCUT_HIDE_ICON;
		else
			ncut_config &= ~NCUT_HIDE_ICON;
		savePrefs();
		CharSequence text = "NCut";
		launchNotification(R.drawable.icon, text);
		super.onPause();
	}

	public void launchNotification(int icon, CharSequence text) {
		mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	
		Notification notif;
		long when = System.currentTimeMillis();
		// With the hide bit set, the notification uses the "empty" drawable as its status bar
		// icon.
		if ((ncut_config & NCUT_HIDE_ICON) == NCUT_HIDE_ICON)
			notif = new Notification(R.drawable.empty, null, when);
		else
			notif = new Notification(icon, null, when);
		// FLAG_NO_CLEAR keeps the notification from being removed by a clear-all.
		notif.flags = notif.flags | Notification.FLAG_NO_CLEAR;
		// The PendingIntent to launch the shortcut dialog if the user selects
		// this notification
		Intent intent = new Intent(this, NCutSelect.Controller.class);
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
		notif.setLatestEventInfo(getApplicationContext(), "NCut", text, pIntent);
		mNM.notify(NCUT_NOTIFICATION, notif);
		
		Intent mIntent = new Intent(this, NCutService.class);
		// A running service instance is stopped first, so the start below carries the latest
		// ncut_config extra.
		stopService(mIntent);
		
		Intent mService = new Intent(this, NCutService.class);
		mService.putExtra("ncut_config", ncut_config);
		startService(mService);
	}

	/**
	 * Moves the edit target to the tapped slot button. It clears the old highlight and label, then
	 * highlights the new button and shows its app label.
	 */
	public void btnListener(View vw) {
		View vwOld = findViewById(btnId[idx]);
		vwOld.getBackground().clearColorFilter();
		((Button)vwOld).setText("");
		vwOld.invalidate();
		
		// If the view is not one of the ten buttons, idx keeps its old value.
		for(int i=0; i < btnId.length; i++) {
			if (btnId[i] == vw.getId())
				idx = i;
		}
		
		vw.getBackground().setColorFilter(getResources().getColor(R.color.orange), Mode.DARKEN);
		PackageManager pm = getPackageManager();
		try {
			((Button)vw).setText(pm.getApplicationLabel(pm.getApplicationInfo(pkgNcut[idx],0)));
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		vw.invalidate();
	}
	
	/**
	 * The loop writes keys btn01_pkgName..btn09_pkgName, and slot ten is written separately as
	 * btn10_pkgName.
	 */
	void savePrefs() {
		SharedPreferences sPref = getSharedPreferences("NCUT_PREFS", MODE_PRIVATE);
		SharedPreferences.Editor sEdit = sPref.edit();
		for (int i = 0; i < 9; i++)
			sEdit.putString(String.format("btn0%1d_pkgName", i+1), pkgNcut[i]);
		sEdit.putString("btn10_pkgName", pkgNcut[9]);
		sEdit.putInt("ncut_config", ncut_config);
		// commit writes synchronously, so the saved values are in place before onPause goes on to
		// post the notification.
		sEdit.commit();
	}
	
	void loadPrefs() {
		SharedPreferences sPref = getSharedPreferences("NCUT_PREFS", MODE_PRIVATE);
		// "%02d" produces the same btn01..btn10 keys that savePrefs writes. Missing keys default
		// to an empty slot.
		for (int i = 0; i < 10; i++)
			pkgNcut[i] = sPref.getString(String.format("btn%02d_pkgName", i+1),"");
		ncut_config = sPref.getInt("ncut_config",0);
		// Only sets the checkbox; an unset bit leaves the checkbox in its layout state.
		if((ncut_config & NCUT_HIDE_ICON) == NCUT_HIDE_ICON) {
			CheckBox cb = (CheckBox) findViewById(R.id.cbIcon);
			cb.setChecked(true);
		}
	}
}
