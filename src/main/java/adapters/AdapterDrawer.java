/*
 * Builds the navigation drawer's rows from a label array: position 0 is an unclickable header with
 * its own layout, and every other position is a menu entry highlighted when it equals
 * HomeActivity.currentPos. Two view types make ListView recycle header and item rows separately,
 * so a convertView and its ViewHolder tag only come back to a row of the same type.
 */
package adapters;

import activities.HomeActivity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.multiwizz.envoyersmspro.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AdapterDrawer extends ArrayAdapter<String> {
	private String[] _names;
	private Context _context;

	public AdapterDrawer(Context context, int resource, String[] names) {
		super(context, resource, names);
		_names = names;
		_context = context;
	}

	/**
	 * Keeps the row's TextView, found once when the row is inflated and stored as the view's tag.
	 */
	static class ViewHolder {
		TextView item;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 gives type 0 (header); any other, such as 3, gives type 1 (menu item).
		return (position == 0) ? 0 : 1;
	}

	@Override
	public int getCount() {
		return _names.length;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// The header type is disabled, so ListView does not deliver clicks for row 0.
		return getItemViewType(position) != 0;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup vG) {
		LayoutInflater mInflater = ((Activity) getContext()).getLayoutInflater();
		View v;
		ViewHolder viewH;

		if (convertView == null) {
			// The item layout is inflated first; for the header case it is then replaced by the
			// header layout.
			v = mInflater.inflate(R.layout.template_one_item_drawer, vG, false);
			viewH = new ViewHolder();
			final int viewT = getItemViewType(pos);
			switch (viewT) {
				// The header row's TextView is disabled as well, on top of the adapter's
				// isEnabled.
				case 0 :
					// header row uses its own layout
					v = mInflater.inflate(R.layout.header_menu, null);
					viewH.item = (TextView) v.findViewById(R.id.titleheader);
					viewH.item.setEnabled(false);

					break;
				case 1 :
					viewH.item = (TextView) v.findViewById(R.id.title);
					break;
			}

			v.setTag(viewH);
		} else {
			viewH = (ViewHolder) convertView.getTag();
			v = convertView ;
		}

		// The header keeps the text from its own layout; the other labels get two leading spaces.
		if (pos != 0) {
			viewH.item.setText("  " + getItem(pos));
		}

		// Only menu rows are painted: the row at currentPos gets the selected drawable and white
		// text, and the others get the unselected drawable and dark gray text, which also resets a
		// recycled row.
		if (HomeActivity.currentPos == pos && getItemViewType(pos) != 0) {
			viewH.item.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.leftmenuselected));
			viewH.item.setTextColor(_context.getResources().getColor(R.color.white));
		} else if (getItemViewType(pos) != 0) {
			viewH.item.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.leftmenuunselected));
			viewH.item.setTextColor(_context.getResources().getColor(R.color.darker_gray));
		}

		return v;
	}

}
