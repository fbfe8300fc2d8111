/*
 * Backs an expandable list of messages: each group is a header string, and each group has exactly
 * one child, the string at the same index in a second list. Child texts are refilled in place, or
 * reset to placeholder strings while data is being fetched; after either call, the caller must
 * refresh the list view. Group headers are bolded up to the "Message :" marker, and their
 * background shows whether the group is expanded.
 */
package adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.multiwizz.envoyersmspro.R;

import java.util.ArrayList;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context _context;
	private List<String> _listDataHeader; // header titles
	// one child text per group
	private List<String> _listDataChild;

	@SuppressLint("NewApi")
	public ExpandableListAdapter(Context context, List<String> listDataHeader,
			List<String> listChild) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChild;
	}

	public void refill(List<String> statsRefil) {
		// The list is cleared and filled in place so that references held by the caller stay
		// valid; the caller still has to call notifyDataSetChanged. The new texts are copied
		// first, as they may be the very list this adapter holds.
		statsRefil = new ArrayList<String>(statsRefil);
		// Clearing before addAll makes the child list match the new texts exactly; for example, 5
		// old entries and 3 new ones leave 3.
		this._listDataChild.clear();
		this._listDataChild.addAll(statsRefil);

	}

	/**
	 * Each index listed in ind gets the getting_stats text, and every other index gets
	 * message_pending: with 3 children and ind = [1], the result is pending, getting, pending. A
	 * null ind throws on the first check, which is caught with the list left unchanged.
	 */
	public void resetChild(List<Integer> ind) {

		try {
			for (int i = 0; i < _listDataChild.size(); i++) {
				if (ind.contains(i)) {
					_listDataChild.set(
							i,
							_context.getResources().getString(
									R.string.getting_stats));
				} else {
					_listDataChild.set(i, _context.getResources().getString(
							R.string.message_pending));
				}

			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();

		} catch (NullPointerException e2) {
			e2.printStackTrace();

		}
	}

	/**
	 * The child is looked up by group index only, since each group has one child; an index past
	 * the child list's end returns null, and the child row is then shown with a null text.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		Object s = null;
		try {
			s = _listDataChild.get(groupPosition);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();

		}
		return s;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is its position, which is always 0 here.
		return childPosition;
	}

	/**
	 * Inflates list_messages_hide when no row is recycled and puts the group's single child text
	 * in it.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final String childText = (String) getChild(groupPosition, childPosition);

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_messages_hide,
					null);
		}

		TextView txtListChild = (TextView) convertView
				.findViewById(R.id.textViewMessageHide);
		txtListChild.setText(childText);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A fixed single child per group pairs group i with element i of the child list.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {

		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@SuppressLint("NewApi")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// The header text is wrapped so that part of it can be bolded.
		SpannableString headerTitle = new SpannableString(
				(String) getGroup(groupPosition));
		// The bold span runs from the start to the "Message :" marker; when the marker is missing,
		// indexOf gives -1, setSpan throws, and the catch applies a fixed-length bold span
		// instead.
		try {
			// bold everything before the message text
			headerTitle.setSpan(new StyleSpan(Typeface.BOLD), 0,
					headerTitle.toString().indexOf("Message :"), 0);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			headerTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, 71, 0);

		}
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_messages_show,
					null);
		}
		LinearLayout lS = (LinearLayout) convertView
				.findViewById(R.id.listMessageShow);
		TextView lblListHeader = (TextView) convertView
				.findViewById(R.id.textViewMessageShow);
		lblListHeader.setText(headerTitle);
		// An expanded group gets the selected-top background, which joins visually with its child
		// row, and a collapsed one gets the unselected background.
		if (isExpanded) {
			lS.setBackgroundDrawable(_context.getResources().getDrawable(
					R.drawable.historyfieldsselectedtop1));
		} else {
			lS.setBackgroundDrawable(_context.getResources().getDrawable(
					R.drawable.historyfieldsunselected1));

		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, which change when the lists change, so they are reported as not
		// stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
