/*
 * Pages for the three file-sending steps: each page is instantiated by class name from the list
 * held in Info, and the page count is that list's length, 3.
 */
package adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import classutil.Info;

/**
 * Les trois étapes de l'envoi sur fichier.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
	private Context _context;
	private String[] _steps = {Info.getFragmentStep1(), Info.getFragmentStep2(), Info.getFragmentStep3()};

	public ViewPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		_context = context;
	}

	@Override
	public Fragment getItem(int position) {
		return Fragment.instantiate(_context, _steps[position]);
	}

	@Override
	public int getCount() {
		return _steps.length;
	}
}
