// Stand-in for the ad SDK's banner size: only the constant that the app names.
package com.google.ads;

public class AdSize
{
	/**
	 * Carries no dimensions here; the SDK's BANNER is 320 by 50 dp.
	 */
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
