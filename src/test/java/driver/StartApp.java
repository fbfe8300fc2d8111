package driver;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the web service stand-in and the app from its launcher,
 * prints the texts on the screen and saves its picture as target/screen.png. With
 * -Dlogin=number:password it logs in first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver app = new AppDriver();
		app.before();
		try {
			String login = System.getProperty("login");
			Activity activity = login == null || login.isEmpty() ? app.launch()
					: app.logIn(login.split(":")[0], login.split(":")[1]);
			View root = activity.getWindow().getDecorView();
			System.out.println("Screen of " + activity.getClass().getSimpleName() + ":\n  "
					+ String.join("\n  ", AppDriver.texts(root)));
			Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture saved as target/screen.png");
		} finally {
			app.after();
		}
	}
}
