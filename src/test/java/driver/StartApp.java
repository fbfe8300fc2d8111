package driver;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.multiwizz.envoyersmspro.R;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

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
			Activity activity = app.launch();
			String login = System.getProperty("login");
			if (login != null && !login.isEmpty()) {
				((EditText) activity.findViewById(R.id.editTextNumber)).setText(login.split(":")[0]);
				((EditText) activity.findViewById(R.id.editTextPass)).setText(login.split(":")[1]);
				activity = app.click(R.id.buttonConnect);
			}
			View root = activity.getWindow().getDecorView();
			List<String> texts = new ArrayList<String>();
			collect(root, texts);
			System.out.println("Screen of " + activity.getClass().getSimpleName() + ":\n  " + String.join("\n  ", texts));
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

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof android.widget.TextView) {
			CharSequence text = ((android.widget.TextView) view).getText();
			CharSequence hint = ((android.widget.TextView) view).getHint();
			if (text.length() > 0) {
				texts.add(text.toString());
			} else if (hint != null) {
				texts.add("(" + hint + ")");
			}
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				collect(((android.view.ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
