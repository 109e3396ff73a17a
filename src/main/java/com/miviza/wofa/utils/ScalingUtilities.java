package com.miviza.wofa.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.miviza.wofa.enums.GeneralEnums;

/**
 * Scales pictures to the size of the view that shows them.
 */
public class ScalingUtilities {

	/**
	 * CROP scales the picture to fill dstWidth x dstHeight and cuts off what sticks out, keeping the
	 * centre; the result has exactly the asked size. Any other value (FIT) scales the picture to fit
	 * inside dstWidth x dstHeight keeping its aspect, so the result has the fitted size. A width or
	 * height of 0 throws IllegalArgumentException.
	 */
	public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight,
			GeneralEnums scalingLogic) {
		int srcWidth = unscaledBitmap.getWidth();
		int srcHeight = unscaledBitmap.getHeight();
		Rect srcRect = new Rect(0, 0, srcWidth, srcHeight);
		Rect dstRect;
		// Compared as srcWidth / srcHeight > dstWidth / dstHeight, without divisions.
		boolean srcWider = (long) srcWidth * dstHeight > (long) dstWidth * srcHeight;

		if (scalingLogic == GeneralEnums.CROP) {
			if (srcWider) {
				int cropWidth = Math.round((float) srcHeight * dstWidth / dstHeight);
				int left = (srcWidth - cropWidth) / 2;
				srcRect.set(left, 0, left + cropWidth, srcHeight);
			} else {
				int cropHeight = Math.round((float) srcWidth * dstHeight / dstWidth);
				int top = (srcHeight - cropHeight) / 2;
				srcRect.set(0, top, srcWidth, top + cropHeight);
			}
			dstRect = new Rect(0, 0, dstWidth, dstHeight);
		} else if (srcWider) {
			dstRect = new Rect(0, 0, dstWidth,
					Math.max(1, Math.round((float) dstWidth * srcHeight / srcWidth)));
		} else {
			dstRect = new Rect(0, 0,
					Math.max(1, Math.round((float) dstHeight * srcWidth / srcHeight)), dstHeight);
		}

		Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaledBitmap);
		canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaledBitmap;
	}
}
