/*
 * Shows a blurred dialog of up to ten shortcut buttons, driven by the slot assignments saved under
 * "NCUT_PREFS". The nested Controller activity reads the ten slots and draws each button from the
 * live state of its toggle or from the assigned app. Empty slots are hidden. A tap on a button
 * runs that slot's action: it toggles a setting, opens a settings screen, locks the device or
 * launches the app, and then the dialog closes. The outer DeviceAdminReceiver is the component
 * named in device-admin requests and lock checks.
 */
package com.ixvonor.ncut;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * Serves as the device-admin component; the lock-screen shortcut only works once this receiver is
 * an active admin.
 */
public class NCutSelect extends DeviceAdminReceiver {	
	
	/**
	 * Built from the ten saved slots each time it is created, so button icons reflect the toggle
	 * states at that moment.
	 */
	public static class Controller extends Activity {
		/**
		 * Per-slot token or package name, loaded in onCreate and read again by btnListener.
		 */
		String[] pkgNcut = new String[10];
		
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, 
									 WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			
				setContentView(R.layout.ncut);
			
				// The banner is appended to the dialog layout and released in onDestroy.
				adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
				LinearLayout layout = (LinearLayout)findViewById(R.id.NCutLinLyt);
				layout.addView(adView);
				adView.loadAd(new AdRequest());
				
				// Reads the same keys that NCut.savePrefs writes, btn01..btn09 and btn10. Missing
				// keys default to empty.
				SharedPreferences sharedPref = getSharedPreferences("NCUT_PREFS", MODE_PRIVATE);
				for (int i = 0; i < 9; i++)
					pkgNcut[i] = sharedPref.getString(String.format("btn0%1d_pkgName", i+1),"");
				pkgNcut[9] = sharedPref.getString("btn10_pkgName","");
				Resources res = getResources();
			
				// Each branch picks the icon and label for the slot's token, and a slot with no
				// assignment is hidden.
				for (int i = 0; i < btnId.length; i++) {
					Button btn = (Button)findViewById(btnId[i]);
					if (pkgNcut[i].equals("#ncut_home"))
						btnUpdate(btn, res.getDrawable(R.drawable.homescreen), "Home");	
					else if (pkgNcut[i].equals("#ncut_network")) {
						// Only NETWORK_TYPE_UMTS counts as 3G; any other network type shows the 2G
						// icon.
						boolean isConnected3G = false;
						TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS)
							isConnected3G = true;
						Drawable drw;
						if (isConnected3G)
							drw = res.getDrawable(R.drawable.network3g);
                            else
							drw = res.getDrawable(R.drawable.network2g);
                            btnUpdate(btn, drw, "Network");
					}
					else if (pkgNcut[i].equals("#ncut_lockscr")) {
						btnUpdate(btn, res.getDrawable(R.drawable.lockscr), "Lock Scr");
					
						// Ask the user for device admin rights so the lock screen
						// shortcut can lock the device.
						DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(
												   Context.DEVICE_POLICY_SERVICE);
						// Names the outer receiver class, which is the component the admin grant
						// belongs to.
						ComponentName mDeviceAdminNCut = new ComponentName(this, NCutSelect.class);
						boolean active = mDPM.isAdminActive(mDeviceAdminNCut);
						// Admin rights are requested each time the dialog opens while they are not
						// granted.
						if(!active) {
							Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
							intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdminNCut);
							startActivityForResult(intent,1);
						}
					}
					else if (pkgNcut[i].equals("#ncut_wifi")) {
						WifiManager wifi = (WifiManager)getBaseContext().getSystemService(Context.WIFI_SERVICE);
						Drawable drw;
						if (wifi.isWifiEnabled())
							drw = res.getDrawable(R.drawable.wifi1);
						else
							drw = res.getDrawable(R.drawable.wifi0);
						btnUpdate(btn, drw, "WiFi");
					}
					else if (pkgNcut[i].equals("#ncut_bluetooth")) {
						BluetoothAdapter mBA = BluetoothAdapter.getDefaultAdapter();
						Drawable drw; 
						// A null adapter means the device has no Bluetooth, and that case shows
						// the off icon.
						if ((mBA !=null) && (mBA.isEnabled()))
							drw = res.getDrawable(R.drawable.bluetooth1);
						else
							drw = res.getDrawable(R.drawable.bluetooth0);
						btnUpdate(btn, drw, "Bluetooth");
					}
					else if (pkgNcut[i].equals("#ncut_gps")) {
						LocationManager mLM = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
						Drawable drw;
						if (mLM.isProviderEnabled(LocationManager.GPS_PROVIDER))
							drw = res.getDrawable(R.drawable.gps1);
						else
							drw = res.getDrawable(R.drawable.gps0);
						btnUpdate(btn, drw, "GPS");
					}
					else if (pkgNcut[i].equals("#ncut_plane")) {
						// A missing airplane-mode setting defaults to 0 and shows as off.
						boolean isEnabled = Settings.System.getInt(getContentResolver(), 
																   Settings.System.AIRPLANE_MODE_ON, 0) == 1;
						Drawable drw; 
						if(isEnabled)
							drw = res.getDrawable(R.drawable.plane1);
						else
							drw = res.getDrawable(R.drawable.plane0);
						btnUpdate(btn, drw, "Airplane mode");
					}
					else if (pkgNcut[i].equals("#ncut_rotate")) {
						// Without a default, getInt throws when the setting is absent. The button
						// then keeps its layout icon and text.
						try {
							boolean isOn = Settings.System.getInt(getContentResolver(), 
																  Settings.System.ACCELEROMETER_ROTATION) == 1;
							Drawable drw; 
						    if(isOn)
								drw = res.getDrawable(R.drawable.rotate1);
							else
                                drw = res.getDrawable(R.drawable.rotate0);
							btnUpdate(btn, drw, "Auto Rotation");
						} catch (SettingNotFoundException e) {
							e.printStackTrace();
						}
					}
					else if (pkgNcut[i].equals("#ncut_silent")) {
						AudioManager mAM = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
						Drawable drw;
						// Only RINGER_MODE_NORMAL shows the sound-on icon; both vibrate and silent
						// show silent1.
						if (mAM.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
							drw = res.getDrawable(R.drawable.silent0);
						else
							drw = res.getDrawable(R.drawable.silent1);
						btnUpdate(btn, drw, "Silent");
					}
					else if (!pkgNcut[i].equals("")) {
						try {
							PackageManager pm = getPackageManager();
							// An uninstalled package throws here, and the button is left as it is
							// in the layout.
							Drawable drw = pm.getApplicationIcon(pkgNcut[i]);
							CharSequence label = pm.getApplicationLabel(pm.getApplicationInfo(pkgNcut[i], 0));
							btnUpdate(btn, drw, label);
						} catch (NameNotFoundException e) {
							e.printStackTrace();
						}
					} else {
						// GONE removes the empty slot from the layout, so the visible buttons
						// close up.
						btn.setVisibility(Button.GONE);
					}
					btn.invalidate();
				}			
		}
		
		/**
		 * Sets the top icon and the label, and makes the button visible again.
		 */
		private void btnUpdate(Button btn, Drawable icon, CharSequence text) {
			btn.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
			btn.setText(text);
			btn.setVisibility(Button.VISIBLE);
		}
		
		// Ad banner
		AdView adView;
		
		@Override
		public void onDestroy() {
			// Releases the ad view created in onCreate before the activity is torn down.
			adView.destroy();
			super.onDestroy();
		}

		final static int[] btnId = {R.id.NCutDialogBtn01, R.id.NCutDialogBtn02, R.id.NCutDialogBtn03,
									R.id.NCutDialogBtn04, R.id.NCutDialogBtn05, R.id.NCutDialogBtn06,
									R.id.NCutDialogBtn07, R.id.NCutDialogBtn08, R.id.NCutDialogBtn09,
									R.id.NCutDialogBtn10};
	
		/**
		 * Runs the action of the tapped slot, found by matching the view id against btnId.
		 */
		public void btnListener(View vw) {
			int vwId, idx = -1;
			vwId = vw.getId();
		
			for(int i=0; i < btnId.length; i++) {
				if (btnId[i] == vwId) {
					idx = i;
					break;
				}
			}
			
			// An id outside btnId leaves idx at -1, so nothing runs and the dialog stays open.
			if (idx > -1) {
				if (pkgNcut[idx].equals("#ncut_home")) {
					Intent mHome = new Intent(Intent.ACTION_MAIN);
					mHome.addCategory(Intent.CATEGORY_HOME);
					startActivity(mHome);
				}
				else if (pkgNcut[idx].equals("#ncut_network")) {
					Intent mIntent = new Intent(Intent.ACTION_MAIN);
					// Opens the phone app's settings activity by its explicit component name.
					mIntent.setComponent(new ComponentName("com.android.phone","com.android.phone.Settings"));
					startActivity(mIntent);
				}
				else if (pkgNcut[idx].equals("#ncut_lockscr")) {
					DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(
											   Context.DEVICE_POLICY_SERVICE);
					ComponentName mDeviceAdminNCut = new ComponentName(this,
				   														NCutSelect.class);
					boolean active = mDPM.isAdminActive(mDeviceAdminNCut);
					// Without active admin rights the tap does nothing but close the dialog.
					if(active)
						mDPM.lockNow();
				}
				else if (pkgNcut[idx].equals("#ncut_wifi")) {
					WifiManager wifi = (WifiManager)getBaseContext().getSystemService(Context.WIFI_SERVICE);
					// Flips the current WiFi state and announces the new state in a toast.
					if (wifi.isWifiEnabled()) {
						wifi.setWifiEnabled(false);
						Toast.makeText(this,"WiFi OFF",Toast.LENGTH_SHORT).show();
					} else {
						wifi.setWifiEnabled(true);
						Toast.makeText(this,"WiFi ON",Toast.LENGTH_SHORT).show();
					}
				}
				else if (pkgNcut[idx].equals("#ncut_bluetooth")) {
					BluetoothAdapter mBA = BluetoothAdapter.getDefaultAdapter();
					// A null adapter means no Bluetooth hardware, so only a warning is shown.
					if (mBA == null) {
						Toast.makeText(this, "Your phone does not support Bluetooth ",
						Toast.LENGTH_LONG).show();
					}
					else if (mBA.isEnabled()) {
						mBA.disable();
						Toast.makeText(this,"Bluetooth OFF",Toast.LENGTH_SHORT).show();
					} else {
						mBA.enable();
						Toast.makeText(this,"Bluetooth ON",Toast.LENGTH_SHORT).show();
					}
				}
				else if (pkgNcut[idx].equals("#ncut_gps")) {
					// GPS is not toggled directly; the system location settings screen is opened
					// instead.
					Intent mGPS = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(mGPS);
				}
				else if (pkgNcut[idx].equals("#ncut_rotate")) {
					try {
						boolean isOn = Settings.System.getInt(getContentResolver(), 
															  Settings.System.ACCELEROMETER_ROTATION) == 1;
						// Writes the opposite value, 1 becomes 0 and 0 becomes 1. If the setting
						// is absent, nothing changes.
						if(isOn) {
							Settings.System.putInt(getContentResolver(), 
												   Settings.System.ACCELEROMETER_ROTATION, 0);
							Toast.makeText(this,"Auto-Rotate OFF",Toast.LENGTH_SHORT).show();
						} else {
							Settings.System.putInt(getContentResolver(), 
												   Settings.System.ACCELEROMETER_ROTATION, 1);
							Toast.makeText(this,"Auto-Rotate ON",Toast.LENGTH_SHORT).show();
						}
					} catch  (SettingNotFoundException e) {
						e.printStackTrace();
					}
				}
				else if (pkgNcut[idx].equals("#ncut_silent")) {
					AudioManager mAM = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
					// Normal mode switches to vibrate. Any other mode, silent or vibrate, switches
					// back to normal.
					if (mAM.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
						mAM.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
						Toast.makeText(this,"Silent/Vibrate",Toast.LENGTH_SHORT).show();
					} else {
						mAM.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
						Toast.makeText(this,"Ring Tone",Toast.LENGTH_SHORT).show();
					}
				}
				else if (pkgNcut[idx].equals("#ncut_plane")) {
						boolean isEnabled = Settings.System.getInt(getContentResolver(), 
						Settings.System.AIRPLANE_MODE_ON, 0) == 1;
						// Writes the inverted value, so 0 becomes 1 and 1 becomes 0.
						Settings.System.putInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 
						isEnabled ? 0 : 1);
						// Broadcast the airplane mode change
						Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
						// "state" carries the new airplane-mode value, the inverse of what was
						// read.
						intent.putExtra("state", !isEnabled);
						sendBroadcast(intent);
				}
				else if (!pkgNcut[idx].equals("")) {
					Intent mIntent = getPackageManager().getLaunchIntentForPackage(pkgNcut[idx]);
					// An uninstalled app has no launch intent, and its tap only closes the dialog.
					if (mIntent != null)
						startActivity(mIntent);
				} else {
					// Reached when the slot is empty.
					Toast.makeText(this, "Run NCut2 Configure to define an application shortcut.",
								   Toast.LENGTH_SHORT).show();
				}
				// Every matched button, whatever its action, closes the dialog.
				finish();
				}
			}
		}
}
