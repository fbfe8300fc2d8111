/*
 * Hosts the container screen of the message-file flow: on view creation it inflates its layout,
 * clears the in-steps flag, shows the back button and header, and prepares a transaction that
 * places the fragment class named by Info.getFragmentStep1 in the step content area.
 */
package fragments;

import activities.HomeActivity;

import adapters.ViewPagerAdapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import classutil.Info;

import com.multiwizz.envoyersmspro.R;

import java.util.List;

public class FragmentMessageFile extends Fragment  {	
	private static List<Button> _btnSteps;
	// fragment
	public static Fragment newInstance(Context context) {
	     FragmentMessageFile f = new FragmentMessageFile();
	     return f;
	}
	/**
	 * Leaving this screen clears the in-steps flag, the opposite of what FragmentStep2 sets on
	 * pause.
	 */
	@Override
    public void onPause() {
		super.onPause();
		Info.setIsInSteps(false);
	}	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		 ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_message_file,null);
	        Info.setIsInSteps(false);
			HomeActivity.setButtonBackVisibility(View.VISIBLE);
			HomeActivity.setHeaderLayoutVisibility(View.VISIBLE);
			new ViewPagerAdapter(getActivity(),getFragmentManager());
			FragmentTransaction tX = getFragmentManager().beginTransaction();
			tX.replace(R.id.contentStepMsgFic, Fragment.instantiate(getActivity(), Info.getFragmentStep1()));
	        return root; 
	}
}
