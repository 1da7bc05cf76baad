/*
 * Picks a BitmapFactory down-sampling factor from the outWidth and outHeight in options, which a
 * bounds-only decode must fill first.
 */
package com.obvizo.mygoodbarber.common.utils;

import android.graphics.BitmapFactory;

import com.obvizo.v2.core.common.utils.GBLog;

public class MathUtils {
	/**
	 * Each side's ratio to its target is rounded and the smaller is kept: 1200x900 against 300x300
	 * gives ratios 4 and 3, hence 3. An image already within both bounds returns 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth)
		{
			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Keep the smaller ratio
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

			GBLog.d("calculateInSampleSize", "reqWidth:" + reqWidth);
			GBLog.d("calculateInSampleSize", "reqHeight:" + reqHeight);
			GBLog.d("calculateInSampleSize", "width:" + width);
			GBLog.d("calculateInSampleSize", "height:" + height);
			GBLog.d("calculateInSampleSize", "heightRatio:" + heightRatio);
			GBLog.d("calculateInSampleSize", "widthRatio:" + widthRatio);
		}

		return inSampleSize;
	}
}
