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
import android.os.Looper;
import android.view.View;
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
		// the film of best pictures, then its thumbnails, arrive from the server
		for (long end = System.currentTimeMillis() + 20000, shown = end; System.currentTimeMillis() < shown; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			if (shown == end && film != null && film.getChildCount() > 0)
				shown = System.currentTimeMillis() + 5000;
		}
		View root = home.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/start-screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Home screen (" + (film == null ? 0 : film.getChildCount())
				+ " items in the film of best pictures) written to " + png);
		server.stop();
	}
}
