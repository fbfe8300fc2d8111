/*
 * Shows the progress dialog and registers itself on the dialog's context for the MAINA and
 * CHOICE_PROFILE broadcasts. The first such broadcast unregisters it and closes the dialog if the
 * dialog is still showing, so each instance handles a single reply.
 */
package classutil;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Affiche la boîte de progression pendant la connexion et la ferme dès que ConnectionService a
 * répondu.
 */
public class ProgressTaskFragment extends BroadcastReceiver {

	private ProgressDialog _dialog;
	private Context _ctx;

	public ProgressTaskFragment(ProgressDialog dialog) {
		_dialog = dialog;
		_ctx = dialog.getContext();
	}

	public void execute() {
		_dialog.show();
		IntentFilter filter = new IntentFilter("android.intent.action.MAINA");
		filter.addAction("android.intent.action.CHOICE_PROFILE");
		_ctx.registerReceiver(this, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		_ctx.unregisterReceiver(this);
		if (_dialog.isShowing()) {
			_dialog.dismiss();
		}
	}
}
