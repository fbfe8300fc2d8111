/*
 * Shows a list of strings, one per row in template_one_item_qustom_list, reading each row's text
 * straight from the list given to the constructor.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.multiwizz.envoyersmspro.R;

import java.util.List;

public class AdapterQustomItem extends ArrayAdapter<String> {
	private List<String> _sList;


	public AdapterQustomItem(Context context, int resource, List<String> sList) {
		super(context, resource, sList);
		_sList = sList;

	}

	static class ViewFile {
		TextView numberRecip;
		TextView nameFile;
		TextView dateCreate;
	}

	@Override
	public int getCount() {
		return _sList.size();
	}

	@Override
	public String getItem(int pos) {
		// Returns the element of the held list, so any edit to that list shows after
		// notifyDataSetChanged.
		return _sList.get(pos);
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
	public View getView(final int pos, View convertView, ViewGroup vG) {
		View view = convertView;
		if (view == null) {
			// A recycled row is reused; the cast requires the adapter's context to be an Activity.
			LayoutInflater mInflater = ((Activity) getContext()).getLayoutInflater();
			view = mInflater.inflate(R.layout.template_one_item_qustom_list, vG, false);
		}

		TextView tV = (TextView) view.findViewById(R.id.textItemQustom);
		tV.setText(getItem(pos));

		return view;
	}
}
