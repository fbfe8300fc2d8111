package driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import activities.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import webservice.SmsWebService;

/**
 * Plays the system for the tests: starts the services and activities that the app asks for and
 * runs its background tasks, against the web service stand-in.
 */
public class AppDriver {

	public SmsWebService server;
	public Activity current;
	private int _startId = 0;

	public AppDriver() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		HomeActivity.nCR = null;
		server = SmsWebService.start();
	}

	public void stop() {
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
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			Intent activity = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (service != null) {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
				Robolectric.buildService(cls, service).create().startCommand(0, ++_startId);
			} else if (activity != null && activity.getComponent() != null) {
				current = start(activity);
			} else {
				return current;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public Activity click(int id) throws Exception {
		current.findViewById(id).performClick();
		return run();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Every text shown by the latest dialog, joined by new lines. */
	public static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		List<String> texts = new ArrayList<String>();
		collect(dialog.getWindow().getDecorView(), texts);
		return String.join("\n", texts);
	}

	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
