/*
 * Lists File campaign entries, one per template_one_file row, showing the campaign name, its
 * number of recipients and a creation date formatted by DataFormater from the stored date with its
 * time cut off.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import classutil.DataFormater;
import classutil.File;

import com.multiwizz.envoyersmspro.R;

import java.util.List;

public class AdapterFile extends ArrayAdapter<File> {
	private List<File> _fList;
	private Context _context;

	public AdapterFile(Context context, int resource, List<File> fList) {
		super(context, resource, fList);
		_fList = fList;
		_context = context;
	}

	static class ViewFile {
		TextView numberRecip;
		TextView nameFile;
		TextView dateCreate;
	}

	@Override
	public int getCount() {
		return _fList.size();
	}

	@Override
	public File getItem(int pos) {
		return _fList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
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
			LayoutInflater mInflater = ((Activity) getContext()).getLayoutInflater();
			view = mInflater.inflate(R.layout.template_one_file, vG, false);
		}

		// A new holder is made on every call and is not stored as a tag, so the three TextViews
		// are looked up each time.
		ViewFile vF = new ViewFile();
		vF.nameFile = (TextView) view.findViewById(R.id.textViewNameFile);
		vF.numberRecip = (TextView) view.findViewById(R.id.textViewNbRecip);
		vF.dateCreate = (TextView) view.findViewById(R.id.textViewDateCreate);

		vF.nameFile.setText(getItem(pos).getCampaignName());
		// The recipient count is followed by a fixed French suffix, matching the "Créé le" prefix
		// below.
		vF.numberRecip.setText(getItem(pos).getRecipientNumber() + " numéros de mobile.");
		String date;
		// The date must be at least 9 characters long, or the substring throws; a 19-character
		// date with its time keeps its first 10 characters.
		date = getItem(pos).getCampaignDate();
		// drop the trailing " HH:mm:ss"
		date = date.substring(0, date.length() - 9);
		vF.dateCreate.setText("Créé le " + DataFormater.getFormatedDate(date, _context));

		return view;
	}

}
