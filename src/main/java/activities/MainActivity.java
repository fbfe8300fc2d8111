/*
 * Runs the login screen. It starts network tracking, reconnects on its own when the LOGIN
 * preferences hold Connected, and otherwise waits for the connect button. connect() checks the
 * network flag and the fields, shows a progress dialog and passes the credentials to
 * ConnectionService. The outcome comes back as a MAINA broadcast whose response extra
 * manageRedirection() parses: it opens ChoiceProfileActivity or HomeActivity, or shows an alert.
 * _idAccount carries the account chosen in connect() over to that later callback.
 */
package activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import broadcast.NetworkChangeReceiver;

import classutil.Info;
import classutil.ProgressTaskFragment;
import classutil.TemplateDialog;

import com.multiwizz.envoyersmspro.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.ConnectionService;

/**
 * Ecran de connexion : point d'entrée de l'appli et retour après la déconnexion.
 */
public class MainActivity extends Activity {

	/**
	 * Replaced on each connect() that passes its checks; the ProgressTaskFragment built with it
	 * closes it when ConnectionService answers.
	 */
	public static ProgressDialog dialog = null;
	public static BroadcastReceiver mR;

	private SharedPreferences _preferences;
	private String _idAccount;

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while resumed, so a reply that arrives while another activity is on top
		// is not handled here; onPause unregisters this same instance.
		mR = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				manageRedirection(intent.getStringExtra("response"));
			}
		};
		registerReceiver(mR, new IntentFilter("android.intent.action.MAINA"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mR);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The connectivity receiver is created once, registered on the application context and
		// shared through HomeActivity.nCR; calling onReceive with a null intent sets isConnected
		// at once instead of waiting for the first broadcast, which the receiver allows because it
		// ignores the intent.
		if (HomeActivity.nCR == null) {
			HomeActivity.nCR = new NetworkChangeReceiver();
			getApplicationContext().registerReceiver(HomeActivity.nCR, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		HomeActivity.nCR.onReceive(this, null);

		_preferences = getSharedPreferences("LOGIN", MODE_PRIVATE);
		final EditText number = (EditText) findViewById(R.id.editTextNumber);
		final EditText pass = (EditText) findViewById(R.id.editTextPass);
		Button bConnect = (Button) findViewById(R.id.buttonConnect);

		bConnect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				connect(number.getText().toString(), pass.getText().toString(), null);
			}
		});

		// Saved session: reconnects with the stored number, password and account id, and the
		// stored id lets manageRedirection skip the account choice.
		if (_preferences.getString("ConnectState", "").equals("Connected")) {
			connect(_preferences.getString("Number", ""), _preferences.getString("Pass", ""),
					_preferences.getString("IdAccount", null));
		}
	}

	private void connect(String numberId, String pass, String idAccount) {
		// Offline is checked before empty fields, and a request starts only when both checks pass.
		if (!NetworkChangeReceiver.isConnected) {
			TemplateDialog.showAlertConnectionLost(this);
		} else if (numberId.length() == 0 || pass.length() == 0) {
			TemplateDialog.showAlertEmptyFields(this);
		} else {
			// Kept for manageRedirection, which runs later from the broadcast; null means no
			// account has been picked yet.
			_idAccount = idAccount;
			dialog = new ProgressDialog(this);
			dialog.setMessage(getResources().getString(R.string.dialog_loading));
			new ProgressTaskFragment(dialog).execute();

			Intent intentC = new Intent(this, ConnectionService.class);
			intentC.putExtra("numberId", numberId);
			intentC.putExtra("pass", pass);
			intentC.putExtra("idAccount", idAccount);
			intentC.putExtra("mode", "main");
			startService(intentC);
		}
	}

	private void manageRedirection(String response) {
		// The literal error string, which ThreadConnection yields on IOException, means the call
		// failed; any other reply must be JSON, or the catch shows the same failure alert.
		if (response.equals("error")) {
			TemplateDialog.showAlertConnectionFailed(this);
			return;
		}
		try {
			JSONObject rep = new JSONObject(response);
			if (!rep.getString("status").equals("success")) {
				TemplateDialog.showAlertWrongLog(this);
				return;
			}
			JSONArray accounts = rep.getJSONArray("accounts");
			boolean accountChosen = _idAccount != null && _idAccount.length() > 0;
			// Several accounts and none chosen: a login with 2 accounts and no saved id opens the
			// profile chooser with the raw response and stops here.
			if (accounts.length() > 1 && !accountChosen) {
				Intent iChoice = new Intent(this, ChoiceProfileActivity.class);
				iChoice.putExtra(ChoiceProfileActivity.CONTACT, response);
				startActivity(iChoice);
				return;
			}
			SharedPreferences.Editor editor = _preferences.edit();
			// With one account and no id, the first account is taken and Profile index 0 is
			// stored; an empty accounts array makes getJSONObject(0) throw, which lands in the
			// catch.
			if (!accountChosen) {
				_idAccount = accounts.getJSONObject(0).getString("account_id");
				editor.putInt("Profile", 0);
			}
			editor.putString("ConnectState", "Connected");
			editor.putString("IdAccount", _idAccount);
			editor.apply();
			// From here on, calls authenticate with the password suffixed by :accountId, the same
			// form ThreadConnection builds.
			Info.setPass(Info.getPass() + ":" + _idAccount);

			Intent iAccueil = new Intent(this, HomeActivity.class);
			iAccueil.putExtra(HomeActivity.CONTACT, response);
			startActivity(iAccueil);
		} catch (JSONException e) {
			e.printStackTrace();
			TemplateDialog.showAlertConnectionFailed(this);
		}
	}
}
