/*
 * Supplies a dialog with no title bar and a transparent window background, so only the inflated
 * template_fragment_dialog layout shows.
 */
package fragments;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.multiwizz.envoyersmspro.R;

public class FragmentDialog extends DialogFragment{
	
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The new LinearLayout only supplies layout parameters; with attachToRoot false the view
		// stays detached for setContentView.
		View onglets = getActivity().getLayoutInflater().
    			inflate(R.layout.template_fragment_dialog, new LinearLayout(getActivity()), false);
		
		Dialog builder = new Dialog(getActivity());
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		builder.setContentView(onglets);
		
        return builder;
    }
	
	
	}
