/*
 * Builds the activity, draws its decor view into an ARGB bitmap of the same size using native
 * graphics, and saves the result as a full-quality PNG.
 */
package com.app.free.studio.lockscreen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the lock screen under Robolectric and writes what it shows to
 * target/lock_screen.png. Run it with `mvn -B test -Dtest=LockScreenRun`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenRun {

	@Test
	public void start() throws Exception {
		LockScreenActivity activity = Robolectric.setupActivity(LockScreenActivity.class);
		View screen = activity.getWindow().getDecorView();
		// setupActivity takes the activity to visible, so the decor view is laid out and has a
		// size to copy.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target directory must already exist when the file is opened.
		try (FileOutputStream out = new FileOutputStream("target/lock_screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
