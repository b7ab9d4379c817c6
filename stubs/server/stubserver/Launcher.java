// The start of the program here: the host's part only. It starts the stand-in server, launches
// ru.britevio.valentine.StartScreen in Robolectric (the Android host) with the app's manifest, resources
// and assets, grants the storage permission at the prompt as a user would, lets the home screen load from
// the server and writes a PNG of the screen. Run by start.sh; not part of the test run.
package stubserver;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import ru.britevio.valentine.StartScreen;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(80, 443, new File("target/stub-work"));
		ActivityController<StartScreen> screen = Robolectric.buildActivity(StartScreen.class).setup();
		Activity home = screen.get();
		PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
		if (asked != null) { // the system's prompt covers the screen; the user grants
			screen.pause();
			shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
					new int[] {PackageManager.PERMISSION_GRANTED});
			screen.resume();
		}
		LinearLayout film = home.findViewById(ru.britevio.valentine.R.id.linearis);
		// the film of best pictures, then its thumbnails' pictures, arrive from the server (20 s at most)
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !loaded(film); ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the banner slides in
		View root = home.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot)); // starts the views' animations
		// the window's drawing time is now, past the animations' ends: views are drawn where they end
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Field info = View.class.getDeclaredField("mAttachInfo");
		info.setAccessible(true);
		Object attach = info.get(root);
		Field time = attach.getClass().getDeclaredField("mDrawingTime");
		time.setAccessible(true);
		time.setLong(attach, SystemClock.uptimeMillis());
		shot.eraseColor(0);
		root.draw(new Canvas(shot));
		File png = new File("target/start-screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Home screen (" + (film == null ? 0 : film.getChildCount())
				+ " items in the film of best pictures) written to " + png);
		server.stop();
	}

	/** The film has its pictures: items, and each thumbnail (tagged with its picture) shows a bitmap. */
	private static boolean loaded(LinearLayout film) {
		if (film == null || film.getChildCount() == 0)
			return false;
		for (int i = 0; i < film.getChildCount(); i++) {
			View v = film.getChildAt(i);
			if (v.getTag() != null && !(((ImageView) v).getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap() != null))
				return false;
		}
		return true;
	}
}
