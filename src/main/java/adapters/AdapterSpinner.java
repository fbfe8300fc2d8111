/*
 * Shows a list of strings as spinner rows, using the spinner_item layout and its textitem TextView
 * for the closed spinner. The drop-down list is left to ArrayAdapter, which uses the resource
 * passed to the constructor.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.multiwizz.envoyersmspro.R;

import java.util.List;

public class AdapterSpinner extends ArrayAdapter<String> {
    private List<String> _itemList;

    public AdapterSpinner(Context context, int resource, List<String> itemList) {
        super(context, resource, itemList);
        _itemList = itemList;
    }


    @Override
    public int getCount() {
        // Counts the list given to the constructor, so the held list and the base ArrayAdapter
        // both read the same items.
        return _itemList.size();
    }

    @Override
    public String getItem(int pos) {
        return _itemList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every item has id 0.
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup vG) {
        if (convertView == null) {
            // The cast requires an Activity context; recycled views are reused as they are, and
            // only their text changes.
            convertView = ((Activity) getContext()).getLayoutInflater().inflate(
                    R.layout.spinner_item, vG, false);
        }
        TextView txt = (TextView) convertView.findViewById(R.id.textitem);
        txt.setText(getItem(pos));

        return convertView;
    }

}
