/*
 * Fills a grid with a fixed array of drawables, one square ImageView per cell, and reuses views
 * the grid hands back for recycling.
 */
package com.ixvonor.ncut;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Adapter of the setup screen's grid. Cell i shows icons[i], the same index that the grid's
 * click listener reads from pkgName and pkgIcon. A null icon shows an empty cell.
 */
public class NCutAppsAdapter extends BaseAdapter
{
	private Context mContext;
	private Drawable[] mIcons;

	public NCutAppsAdapter(Context c, Drawable[] icons) {
		mContext = c;
		mIcons = icons;
	}

	public int getCount() {
		return mIcons.length;
	}

	public Object getItem(int position) {
		return mIcons[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			// 48 density-independent pixels per side, so a density of 2.0 gives 96 px; the int
			// cast drops any fraction.
			int size = (int)(48 * mContext.getResources().getDisplayMetrics().density);
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new GridView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView = (ImageView)convertView;
		}
		// Set on every call, for new and recycled views alike, so a reused view never keeps the
		// icon of the cell it showed before.
		imageView.setImageDrawable(mIcons[position]);
		return imageView;
	}
}
