/*
 * Keeps a process-wide isConnected flag in step with the active network. Each connectivity
 * broadcast, or a direct onReceive call, sets it true only when an active network exists and is
 * connected; the intent is never read, so it may be null.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Suit l'état de la connexion de l'appareil à chaque changement.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	public static boolean isConnected = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		isConnected = info != null && info.isConnected();
	}
}
