/*
 * Shows the message history as an expandable list, split into screen-sized pages with a
 * three-button pager. onCreateView measures how many rows fit on screen, wires the buttons and
 * calls prepareListData, which empties the lists and starts TaskGetMessages. populate, the
 * expected receiver of that answer, turns the JSON into parallel message, header and detail lists,
 * cuts them into page slices and shows the first page. Each page change rebuilds the headers from
 * its slice, moves the pager through manageBackGrounds and starts updateViewRun, which fetches
 * per-message stats through getDetailsPage and then refills the adapter. Nearly all state sits in
 * static fields shared by every instance and by the background tasks.
 */
package fragments;

import activities.HomeActivity;

import adapters.ExpandableListAdapter;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import broadcast.NetworkChangeReceiver;

import classutil.DataFormater;
import classutil.Info;
import classutil.Message;
import classutil.TemplateDialog;

import com.multiwizz.envoyersmspro.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tasks.TaskGetMessages;

import threads.ThreadGetStatsMessage;

/**
 * Most fields are static, so a second instance of this fragment, or a background task still
 * running from an earlier one, reads and writes the same lists, views and adapter.
 */
@SuppressLint("NewApi") public class FragmentHistory extends Fragment {
	
	/**
	 * Number of characters kept from the "Message :" marker onward when a collapsed header is cut.
	 * A header is left whole if the part from the marker to the end is at most 61 characters long.
	 */
	private static int _MAX_CHAR_MSG_ = 60;
	/**
	 * Set in onCreateView as the list height divided by the cell height. Every page slice and
	 * every message index ((page - 1) * rows + i) depends on it.
	 */
	private static int _NB_ROWS_PER_PAGE_;
	/**
	 * Index of the highlighted numbered page button: 0 left, 1 middle, 2 right. The three numbered
	 * buttons read it to decide how many arrow clicks to simulate.
	 */
	private static int _posChecked_ = 0;
	/**
	 * Set to true by the refresh button and back to false at the start of populate.
	 */
	private static boolean _isRefresh ;
	
	public static long sumTimeGetStats = 0;
	public static long sumConstructList = 0;
	/**
	 * Zero-based index of the shown slice in _listsToDisplay. The arrow handlers keep it in the
	 * range 0 to size - 1.
	 */
	private int _initPos = 0;
	/**
	 * True while the left numbered button is highlighted. runSearch keeps clicking previous until
	 * manageBackGrounds sets it again.
	 */
	private boolean _isExtremLeft = true;
	private boolean _isExtremRight = false;
	/**
	 * One-based page number, used to find the page's messages in _lMessage. The arrow handlers
	 * change it together with _initPos.
	 */
	private int _currentPage = 1;
	//0 = normal mode | 1 = search mode
	public static int _mode = 0;
	
	/**
	 * Set in onCreateView. Listeners, populate and background code all take resources and system
	 * services from it.
	 */
	private static Context _activityContext;	
	private static TextView _noRows; 
	/**
	 * Parsed messages in the order the server sent them. Index i matches _listDataHeader and
	 * _listDataChild at index i.
	 */
	private static List<Message> _lMessage;
	/**
	 * Full list of collapsed-row texts and full list of detail texts, one entry per message, kept
	 * the same length.
	 */
	private static List<String> _listDataHeader;
	private static List<String> _listDataChild;
	/**
	 * Header and detail lists of the page now shown, handed to the adapter.
	 */
	private static List<String> _listDataHeaderToDisplay;
	private static List<String> _listDataChildToDisplay;
	/**
	 * Page slices. Entry k holds the headers (or details) of page k + 1 and is copied whenever
	 * that page is shown.
	 */
	private static List<List<String>> _listsToDisplay;
	private static List<List<String>> _listsChildToDisplay;
	/**
	 * Uncut and cut headers of the shown page, by row. The group click listener swaps a row
	 * between them.
	 */
	private static List<String> _listDataHeaderComplete;
	private static List<String> _listDataHeaderCut;

	/**
	 * Replaced on every page change and in populate. Null checks guard the calls made before the
	 * first adapter exists.
	 */
	private static ExpandableListAdapter _adapter;
	
	private static ExpandableListView _listView;
	private static EditText _searchMsg;
	private static ImageButton _bLaunchSearchMsg;
	/**
	 * Search text stored when refresh is pressed.
	 */
	private static String _memoSearchKeyWord;
	
	private static Button _btnPreviousPage;
	private static Button _btnNextPage;
	private static Button _selectPreviousPage;
	private static Button _selectNextPage; 
	private static Button _selectCurrentPage;
	
	/**
	 * context is not read. The method only returns a new fragment with no arguments.
	 */
	public static Fragment newInstance(Context context){
		FragmentHistory f = new FragmentHistory();
		return f;
	}
	
	

	/**
	 * Clears the Info steps flag whenever the fragment leaves the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Info.setIsInSteps(false);
	}



	/**
	 * Sizes the list and computes rows per page before any data loads, then wires every listener
	 * and starts the first load. Pager listeners are only set later, by managePages inside
	 * populate.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 	Bundle savedInstanceState) {
		
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_history, null);	
		_activityContext = getActivity();
		
		//Fonts
		Typeface font1 = Typeface.createFromAsset(_activityContext.getAssets(),"fonts/MYRIADPRO-REGULAR.OTF");
		
		// Marks drawer entry 4 and records position 4 as both old and current position in
		// HomeActivity.
		HomeActivity._navList.setItemChecked(4, true);
	
		
		_noRows = (TextView) root.findViewById(R.id.noResultHistory);
		_noRows.setVisibility(View.INVISIBLE);
		HomeActivity._l.setVisibility(View.GONE);
		HomeActivity._backButton.setVisibility(View.VISIBLE);
		Info.setIsInSteps(false);
		
		
		_listView = (ExpandableListView) root.findViewById(R.id.listMessages); 
		DataFormater.setListViewHeightBasedOnChildren(_listView);
		HomeActivity.oldPos = 4;
		HomeActivity.currentPos = 4;
		// Checks only the first character of the release string before notifying the drawer
		// adapter.
		if(Build.VERSION.RELEASE.startsWith("1") || Build.VERSION.RELEASE.startsWith("2") || Build.VERSION.RELEASE.startsWith("3")) {
			HomeActivity.adapter.notifyDataSetChanged();
		}
		// Display.getHeight gives the full display height. The search bar, header, three small
		// views, pager buttons and bottom margin are taken off it to get the list height.
		Display display = getActivity().getWindowManager().getDefaultDisplay(); 
		int height = display.getHeight();
		ViewGroup.LayoutParams params = _listView.getLayoutParams();
		int deltaToRemove =   	(int)( 
								+ _activityContext.getResources().getDimension(R.dimen.searchbar_history_height)        	       
								+ Info.getHeaderHeight()				
								+ 3 * _activityContext.getResources().getDimension(R.dimen.little_height_view)
								+ _activityContext.getResources().getDimension(R.dimen.pager_button_height)
								+ _activityContext.getResources().getDimension(R.dimen.margin_bottom_list_elem));
		
		
		// Example: a 1280 px display minus 400 px of bars gives an 880 px list. With an 80 px
		// cell, 880 / 80 gives 11 rows per page.
		params.height = height - deltaToRemove;
		// The cell dimension is cast to int before the division, and the division truncates, so a
		// partial row is never counted.
		_NB_ROWS_PER_PAGE_ = params.height / (int)_activityContext.getResources().getDimension(R.dimen.default_cell_height);
		_listView.setLayoutParams(params);
		
		TextView header = (TextView) root.findViewById(R.id.TitleHeaderHisto);
		header.setTypeface(font1);
		
		// _lMessage must exist before prepareListData, because that method clears it instead of
		// replacing it.
		_lMessage = new ArrayList<Message>();
		
		_listDataHeader = new ArrayList<String>();
		_listDataChild = new ArrayList<String>();
	
		
		
		
		ImageButton btnBack = (ImageButton) root.findViewById(R.id.bBackH);
		// Goes back only while connected. Otherwise it shows the connection-lost dialog and stays.
		btnBack.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				if(NetworkChangeReceiver.isConnected) {
					((ActivityManager)_activityContext.getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses("com.multiwizz.envoyersmspro.activities.HomeActivity" );					
					goBack();
				} else {
					TemplateDialog.showAlertConnectionLost(_activityContext);
				}
			}
		});
		
		
		ImageButton btnLaunchMenu = (ImageButton) root.findViewById(R.id.blaunchMenuH);
		btnLaunchMenu.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)_activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				// hide keyboard
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				HomeActivity.openDrawer();
			}
		});
		
		// The five pager buttons are looked up here but get their click listeners only in
		// managePages.
		_btnPreviousPage = (Button) root.findViewById(R.id.buttonForwardList);
		_btnNextPage = (Button) root.findViewById(R.id.buttonNextList);
		_selectPreviousPage = (Button) root.findViewById(R.id.textListPageFwd);
		_selectCurrentPage = (Button) root.findViewById(R.id.textListPageCurr);
		_selectNextPage = (Button) root.findViewById(R.id.textListPageNext);
		
		_searchMsg = (EditText) root.findViewById(R.id.editTextSearchMsg);
		_searchMsg.setHint("Rechercher");
		
		
		
		// The pager stays hidden until populate calls manageMenu with the real row count.
		setMenu(false, false, false, false, false);
		
		
		// Starts the first load, in the mode left in the static _mode.
		prepareListData(); 
		
		// Swaps the header text by the state before the click: an expanded row goes back to its
		// cut text, a collapsed row gets its complete text.
		_listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,	long id) {
				
				// On success it returns false, so ExpandableListView still expands or collapses
				// the group. An index error returns true, which consumes the click and leaves the
				// row as it was.
				boolean returnValue = true;
				try {
					// Both header lists are indexed by the group position within the shown page,
					// not by message position.
					if(parent.isGroupExpanded(groupPosition)) {					 
						_listDataHeaderToDisplay.set(groupPosition, _listDataHeaderCut.get(groupPosition));	
					} else {						
						_listDataHeaderToDisplay.set(groupPosition, _listDataHeaderComplete.get(groupPosition));	
					}
					
					if(_adapter != null)
						_adapter.notifyDataSetChanged();
					
					v.setSelected(true);		
					
					returnValue = false;
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				return returnValue;
			}
		});

		_bLaunchSearchMsg = (ImageButton) root.findViewById(R.id.blaunchSearchMsg);
		// Shared by the search icon and the keyboard action. Empty text swaps in a fresh fragment
		// in normal mode. Any other text switches to search mode and reloads.
		_bLaunchSearchMsg.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi") @Override
			public void onClick(View v) {

				if(NetworkChangeReceiver.isConnected) {				
					// hide keyboard
					InputMethodManager imm = (InputMethodManager)_activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);				
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					
					// The full lists are emptied before the reload, so populate starts from empty
					// lists.
					_listDataChild.clear();
					_listDataHeader.clear();
					
					// Rebuilding the fragment, rather than reloading in place, resets the instance
					// fields _initPos, _currentPage and the extreme flags.
					if(_searchMsg.getText().toString().length() == 0 ) {
						_mode = 0;
						FragmentTransaction tx = getActivity().getSupportFragmentManager().beginTransaction();
						tx.replace(R.id.accueil, 
						Fragment.instantiate(_activityContext,
						Info.getFragmentHistory()));
						tx.commit();
					} else {
						_mode = 1;
						runSearch();
					}
				} else {
					TemplateDialog.showAlertConnectionLost(_activityContext);
				}				
			}
		});
		
		// Key events come as down and up. Down returns true to consume it, and only the other
		// action triggers the search, so one key press runs one search.
		_searchMsg.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				
				boolean returnValue = false;
				try {
					if (event.getAction() != KeyEvent.ACTION_DOWN) {
					    _bLaunchSearchMsg.performClick();
					  } else {
						  returnValue = true;
					  }
				}
				catch(NullPointerException e) {
					e.printStackTrace();
				}
				return returnValue;
			}

		});
		
		ImageButton btnRefresh = (ImageButton) root.findViewById(R.id.bRefreshH);
		// Reloads in search mode with the current text. String.contains("") is true, so an empty
		// box keeps every message.
		btnRefresh.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				// hide keyboard
				InputMethodManager imm = (InputMethodManager)_activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);				
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
				_memoSearchKeyWord = _searchMsg.getText().toString();
				_isRefresh = true;
				_mode = 1;
				// prepareListData only starts the background load. The notify or adapter creation
				// that follows works on the freshly emptied lists, not on the new data.
				prepareListData();
				if(_adapter != null ) {
					_adapter.notifyDataSetChanged();
				} else {
					_adapter = new ExpandableListAdapter( _activityContext, _listDataHeaderToDisplay, _listDataChildToDisplay );
					_adapter.notifyDataSetChanged();
				}
				// Relabels the numbered buttons 1, 2, 3 and resets _initPos. Neither the highlight
				// nor _currentPage is touched here.
				reInitPages();
				
			}
		});
		
		
		return root;
	}
	
	/**
	 * getView is only valid because onCreateView has already returned the inflated root.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {			
		super.onActivityCreated(savedInstanceState);				
		InputMethodManager imm = (InputMethodManager)_activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(),0);	
	}
	
	/**
	 * Clears the message list and makes new, empty row and page lists, then loads messages in the
	 * background. The result is expected to come back through populate, which shows the pager
	 * again: its buttons read the page lists.
	 */
	private void prepareListData(){
		
		// Hides the pager so it cannot be clicked while the page lists are empty.
		setMenu(false, false, false, false, false);
		_lMessage.clear();
		
		// The lists are replaced with new objects rather than cleared, except _lMessage, which is
		// cleared.
		_listDataHeaderToDisplay = new ArrayList<String>();
		_listDataChildToDisplay = new ArrayList<String>();
		_listsToDisplay = new ArrayList<List<String>>();
		_listsChildToDisplay = new ArrayList<List<String>>();
		
		_listDataHeader = new ArrayList<String>();
		_listDataChild = new ArrayList<String>();
		
		_listDataHeaderComplete = new ArrayList<String>();	
		_listDataHeaderCut = new ArrayList<String>();
		
		//Load messages
		new TaskGetMessages(_activityContext, "0").execute();	
	}
	
	/**
	 * Walks the pager back to the first page before reloading. Each simulated click moves one step
	 * left, until manageBackGrounds reaches nbC == 2 and sets _isExtremLeft.
	 */
	private void runSearch() {
		
		while(!_isExtremLeft) {
			_btnPreviousPage.performClick();
		}		
		prepareListData();
		
	}
	
	/**
	 * Example: after reInitPages the buttons read 1, 2, 3, and _initPos is 0, which is page 1.
	 */
	public void reInitPages() {
		_initPos = 0;
		_selectPreviousPage.setText(String.valueOf(_initPos + 1) );
		_selectCurrentPage.setText(String.valueOf(_initPos + 2) );
		_selectNextPage.setText(String.valueOf(_initPos + 3) );
	}

	/**
	 * Leaves through the activity's back handling.
	 */
	public void goBack() {

		getActivity().onBackPressed();
	}
	
	/**
	 * GONE takes the button out of the layout, so hidden buttons take no space in the pager row.
	 */
	public void setMenu(boolean showBtnPreviousPage, boolean showSelectPreviousPage, boolean showSelectCurrentPage, boolean showSelectNextPage, boolean showBtnNextPage) {
		_btnPreviousPage.setVisibility(showBtnPreviousPage ? View.VISIBLE : View.GONE);
		
		_selectPreviousPage.setVisibility(showSelectPreviousPage ? View.VISIBLE : View.GONE);
		_selectCurrentPage.setVisibility(showSelectCurrentPage ? View.VISIBLE : View.GONE);
		_selectNextPage.setVisibility(showSelectNextPage ? View.VISIBLE : View.GONE);
		
		_btnNextPage.setVisibility(showBtnNextPage ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * pos 0, 1 or 2 highlights the left, middle or right page button and is kept in _posChecked_.
	 * Any other value leaves the buttons as they are.
	 */
	@SuppressLint("NewApi") public void setCurrentButton(int pos) {
		
		_posChecked_ = pos;
		switch (pos) {
		case 0:
			_selectPreviousPage.setBackgroundDrawable(_activityContext.getResources().getDrawable(R.drawable.stepbar2selected));
			_selectCurrentPage.setBackgroundDrawable(_activityContext.getResources().getDrawable(R.drawable.stepbar2unselected));
			_selectNextPage.setBackgroundDrawable(_activityContext.getResources().getDrawable(R.drawable.stepbar2unselected));
				
			_selectPreviousPage.setTextColor(_activityContext.getResources().getColor(R.color.white));
			_selectCurrentPage.setTextColor(_activityContext.getResources().getColor(R.color.black));
			_selectNextPage.setTextColor(_activityContext.getResources().getColor(R.color.black));
			break;
			
		case 1:
			_selectPreviousPage.setBackgroundDrawable(_activityContext.getResources().getDrawable(R.drawable.stepbar2unselected));
			_selectCurrentPage.setBackgroundDrawable(_activityContext.getResources().getDrawable(R.drawable.stepbar2selected));
			_selectNextPage.setBackgroundDrawable(_activityContext.getResources().getDrawable(R.drawable.stepbar2unselected));
				
			_selectPreviousPage.setTextColor(_activityContext.getResources().getColor(R.color.black));
			_selectCurrentPage.setTextColor(_activityContext.getResources().getColor(R.color.white));
			_selectNextPage.setTextColor(_activityContext.getResources().getColor(R.color.black));
			break;
			
		case 2:
			_selectPreviousPage.setBackgroundDrawable(_activityContext.getResources().getDrawable(R.drawable.stepbar2unselected));
			_selectCurrentPage.setBackgroundDrawable(_activityContext.getResources().getDrawable(R.drawable.stepbar2unselected));
			_selectNextPage.setBackgroundDrawable(_activityContext.getResources().getDrawable(R.drawable.stepbar2selected));
				
			_selectPreviousPage.setTextColor(_activityContext.getResources().getColor(R.color.black));
			_selectCurrentPage.setTextColor(_activityContext.getResources().getColor(R.color.black));
			_selectNextPage.setTextColor(_activityContext.getResources().getColor(R.color.white));
			break;
			
		default:
			break;
		}
		
	}
	
	/**
	 * Example with 10 rows per page: 8 messages show no pager, 15 show both arrows with the left
	 * and middle buttons, and 25 show all five buttons.
	 */
	public void manageMenu(int size) {

		//only one page
		if (size <= _NB_ROWS_PER_PAGE_) {			
			setMenu(false, false, false, false, false);
		}
		//more than one page 
		else if (size > _NB_ROWS_PER_PAGE_ && size <= (_NB_ROWS_PER_PAGE_ * 2)) {
			setMenu(true, true, true, false, true);
		}
		else if (size > (_NB_ROWS_PER_PAGE_ * 2)) {
			setMenu(true, true, true, true, true);
		}
	}
	
	/**
	 * Installs the five pager listeners. setOnClickListener replaces an earlier listener, so
	 * calling this more than once leaves one listener per button.
	 */
	private void managePages() {
		
		// Goes back one page if there is one, rebuilds that page's display lists and a new
		// adapter, marks its status-"2" rows, then moves the pager backwards.
		_btnPreviousPage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				System.out.println("<");
				
				// These lists are emptied first because the loop below refills the cut list from
				// the chosen slice.
				_listDataHeaderToDisplay.clear();
				_listDataHeaderCut.clear();
				
				// For a valid _initPos the upper test always holds, so the move needs only
				// _initPos >= 1. On page 1 nothing changes and page 1 is redrawn.
				if((_initPos - 1) <= (_listsToDisplay.size() - 1) && (_initPos - 1) >= 0)  {

					_currentPage--;
					_initPos--;
				}
				
				// A copy of the slice's uncut headers, used when a row is expanded.
				_listDataHeaderComplete = new ArrayList<String>(_listsToDisplay.get(_initPos));
				for(int i = 0; i < _listsToDisplay.get(_initPos).size(); i++) {
					
					// Cut rule, for example: the marker at index 20 and 80 characters from it to
					// the end is over 61, so the header becomes characters 0 to 79 plus "...". The
					// cut is measured from the first "Message :" in the header.
					if(_listsToDisplay.get(_initPos).get(i).substring((_listsToDisplay.get(_initPos).get(i).indexOf("Message :")),_listsToDisplay.get(_initPos).get(i).length()).length() > (_MAX_CHAR_MSG_ + 1)) {							
						_listDataHeaderCut.add(DataFormater.replaceRCBySPaces(_listsToDisplay.get(_initPos).get(i).substring(0,(_listsToDisplay.get(_initPos).get(i).indexOf("Message :") + _MAX_CHAR_MSG_)) + "..."));
					} else {						
						_listDataHeaderCut.add(DataFormater.replaceRCBySPaces((_listsToDisplay.get(_initPos).get(i))));
					}
				}
				
				// Copies are taken so the group click listener's edits do not change the stored
				// slices.
				_listDataHeaderToDisplay = new ArrayList<String>(_listDataHeaderCut);					
				_listDataChildToDisplay = new ArrayList<String>(_listsChildToDisplay.get(_initPos));
				
				_adapter = new ExpandableListAdapter( _activityContext, _listDataHeaderToDisplay, _listDataChildToDisplay );
				// Collects the row indices on this page whose message status is "2" and hands them
				// to resetChild.
				List<Integer> ind = new ArrayList<Integer>();
				for (int i = 0 ; i < _NB_ROWS_PER_PAGE_; i++) {
					try {
						// On a short last page the index runs past _lMessage. Example: 25
						// messages, 10 rows, page 3: rows 0 to 4 are checked, and rows 5 to 9
						// throw and are caught, so the loop continues.
						if (_lMessage.get((_currentPage - 1) * _NB_ROWS_PER_PAGE_ + i).getMessageStatusId().equals("2") ) {
							ind.add(i);
						}
					} catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch( IndexOutOfBoundsException e2) {
						e2.printStackTrace();
					}
				}				
				if(_adapter != null)
					_adapter.resetChild(ind);		
				
				_listView.setAdapter(_adapter);
				
				if(_adapter != null)
					_adapter.notifyDataSetChanged();
				
				// Called even when the page did not change, so the pager state and the stats fetch
				// are redone.
				manageBackGrounds(0);
			}
		});	
		
		// Mirror of the previous-page handler, moving forward by one page and passing mode 1 to
		// manageBackGrounds.
		_btnNextPage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				System.out.println(">");
				
				_listDataHeaderToDisplay.clear();
				_listDataHeaderCut.clear();
				
				// Moves only if a next slice exists. On the last page the same page is rebuilt.
				if((_initPos + 1) <= (_listsToDisplay.size() - 1))  {

					_currentPage++;
					_initPos++;
				}
				
				_listDataHeaderComplete = new ArrayList<String>(_listsToDisplay.get(_initPos));
				for(int i = 0; i < _listsToDisplay.get(_initPos).size(); i++) {
					
					if(_listsToDisplay.get(_initPos).get(i).substring((_listsToDisplay.get(_initPos).get(i).indexOf("Message :")),_listsToDisplay.get(_initPos).get(i).length()).length() > (_MAX_CHAR_MSG_ + 1)) {							
						_listDataHeaderCut.add(DataFormater.replaceRCBySPaces(_listsToDisplay.get(_initPos).get(i).substring(0,(_listsToDisplay.get(_initPos).get(i).indexOf("Message :") + _MAX_CHAR_MSG_)) + "..."));
					} else {						
						_listDataHeaderCut.add(DataFormater.replaceRCBySPaces((_listsToDisplay.get(_initPos).get(i))));
					}
				}
				
				_listDataHeaderToDisplay = new ArrayList<String>(_listDataHeaderCut);					
				_listDataChildToDisplay = new ArrayList<String>(_listsChildToDisplay.get(_initPos));
				
				_adapter = new ExpandableListAdapter( _activityContext, _listDataHeaderToDisplay, _listDataChildToDisplay );
				List<Integer> ind = new ArrayList<Integer>();
				for (int i = 0 ; i < _NB_ROWS_PER_PAGE_; i++) {
					try {
						if (_lMessage.get((_currentPage - 1) * _NB_ROWS_PER_PAGE_ + i).getMessageStatusId().equals("2") ) {
							ind.add(i);
						}
					} catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch( IndexOutOfBoundsException e2) {
						e2.printStackTrace();
					}
				}				
				if(_adapter != null)
					_adapter.resetChild(ind);		
				
				_listView.setAdapter(_adapter);
				
				if(_adapter != null)
					_adapter.notifyDataSetChanged();
				
				manageBackGrounds(1);
			}
		});	
		
		// The left button goes back by the distance from the highlight: one click from the middle,
		// two from the right, none if already left.
		_selectPreviousPage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(_posChecked_ == 1) {
					_btnPreviousPage.performClick();
				} else if(_posChecked_ == 2) {
					_btnPreviousPage.performClick();
					_btnPreviousPage.performClick();
				}
			}
		});
	
		// The middle button is one page after the left highlight and one page before the right
		// highlight.
		_selectCurrentPage.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				
				if(_posChecked_ == 0) {
					_btnNextPage.performClick();
				} else if(_posChecked_ == 2){
					_btnPreviousPage.performClick();
				}
			}
		});	
		
		// The right button goes forward two clicks from the left highlight and one from the
		// middle.
		_selectNextPage.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				
				if(_posChecked_ == 0) {
					_btnNextPage.performClick();
					_btnNextPage.performClick();
				} else if(_posChecked_ == 1){
					_btnNextPage.performClick();
				}
			}
		});	
	}
	
	/**
	 * Keeps the three labels and the highlight in step with the page. The highlight stays in the
	 * middle while pages remain on both sides, and the labels shift instead.
	 */
	private void manageBackGrounds(int mode) {
		
		// The middle label must hold a number. The code only ever writes numbers to it.
		int nbC = Integer.valueOf(_selectCurrentPage.getText().toString());
		
		//pager moves forward
		if(mode == 1) {	
			
			// Forward example with 5 pages: page 2 gives nbC 2 at the left edge, so the highlight
			// moves to the middle. Pages 3 and 4 shift the labels to 2,3,4 and 3,4,5. Page 5 has 5
			// == 4 + 1, so the highlight goes right.
			if(nbC - 1 ==  1 && _isExtremLeft) {	//switch on middle button
				setCurrentButton(1);	
				_isExtremLeft = false;
				_posChecked_ = 1;
			} else if(_listsToDisplay.size() > nbC + 1) { //shifting pager to right				
				_selectPreviousPage.setText(String.valueOf(nbC) );
				_selectCurrentPage.setText(String.valueOf(nbC + 1) );
				_selectNextPage.setText(String.valueOf(nbC + 2) );
			} else if(_listsToDisplay.size() == nbC + 1) {	//switch on last button
				setCurrentButton(2);
				_posChecked_ = 2;
				_isExtremRight = true;
			}
			
		} else if(mode == 0) {	//pager moves back
			
			// Backward from page 5 with labels 3,4,5: page 4 moves the highlight to the middle,
			// pages 3 and 2 shift the labels down to 1,2,3, and page 1 (nbC 2) moves the highlight
			// left.
			if(_listsToDisplay.size() == nbC + 1 && _isExtremRight) {
				setCurrentButton(1);	
				_posChecked_ = 1;
				_isExtremRight = false;
			} else if(nbC - 1 > 1) {		
				_selectPreviousPage.setText(String.valueOf(nbC - 2) );
				_selectCurrentPage.setText(String.valueOf(nbC - 1) );
				_selectNextPage.setText(String.valueOf(nbC) );
			} else if(nbC - 1 ==  1) {
				setCurrentButton(0);
				_posChecked_ = 0;
				_isExtremLeft = true;
			}		
		}
		
		// Every page move starts a new stats fetch for the page now current.
		new updateViewRun().execute();		
	}
	
	/**
	 * Runs on a background thread. It starts one stats thread for each row of the current page,
	 * then joins them in order, so the requests run in parallel. pos is not read. Rows with status
	 * 3, 5, 7 or 8, or whose response status is not "success", are not filled from stats. Rows
	 * with status 1, 4 or 6 get a fixed text instead.
	 */
	private void getDetailsPage(final int pos, final int mode) {
		
	
		List<ThreadGetStatsMessage> lTGSM = new ArrayList<ThreadGetStatsMessage>();
		
		// A page value of 0 would give a negative start index, so it is treated as page 1.
		if (_currentPage == 0) {
			_currentPage = 1;
		}		
		
		// The page is read once: the user may change page while the stats are fetched, and the
		// rows shown are only replaced if this page is still the one shown at the end.
		final int page = _currentPage;
		List<String> pageChildren = _listDataChildToDisplay;
		// Index in _lMessage of the page's first row. Example: 10 rows per page and page 3 give x
		// = 20.
		int x = ((page - 1) * _NB_ROWS_PER_PAGE_);
		
		try {
		
			// Example: 25 messages and x = 20 start threads for rows 20 to 24 only, so lTGSM can
			// hold fewer threads than rows per page.
			for (int row = x; row < (_NB_ROWS_PER_PAGE_ + x) && row < _listDataHeader.size(); row++) {	
				ThreadGetStatsMessage tGSM = new ThreadGetStatsMessage(_lMessage.get(row).getMessageId());
				tGSM.start();
				lTGSM.add(tGSM);		
			}
			
			JSONObject objStats;
			
			// Thread k in lTGSM belongs to message x + k and to slice position k, which keeps the
			// joins and writes lined up.
			for (int row = 0; row < lTGSM.size(); row++) {
				
				
				try {
					lTGSM.get(row).join();
					
					// The response is parsed on each check. Bad JSON goes to the JSONException
					// catch and skips only this row.
					if(!_lMessage.get(x + row).getMessageStatusId().equals("3")  
							&&
							!_lMessage.get(x + row).getMessageStatusId().equals("5")  
							&&
							!_lMessage.get(x + row).getMessageStatusId().equals("7")  
							&&
							!_lMessage.get(x + row).getMessageStatusId().equals("8") 
							&&
							new JSONObject(lTGSM.get(row).getContentResponse()).get("status").equals("success")
							
							) {
					
							// The five counts are stored on the message before getHidenPart is
							// called below.
							objStats = new JSONObject(lTGSM.get(row).getContentResponse()).getJSONObject("stats");
							
							
							_lMessage.get(x + row).setNumber1(objStats.getString("number_status_1"));
							_lMessage.get(x + row).setNumber2(objStats.getString("number_status_2"));
							_lMessage.get(x + row).setNumber3(objStats.getString("number_status_3"));
							_lMessage.get(x + row).setNumber4(objStats.getString("number_status_4"));
							_lMessage.get(x + row).setNumber5(objStats.getString("number_status_5"));
						
						try {
							_listDataChild.set(x + row, _lMessage.get(x + row).getHidenPart(_activityContext));
							// Writes to the fetched page's slice and to the full child list. Both
							// must stay in line, because the next page rebuild copies from
							// _listsChildToDisplay.
							_listsChildToDisplay.get(page - 1).set(row, _listDataChild.get(x + row));
							pageChildren = new ArrayList<String>(_listsChildToDisplay.get(page - 1));
						} catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
						} catch (NullPointerException e1) {
							e1.printStackTrace();
						}
						
						if(mode == 1) {
							_adapter = new ExpandableListAdapter( _activityContext, _listDataHeaderToDisplay, _listDataChildToDisplay );
						}
					} else if(_lMessage.get(x + row).getMessageStatusId().equals("1")) {
						_listDataChild.set(x + row, _activityContext.getResources().getString(R.string.message_pending));
						_listsChildToDisplay.get(page - 1).set(row, _activityContext.getResources().getString(R.string.message_pending));
						pageChildren = new ArrayList<String>(_listsChildToDisplay.get(page - 1));
					} else if(_lMessage.get(x + row).getMessageStatusId().equals("4")) {
						_listDataChild.set(x + row, _activityContext.getResources().getString(R.string.message_working));
						_listsChildToDisplay.get(page - 1).set(row, _activityContext.getResources().getString(R.string.message_working));
						pageChildren = new ArrayList<String>(_listsChildToDisplay.get(page - 1));
					} else if(_lMessage.get(x + row).getMessageStatusId().equals("6")) {
						_listDataChild.set(x + row, _activityContext.getResources().getString(R.string.message_validation_waiting));
						_listsChildToDisplay.get(page - 1).set(row, _activityContext.getResources().getString(R.string.message_validation_waiting));
						pageChildren = new ArrayList<String>(_listsChildToDisplay.get(page - 1));
					}
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IndexOutOfBoundsException ex)	{
					ex.printStackTrace();
				} catch(NullPointerException e1) {
					e1.printStackTrace();
				}
			}
		} catch(ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		// pageChildren starts as the current display list, so if no row was updated, the same list
		// is put back.
		if (page == _currentPage) {
			_listDataChildToDisplay = pageChildren;
		}
	}
	
	
	/**
	 * Parses the JSON answer into the full lists, filtering by the search text in mode 1, then
	 * cuts the lists into pages, shows the first page and starts its stats fetch.
	 */
	public void populate(String dataJSON) {	
			
		JSONObject obj;
		JSONArray array;		
		
		// Cleared first, whatever the mode.
		_isRefresh = false;

		// normal mode
		if(_mode == 0) {
		
			try {
					// A missing key, or a status other than "success", adds nothing. The page
					// split below then runs on empty lists and shows the no-results text.
					obj = new JSONObject(dataJSON);
	
				if (obj.get("status").equals("success")) {
	
					//Get messages colection
					array = new JSONArray(obj.getString("messages"));
	
					for (int i = 0; i < array.length(); i++) {
						
						// The message, its header and its detail are added together, so the three
						// lists keep the same index for each message.
						_lMessage.add(new Message(array.getJSONObject(i), null));
						
						_listDataHeader.add(_lMessage.get(_lMessage.size() - 1).getVisiblePart(_activityContext));
	
						// Statuses 3, 5, 7 and 8 get their detail text from the message at once.
						// Other statuses get a placeholder, or the pending text for 1, 4 and 6,
						// until getDetailsPage replaces it.
						if (!array.getJSONObject(i).getString("message_status_id").equals("3") 
								&& !array.getJSONObject(i).getString("message_status_id").equals("5") 
								&& !array.getJSONObject(i).getString("message_status_id").equals("7") 
								&& !array.getJSONObject(i).getString("message_status_id").equals("8")) {
	
							_listDataChild.add(_activityContext.getResources().getString(R.string.getting_stats));
	
							if ( array.getJSONObject(i).getString("message_status_id").equals("1")
								 || array.getJSONObject(i).getString("message_status_id").equals("4")
								 || array.getJSONObject(i).getString("message_status_id").equals("6")
								) {
								_listDataChild.set(_listDataChild.size() - 1,
										_activityContext.getResources().getString(R.string.message_pending));
							}
	
						} else {	
							_listDataChild.add(_lMessage.get(_lMessage.size() - 1).getHidenPart(_activityContext));
						}
							
					
						
					}	
					
				}
				
				// Shows the no-results text when no message was read.
				if(_listDataHeader.size() == 0 ) {
					_noRows.setVisibility(View.VISIBLE);
				}
		
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e1) {
				e1.printStackTrace();
			}	
			
			// A fresh result always starts with the left button highlighted.
			setCurrentButton(0);
			
			_listsToDisplay = new ArrayList<List<String>>();	
			_listsChildToDisplay = new ArrayList<List<String>>();	
	
			_listDataHeaderToDisplay = new ArrayList<String>();
			_listDataChildToDisplay = new ArrayList<String>();
			
			_listDataHeaderComplete = new ArrayList<String>();	
			_listDataHeaderCut = new ArrayList<String>();
			
			//split data to pages
			int pos;
			// The first page holds min(rows per page, total). If rows per page is 0, pos stays 0
			// and no page is made.
			if(_NB_ROWS_PER_PAGE_ > _listDataHeader.size()) {
				pos = _listDataHeader.size();
			} else {
				pos = _NB_ROWS_PER_PAGE_;
			}
			// Example with 25 messages and 10 rows: slices are 0-10, 10-20 and 20-25. Then pos
			// stops growing, i equals pos and the loop ends. With 0 messages, i == pos at once and
			// there are no slices.
			for(int i = 0; pos <= _listDataHeader.size() && i != pos; i = pos, pos += (_NB_ROWS_PER_PAGE_ + pos >= _listDataHeader.size() ? _listDataHeader.size() - pos : _NB_ROWS_PER_PAGE_)) {
				_listsToDisplay.add(new ArrayList<String>(_listDataHeader.subList(i, pos)));
				_listsChildToDisplay.add(new ArrayList<String>(_listDataChild.subList(i, pos)));
			}
			
			if (_listsToDisplay.size() != 0) {
					
					// Here the complete list is the first slice itself, not a copy.
					_listDataHeaderComplete = _listsToDisplay.get(0);
					
					for(int i = 0; i < _listsToDisplay.get(0).size(); i++) {
						
						if(_listsToDisplay.get(0).get(i).substring((_listsToDisplay.get(0).get(i).indexOf("Message :")),_listsToDisplay.get(0).get(i).length()).length() > (_MAX_CHAR_MSG_ + 1)) {							
							_listDataHeaderCut.add(DataFormater.replaceRCBySPaces(_listsToDisplay.get(0).get(i).substring(0,(_listsToDisplay.get(0).get(i).indexOf("Message :") + _MAX_CHAR_MSG_)) + "..."));
						} else {						
							_listDataHeaderCut.add(DataFormater.replaceRCBySPaces((_listsToDisplay.get(0).get(i))));
						}
					}
					
					// The same cut rule as in the arrow handlers makes the collapsed headers of
					// page 1.
					_listDataHeaderToDisplay = new ArrayList<String>(_listDataHeaderCut);					
					_listDataChildToDisplay = new ArrayList<String>(_listsChildToDisplay.get(0));
					_noRows.setVisibility(View.GONE);
				} else {
					 _noRows.setVisibility(View.VISIBLE);
				}
			
			// execute returns at once. If populate runs on the main thread, onPostExecute can only
			// run after populate returns, when the adapter below has been set.
			new updateViewStart().execute();   
			
			_adapter = new ExpandableListAdapter( _activityContext, _listDataHeaderToDisplay, _listDataChildToDisplay );
			_listView.setAdapter( _adapter );
			
			// The pager visibility is set from the total count before any listener is attached by
			// managePages.
			manageMenu(_listDataHeader.size());
			managePages();
			
		}
		
		//search mode
		if(_mode == 1) {

			try {
				// Search mode parses the same answer but keeps only messages whose message_value
				// contains the search box text, a case-sensitive match.
				obj = new JSONObject(dataJSON);
	
				if (obj.get("status").equals("success")) {
	
					//Get messages colection
					array = new JSONArray(obj.getString("messages"));
	
					for (int i = 0; i < array.length(); i++) {
						
						if(array.getJSONObject(i).getString("message_value").contains(_searchMsg.getText().toString())) {
							
							_lMessage.add(new Message(array.getJSONObject(i), null));	
							_listDataHeader.add(_lMessage.get(_lMessage.size() - 1).getVisiblePart(_activityContext));
		
							if (!array.getJSONObject(i).getString("message_status_id").equals("3") 
									&& !array.getJSONObject(i).getString("message_status_id").equals("5") 
									&& !array.getJSONObject(i).getString("message_status_id").equals("7") 
									&& !array.getJSONObject(i).getString("message_status_id").equals("8")) {
		
								_listDataChild.add(_activityContext.getResources().getString(R.string.getting_stats));
		
								if ( array.getJSONObject(i).getString("message_status_id").equals("1")
									 || array.getJSONObject(i).getString("message_status_id").equals("4")
									 || array.getJSONObject(i).getString("message_status_id").equals("6")
									) {
									_listDataChild.set(_listDataChild.size() - 1,
											_activityContext.getResources().getString(R.string.message_pending));
								}
		
							} else {	
								_listDataChild.add(_lMessage.get(_lMessage.size() - 1).getHidenPart(_activityContext));
							}							
						}	
					}	
				}
				
				if(_listDataHeader.size() == 0 ) {
					_noRows.setVisibility(View.VISIBLE);
				}
		
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e1) {
				e1.printStackTrace();
			}	
			
			setCurrentButton(0);
			
			_listsToDisplay = new ArrayList<List<String>>();	
			_listsChildToDisplay = new ArrayList<List<String>>();	
	
			_listDataHeaderToDisplay = new ArrayList<String>();
			_listDataChildToDisplay = new ArrayList<String>();
			
			_listDataHeaderComplete = new ArrayList<String>();	
			_listDataHeaderCut = new ArrayList<String>();
			
			//split data to pages
			int pos;
			if(_NB_ROWS_PER_PAGE_ > _listDataHeader.size()) {
				pos = _listDataHeader.size();
			} else {
				pos = _NB_ROWS_PER_PAGE_;
			}
			// Same page split as in normal mode, applied to the filtered lists.
			for(int i = 0; pos <= _listDataHeader.size() && i != pos; i = pos, pos += (_NB_ROWS_PER_PAGE_ + pos >= _listDataHeader.size() ? _listDataHeader.size() - pos : _NB_ROWS_PER_PAGE_)) {
				_listsToDisplay.add(new ArrayList<String>(_listDataHeader.subList(i, pos)));
				_listsChildToDisplay.add(new ArrayList<String>(_listDataChild.subList(i, pos)));
			}
			
			if (_listsToDisplay.size() != 0) {
					
					_listDataHeaderComplete = _listsToDisplay.get(0);
					
					for(int i = 0; i < _listsToDisplay.get(0).size(); i++) {
						
						if(_listsToDisplay.get(0).get(i).substring((_listsToDisplay.get(0).get(i).indexOf("Message :")),_listsToDisplay.get(0).get(i).length()).length() > (_MAX_CHAR_MSG_ + 1)) {							
							_listDataHeaderCut.add(DataFormater.replaceRCBySPaces(_listsToDisplay.get(0).get(i).substring(0,(_listsToDisplay.get(0).get(i).indexOf("Message :") + _MAX_CHAR_MSG_)) + "..."));
						} else {						
							_listDataHeaderCut.add(DataFormater.replaceRCBySPaces((_listsToDisplay.get(0).get(i))));
						}
					}
					
					_listDataHeaderToDisplay = new ArrayList<String>(_listDataHeaderCut);					
					_listDataChildToDisplay = new ArrayList<String>(_listsChildToDisplay.get(0));
					_noRows.setVisibility(View.GONE);
				} else {
					 _noRows.setVisibility(View.VISIBLE);
				}
			
			new updateViewStart().execute();		
		
			_adapter = new ExpandableListAdapter( _activityContext, _listDataHeaderToDisplay, _listDataChildToDisplay );
			_listView.setAdapter( _adapter );
			
			manageMenu(_listDataHeader.size());
			managePages();				
							
			// After the first setup, search mode resets the labels to 1, 2, 3, attaches the
			// listeners and sets the pager visibility again.
			reInitPages();	
			managePages();
			manageMenu(_listDataHeader.size());
			
			if(_adapter != null)
				_adapter.notifyDataSetChanged();
			// A second adapter replaces the one set above. A running updateViewStart refills
			// whichever adapter _adapter holds when it finishes.
			_adapter = new ExpandableListAdapter(_activityContext, _listDataHeaderToDisplay, _listDataChildToDisplay );
			_listView.setAdapter(_adapter);
			
			System.out.println("nb messages : " + _lMessage.size());
		}		
	}
	
	/**
	 * First-page stats fetch started by populate. The work runs in the background, and the list
	 * refresh runs on the main thread.
	 */
	private class updateViewStart extends AsyncTask<Void, Void, Void>{		
				
		@Override
		protected Void doInBackground(Void... params) {	
			// Both arguments are 0, and getDetailsPage takes the page from _currentPage.
			getDetailsPage(0,0);
			return null;
		}
	

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// _listDataChildToDisplay holds the new details only if getDetailsPage found the same
			// page still shown.
			_adapter.refill(_listDataChildToDisplay);
			// Rows expanded before the notify are noted and expanded again after it, so open rows
			// stay open through the refresh.
			List<Integer> _listExpanded = new ArrayList<Integer>();
			try {
				for (int i = 0; i < _listsChildToDisplay.get(0).size(); i++) {
					if (_listView.isGroupExpanded(i)) {
						_listExpanded.add(i);
					}
				}
			} catch(ArrayIndexOutOfBoundsException ex) {
				ex.printStackTrace();
			} catch(IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			
			if (_adapter != null)
				_adapter.notifyDataSetChanged();
			
			try {
				for (int j = 0; j < _listExpanded.size(); j++) {
					_listView.expandGroup(_listExpanded.get(j));
				}
			} catch(ArrayIndexOutOfBoundsException ex) {
				ex.printStackTrace();
			}
		}
	}
	

	/**
	 * Stats fetch for the page after a pager move. It first marks that page's status-"2" rows,
	 * then fills the details like updateViewStart.
	 */
	private class updateViewRun extends AsyncTask<Void, Void, Void>{
		
		/**
		 * Page read when the task starts, so the task finishes on that page even if the user moves
		 * on.
		 */
		private int _page;
		
		@Override
		protected Void doInBackground(Void... params) {
			
			_page =_currentPage;	
			
			try {
				// Any exception, such as an index past the end of _lMessage on a short last page,
				// ends the whole block before resetChild.
				List<Integer> ind = new ArrayList<Integer>();
				for (int i = 0 ; i < _NB_ROWS_PER_PAGE_; i++) {
					if (_lMessage.get((_page - 1) * _NB_ROWS_PER_PAGE_ + i).getMessageStatusId().equals("2") ) {
						ind.add(i);
					}
				}	
				_adapter.resetChild(ind);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// getDetailsPage reads _currentPage itself, so the page argument only matters as a
			// value it does not read.
			getDetailsPage(_currentPage, 0);
			return null;
		}
		
		
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Refilled with the display list, which getDetailsPage sets only if the page did not
			// change meanwhile.
			_adapter.refill(_listDataChildToDisplay);
			List<Integer> _listExpanded = new ArrayList<Integer>();
			try {
				// The expanded rows are counted over the slice of the page this task started on.
				for (int i = 0; i < _listsChildToDisplay.get(_page - 1).size(); i++) {
					if (_listView.isGroupExpanded(i)) {
						_listExpanded.add(i);
					}
				}
			} catch(ArrayIndexOutOfBoundsException ex) {
				ex.printStackTrace();
			} catch(IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			
			if (_adapter != null)
				_adapter.notifyDataSetChanged();
			
			try {
				for (int j = 0; j < _listExpanded.size(); j++) {
					_listView.expandGroup(_listExpanded.get(j));
				}
			} catch(ArrayIndexOutOfBoundsException ex) {
				ex.printStackTrace();
			}
		}
	}
}
