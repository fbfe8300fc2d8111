/*
 * Runs the app's main screen: a navigation drawer built from string resources swaps screen
 * fragments into the accueil container, and a header bar and back button are shown or hidden to
 * suit each screen. A tap on a drawer row only records the position and installs a drawer
 * listener; the fragment transaction runs later, when the drawer has finished closing. Static
 * fields hold the current positions, the header views and a contact JSON object; other classes
 * read them, and AdapterDrawer uses currentPos to highlight a row. goBack pops the fragment back
 * stack, or sends the user to the launcher when the stack is empty. Positions 1 to 5 only open
 * while NetworkChangeReceiver.isConnected is true; otherwise an alert dialog is shown.
 */
package activities;

import adapters.AdapterDrawer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import broadcast.NetworkChangeReceiver;

import classutil.Info;
import classutil.TemplateDialog;

import com.multiwizz.envoyersmspro.R;

import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HomeActivity extends FragmentActivity {
	/**
	 * Set on each row tap and cleared by the next drawer close, so a later close with no tap
	 * before it does nothing.
	 */
	private boolean _isChecked;
	/**
	 * Last tapped drawer position, read by AdapterDrawer to paint the selected row; starts at 1,
	 * the home entry shown by onCreate.
	 */
	public static int currentPos = 1;
	/**
	 * Position of the screen now shown; a tap on this same position is ignored when the drawer
	 * closes.
	 */
	public static int oldPos = 0;
	/**
	 * Indexed by drawer position: index 0 stands for the header row and has no screen, and
	 * position 7 (logout) has no entry because it is handled without a fragment.
	 */
	final String[] fragments = {"header", Info.getFragmentHome(), Info.getFragmentMessageExpress(),
			Info.getFragmentMessageFile(), Info.getFragmentHistory(), Info.getFragmentFiles(),
			Info.getFragmentContact()};

	/**
	 * Fragments of the step flow; only index 0 is opened from the drawer, at position 3.
	 */
	final String[] fragmentsSteps = {Info.getFragmentStep1(), Info.getFragmentStep2(), Info.getFragmentStep3()};

	/**
	 * Drawer labels, filled in onCreate with 8 entries, one more than fragments, because the last
	 * row is logout.
	 */
	String[] data;

	private static DrawerLayout _drawer;
	public static AdapterDrawer adapter;
	public static ListView _navList;
	public static LinearLayout _l;
	public static ImageButton _backButton;
	public static final String CONTACT = "contact";
	private static JSONObject _contact;
	public static NetworkChangeReceiver nCR;
	public static Handler handler;

	/**
	 * Reset to 0 each time step 1 is opened from the drawer.
	 */
	public static int _stateAppelFragmentStep1;
	public static ProgressDialog _progress = null;
	/**
	 * Counts the screen switches made from the drawer; logout resets it to 0.
	 */
	public static int nbOpen = 0;

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_home);

		data = new String[]{getResources().getString(R.string.header),
				getResources().getString(R.string.fragment_home),

				getResources().getString(R.string.fragment_eexpress), getResources().getString(R.string.fragment_efile),
				getResources().getString(R.string.fragment_history), getResources().getString(R.string.fragment_files),
				getResources().getString(R.string.fragment_contact),
				getResources().getString(R.string.fragment_deco)};

		_l = (LinearLayout) findViewById(R.id.lHeader);
		_backButton = (ImageButton) findViewById(R.id.bBack);
		Info.setPositionForBroadcast(2);
		RelativeLayout header = (RelativeLayout) findViewById(R.id.headerMain);
		int h = header.getLayoutParams().height;
		Info.setHeaderHeight(h);
		// param de connexion ---------------------

		SharedPreferences preferences = getSharedPreferences("LOGIN", MODE_PRIVATE);
		// The editor is created here but only used by the logout branch, which clears the stored
		// login state.
		SharedPreferences.Editor editor = preferences.edit();

		// drawer-----------------------

		adapter = new AdapterDrawer(HomeActivity.this, R.layout.template_one_item_drawer, data);
		_drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		_navList = (ListView) findViewById(R.id.drawer);
		_navList.setAdapter(adapter);
		// Row 1 starts checked to match the home fragment placed in the container at the end of
		// onCreate.
		_navList.setItemChecked(1, true);

		_navList.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int pos, long id) {
				currentPos = pos;
				_isChecked = true;
				// On releases whose version string starts with 1, 2 or 3, the adapter is redrawn
				// so getView paints the row for the new currentPos.
				if (Build.VERSION.RELEASE.startsWith("1") || Build.VERSION.RELEASE.startsWith("2")
						|| Build.VERSION.RELEASE.startsWith("3"))
					adapter.notifyDataSetChanged();
				view.setSelected(true);
				_navList.setItemChecked(pos, true);
				// Each tap installs a new listener in place of the last one, capturing this tap's
				// pos and view for use when the drawer closes.
				_drawer.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {

					@Override
					public void onDrawerClosed(View drawerView) {
						super.onDrawerClosed(drawerView);
						FragmentManager fM = getSupportFragmentManager();
						FragmentTransaction tx = fM.beginTransaction();
						if (_isChecked) {
							_isChecked = false;
							view.setSelected(false);
							_navList.setItemChecked(pos, false);
							nbOpen++;
							// Tapping the entry already shown does nothing: each screen's fragment
							// sets oldPos when its view is created.
							if (pos != oldPos) {
								// Step 1 replaces two containers in one transaction, the step in
								// accueil and fragments[3] in navbar, so a single back-stack pop
								// undoes both.
								if (pos == 3)// step1
								{
									if (NetworkChangeReceiver.isConnected) {
										_stateAppelFragmentStep1 = 0;
										tx.replace(R.id.accueil, Fragment.instantiate(HomeActivity.this,
												fragmentsSteps[0]));
										tx.replace(R.id.navbar, Fragment.instantiate(HomeActivity.this, fragments[pos]));
										tx.addToBackStack("FragmentStep1");
										tx.commit();
										_l.setVisibility(View.VISIBLE);
										_backButton.setVisibility(View.VISIBLE);
									} else {
										TemplateDialog.showAlertConnectionLost(HomeActivity.this);
									}
								} else if (pos == 2) {
									if (NetworkChangeReceiver.isConnected) {
										tx.replace(R.id.accueil, Fragment.instantiate(HomeActivity.this, fragments[pos]));
										tx.addToBackStack("FragmentMessageExpress");
										tx.commit();
										_l.setVisibility(View.VISIBLE);
										_backButton.setVisibility(View.VISIBLE);
									} else {
										TemplateDialog.showAlertConnectionFailed(HomeActivity.this);
									}
								} else if (pos == 1) {
									// Home is still put on the back stack here, and it is the only
									// screen that hides the back button.
									if (NetworkChangeReceiver.isConnected) {
										tx.replace(R.id.accueil, Fragment.instantiate(HomeActivity.this, fragments[pos]));
										tx.addToBackStack("FragmentHome");
										tx.commit();

										_l.setVisibility(View.VISIBLE);
										_backButton.setVisibility(View.GONE);
									} else {
										TemplateDialog.showAlertConnectionLost(HomeActivity.this);
									}
								} else if (pos == 4 || pos == 5) {
									// History and files hide the header layout but keep the back
									// button; the two share one branch and differ only in the
									// back-stack name.
									if (NetworkChangeReceiver.isConnected) {
										tx.replace(R.id.accueil, Fragment.instantiate(HomeActivity.this, fragments[pos]));
										if (pos == 4) {
											tx.addToBackStack("FragmentHistory");
										} else {
											tx.addToBackStack("FragmentFiles");
										}
										tx.commit();
										_l.setVisibility(View.GONE);
										_backButton.setVisibility(View.VISIBLE);
									} else {
										TemplateDialog.showAlertConnectionLost(HomeActivity.this);
									}

								}
								else if (pos == 7) {
									// deconnexion
									editor.putString("ConnectState", "NConnected");
									// Logout stores a not-connected state, profile 0 and a null
									// account id, then starts MainActivity with CLEAR_TOP and
									// NEW_TASK; finish() keeps back from returning to this screen.
									editor.putInt("Profile", 0);
									editor.putString("IdAccount", null);
									editor.apply();
									nbOpen = 0;
									Intent iDeco = new Intent(HomeActivity.this, MainActivity.class);
									iDeco.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(iDeco);
									HomeActivity.this.finish();
								} else if (pos == 6) {
									tx.replace(R.id.accueil, Fragment.instantiate(HomeActivity.this, fragments[pos]));
									tx.addToBackStack("FragmentContact");
									tx.commit();
									_l.setVisibility(View.VISIBLE);
									_backButton.setVisibility(View.VISIBLE);
								}

							}
						}
					}

				});
				// Row 0 is the header; the drawer stays open for it, although AdapterDrawer
				// already makes that row unclickable.
				if (pos != 0) {
					_drawer.closeDrawer(_navList);
				}

			}

		});

		// The first home fragment is committed without addToBackStack, so on the home screen the
		// stack is empty and goBack goes to the launcher.
		FragmentManager fM = getSupportFragmentManager();
		FragmentTransaction tx = fM.beginTransaction();
		tx.replace(R.id.accueil, Fragment.instantiate(HomeActivity.this, fragments[1]));
		tx.commit();

		ImageButton btnMenu = (ImageButton) findViewById(R.id.blaunchMenu);
		btnMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// The soft keyboard is hidden first so it does not stay over the drawer.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				openDrawer();

			}
		});

		ImageButton btnBack = (ImageButton) findViewById(R.id.bBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the on-screen back button checks connectivity; the system back key reaches
				// goBack through onBackPressed without this check.
				if (NetworkChangeReceiver.isConnected) {
					goBack();
				} else {
					TemplateDialog.showAlertConnectionLost(HomeActivity.this);
				}

			}
		});
	}

	/**
	 * Hides the keyboard and closes the drawer, then chooses among three cases: an empty back
	 * stack, a back stack outside the step flow, or one inside the step flow. It ends by updating
	 * oldPos.
	 */
	@SuppressLint("NewApi")
	public void goBack() {
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		_drawer.closeDrawer(_navList);
		FragmentManager fm = getSupportFragmentManager();
		System.out.println("nb frag stack : " + fm.getBackStackEntryCount());
		System.out.println("is in steps : " + Info.getIsInSteps());

		if (fm.getBackStackEntryCount() != 0) {
			if (!Info.getIsInSteps()) {
				// Outside the steps flow, POP_BACK_STACK_INCLUSIVE with id 0 pops every entry down
				// to and including the first one, which returns to home.
				fm.popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			} else if (fm.getBackStackEntryCount() > 3) {
				// Inside the step flow with more than 3 entries, old fragments are cleared before
				// going back one step.
				System.out.println("too many frag");
				// The fragments of the older entries are removed, then back returns one step.
				for (int i = 0; i < fm.getBackStackEntryCount() && i < fm.getFragments().size(); i++) {
					// The loop stops at the smaller of the entry count and the fragment list size:
					// with 5 entries and 4 fragments, indices 0 to 3 are removed, each in its own
					// transaction.
					final FragmentTransaction ft = fm.beginTransaction();
					ft.remove(fm.getFragments().get(i));
					ft.commit();
				}
				fm.popBackStack();
			} else {
				// Inside the step flow with 1 to 3 entries, one pop returns to the previous step.
				fm.popBackStack();
			}

		} else {
			// With nothing to pop, the launcher's home screen is brought up; this activity is not
			// finished and stays in the background.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

		oldPos = getItemChecked();

	}

	/**
	 * Scans only the rows that currently have child views and returns the first checked index, or
	 * 0 when none is checked; onDrawerClosed unchecks the row it just handled.
	 */
	private static int getItemChecked() {
		int pos = 0;
		for (int i = 0; i < _navList.getChildCount(); i++) {
			if (_navList.isItemChecked(i)) {
				pos = i;
				break;
			}
		}
		return pos;
	}

	public static void openDrawer() {

		_drawer.openDrawer(Gravity.LEFT);
	}

	/**
	 * Shared contact data, null until setContact is called; it is static, so it lives on across
	 * activity instances.
	 */
	public static JSONObject getContact() {
		return _contact;
	}

	public static void setContact(JSONObject dataJSON) {
		_contact = dataJSON;
	}

	/**
	 * Lets other classes change the back button; it needs onCreate to have run first, because
	 * _backButton is only assigned there.
	 */
	public static void setButtonBackVisibility(int visibility) {
		_backButton.setVisibility(visibility);
	}

	/**
	 * Same as the back button setter, for the header layout _l, which is also assigned in
	 * onCreate.
	 */
	public static void setHeaderLayoutVisibility(int visibility) {
		_l.setVisibility(visibility);
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * Returns the name of the top back-stack entry, such as "FragmentHome", or "" when the stack
	 * is empty.
	 */
	private String getCurrentFragmentName() {
		String r = "";
		FragmentManager fM = getSupportFragmentManager();
		int backStackCount = fM.getBackStackEntryCount();
		if (backStackCount > 0) {
			r = fM.getBackStackEntryAt(backStackCount - 1).getName();
		}
		return r;
	}

}
