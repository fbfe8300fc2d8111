/*
 * Builds a Dialog from a vertical layout assembled in the constructor: a title, a 3-pixel divider,
 * a message, a custom panel, a list hidden until items are set, and an OK button. The setters
 * change those views directly and return the builder for chaining, so they take effect before or
 * after create(). create() wraps the layout in an untitled Dialog and makes the button dismiss it.
 */
package customcomponents;

import adapters.AdapterQustomItem;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import classutil.DataFormater;

import com.multiwizz.envoyersmspro.R;

/**
 * Construit les boîtes de dialogue de l'appli : titre en couleur, séparateur, message, vue
 * personnalisée, liste d'éléments et bouton OK.
 */
public class QustomDialogBuilder {

	private Context _context;
	private LinearLayout _root;
	private TextView _title;
	private View _divider;
	private TextView _message;
	private FrameLayout _customPanel;
	private ListView _list;
	private Button _dismissButton;

	public QustomDialogBuilder(Context context) {
		_context = context;
		_root = new LinearLayout(context);
		_root.setOrientation(LinearLayout.VERTICAL);
		// Padding values are raw pixels, not dp, so they look smaller on dense screens.
		_root.setPadding(24, 16, 24, 16);
		_title = new TextView(context);
		_title.setTextSize(20);
		_divider = new View(context);
		_message = new TextView(context);
		_message.setPadding(0, 16, 0, 16);
		_customPanel = new FrameLayout(context);
		_list = new ListView(context);
		_list.setVisibility(View.GONE);
		_dismissButton = new Button(context);
		_dismissButton.setText(android.R.string.ok);
		_root.addView(_title);
		// The divider fills the width and is 3 pixels high; it has no colour until setDividerColor
		// is called.
		_root.addView(_divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3));
		_root.addView(_message);
		_root.addView(_customPanel);
		_root.addView(_list);
		_root.addView(_dismissButton);
	}

	public QustomDialogBuilder setTitle(CharSequence title) {
		_title.setText(title);
		return this;
	}

	public QustomDialogBuilder setTitleColor(int color) {
		_title.setTextColor(color);
		return this;
	}

	public QustomDialogBuilder setDividerColor(int color) {
		_divider.setBackgroundColor(color);
		return this;
	}

	public QustomDialogBuilder setMessage(CharSequence message) {
		_message.setText(message);
		// A null message hides the row, so it takes no space.
		_message.setVisibility(message == null ? View.GONE : View.VISIBLE);
		return this;
	}

	/**
	 * Inflates into the custom panel and attaches the result; views added by repeated calls stack
	 * inside the FrameLayout.
	 */
	public QustomDialogBuilder setCustomView(int layout, Context context) {
		LayoutInflater.from(context).inflate(layout, _customPanel, true);
		return this;
	}

	public QustomDialogBuilder setCustomView(View view, Context context) {
		_customPanel.addView(view);
		return this;
	}

	public Dialog create() {
		final Dialog dialog = new Dialog(_context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(_root);
		// The listener is set here because only now does a Dialog exist to dismiss.
		_dismissButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Remplit la liste de la boîte déjà créée ; un clic sur un élément va à itemListener.
	 */
	public QustomDialogBuilder setItems(String[] items, DialogInterface.OnClickListener listener, Context context,
			AdapterView.OnItemClickListener itemListener) {
		// DataFormater turns the items into a list and each one is drawn with the one-item row
		// layout; the list becomes visible only here, so dialogs without items keep it GONE.
		_list.setAdapter(new AdapterQustomItem(context, R.layout.template_one_item_qustom_list,
				DataFormater.getListFromTab(items)));
		_list.setOnItemClickListener(itemListener);
		_list.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * create() sets this button's click listener, so a listener set by a caller must come after
	 * create() or it is replaced.
	 */
	public Button getDismissButton() {
		return _dismissButton;
	}
}
