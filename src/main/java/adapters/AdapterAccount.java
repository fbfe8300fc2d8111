/*
 * Shows a list of account name strings, one per row in template_one_account, with their text set
 * in the Myriad Pro font from the app's assets.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.multiwizz.envoyersmspro.R;

import java.util.List;

public class AdapterAccount extends ArrayAdapter<String> {
	private List<String> _accountsList;
	private Context _context;

	public AdapterAccount(Context context, int resource, List<String> accountsList) {
		super(context, resource, accountsList);
		_accountsList = accountsList;
		_context = context;
	}

	@Override
	public int getCount() {
		// Counts the list passed to the constructor, so changes made to that list appear after
		// notifyDataSetChanged.
		return _accountsList.size();
	}

	@Override
	public long getItemId(int pos) {
		// Every row has id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup vG) {
		if (convertView == null) {
			// Recycled rows are reused; the cast requires the adapter to be built with an Activity
			// as its context.
			convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.template_one_account, vG, false);
		}

		// The font is loaded from assets again on every getView call.
		Typeface font1 = Typeface.createFromAsset(_context.getAssets(), "fonts/MYRIADPRO-REGULAR.OTF");
		TextView textAccount = (TextView) convertView.findViewById(R.id.textAccount);
		textAccount.setText(getItem(pos));
		textAccount.setTypeface(font1);
		return convertView;
	}

}
