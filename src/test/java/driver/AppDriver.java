package driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.multiwizz.envoyersmspro.R;

import activities.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import webservice.SmsWebService;

/**
 * Plays the system for the tests: starts the services and activities that the app asks for and
 * runs its background tasks, against the web service stand-in, which it starts for each test.
 */
public class AppDriver extends ExternalResource {

	public SmsWebService server;
	public Activity current;
	private ActivityController<? extends Activity> _controller;
	private PausedExecutorService _background = new PausedExecutorService();
	private int _startId = 0;

	@Override
	protected void before() throws Exception {
		// AsyncTasks queue on a paused executor, so run() decides when they execute.
		ShadowPausedAsyncTask.overrideExecutor(_background);
		// MainActivity registers the network receiver only when this is null; the reset gives each
		// test its own.
		HomeActivity.nCR = null;
		server = SmsWebService.start();
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Launches the manifest's launcher activity and runs what follows. */
	public Activity launch() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		current = start(launch);
		return run();
	}

	/** Runs what the app asked for until it is idle; returns the activity on top. */
	@SuppressWarnings("unchecked")
	public Activity run() throws Exception {
		// Order: main looper, then background tasks, then one pending service, then one pending
		// activity. Any progress restarts the loop; it ends when nothing is left.
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (_background.runAll() > 0) {
				continue;
			}
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null) {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
				// Start ids rise with each service started during the test.
				Robolectric.buildService(cls, service).create().startCommand(0, ++_startId);
				continue;
			}
			Intent activity = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// An intent with no component, such as a link, is consumed and not started.
			if (activity == null || activity.getComponent() == null) {
				return current;
			}
			current = start(activity);
		}
	}

	/** Starts an activity over the current one, which goes to the background as on a phone. */
	@SuppressWarnings("unchecked")
	private Activity start(Intent intent) throws Exception {
		if (_controller != null) {
			// The previous activity is paused and stopped, not destroyed, as under a new screen on
			// a phone.
			_controller.pause().stop();
		}
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		_controller = Robolectric.buildActivity(cls, intent).setup();
		return _controller.get();
	}

	/** Types the login on the launcher's form and connects. */
	public Activity logIn(String number, String pass) throws Exception {
		Activity main = launch();
		((EditText) main.findViewById(R.id.editTextNumber)).setText(number);
		((EditText) main.findViewById(R.id.editTextPass)).setText(pass);
		return click(R.id.buttonConnect);
	}

	/** Starts the app with a connection saved by an earlier run, for an account of a login. */
	public Activity logInSaved(String number, String pass, String accountId) throws Exception {
		// commit() writes before launch() reads the preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN", 0).edit()
				.putString("ConnectState", "Connected").putString("Number", number)
				.putString("Pass", pass).putString("IdAccount", accountId).commit();
		return launch();
	}

	public Activity back() throws Exception {
		current.onBackPressed();
		return run();
	}

	/** Opens a drawer entry as a user does: opens the drawer, taps its row, lets it close. */
	public Activity drawer(int position) throws Exception {
		tapDrawer(position);
		return run();
	}

	/** The same, leaving what the screen starts in the background not yet done. */
	public void tapDrawer(int position) {
		HomeActivity.openDrawer();
		frames();
		ListView nav = HomeActivity._navList;
		// getChildAt counts only visible rows, hence the first visible position is subtracted.
		nav.performItemClick(nav.getChildAt(position - nav.getFirstVisiblePosition()), position, 0);
		frames();
	}

	/** Draws a second of frames, as the system does while the drawer slides. */
	public void frames() {
		View root = current.getWindow().getDecorView();
		// A zero-sized root makes createBitmap throw, so the window must be laid out first.
		android.graphics.Canvas canvas = new android.graphics.Canvas(
				android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
		// 60 frames of 16 ms, about one second, enough for the drawer to finish sliding.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
			root.draw(canvas);
		}
	}

	/** Calls the stand-in directly, as another client of the account would. */
	public String call(String credentials, String callAndQuery) throws Exception {
		java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(
				System.getProperty("server.url") + callAndQuery).openConnection();
		connection.setRequestMethod("POST");
		// The raw credentials are Base64-encoded here, e.g. "0600000001:secret1:11".
		connection.setRequestProperty("Authorization", "Basic "
				+ java.util.Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")));
		try (java.util.Scanner in = new java.util.Scanner(connection.getInputStream(), "UTF-8")) {
			// The "\A" delimiter reads the whole body as one token; an empty body throws
			// NoSuchElementException.
			return in.useDelimiter("\\A").next();
		}
	}

	/** Taps a view and returns the intent of the activity it asked for, without starting it. */
	public Intent clickForIntent(int id) {
		current.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Null when nothing was started. The intent is taken off the queue, so run() will not
		// start it.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	public Activity click(int id) throws Exception {
		current.findViewById(id).performClick();
		return run();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Every text shown by the latest dialog, joined by new lines. */
	public static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return String.join("\n", texts(dialog.getWindow().getDecorView()));
	}

	/** The item list of the latest dialog. */
	public static ListView dialogList() {
		return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
	}

	/**
	 * Depth-first; returns the first match, or null.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The texts shown under a view, in screen order; an empty field shows its hint in brackets. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Hidden views and everything under them contribute nothing.
		if (!view.isShown()) {
			return texts;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			// A non-empty text wins over the hint.
			if (text.length() > 0) {
				texts.add(text.toString());
			} else if (hint != null) {
				texts.add("(" + hint + ")");
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}
}
