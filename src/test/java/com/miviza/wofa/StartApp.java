/*
 * Runs the app in real time from a launcher intent and saves a PNG of each new screen it reaches.
 * The loop steps Host until the time set by wofa.seconds runs out or no activity is current. A
 * screen counts as new when screenName() returns a different name from the last one, and only then
 * is it left to settle and written out by save().
 */
package com.miviza.wofa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.miviza.wofa.activity.SplashActivity;
import com.miviza.wofa.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The start command (README): starts the stand-in server, launches the app as the launcher does,
 * runs it in real time for -Dwofa.seconds (default 30), and prints and saves (target/screens/)
 * each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		Host.boot();
		Host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		File screens = new File("target/screens");
		screens.mkdirs();
		// Integer.getInteger falls back to 30 when the property is missing or not a number, which
		// puts the end 30000 ms ahead.
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("wofa.seconds", 30);
		String shown = null;
		int count = 0;
		while (System.currentTimeMillis() < end && Host.current() != null) {
			Host.step();
			String screen = screenName(Host.current());
			if (!screen.equals(shown)) {
				shown = screen;
				Host.run(2000); // let the screen's animations end before it is saved
				// Numbered in order of appearance, e.g. 01-SplashActivity.png; a screen reached
				// again after another one is saved again under a new number.
				File png = new File(screens, String.format("%02d-%s.png", ++count, screen));
				save(Host.current(), png);
				System.out.println("Screen: " + screen + " -> " + png);
			}
		}
	}

	/** The activity and its shown fragments, e.g. RegisterActivity+RegisterFragment. */
	private static String screenName(Activity activity) {
		StringBuilder name = new StringBuilder(activity.getClass().getSimpleName());
		// Framework fragments come first, then support-library ones, each only if visible.
		for (android.app.Fragment fragment : activity.getFragmentManager().getFragments())
			if (fragment.isVisible())
				name.append('+').append(fragment.getClass().getSimpleName());
		if (activity instanceof android.support.v4.app.FragmentActivity) {
			java.util.List<android.support.v4.app.Fragment> fragments =
					((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments();
			// Older support libraries may return null here or hold null entries, so both are
			// skipped.
			if (fragments != null)
				for (android.support.v4.app.Fragment fragment : fragments)
					if (fragment != null && fragment.isVisible())
						name.append('+').append(fragment.getClass().getSimpleName());
		}
		return name.toString();
	}

	private static void save(Activity activity, File png) throws IOException {
		View root = activity.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so a view that has not been laid out yields
		// a 1x1 image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
